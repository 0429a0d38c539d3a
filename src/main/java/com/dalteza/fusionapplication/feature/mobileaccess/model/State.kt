/*
 * Two-value on/off state with no further members or behaviour.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.model

enum class State {
    STATE_ON,
    STATE_OFF,
}
