/*
 * Reacts to tab changes in the loading bay pager. It shows the filter icon only for tabs whose
 * fragment handles filter presses, and it logs a view event for the bay list or my-requests tab.
 * It finds the selected fragment through the adapter's tab list and updates the toolbar of the
 * owning LoadingBayMainFragment.
 */
package com.dalteza.fusionapplication.feature.loadingbay

import androidx.viewpager.widget.ViewPager
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.TabsPagerAdapter
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragment
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsFragment
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.databinding.LoadingBayMainBinding
import app.filter.ui.FilterPressListener

class LoadingBayPageChangeListener(private val binding: LoadingBayMainBinding,
                                   private val owner: LoadingBayMainFragment) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        val adapter = binding.viewPager.adapter as TabsPagerAdapter
        // Picks the tab by the pager's currentItem rather than by the position argument.
        val fragment = adapter.tabs[binding.viewPager.currentItem]
        val currentFragment = fragment.fragment
        when (currentFragment) {
            is FilterPressListener -> {
                owner.cbreToolbar.setMenuIcon(R.drawable.ic_filter)
            }
            else -> {
                owner.cbreToolbar.removeMenuIcon()
            }
        }
        // Kept separate from the icon check so each tab is judged on both counts; fragments of any
        // other type log nothing.
        when (currentFragment) {
            is LoadingBayListFragment -> {
                AnalyticsTracker.trackEventWithBundle(owner.context,
                    EventName.LOADING_BAYS_VIEWED.key,
                    EventCategory.LOADING_BAY.key,
                    null,
                    null)
            }
            is MyBayRequestsFragment -> {
                AnalyticsTracker.trackEventWithBundle(owner.context,
                    EventName.LOADING_BAY_MY_REQUESTS_VIEWED.key,
                    EventCategory.LOADING_BAY.key,
                    null,
                    null)
            }
        }
    }
}
