/*
 * Exception that carries a caller-supplied lambda, guardBroken, and no message or cause.
 */
package com.dalteza.fusionapplication.utility.extensions

class GuardedException(val guardBroken: () -> Any) : Exception()
