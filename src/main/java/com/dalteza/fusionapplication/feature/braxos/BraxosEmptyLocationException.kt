/*
 * Carries no message, cause or data, so callers can tell it apart only by its type.
 */
package com.dalteza.fusionapplication.feature.braxos

class BraxosEmptyLocationException : Throwable()
