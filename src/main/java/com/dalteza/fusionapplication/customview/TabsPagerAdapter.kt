/*
 * Feeds a view pager from a fixed list of tab entries, each pairing a fragment with its title.
 * Only the page on screen has its fragment resumed.
 */
package com.dalteza.fusionapplication.customview

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabsPagerAdapter(fragmentManager: FragmentManager, val tabs :List<TabEntry>) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The fragment is a var so setPrimaryItem can swap in the live instance.
     */
    class TabEntry(var fragment: Fragment, val title: String)

    override fun getCount() = tabs.size
    override fun getPageTitle(position: Int): String = tabs[position].title
    override fun getItem(position: Int) = tabs[position].fragment
    fun getTabTitles() = tabs.map { it.title }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // Keep the entry in sync with the fragment instance the pager actually shows
        if(this.getItem(position) != item && item is Fragment) {
            // The pager can show a fragment the FragmentManager restored rather than the listed
            // one, for example after recreation. Storing it keeps getItem pointing at the instance
            // on screen.
            tabs[position].fragment = item
        }
        super.setPrimaryItem(container, position, item)
    }

}
