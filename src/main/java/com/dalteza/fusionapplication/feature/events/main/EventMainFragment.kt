/*
 * Hosts two tabs, all events and my events, and swaps the child fragment in the container to match
 * the selected tab. The start tab, event payload and category come from the arguments built by
 * newInstance, and the payload and category reach only the all-events list. On a restore, the tab
 * strip follows whichever child the fragment manager brought back. showTab skips the swap when a
 * fragment of the wanted class already fills the container. A category chosen later is passed on
 * through a listener that a caller must set.
 */
package com.dalteza.fusionapplication.feature.events.main

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.TabNavigator
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.databinding.FragmentEventMainBinding
import com.dalteza.fusionapplication.feature.events.bookings.MyEventsFragment
import com.dalteza.fusionapplication.feature.events.events.EventsFragment
import com.dalteza.fusionapplication.feature.events.utils.EventTab
import com.google.android.material.tabs.TabLayout

/**
 * The events screen: an "all events" tab (EventsFragment) and a "my events" tab
 * (MyEventsFragment). A category chosen here is passed on to the events list.
 */
class EventMainFragment : CbreFragment(R.layout.fragment_event_main), TabNavigator {

    interface OnEventCategorySelectedListener {
        fun onEventCategorySelected(selectedCategory: String?)
    }

    /**
     * Held only in memory and never saved, so after recreation a caller must set it again or
     * selectCategory does nothing.
     */
    private var categoryListener: OnEventCategorySelectedListener? = null

    fun setEventCategorySelectedListener(listener: OnEventCategorySelectedListener?) {
        categoryListener = listener
    }

    /** Shows only the events of [category] (null: all) in the events tab. */
    fun selectCategory(category: String?) {
        categoryListener?.onEventCategorySelected(category)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentEventMainBinding.bind(view)
        // getTabAt(ordinal) below finds tabs by position, so they must be added in the order of
        // the EventTab ordinals.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.events_all_tab).setTag(EventTab.ALL_EVENTS))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.view_my_events).setTag(EventTab.MY_EVENTS))
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as EventTab)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // Missing arguments or a missing tab fall back to the all-events tab.
        val start = arguments?.getSerializable(ARG_TAB) as? EventTab ?: EventTab.ALL_EVENTS
        if (savedInstanceState == null) showTab(start)
        // A restored screen selects the tab of the content it brought back.
        val restored = savedInstanceState?.let { childFragmentManager.findFragmentById(R.id.event_main_container) }
        // Without saved state, restored is null, so the start tab is selected.
        val shown = when (restored) {
            is MyEventsFragment -> EventTab.MY_EVENTS
            is EventsFragment -> EventTab.ALL_EVENTS
            else -> start
        }
        binding.tabLayout.getTabAt(shown.ordinal)?.select()
    }

    /**
     * view is null before the view exists and after it is destroyed, and then the call does
     * nothing.
     */
    override fun selectFirstTab() {
        view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(EventTab.ALL_EVENTS.ordinal)?.select()
    }

    override fun selectLastTab() {
        view?.findViewById<TabLayout>(R.id.tab_layout)?.getTabAt(EventTab.MY_EVENTS.ordinal)?.select()
    }

    private fun showTab(tab: EventTab) {
        val current = childFragmentManager.findFragmentById(R.id.event_main_container)
        val wanted = if (tab == EventTab.ALL_EVENTS) EventsFragment::class.java else MyEventsFragment::class.java
        // isInstance(null) is false, so an empty container is always filled. A child of the wanted
        // class is kept with its state.
        if (wanted.isInstance(current)) return
        val fragment = when (tab) {
            EventTab.ALL_EVENTS -> EventsFragment.newInstance(arguments?.getString(ARG_EVENT), arguments?.getString(ARG_CATEGORY))
            EventTab.MY_EVENTS -> MyEventsFragment.newInstance()
        }
        childFragmentManager.beginTransaction().replace(R.id.event_main_container, fragment).commit()
    }

    companion object {
        private const val ARG_EVENT = "EventId"
        private const val ARG_CATEGORY = "Category"
        private const val ARG_TAB = "Tab"

        @JvmStatic
        @JvmOverloads
        fun newInstance(eventPayload: String? = null, category: String? = null, tab: EventTab = EventTab.ALL_EVENTS) =
            EventMainFragment().apply {
                // The tab goes in as a Serializable enum and is read back with getSerializable in
                // onViewCreated.
                arguments = bundleOf(ARG_EVENT to eventPayload, ARG_CATEGORY to category, ARG_TAB to tab)
            }
    }
}
