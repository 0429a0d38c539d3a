/*
 * Restyles custom tab views as the selection moves. The selected tab is marked active and the one
 * left is marked inactive. Reselection does nothing.
 */
package com.dalteza.fusionapplication.customview

import com.google.android.material.tabs.TabLayout

class TabActiveListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        (tab?.customView as TabItemView?)?.setActive(true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as TabItemView?)?.setActive(false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
