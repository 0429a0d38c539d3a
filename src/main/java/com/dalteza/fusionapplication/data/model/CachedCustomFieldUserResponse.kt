/*
 * Immutable record pairing an id with string data and a timestamp.
 */
package com.dalteza.fusionapplication.data.model

data class CachedCustomFieldUserResponse(val id: String, val data: String, val timestamp: Long)
