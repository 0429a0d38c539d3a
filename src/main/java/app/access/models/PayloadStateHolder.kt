/*
 * Wraps an AlPayloadState so that equality, hashing and text all come from the wrapped state
 * alone.
 */
package app.access.models

import com.allegion.accesssdk.enums.AlPayloadState

/**
 * Wrapper class around [AlPayloadState].
 */
internal class PayloadStateHolder(val state: AlPayloadState) {
    override fun toString(): String {
        return state.toString()
    }

    /**
     * Two holders are equal exactly when their states are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PayloadStateHolder) return false

        return state == other.state
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }
}
