/*
 * Groups filter options for one item type under a header title.
 */
package com.dalteza.fusionapplication.feature.filter.model

import java.io.Serializable

class FilterSection<T>(
    val headerTitle: String,
    val options: List<FilterOption<T>>
) : Serializable
