package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The action bar at the foot of a screen or sheet: one main button (buttonView) and an optional
 * secondary text action under it. Text (android:text in a layout), enabled state and clicks are those
 * of the main button.
 */
public class FooterButton extends LinearLayout {

    private final CustomMaterialButton buttonView;
    private final TextView secondaryView;

    public FooterButton(Context context) {
        this(context, null);
    }

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        setPadding(padding, padding / 2, padding, padding / 2);
        buttonView = new CustomMaterialButton(context);
        addView(buttonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        buttonView.setText(attributes.getText(0));
        attributes.recycle();
        secondaryView = new TextView(context);
        secondaryView.setGravity(Gravity.CENTER);
        secondaryView.setPadding(0, padding / 2, 0, padding / 2);
        secondaryView.setVisibility(GONE);
        addView(secondaryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CustomMaterialButton getButtonView() {
        return buttonView;
    }

    public CharSequence getText() {
        return buttonView.getText();
    }

    public void setText(CharSequence text) {
        buttonView.setText(text);
    }

    public void setText(int resId) {
        buttonView.setText(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonView.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }

    /** Shows the secondary action with this label; a tap runs the action. */
    public void setSecondaryAction(CharSequence label, Runnable action) {
        secondaryView.setText(label);
        secondaryView.setVisibility(VISIBLE);
        secondaryView.setOnClickListener(v -> action.run());
    }
}
