/*
 * A callback that is told which tab, possibly null, was selected.
 */
package com.dalteza.fusionapplication.customview

import com.google.android.material.tabs.TabLayout

interface TabSelectionCallback {

    fun onTabSelected(tab: TabLayout.Tab?)
}
