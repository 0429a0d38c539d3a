/*
 * Stacks six text lines built in code (seats, fee, description, features, limits, cut-off) and
 * fills them all at once from setDetails. Each line whose text is null or empty is hidden, so a
 * space with no fee or features leaves no gap.
 */
package com.dalteza.fusionapplication.feature.sharedspace.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteza.fusionapplication.data.model.response.sharedspace.SharedSpaceFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * The text block of a shared space (list row and booking screen): seats, fee per period,
 * description, features, booking length limits and cut-off. Empty lines are hidden.
 */
public class SharedSpaceDescriptionView extends LinearLayout {

    private final TextView seatsView;
    private final TextView feeView;
    private final TextView descriptionView;
    private final TextView featuresView;
    private final TextView limitsView;
    private final TextView cutoffView;

    public SharedSpaceDescriptionView(Context context) {
        this(context, null);
    }

    public SharedSpaceDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seatsView = addLine();
        feeView = addLine();
        descriptionView = addLine();
        featuresView = addLine();
        limitsView = addLine();
        cutoffView = addLine();
    }

    private TextView addLine() {
        TextView view = new TextView(getContext());
        addView(view);
        return view;
    }

    /** Caps the description's lines (list rows show a short text). */
    public void setMaxLines(int maxLines) {
        // Only the description is capped, and cut text ends in an ellipsis; the other lines keep
        // their full length.
        descriptionView.setMaxLines(maxLines);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setDetails(String seats, CharSequence feeAndPeriod, String description,
                           List<SharedSpaceFeature> features, String bookingLimits, String bookingCutoff) {
        List<String> names = new ArrayList<>();
        // A null list gives no names, so the joined text is empty and the features line hides.
        if (features != null) {
            for (SharedSpaceFeature feature : features) {
                names.add(feature.name);
            }
        }
        show(seatsView, seats);
        show(feeView, feeAndPeriod);
        show(descriptionView, description);
        // Names are joined in list order; for example Projector and Whiteboard give "Projector ·
        // Whiteboard".
        show(featuresView, TextUtils.join(" · ", names));
        show(limitsView, bookingLimits);
        show(cutoffView, bookingCutoff);
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so hidden lines take no space in the stack.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
