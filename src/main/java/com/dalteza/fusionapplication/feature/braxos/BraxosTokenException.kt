package com.dalteza.fusionapplication.feature.braxos

/**
 * Sealed root of the token failures. It passes an optional message, null by default, to Throwable;
 * both subclasses shown use that default.
 */
sealed class BraxosTokenException(message: String? = null) : Throwable(message)
