package com.dalteza.fusionapplication.feature.documents

import android.os.Bundle

/**
 * Reads a required string argument: a missing key throws IllegalArgumentException, a value of
 * another type IllegalStateException (as the document list argument beside it).
 */
fun Bundle.getStringArgument(key: String): String {
    if (!containsKey(key)) throw IllegalArgumentException("Bundle has no key $key")
    return get(key) as? String ?: throw IllegalStateException("Wrong type found in Bundle for key $key")
}
