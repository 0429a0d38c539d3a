/*
 * Immutable response pairing a boolean flag with a token string.
 */
package com.dalteza.fusionapplication.data.model.response.proxy

data class IsProxyUserResponse(
    val isUser: Boolean,
    val token: String
)
