/*
 * A card with four quick-link slots, each an icon and a label bound to an entry of the app's
 * configured menu items. setQuickLinks reads the user, menu items and theme tint from the
 * application config. It orders the given ids, then hands each of the first four to bindQuickLink.
 * That method sets the label, loads the icon with Picasso and wires a tap that either asks the
 * user to log in or opens the menu item in MainActivity and logs an analytics event.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.MainActivity
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.data.model.UserModel
import com.dalteza.fusionapplication.feature.menu.MenuModel
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.UserUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.dalteza.fusionapplication.databinding.QuickLinksCardViewBinding
import timber.log.Timber

class QuickLinksCardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding = QuickLinksCardViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Sets the specified quick links and assigns them to specific buttons.
     */
    fun setQuickLinks(quicklinkMap: Map<Int, String>) {
        val appContext = context.applicationContext as CbreApplication
        val cbreConfig = appContext.cbreConfig
        val userModel = cbreConfig.userModel
        val exposedMenuItems = cbreConfig.menuItems
        // Reading or converting the theme tint may throw; the error is logged and white is used. A
        // null tint also falls back to white, which later means "don't tint".
        val themeTintColor = try {
            cbreConfig.theme.tintColor?.toInt()
        } catch (ex: Exception) {
            Timber.e(ex)
            Color.WHITE
        } ?: Color.WHITE

        // Sort by name, then by id (key).
        val menuIdList = quicklinkMap.entries.sortedWith(compareBy<Map.Entry<Int, String>> { it.value }.thenBy { it.key }).map { it.key }

        // The map needs at least four entries, or these list lookups throw; any entries after the
        // fourth are ignored.
        bindQuickLink(1, menuIdList[0], binding.quickLinkIcon1, binding.quickLinkText1, themeTintColor, exposedMenuItems, userModel)
        bindQuickLink(2, menuIdList[1], binding.quickLinkIcon2, binding.quickLinkText2, themeTintColor, exposedMenuItems, userModel)
        bindQuickLink(3, menuIdList[2], binding.quickLinkIcon3, binding.quickLinkText3, themeTintColor, exposedMenuItems, userModel)
        bindQuickLink(4, menuIdList[3], binding.quickLinkIcon4, binding.quickLinkText4, themeTintColor, exposedMenuItems, userModel)
    }

    /**
     * Binds the icon and label of one quick link to the menu item at the given index.
     */
    private fun bindQuickLink(position: Int, menuId: Int, icon: ImageView, label: TextView, themeTintColor: Int, menuItems: List<MenuModel>, userModel: UserModel) {

        // The map key is used as an index into the menu item list, so every key must be a valid
        // position in that list.
        val menuModel = menuItems[menuId]

        // Handle tapping on the image.
        icon.setOnClickListener {
            // Logged-out users only get a login prompt; no navigation or tracking happens.
            if (!UserUtils.isLoggedIn(userModel))
                UiUtils.showLoginPrompt(context)
            else {
                // The context must be a MainActivity for this cast to succeed.
                val mainActivity = context as MainActivity
                mainActivity.addFragments(menuModel)
                // Position is the 1-based slot number passed in from setQuickLinks.
                trackQuickLinkTap(menuModel.action, position)
            }
        }

        // Download quickLink icon.
        if (URLUtil.isValidUrl(menuModel.iconUrl)) {
            Picasso.get().load(menuModel.iconUrl)
                .into(icon, object : Callback {
                    override fun onSuccess() {
                        // Tint icon if specified in theme.
                        if (themeTintColor != Color.WHITE)
                            icon.setColorFilter(themeTintColor, PorterDuff.Mode.SRC_ATOP)
                    }

                    override fun onError(e: Exception) {
                        // show default icon
                        Picasso.get()
                            .load(R.drawable.quick_link_default_icon)
                            .into(icon)
                        Timber.e(e)
                    }
                })
        }

        // Set the label text.
        label.text = menuModel.title
    }

    private fun trackQuickLinkTap(action: String, position: Int) {
        // Both values go in as strings: the menu item's action and the slot number, e.g. "3".
        val params = mapOf(
            EventParameter.QUICK_LINK_ACTION.key to action,
            EventParameter.QUICK_LINK_POSITION.key to position.toString()
        )
        AnalyticsTracker.trackEventWithStringParams(
            context,
            EventName.QUICK_LINK_TAPPED.key,
            EventCategory.QUICK_LINK_TAPPED.key,
            null,
            params
        )
    }
}
