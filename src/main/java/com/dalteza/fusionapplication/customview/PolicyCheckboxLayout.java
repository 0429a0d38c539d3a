/*
 * Builds a horizontal row in code: a check box followed by a text view that takes the remaining
 * width. Both child views report to one OnPolicyClickListener, so ticking the box and tapping the
 * text arrive as separate calls. The listener may be set at any time or left null; events that
 * happen while it is null are dropped.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A policy row: a check box (accept) and the policy's title, which can be tapped to read it.
 */
public class PolicyCheckboxLayout extends LinearLayout {

    /** Tapping the text and changing the check box are reported apart. */
    public interface OnPolicyClickListener {
        void onPolicyTextClicked();

        void onCheckedChanged(boolean accepted);
    }

    private final CheckBox checkBox;
    private final TextView policyText;
    private OnPolicyClickListener listener;

    public PolicyCheckboxLayout(Context context) {
        this(context, null);
    }

    public PolicyCheckboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(context);
        policyText = new CustomTextView(context);
        addView(checkBox);
        // Width 0 with weight 1 makes the text fill whatever width the check box leaves.
        addView(policyText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // CompoundButton fires this for setChecked calls as well as for taps, but only when the
        // state really changes, so the listener also hears programmatic changes.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) listener.onCheckedChanged(checked);
        });
        policyText.setOnClickListener(v -> {
            if (listener != null) listener.onPolicyTextClicked();
        });
    }

    public void setPolicyText(CharSequence text) {
        policyText.setText(text);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnPolicyClickListener(OnPolicyClickListener listener) {
        this.listener = listener;
    }
}
