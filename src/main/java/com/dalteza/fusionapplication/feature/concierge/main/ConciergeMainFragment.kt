/*
 * newInstance packs a title, a service id and a category, each of which may be null, into the
 * arguments. onViewCreated builds a two-tab pager from them: the service id and category go to the
 * browse list, and the title goes to the toolbar and to the my requests tab. The back press marks
 * home as checked in the bottom navigation before the default handling. Each resume makes the
 * bottom navigation visible again.
 */
package com.dalteza.fusionapplication.feature.concierge.main

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.customview.TabsPagerAdapter
import com.dalteza.fusionapplication.customview.TabsPagerAdapter.TabEntry
import com.dalteza.fusionapplication.databinding.FragmentConciergeMainBinding
import com.dalteza.fusionapplication.feature.concierge.list.ConciergeListFragment
import com.dalteza.fusionapplication.feature.concierge.myrequests.ConciergeRequestsFragment
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding

/**
 * The concierge screen: a "browse" tab with the services (ConciergeListFragment) and a "my
 * requests" tab (ConciergeRequestsFragment), the two screens the analytics names
 * Concierge_Browse and Concierge_MyRequests.
 */
class ConciergeMainFragment : CbreFragment(R.layout.fragment_concierge_main) {

    private val binding by viewBinding(FragmentConciergeMainBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title leaves the toolbar title unchanged, and the requests tab gets null.
        val title = arguments?.getString(KEY_TITLE)
        title?.let { cbreToolbar.setTitle(it) }
        // The child fragment manager is used because the tab fragments are nested inside this one.
        // The browse tab is first, so it is the tab shown on opening.
        binding.viewPager.adapter = TabsPagerAdapter(
            childFragmentManager, listOf(
                TabEntry(
                    ConciergeListFragment.newInstance(arguments?.getString(KEY_SERVICE_ID), arguments?.getString(KEY_CATEGORY)),
                    getStringFromResourceWrapper(R.string.concierge_browse)
                ),
                TabEntry(ConciergeRequestsFragment.newInstance(title), getStringFromResourceWrapper(R.string.common_my_request))
            )
        )
        // The tab layout follows the pager, so swiping and tapping tabs stay in step.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun onBackPressed(): Boolean {
        // Home is checked before the default back handling runs.
        setBottomNavigationbarHomeChecked()
        return super.onBackPressed()
    }

    /**
     * The bottom navigation is set visible on every resume, not only the first; the safe cast does
     * nothing in any other host activity.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setBottomNavigationVisibility(View.VISIBLE)
    }

    companion object {
        private const val KEY_TITLE = "Title"
        private const val KEY_SERVICE_ID = "ServiceId"
        private const val KEY_CATEGORY = "Category"

        @JvmStatic
        fun newInstance(title: String?, serviceId: String?, category: String?) = ConciergeMainFragment().apply {
            // bundleOf accepts null values, so a missing title, service id or category is read
            // back as null.
            arguments = bundleOf(KEY_TITLE to title, KEY_SERVICE_ID to serviceId, KEY_CATEGORY to category)
        }
    }
}
