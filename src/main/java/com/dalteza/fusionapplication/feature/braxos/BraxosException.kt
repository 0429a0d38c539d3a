/*
 * Wraps an optional Int–String pair, and the pair itself may be null.
 */
package com.dalteza.fusionapplication.feature.braxos

class BraxosException(val error: Pair<Int, String>?) : Throwable()
