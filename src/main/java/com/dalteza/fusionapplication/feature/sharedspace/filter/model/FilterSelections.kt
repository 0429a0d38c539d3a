package com.dalteza.fusionapplication.feature.sharedspace.filter.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the spaces filter sheet chose: the features, a date (yyyy-MM-dd), a start time (HH:mm), a
 * duration in minutes, a capacity and a category id; null where nothing was chosen.
 */
@Parcelize
class FilterSelections(
    @JvmField val features: List<Int>?,
    @JvmField val date: String?,
    @JvmField val startTime: String?,
    @JvmField val durationMinutes: Int?,
    @JvmField val capacity: Int?,
    @JvmField val category: Int?
) : Parcelable
