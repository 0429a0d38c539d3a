/*
 * Carries the session handle, trigger action and reader for one opening.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader

data class OpeningRequest(
    val sessionCopy : SessionHandle,
    val triggerAction    : OpeningTriggerAction,
    val readerRef         : Reader
) {
    /**
     * Alias that always returns triggerAction.
     */
    val action: OpeningTriggerAction
        get() = triggerAction
}
