/*
 * Hosts the spaces screen: a two-tab bar swaps the child container between the browse list and the
 * user's bookings. A filter button, shown on the browse tab only, opens SpacesFilterSheet, and its
 * Apply result goes to the BrowseSpaceFragment in the container. The sheet's features come in
 * through setFeatures and stay empty until then. The space id, category and title arguments are
 * read only when the browse tab is rebuilt.
 */
package com.dalteza.fusionapplication.feature.sharedspace.sharedspace

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.TabNavigator
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature
import com.dalteza.fusionapplication.databinding.FragmentSharedSpaceBinding
import com.dalteza.fusionapplication.feature.sharedspace.bookings.BookedSpacesFragment
import com.dalteza.fusionapplication.feature.sharedspace.browsespace.BrowseSpaceFragment
import com.dalteza.fusionapplication.feature.sharedspace.filter.SpacesFilterSheet
import com.google.android.material.tabs.TabLayout

/**
 * The spaces screen: a "spaces" tab (BrowseSpaceFragment, filtered with SpacesFilterSheet) and a
 * "my bookings" tab (BookedSpacesFragment).
 */
class SharedSpaceFragment : CbreFragment(R.layout.fragment_shared_space), TabNavigator {

    private var binding: FragmentSharedSpaceBinding? = null
    private var features: List<SharedSpaceFeature> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept in a field for the tab selectors, which can run while no view exists and then do
        // nothing; it is cleared in onDestroyView.
        val binding = FragmentSharedSpaceBinding.bind(view).also { binding = it }
        binding.spacesTabLayout.addTab(binding.spacesTabLayout.newTab().setText(R.string.spaces_tab))
        binding.spacesTabLayout.addTab(binding.spacesTabLayout.newTab().setText(R.string.spaces_my_bookings_tab))
        // The listener is added after both tabs, so TabLayout's automatic selection of the first
        // added tab does not reach showTab; the first page comes from the explicit call below.
        binding.spacesTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        binding.spacesFilterButton.setOnClickListener { openFilter() }
        // A filter sheet brought back with this screen (rotation, process restore) has lost its
        // listener: it is given one again, for the spaces list now shown.
        (childFragmentManager.findFragmentByTag(SpacesFilterSheet::class.java.name) as? SpacesFilterSheet)?.setListener {
            (childFragmentManager.findFragmentById(R.id.spaces_container) as? BrowseSpaceFragment)?.filterSpaces(it)
        }
        // On recreation the child fragment manager restores the container's fragment itself, so
        // replacing it here would throw away its state.
        if (savedInstanceState == null) showTab(0)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun selectFirstTab() {
        binding?.spacesTabLayout?.getTabAt(0)?.select()
    }

    override fun selectLastTab() {
        binding?.spacesTabLayout?.getTabAt(1)?.select()
    }

    /** The features the spaces list offers to filter on. */
    fun setFeatures(features: List<SharedSpaceFeature>?) {
        // A null list becomes empty, which opens a sheet with no feature check boxes.
        this.features = features.orEmpty()
    }

    private fun openFilter() {
        // Nothing opens while the container holds the bookings page or has no fragment yet.
        val browse = childFragmentManager.findFragmentById(R.id.spaces_container) as? BrowseSpaceFragment ?: return
        // Copied into an ArrayList because the sheet's bundle argument needs that type; the tag is
        // the one the restore path above uses to find the sheet.
        SpacesFilterSheet.newInstance(ArrayList(features)).apply {
            setListener { browse.filterSpaces(it) }
        }.show(childFragmentManager, SpacesFilterSheet::class.java.name)
    }

    private fun showTab(position: Int) {
        binding?.spacesFilterButton?.visibility = if (position == 0) View.VISIBLE else View.GONE
        // Each switch builds a new page from the screen's arguments alone, so the filter applied
        // to the replaced browse list is not passed on.
        val fragment = if (position == 0) BrowseSpaceFragment.newInstance(
            arguments?.getString(ARG_SPACE), arguments?.getString(ARG_CATEGORY), arguments?.getString(ARG_TITLE)
        ) else BookedSpacesFragment.newInstance()
        childFragmentManager.beginTransaction().replace(R.id.spaces_container, fragment).commit()
    }

    companion object {
        private const val ARG_SPACE = "SpaceId"
        private const val ARG_CATEGORY = "Category"
        private const val ARG_TITLE = "Title"

        @JvmStatic
        fun newInstance(spaceId: String?, category: String?, title: String?) = SharedSpaceFragment().apply {
            arguments = bundleOf(ARG_SPACE to spaceId, ARG_CATEGORY to category, ARG_TITLE to title)
        }
    }
}
