/*
 * Builds one carousel page in code: an AdjustableImageHeaderView set up from the banner in the
 * arguments, with a button added when the banner has button text. Taps on the page and on the
 * button share one listener that calls open, which picks the banner's action.
 */
package com.dalteza.fusionapplication.feature.home

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dalteza.fusionapplication.customview.AdjustableImageHeaderView
import com.dalteza.fusionapplication.feature.home.model.BannerModel
import com.dalteza.fusionapplication.feature.menu.FragmentMenu
import com.dalteza.fusionapplication.feature.video.FullScreenVideoPlayerActivity
import com.dalteza.fusionapplication.feature.webview.FragmentToolbarWebView
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.ViewUtils

/** One page of the home carousel: the banner's image with its title, text and button over it. */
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
        // With no banner, this listener does nothing on tap.
        val onTap = View.OnClickListener { banner?.let { open(it) } }
        return AdjustableImageHeaderView(requireContext()).apply {
            setup(banner?.title, banner?.text, banner?.imageURL)
            setOnClickListener(onTap)
            // The button sits at the top end of the header and uses the same tap action as the
            // page.
            if (!banner?.buttonText.isNullOrEmpty()) {
                addView(Button(context).apply { text = banner?.buttonText; setOnClickListener(onTap) },
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            }
        }
    }

    /** A video opens the full-screen player, a web link its page, a link the screen of its menu action. */
    private fun open(banner: BannerModel) {
        // The first matching case wins: a banner with both a video and a web link plays the video,
        // and a menu link is used only when neither applies.
        when {
            !banner.videoUrl.isNullOrEmpty() ->
                FullScreenVideoPlayerActivity.launch(this, 0L, 1f, false, banner.id.orEmpty(), banner.videoUrl, Bundle()) {}
            banner.useWeblink && !banner.linkAddress.isNullOrEmpty() ->
                if (banner.useInternalBrowser) FragmentToolbarWebView.newInstance(banner.linkAddress, false, true, banner.title).display(requireActivity())
                else ViewUtils.openBrowser(true, requireContext(), UiUtils.formatUrl(banner.linkAddress), null) {}
            banner.link != null ->
                (parentFragment as? FragmentMenu)?.openLink(banner.link.action, banner.link.contentId.takeIf { it > 0 }?.toString())
        }
    }
}
