/*
 * Drives a horizontal row of tabs in a RecyclerView and tracks which TabItem is selected. The
 * constructor and setItems both recompute the tab width and the selected index from the current
 * list. A click flips the selected flags on the shared items list, refreshes the two affected
 * rows, reports the new position to the listener and scrolls that tab to the centre. The container
 * width is only known after the first global layout, so a width derived from it applies only when
 * setItems runs after that layout. Until then the width comes from a dimension resource.
 */
package com.dalteza.fusionapplication.customview.tablist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;
import com.dalteza.fusionapplication.data.model.ThemeModel;

public class TabAdapter extends BaseListAdapter<TabItem>
{
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final ThemeModel colors;
    private TabAdapter.OnItemClickListener itemClickListener;
    /**
     * Slot width in pixels for each tab; each view holder subtracts a margin on both sides from
     * it.
     */
    private int tabWidth;
    /**
     * Position of the tab currently marked selected; onTabClicked uses it to clear the old
     * selection before storing the new one.
     */
    private int selectedIndex;
    /**
     * Width of the RecyclerView in pixels, 0 until the first global layout has run.
     */
    private int containerWidth;

    TabAdapter(LinearLayoutManager layoutManager, RecyclerView recyclerView, ThemeModel colors, List<TabItem> items, OnItemClickListener clickListener)
    {
        super(items);

        this.itemClickListener = clickListener;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.colors = colors;

        // containerWidth is still 0 here, so this call always takes the dimension-resource branch.
        computeTabWidth();
        computeSelectedIndex();

        this.containerWidth = 0;

        // The listener removes itself on its first call, so the width is captured once and not
        // updated on later resizes.
        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        recyclerView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        containerWidth = recyclerView.getWidth();
                    }
                });
    }

    /**
     * With more than three items the container width is divided by 3.3, so about three and a third
     * tabs fit: 1080 px gives 327. With one to three items they share the width evenly, so three
     * items in 1080 px get 360 each. A null or empty list, or an unmeasured container, falls back
     * to the dimension resource.
     */
    private void computeTabWidth()
    {
        if(items != null && items.size() > 3 && containerWidth > 0)
        {
            tabWidth = (int) (containerWidth / 3.3f);
        }
        else if(items != null && !items.isEmpty() && containerWidth > 0)
        {
            tabWidth = containerWidth / items.size();
        }
        else
        {
            tabWidth = recyclerView.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.comfy_tab_width);
        }
    }

    /**
     * Picks the first item whose selected flag is set. If none is set, the first item is marked
     * selected so the row always shows a selection. When StringUtils.isNotEmpty rejects the list,
     * the index is simply 0.
     */
    private void computeSelectedIndex()
    {
        if(StringUtils.isNotEmpty(items))
        {
            for(int i = 0; i < items.size(); i++)
            {
                if(items.get(i).selected)
                {
                    selectedIndex = i;
                    return;
                }
            }
            items.get(0).selected = true;
        }

        selectedIndex = 0;
    }

    @Override
    public void setItems(List<TabItem> newItems)
    {
        super.setItems(newItems);

        computeTabWidth();
        computeSelectedIndex();
        // Every row is rebound because the selection colours of any row in the new list may differ
        // from the old one.
        notifyDataSetChanged();

        // Index 0 is already at the start, so only a later selection needs scrolling.
        // scrollToPosition brings the row into the layout first, then it is passed to
        // ViewUtils.scrollToCenter.
        if(selectedIndex != 0)
        {
            recyclerView.scrollToPosition(selectedIndex);
            ViewUtils.scrollToCenter(layoutManager, recyclerView, selectedIndex);
        }
    }

    /**
     * The width is applied when a holder is created, so a recycled holder keeps the tabWidth that
     * was current when it was made.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comfy_tab, parent, false);

        return new TabViewHolder(v);
    }

    /**
     * Called with the clicked row view and its adapter position, only when the selection moves to
     * a different tab.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View v, int pos);
    }

    private class TabViewHolder extends BaseViewHolder<TabItem>
    {
        private CustomTextView textView;
        private int selectedColor;
        private int unselectedColor;

        /**
         * Sets the item width to tabWidth minus the margin on each side, so a 327 px slot with an
         * 8 px margin gives 311 px. It also caches the theme's highlight and text colours.
         */
        private TabViewHolder(View itemView)
        {
            super(itemView);

            int margin;
            ViewGroup.LayoutParams params;

            margin = itemView.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.comfy_tab_margin);
            params = itemView.getLayoutParams();
            params.width = tabWidth - margin * 2;
            itemView.setLayoutParams(params);

            textView = itemView.findViewById(R.id.tab_txt);
            selectedColor = colors.highlightColor;
            unselectedColor = colors.textColor;
        }

        /**
         * Taps on the already-selected tab do nothing. Otherwise the old row must be cleared
         * through selectedIndex before that field is overwritten with pos. Both rows are refreshed
         * so bind recolours them.
         */
        private void onTabClicked(TabItem tab, int pos, View v)
        {
            if(!tab.selected)
            {
                tab.selected = true;
                items.get(selectedIndex).selected = false;
                notifyItemChanged(selectedIndex);
                notifyItemChanged(pos);

                if(itemClickListener != null && selectedIndex != pos)
                {
                    itemClickListener.onItemClick(itemView,
                                                  pos);
                }
                selectedIndex = pos;

                ViewUtils.scrollToCenter(layoutManager, recyclerView, pos);
            }
        }

        /**
         * Selected tabs get the highlight background with white text; the others are transparent
         * with the theme text colour.
         */
        @Override
        public void bind(TabItem item, int pos)
        {
            if(item.selected)
            {
                textView.setBackgroundColor(selectedColor);
                textView.setTextColor(Color.WHITE);
            }
            else
            {
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(unselectedColor);
            }
            textView.setText(item.displayText);

            // The lambda captures pos as bound; notifyItemChanged rebinds a row, which refreshes
            // the captured position.
            itemView.setOnClickListener(v -> onTabClicked(item,
                                                          pos,
                                                          v));
        }
    }
}
