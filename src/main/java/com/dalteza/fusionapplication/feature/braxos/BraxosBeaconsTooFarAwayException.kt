/*
 * A Throwable subclass with no message, cause or fields of its own.
 */
package com.dalteza.fusionapplication.feature.braxos

class BraxosBeaconsTooFarAwayException : Throwable()
