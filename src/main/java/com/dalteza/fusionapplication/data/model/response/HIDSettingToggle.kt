/*
 * Maps three string keys to toggle states. fromString ignores letter case, so "ENABLE" gives
 * ENABLED, and a null key also gives USER.
 */
package com.dalteza.fusionapplication.data.model.response

enum class HIDSettingToggle(@JvmField val key: String) {
        ENABLED("enable"),
        DISABLED("disable"),
        USER("user");

        companion object {
                // Unknown keys fall back to USER
                @JvmStatic
                fun fromString(key: String?): HIDSettingToggle {
                        return values().find { it.key.equals(key, true) } ?: USER
                }
        }
}
