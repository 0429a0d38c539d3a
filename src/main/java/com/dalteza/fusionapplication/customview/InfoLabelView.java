/*
 * Inflates core_ui_info_label into itself and binds its icon, text and two action views by id. A
 * State colours the whole view's background and tints the icon and the text; setTextColor then
 * overrides the text colour alone until the next setState. Each action stays hidden until a
 * listener is set for it.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;

/**
 * A coloured note with an icon and a text, for information, warnings and errors, with optional
 * positive and negative actions below it.
 */
public class InfoLabelView extends LinearLayout {

    /**
     * Each state holds an ARGB background colour for the whole view and a foreground colour for
     * the icon and the text.
     */
    public enum State {
        INFO(Color.parseColor("#FFE3F2FD"), Color.parseColor("#FF0B5CAD")),
        WARNING(Color.parseColor("#FFFFF3E0"), Color.parseColor("#FFEF6C00")),
        ERROR(Color.parseColor("#FFFFEBEE"), Color.parseColor("#FFC62828")),
        SUCCESS(Color.parseColor("#FFE8F5E9"), Color.parseColor("#FF2E7D32"));

        final int background;
        final int foreground;

        State(int background, int foreground) {
            this.background = background;
            this.foreground = foreground;
        }
    }

    private final ImageView iconView;
    private final TextView labelView;
    private final TextView positiveView;
    private final TextView negativeView;

    public InfoLabelView(Context context) {
        this(context, null);
    }

    public InfoLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true the layout's views become children of this one, so findViewById
        // finds them; all four ids must be in that layout.
        LayoutInflater.from(context).inflate(R.layout.core_ui_info_label, this, true);
        iconView = findViewById(R.id.info_label_icon);
        labelView = findViewById(R.id.info_label_text);
        positiveView = findViewById(R.id.info_label_positive);
        negativeView = findViewById(R.id.info_label_negative);
        // INFO is applied before the text is read, so every label starts in INFO colours.
        setState(State.INFO);
        // The layout may give the label as android:text.
        android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Without android:text, getText gives null and the label starts empty.
        setLabel(a.getText(0));
        a.recycle();
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public CharSequence getLabel() {
        return labelView.getText();
    }

    public void setState(State state) {
        setBackgroundColor(state.background);
        // The colour filter tints the icon's drawable whatever its own colours.
        iconView.setColorFilter(state.foreground);
        labelView.setTextColor(state.foreground);
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setOnPositiveClick(View.OnClickListener listener) {
        // A null listener hides the action again and drops the previous listener.
        positiveView.setVisibility(listener == null ? GONE : VISIBLE);
        positiveView.setOnClickListener(listener);
    }

    public void setOnNegativeClick(View.OnClickListener listener) {
        negativeView.setVisibility(listener == null ? GONE : VISIBLE);
        negativeView.setOnClickListener(listener);
    }
}
