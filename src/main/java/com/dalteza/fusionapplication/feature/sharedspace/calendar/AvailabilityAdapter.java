/*
 * Adapts a list of SpaceAvailabilityItem values to rows built from the space_availability_item
 * layout, each row showing the item's availableBlock text. Taps on a row are forwarded to an
 * optional ItemClickListener held by the adapter.
 */
package com.dalteza.fusionapplication.feature.sharedspace.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aberdeenstandard.bcnfira.R;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;

class AvailabilityAdapter extends BaseListAdapter<SpaceAvailabilityItem> {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after rows are bound
     * still receives their taps; while null, taps do nothing.
     */
    private ItemClickListener clickListener;

    /**
     * Convenience constructor to init the adapter.
     *
     * @param items the items the adapter will contain
     */
    AvailabilityAdapter(List<SpaceAvailabilityItem> items) {
        super(items);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.space_availability_item, viewGroup, false);
        return new AvailabilityViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(SpaceAvailabilityItem item);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    private class AvailabilityViewHolder extends BaseViewHolder<SpaceAvailabilityItem> {

        private final TextView availableBlockView;

        AvailabilityViewHolder(@NonNull View parent) {
            super(parent);
            availableBlockView = parent.findViewById(R.id.available_block);
        }

        private void onItemClicked(SpaceAvailabilityItem item, View v) {
            if (clickListener != null)
                clickListener.onItemClick(item);
        }

        @Override
        public void bind(SpaceAvailabilityItem item, int i) {
            availableBlockView.setText(item.availableBlock);
            // Set on every bind because row views are recycled; the lambda captures the item bound
            // now, so a reused row reports its current item, not an earlier one.
            itemView.setOnClickListener(v -> onItemClicked(item, v));
        }
    }
}
