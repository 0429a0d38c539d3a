/*
 * Declares a store of string values under string keys, where get may return null and only put and
 * get declare AlSecurityException.
 */
package app.security.crypto

import com.allegion.alsecurity.exceptions.AlSecurityException

interface KeyValueStore {
    @Throws(AlSecurityException::class)
    fun put(key: String, value: String)
    @Throws(AlSecurityException::class)
    fun get(key: String): String?
    fun contains(key: String): Boolean
    fun remove(key: String)
}
