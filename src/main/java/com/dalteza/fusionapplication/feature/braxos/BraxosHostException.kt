/*
 * Unlike BraxosException, the Int–String pair here is required and can't be null.
 */
package com.dalteza.fusionapplication.feature.braxos

class BraxosHostException(val error: Pair<Int, String>) : Throwable()
