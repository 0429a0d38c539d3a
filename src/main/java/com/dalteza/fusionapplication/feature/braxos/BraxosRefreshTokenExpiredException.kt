package com.dalteza.fusionapplication.feature.braxos

/**
 * Another BraxosTokenException subtype with no message, separate from BraxosRefreshTokenException.
 */
class BraxosRefreshTokenExpiredException : BraxosTokenException()
