/*
 * A Material TabLayout that tints its selection indicator with the configured theme accent and
 * draws each tab with a TabItemView that shows its title. Titles come either from addTabs, which
 * also creates the tabs, or from setupWithViewPager. That method takes them from a
 * TabsPagerAdapter, or else reuses those stored by an earlier addTabs call. setTabWidthDivisor
 * writes the TabLayout's private minimum tab width by reflection, so it depends on that field name
 * existing in the Material library in use.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import com.dalteza.fusionapplication.utility.UiUtils
import com.google.android.material.tabs.TabLayout
import timber.log.Timber

class CustomTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    private val theme = UiUtils.getCbreConfig(context).theme

    var tabClickListener: TabSelectionCallback? = null

    private var tabTitles: List<String>? = null

    /**
     * Returns the default display's width in pixels, which is the whole display and not the width
     * of this view.
     */
    private fun getWindowWidth(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    init {
        setSelectedTabIndicatorColor(theme.accentColor)
        addOnTabSelectedListener(TabActiveListener())
    }

    fun addTabs(tabTitles: List<String>) {
        this.tabTitles = tabTitles
        for (title in tabTitles) {
            val tab = newTab()
            val tabView = TabItemView(context)
            tabView.setTabViewText(title)
            // Clicks on the custom view are handed to tabClickListener along with the Tab, not
            // selected here; with no listener set, this handler does nothing.
            tabView.setOnClickListener {
                tabClickListener?.onTabSelected(tab)
            }
            tab.setCustomView(tabView)
            addTab(tab)
        }
    }

    /**
     * Sets the tab layout's internal tab width field ("y") to the window width divided by the given value.
     *
     * @param tabWidthDivisor how many tabs should share the window width - eg. if you want 2 tabs
     * equal to the width of the window you should pass in 2
     */
    fun setTabWidthDivisor(tabWidthDivisor: Int) {
        try {
            // Example: a 1080 px wide display with a divisor of 2 gives 540 px. The divisor must
            // be nonzero, since integer division by zero throws ArithmeticException.
            val tabWidth = getWindowWidth(context) / tabWidthDivisor
            val declaredField = TabLayout::class.java.getDeclaredField("requestedTabMinWidth")
            declaredField.isAccessible = true
            // This sets a minimum width, so tabs can still grow beyond it. A missing field or
            // failed access is only logged, and the tabs keep their default widths.
            declaredField[this] = tabWidth
        } catch (e: NoSuchFieldException) {
            Timber.e(e)
        } catch (e: IllegalAccessException) {
            Timber.e(e)
        }

    }

    override fun setupWithViewPager(viewPager: ViewPager?) {
        // With an adapter present, the superclass call rebuilds the tabs from it, replacing any
        // added earlier. The custom views below are then set on those tabs.
        super.setupWithViewPager(viewPager)
        val pagerAdapter = viewPager?.adapter
        if (pagerAdapter is TabsPagerAdapter) {
            tabTitles = pagerAdapter.getTabTitles()
        }
        val titles = tabTitles
        if (titles.isNullOrEmpty()) {
            return
        }
        val numberOfTabs = tabCount
        for (index in 0 until numberOfTabs) {
            val tab = getTabAt(index)
            if (tab != null) {
                val tabView = TabItemView(context)
                // Titles are matched to tabs by index, so the title list needs at least tabCount
                // entries or this lookup throws.
                val tabTitle = titles[index]
                tabView.setTabViewText(tabTitle)
                // Only the tab at the pager's current page starts active; with a null pager every
                // tab starts inactive.
                tabView.setActive(viewPager != null && index == viewPager.currentItem)
                tab.setCustomView(tabView)
            }
        }
    }

    companion object
}
