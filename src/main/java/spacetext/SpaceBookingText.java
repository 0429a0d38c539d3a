package spacetext;

import android.content.Context;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.ConfirmationScreenModel;
import com.dalteza.fusionapplication.common.base.ResourceProvider;

/**
 * Texts of the shared-space screens: the booking length limits, the booking cut-off and the
 * confirmation shown once a space is booked. Durations read as "45 min", "2 h" or "1 h 30 min".
 */
public final class SpaceBookingText {

    private SpaceBookingText() {
    }

    static String duration(int minutes, Context context) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        if (hours == 0) {
            return context.getString(R.string.spaces_minutes, rest);
        }
        String text = context.getString(R.string.spaces_hours, hours);
        return rest == 0 ? text : text + " " + context.getString(R.string.spaces_minutes, rest);
    }

    /** "Book from 30 min to 2 h"; null when the space sets no limits. */
    public static String bookingDurationLimits(int minimumMinutes, int maximumMinutes, Context context) {
        if (context == null || (minimumMinutes <= 0 && maximumMinutes <= 0)) {
            return null;
        }
        return context.getString(R.string.spaces_booking_limits,
                duration(Math.max(minimumMinutes, 0), context), duration(Math.max(maximumMinutes, minimumMinutes), context));
    }

    /** "Book at least 1 h ahead"; null without a cut-off. */
    public static String bookingCutoff(int cutoffMinutes, Context context) {
        if (context == null || cutoffMinutes <= 0) {
            return null;
        }
        return context.getString(R.string.spaces_booking_cutoff, duration(cutoffMinutes, context));
    }

    /** The confirmation screen of a booking (one booking, or several). */
    public static ConfirmationScreenModel bookingConfirmation(ResourceProvider resources, boolean isSingleBooking,
                                                              String toolbarTitle, boolean showMyBookings) {
        return new ConfirmationScreenModel(
                R.drawable.ic_food_n_bev_success,
                toolbarTitle,
                resources.getString(R.string.spaces_booking_confirmed),
                isSingleBooking ? null : resources.getString(R.string.spaces_bookings_confirmed),
                0,
                null,
                showMyBookings ? resources.getString(R.string.spaces_my_bookings_tab) : null,
                resources.getString(R.string.return_to_spaces));
    }
}
