/*
 * Hosts the loading bay screen as two tabs, the bay list and the user's requests, in a ViewPager
 * linked to a tab strip. Above them sits a toolbar whose menu icon passes filter presses to the
 * visible tab. The optional title given to newInstance becomes the toolbar title and is also
 * handed to the requests tab. After the first display, LoadingBayPageChangeListener keeps the icon
 * and analytics matched to the selected tab. The TabNavigator methods let other code jump to the
 * first or last tab.
 */
package com.dalteza.fusionapplication.feature.loadingbay

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.TabNavigator
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.TabsPagerAdapter
import com.dalteza.fusionapplication.customview.TabsPagerAdapter.TabEntry
import com.dalteza.fusionapplication.feature.loadingbay.bays.LoadingBayListFragment
import com.dalteza.fusionapplication.feature.loadingbay.myrequests.MyBayRequestsFragment
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.databinding.LoadingBayMainBinding
import app.filter.ui.FilterPressListener

class LoadingBayMainFragment : CbreFragment(R.layout.loading_bay_main), TabNavigator {

    companion object {
        @JvmStatic
        fun newInstance(title: String?): LoadingBayMainFragment = LoadingBayMainFragment().apply {
            // Stored under the "title" key that onViewCreated reads back; a null title leaves the
            // toolbar title unset.
            arguments = bundleOf("title" to title)
        }
    }

    private val binding: LoadingBayMainBinding by viewBinding(LoadingBayBindingFactory)
    private var title: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments?.getString("title")

        title?.run { cbreToolbar.setTitle(this) }

        // Set before any page is selected; afterwards the page listener shows or removes it for
        // each tab.
        cbreToolbar.setMenuIcon(R.drawable.ic_filter)
        cbreToolbar.setOnMenuClickListener {
            // Finds the fragment of the visible page; a press does nothing when that fragment is
            // not a FilterPressListener.
            val adapter = binding.viewPager.adapter as TabsPagerAdapter
            val tabEntry = adapter.tabs[binding.viewPager.currentItem]
            val fragment = tabEntry.fragment
            when (fragment) {
                is FilterPressListener -> {
                    fragment.onFilterPressed()
                }
            }
        }

        val fragments = listOf(
            TabEntry(LoadingBayListFragment.newInstance(),
                getStringFromResourceWrapper(R.string.loading_bay_new_requests)),
            TabEntry(MyBayRequestsFragment.newInstance(title),
                getStringFromResourceWrapper(R.string.common_my_request))
        )

        binding.viewPager.adapter = TabsPagerAdapter(childFragmentManager, fragments)
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // The page listener is added below, after this call, so this event covers the tab shown
        // first.
        AnalyticsTracker.trackEventWithBundle(context,
            EventName.LOADING_BAYS_VIEWED.key,
            EventCategory.LOADING_BAY.key,
            null,
            null)

        binding.viewPager.addOnPageChangeListener(
            LoadingBayPageChangeListener(binding, this)
        )
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setBottomNavigationVisibility(View.VISIBLE)
    }

    override fun selectLastTab() {
        // Posted so the switch runs on a later pass of the main thread; with the two tabs here,
        // count 2 gives currentItem 1.
        binding.viewPager.post {
            binding.viewPager.adapter?.let { adapter ->
                binding.viewPager.currentItem = adapter.count - 1
            }
        }
    }

    override fun selectFirstTab() {
        binding.viewPager.post {
            // Skips the switch when no adapter has been set on the pager.
            if (binding.viewPager.adapter != null)
                binding.viewPager.currentItem = 0
        }
    }
}
