/*
 * Binds a fixed list of menu tiles to RecyclerView rows and styles each one from the ThemeModel
 * and the tile's own fields. onBadgeCountsChanged replaces the badge map whole and redraws every
 * row. Clicks go to one optional listener along with the holder's current adapter position. A tile
 * is blank when isBlankTile is 1: it keeps its colour but shows no title, icon or badge.
 */
package com.dalteza.fusionapplication.feature.menu

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.data.model.ThemeModel
import com.dalteza.fusionapplication.databinding.RowMenuTileBinding
import com.squareup.picasso.Picasso

/**
 * The home grid's tiles (FragmentMenu): each tile shows its icon, title and colour, and the badge
 * count of its category (params.category, else action) from NotificationBadgeManager. Blank tiles
 * show only their colour.
 */
class MenuAdapter(
    private val theme: ThemeModel,
    private val items: List<MenuModel>,
    private val tileHeight: Int,
    badgeCounts: Map<String, Int>?,
    @Suppress("unused") private val cbreConfig: SessionCache?
) : RecyclerView.Adapter<MenuAdapter.TileHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Keyed by the category or action string. A null input becomes an empty map, so lookups need
     * no null check.
     */
    private var badgeCounts: Map<String, Int> = badgeCounts ?: emptyMap()
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /** NotificationBadgeManager.BadgeListener: the counts changed, so every badge is redrawn. */
    fun onBadgeCountsChanged(counts: Map<String, Int>?) {
        badgeCounts = counts ?: emptyMap()
        notifyDataSetChanged()
    }

    class TileHolder(val binding: RowMenuTileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder =
        TileHolder(RowMenuTileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val model = items[position]
        val binding = holder.binding
        if (tileHeight > 0) {
            // Only a positive height overrides the inflated layout's height; 0 or less keeps the
            // XML height.
            binding.root.layoutParams = binding.root.layoutParams.apply { height = tileHeight }
        }
        // When no colour is found, the background is left as the reused view last had it.
        tileColour(model, position)?.let { binding.root.setBackgroundColor(it) }
        val blank = model.isBlankTile == 1
        binding.menuTitle.text = if (blank) null else model.title
        theme._main_app_menu_text_color?.let { binding.menuTitle.setTextColor(it) }
        // A size of 0 or less keeps the layout's size. The textSize setter takes scaled pixels.
        if (theme._stylesheet_font_size_menu > 0) binding.menuTitle.textSize = theme._stylesheet_font_size_menu
        if (!blank && !model.iconUrl.isNullOrBlank()) {
            Picasso.get().load(model.iconUrl).into(binding.menuIcon)
        } else {
            // Cancelling here stops a load started for this view's earlier tile from filling the
            // icon after the view is reused.
            Picasso.get().cancelRequest(binding.menuIcon)
            binding.menuIcon.setImageDrawable(null)
        }
        // For example, a params.category of "news" looks up "news". A blank or null category falls
        // back to action, and if both are null the count is 0.
        val key = model.params?.category?.takeIf { it.isNotBlank() } ?: model.action
        val count = key?.let { badgeCounts[it] } ?: 0
        binding.menuBadge.visibility = if (!blank && count > 0) View.VISIBLE else View.GONE
        // The text is set even when the badge is hidden, so a reused badge never keeps an old
        // number.
        binding.menuBadge.text = count.toString()
        // The position is read at click time, so it stays correct after items move. It is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        binding.root.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
    }

    /** The tile's own colour1, else the theme's two menu colours taking turns. */
    private fun tileColour(model: MenuModel, position: Int): Int? =
        model.tileColor1?.takeIf { it.isNotBlank() }?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: if (position % 2 == 0) theme._menu_background_color_1 else theme._menu_background_color_2
}
