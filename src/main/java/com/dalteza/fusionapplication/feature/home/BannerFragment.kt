package com.dalteza.fusionapplication.feature.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dalteza.fusionapplication.customview.AdjustableImageHeaderView
import com.dalteza.fusionapplication.feature.home.model.BannerModel

/** One page of the home carousel: the banner's image with its title and text over it. */
class BannerFragment : Fragment() {

    companion object {
        private const val ARG_BANNER = "banner"

        @JvmStatic
        fun newInstance(banner: BannerModel?): BannerFragment = BannerFragment().apply {
            arguments = bundleOf(ARG_BANNER to banner)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val banner = requireArguments().getParcelable<BannerModel>(ARG_BANNER)
        return AdjustableImageHeaderView(requireContext()).apply {
            setup(banner?.title, banner?.text, banner?.imageURL)
        }
    }
}
