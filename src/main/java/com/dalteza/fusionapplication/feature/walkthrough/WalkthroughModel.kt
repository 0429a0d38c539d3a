package com.dalteza.fusionapplication.feature.walkthrough

/**
 * getWalkthrough's data: the onboarding steps shown to a user who is not registered yet.
 */
data class WalkthroughModel(val steps: List<Step> = emptyList()) {
    data class Step(
        val icon_url: String? = null,
        val image_url: String? = null,
        val title: String? = null,
        val body: String? = null
    )
}
