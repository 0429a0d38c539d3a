package com.dalteza.fusionapplication.feature.braxos

/**
 * The host's status code 1312: the user's profile does not match the lift system's records.
 */
class BraxosProfileNotMatchedException : Throwable()
