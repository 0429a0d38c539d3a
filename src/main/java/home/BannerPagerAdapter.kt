package home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalteza.fusionapplication.feature.home.BannerFragment
import com.dalteza.fusionapplication.feature.home.model.BannerModel
import java.util.ArrayList

/**
 * PagerAdapter for image carousel
 * Infinite banners display. From last slide to first slide vice versa.
 */
internal class BannerPagerAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment) {
    private val fragments: MutableList<Fragment> = ArrayList()
    override fun createFragment(position: Int): Fragment {
        // Position indexes the padded list, so the first and last items are wrap copies.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Requires a non-empty list. Banners A,B,C become C,A,B,C,A, so itemCount is size + 2.
     */
    fun addBanners(banners: ArrayList<BannerModel?>) {
        //Adding last banner to be screen for Infinite sliding
        fragments.add(
            BannerFragment.newInstance(
                banners[banners.size - 1]
            )
        )

        //Adding all banners
        for (i in banners.indices) {
            fragments.add(
                BannerFragment.newInstance(
                    banners[i]
                )
            )
        }
        //Adding first banner to be screen for Infinite sliding
        fragments.add(BannerFragment.newInstance(banners[0]))
    }
}
