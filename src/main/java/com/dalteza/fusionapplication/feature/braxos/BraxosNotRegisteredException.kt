/*
 * Subclasses BraxosTokenException and always passes null as its constructor argument.
 */
package com.dalteza.fusionapplication.feature.braxos

class BraxosNotRegisteredException : BraxosTokenException(null)
