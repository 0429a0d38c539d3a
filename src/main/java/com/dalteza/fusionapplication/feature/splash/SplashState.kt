/*
 * Models the splash screen's possible outcomes as a closed set: idle, registration or walkthrough
 * (each carrying a client model), or done.
 */
package com.dalteza.fusionapplication.feature.splash

import com.dalteza.fusionapplication.data.model.ClientModel
import com.dalteza.fusionapplication.feature.walkthrough.WalkthroughViewModel

sealed class SplashState {
    object Idle: SplashState()
    data class Registration(val model: ClientModel): SplashState()
    data class Walkthrough(val walkThrough: ArrayList<WalkthroughViewModel>, val model: ClientModel): SplashState()
    object Done : SplashState()
}
