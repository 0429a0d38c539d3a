package com.selbevia.origo.keys

import com.selbevia.origo.api.OrigoMobileKey
import com.selbevia.origo.api.OrigoMobileKeysApi

/**
 * Collects the credential serial numbers of the mobile keys held by the
 * Origo Mobile Keys API.
 */
object CredentialSerialNumbers {

    /**
     * Returns the credential serial number of every mobile key ("" where a key has none).
     * On an error the stack trace is printed and the numbers collected so far are returned.
     */
    @JvmStatic
    fun listCredentialSerialNumbers(): List<String> {
        val serials = ArrayList<String>()
        try {
            val api = OrigoMobileKeysApi.getInstance()
            val keys: List<OrigoMobileKey> = api.mobileKeys.listMobileKeys()
            for (key in keys) {
                val serial = key.additionalMetadata.credentialSerialNumber ?: ""
                serials.add(serial)
            }
            return serials
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return serials
    }
}
