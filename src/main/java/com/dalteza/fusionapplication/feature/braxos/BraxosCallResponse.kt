package com.dalteza.fusionapplication.feature.braxos

import dh.c_2

/**
 * Both fields are nullable, so a response may carry neither car nor error.
 */
data class BraxosCallResponse(@c_2("car") var car: String?, @c_2("error_api") var error: BraxosErrorApi?)
