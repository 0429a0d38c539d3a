/*
 * Renders each BrowseSpaceItem as a row with an image slider and a description view. A tap on
 * either part reports the row position to the one listener that the fragment sets.
 */
package com.dalteza.fusionapplication.feature.sharedspace.browsespace;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.imageslider.ImageSlider;
import com.dalteza.fusionapplication.feature.sharedspace.view.SharedSpaceDescriptionView;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;
import spacetext.SpaceBookingText;

class SpaceListAdapter extends BaseListAdapter<BrowseSpaceItem> {

    /**
     * Null until setOnItemClickListener is called, and taps made before then are ignored by the
     * null checks below.
     */
    private OnItemClickListener listener;

    SpaceListAdapter(List<BrowseSpaceItem> itemList) {
        super(itemList);
    }

    @Override
    public SpaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpaceViewHolder(parent);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class SpaceViewHolder extends BaseViewHolder<BrowseSpaceItem> {

        private final ImageSlider imageSlider;
        private final SharedSpaceDescriptionView descriptionView;

        private SpaceViewHolder(ViewGroup parent) {
            // Inflates the row with the parent's context and without attaching it, which
            // RecyclerView requires of the views it is given.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shared_space, parent, false));
            this.imageSlider = itemView.findViewById(R.id.image_slider);
            this.descriptionView = itemView.findViewById(R.id.space_description_view);

            // The description's line limit comes from an integer resource, so it can differ by
            // device configuration.
            descriptionView.setMaxLines(parent.getContext().getResources().getInteger(R.integer.space_description_max_lines));
        }

        private void onImageClicked(int position, View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        private void onDescriptionClicked(int position, View v) {
            if (listener != null) {
                listener.onItemClick(position);
            }
        }

        /**
         * Both click listeners are set again on each bind, so a recycled row reports its new
         * position rather than the one it was first bound to.
         */
        @Override
        public void bind(final BrowseSpaceItem space, final int position) {
            imageSlider.setContent(space.imageSlider, space.title, space.location);
            // The seat count is formatted into the spaces_seats_upto string. The duration limits
            // and the cutoff text are built from the item's minute fields.
            descriptionView.setDetails(itemView.getResources().getString(R.string.spaces_seats_upto, space.seats),
                    space.feeAndPeriod, space.shortDescription, space.features, SpaceBookingText.bookingDurationLimits(space.minimumBookingMinutes, space.maximumBookingMinutes, itemView.getContext()), SpaceBookingText.bookingCutoff(space.bookingCutoffMinutes, itemView.getContext()));

            imageSlider.setOnClickListener(v -> onImageClicked(position, v));
            descriptionView.setOnClickListener(v -> onDescriptionClicked(position, v));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
