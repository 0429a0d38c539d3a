package com.dalteza.fusionapplication.feature.braxos

/**
 * A BraxosTokenException subtype carrying no message, since it uses the superclass default.
 */
class BraxosRefreshTokenException : BraxosTokenException()
