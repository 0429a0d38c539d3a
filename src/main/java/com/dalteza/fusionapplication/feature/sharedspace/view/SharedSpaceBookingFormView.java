/*
 * Builds in code a vertical form with a tappable date-and-start line and two number fields,
 * prefilled from a FormInputModel and checked against the limits given through setBookingLimits.
 * The date and start are set only from the model; tapping the line asks the listener to open the
 * picker. validateFormData marks the first failing field with an error and returns it, so the
 * caller can bring it into view. getFormData validates first and, when all three parts pass, turns
 * them into a BookSpaceRequest.
 */
package com.dalteza.fusionapplication.feature.sharedspace.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.Timer;
import com.dalteza.fusionapplication.data.model.request.sharedspace.BookSpaceRequest;
import com.dalteza.fusionapplication.feature.sharedspace.model.FormInputModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The booking form of a shared space: the date and start (picked on the calendar screen, which
 * the date line opens), the length in minutes and the number of attendees. The length must lie
 * within the space's limits in whole blocks, the attendees within its seats.
 */
public class SharedSpaceBookingFormView extends LinearLayout {

    /** Opens the calendar to pick the date and start. */
    public interface CallBackListener {
        void onSelectDateTime();
    }

    private final TextView dateTimeView;
    private final EditText durationView;
    private final EditText attendeesView;
    private CallBackListener listener;
    private Date date;
    private Timer startTime;
    private int seatsCapacity;
    private int blockInMinute;
    private int minBookingDuration;
    private int maxBookingDuration;

    public SharedSpaceBookingFormView(Context context) {
        this(context, null);
    }

    public SharedSpaceBookingFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are added in creation order, so the form reads date line, length, attendees.
        setOrientation(VERTICAL);
        dateTimeView = new TextView(context);
        dateTimeView.setHint(R.string.spaces_select_date_time);
        dateTimeView.setPadding(0, 24, 0, 24);
        dateTimeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSelectDateTime();
            }
        });
        addView(dateTimeView);
        durationView = numberField(context, R.string.spaces_duration_minutes);
        attendeesView = numberField(context, R.string.spaces_attendees);
    }

    private EditText numberField(Context context, int hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field);
        return field;
    }

    public void setCallBackListener(CallBackListener listener) {
        this.listener = listener;
    }

    public void setBookingLimits(int seatsCapacity, int blockInMinute, int minBookingDuration, int maxBookingDuration,
                                 FragmentManager fragmentManager) {
        this.seatsCapacity = seatsCapacity;
        this.blockInMinute = blockInMinute;
        this.minBookingDuration = minBookingDuration;
        this.maxBookingDuration = maxBookingDuration;
    }

    /** Prefills the form; the filter's own start and length win over the slot's. */
    public void setFormInputModel(FormInputModel model) {
        date = model.date;
        // For example, a slot at 10:00 for 60 minutes with a filter start of 10:30 and no filter
        // length prefills 10:30 and 60.
        startTime = model.filterStartTime != null ? model.filterStartTime : model.startTime;
        Timer duration = model.filterDuration != null ? model.filterDuration : model.duration;
        if (date != null && startTime != null) {
            dateTimeView.setText(new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()).format(date) + ", " + startTime);
        }
        if (duration != null) {
            durationView.setText(String.valueOf(duration.toMinutes()));
        }
        // Zero and the -1 that marks a missing value leave the field blank.
        if (model.attendees > 0) {
            attendeesView.setText(String.valueOf(model.attendees));
        }
    }

    /**
     * Blank text, non-digits and numbers too big for an int all give -1, which the checks below
     * treat as invalid.
     */
    private static int number(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** (true, this) when the form is complete, else (false, the first field to fix). */
    public Pair<Boolean, View> validateFormData() {
        if (date == null || startTime == null) {
            dateTimeView.setError(getContext().getString(R.string.spaces_select_date_time));
            return new Pair<>(false, dateTimeView);
        }
        int minutes = number(durationView);
        // A limit of zero or less switches its check off. With a minimum of 30, a maximum of 120
        // and 15-minute blocks, 45 passes, 50 fails on the block (50 % 15 = 5) and 135 fails on
        // the maximum.
        boolean badLength = minutes <= 0 || (minBookingDuration > 0 && minutes < minBookingDuration)
                || (maxBookingDuration > 0 && minutes > maxBookingDuration)
                || (blockInMinute > 0 && minutes % blockInMinute != 0);
        if (badLength) {
            durationView.setError(getContext().getString(R.string.spaces_duration_minutes));
            return new Pair<>(false, durationView);
        }
        int attendees = number(attendeesView);
        // A capacity of zero or less sets no upper bound; any count below one fails.
        if (attendees <= 0 || (seatsCapacity > 0 && attendees > seatsCapacity)) {
            attendeesView.setError(getContext().getString(R.string.spaces_attendees));
            return new Pair<>(false, attendeesView);
        }
        return new Pair<>(true, this);
    }

    /** The slot and attendees to book; null while the form is not complete. */
    public BookSpaceRequest getFormData() {
        // Validation runs again here, so a call on an incomplete form also marks the failing
        // field.
        if (!validateFormData().first) {
            return null;
        }
        BookSpaceRequest request = new BookSpaceRequest();
        // Locale.US keeps the digits ASCII whatever the device locale; the start is zero-padded,
        // so 9:05 becomes "09:05".
        request.selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        request.startTime = String.format(Locale.US, "%02d:%02d", startTime.getHour(), startTime.getMinute());
        request.durationInMinutes = number(durationView);
        request.numberOfAttendees = number(attendeesView);
        return request;
    }
}
