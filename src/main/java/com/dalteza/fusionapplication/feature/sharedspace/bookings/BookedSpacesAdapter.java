/*
 * Binds booked-space items to recycled list rows and routes the three row buttons (details,
 * unlock, cancel) back to one listener supplied by the fragment. There is one view holder type.
 * Each bind call resets every view whose state depends on the item and re-registers click lambdas
 * that capture the current item, so a recycled row never acts on a previous booking. The listener
 * is given through setListener, and unlock and cancel taps are ignored while it is null.
 */
package com.dalteza.fusionapplication.feature.sharedspace.bookings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.HeaderWithIconView;
import com.dalteza.fusionapplication.customview.imageslider.ImageSlider;
import com.dalteza.fusionapplication.utility.DateTimeUtil;

import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.BaseViewHolder;

/**
 * booked Space Adapter
 */

class BookedSpacesAdapter extends BaseListAdapter<BookedSpaceItem> {

    /**
     * Receives the row button events; it is set after construction, not through the constructor.
     */
    private BookedSpaceListener listener;

    interface BookedSpaceListener {

        void onUnlockClicked(String bookId);

        /**
         * Passes the cutoff values through unchanged, so the receiver decides between a
         * not-cancellable message and a confirmation dialog.
         */
        void onCancelClicked(String bookId, String title, String date, boolean isPastCancellationCutOff, int cancellationCutoffMinutes);

        void onDetailsClicked(BookedSpaceItem item);
    }

    BookedSpacesAdapter(List<BookedSpaceItem> items) {
        super(items);
    }

    public void setListener(BookedSpaceListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookedSpaceViewHolder(parent);
    }

	// region View Holder
	private class BookedSpaceViewHolder extends BaseViewHolder<BookedSpaceItem> {

		private final ImageSlider imageSlider;
		private final CustomTextView createDateLabel;
        private final CustomTextView referenceLabel;
        private final View detailsButton;
        private final View unlockButton;
        private final View cancelButton;
        private final CustomTextView statusLabel;
        private final HeaderWithIconView dateTimeHeader;
        private final HeaderWithIconView addressHeader;
        private final HeaderWithIconView cancellationHeader;

		private BookedSpaceViewHolder(ViewGroup parentView) {
			// Inflates with attachToRoot false because the RecyclerView attaches the row itself.
			super(LayoutInflater.from(parentView.getContext()).inflate(R.layout.row_booked_space, parentView, false));

			imageSlider = itemView.findViewById(R.id.image_slider);
			createDateLabel = itemView.findViewById(R.id.space_create_date);
			referenceLabel = itemView.findViewById(R.id.space_reference);
			unlockButton = itemView.findViewById(R.id.unlockBtn);
			cancelButton = itemView.findViewById(R.id.cancel_btn);
            detailsButton = itemView.findViewById(R.id.detailsBtn);

            statusLabel = itemView.findViewById(R.id.statusLabel);
            dateTimeHeader = itemView.findViewById(R.id.space_datetime);
            addressHeader = itemView.findViewById(R.id.space_address);
            cancellationHeader = itemView.findViewById(R.id.space_cancellation);
		}

		private void onDetailsClicked(BookedSpaceItem item, View v) {
            listener.onDetailsClicked(item);
        }

        /**
         * Forwards only the booking id; the fragment turns it into an unlock request through the
         * presenter.
         */
        private void onUnlockClicked(BookedSpaceItem item, View v) {
            if (listener != null) {
				listener.onUnlockClicked(item.bookId);
            }
        }

        private void onCancelClicked(BookedSpaceItem item, View v) {
            if (listener != null) {
                listener.onCancelClicked(item.bookId, item.title, item.date, item.isPastCancellationCutOff, item.cancellationCutoffMinutes);
            }
        }

		@Override
		public void bind(BookedSpaceItem item, int pos) {
			// set image and carousel
            imageSlider.setup(item.imageSlider, item.title, item.location);

			Context context = itemView.getContext();

			// Each branch sets visibility explicitly, so a recycled row that showed a label for
			// one status hides it for another.
			switch (item.status) {
                case PENDING:
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setText(context.getString(R.string.spaces_pending_approval));
                    statusLabel.setTextColor(ContextCompat.getColor(context, R.color.text_grey_2));
                    break;
                case APPROVED:
                    statusLabel.setVisibility(View.VISIBLE);
                    statusLabel.setText(context.getString(R.string.spaces_booking_confirmed));
                    statusLabel.setTextColor(ContextCompat.getColor(context, R.color.success_text));
                    break;
				default:
                    statusLabel.setVisibility(View.GONE);
                    break;
			}

            // dates
            referenceLabel.setText(context.getString(R.string.spaces_reference_id, item.bookId));

			// TextUtils.isEmpty is true for null and for length zero, so a missing create date
			// hides the whole label.
			if (TextUtils.isEmpty(item.createDate)) {
                createDateLabel.setVisibility(View.GONE);
			} else {
				// A null create time becomes an empty string, so a booking with a create date but
				// no time formats as the date followed by empty text rather than the word null.
				String time = TextUtils.isEmpty(item.createTime) ? "" : item.createTime;
				String value = context.getString(R.string.spaces_create_date_time, item.createDate, time);
				createDateLabel.setText(value);
				createDateLabel.setVisibility(View.VISIBLE);
			}

			// Listeners are replaced on every bind so each lambda captures the item now shown in
			// this row.
			detailsButton.setOnClickListener(v -> onDetailsClicked(item, v));

            // Unlock is offered only when canOpenDoor is true; the click listener is still set,
            // but a GONE button cannot be tapped.
            unlockButton.setVisibility(item.canOpenDoor ? View.VISIBLE : View.GONE);
            unlockButton.setOnClickListener(v -> onUnlockClicked(item, v));

            // cancellation
            cancelButton.setOnClickListener(v -> onCancelClicked(item, v));
            // There are three cases. Past the cutoff, a not-allowed header is shown with no
            // subtitle. Otherwise a positive cutoff, e.g. 60 minutes, shows an allowed header
            // whose subtitle holds those minutes formatted by DateTimeUtil.formatMinutes. Zero or
            // a negative cutoff hides the header.
            if (item.isPastCancellationCutOff) {
                cancellationHeader.setContent(context.getString(R.string.spaces_cancellation_not_allowed), null, R.drawable.ic_calendar_remove);
                cancellationHeader.setVisibility(View.VISIBLE);
            } else if (item.cancellationCutoffMinutes > 0) {
                cancellationHeader.setVisibility(View.VISIBLE);

                String cutoffTime = DateTimeUtil.formatMinutes(context, item.cancellationCutoffMinutes, true);
                cancellationHeader.setContent(
                        context.getString(R.string.cancellation_allowed),
                        context.getString(R.string.spaces_cancel_within, cutoffTime),
                        R.drawable.ic_calendar_remove);
            } else {
                cancellationHeader.setVisibility(View.GONE);
            }

            // dateTime label
            String time = context.getString(R.string.spaces_time, item.displayTime, DateTimeUtil.formatDuration(context, item.durationMins));
            dateTimeHeader.setContent(item.date, time, R.drawable.ic_calendar);

            // address label
            addressHeader.setContent(context.getString(R.string.common_location), item.location.trim(), R.drawable.ic_location);
        }

	}
	// endregion
}
