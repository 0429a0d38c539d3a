package com.dalteza.fusionapplication.feature.walkthrough

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One walkthrough page as the splash screen hands it to WalkthroughActivity.
 */
@Parcelize
data class WalkthroughViewModel(
    val iconUrl: String?,
    val imageUrl: String?,
    val title: String?,
    val body: String?
) : Parcelable
