/*
 * A RelativeLayout that restyles itself from the ThemeModel according to a layout type read from
 * XML. The type is fixed in the constructor; styling runs when the view is attached to a window or
 * when setStyle supplies a theme, each time overwriting margins or background.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;


import com.dalteza.fusionapplication.utility.UiUtils;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

/**
 * Custom layout for views that we need to tint
 */

public class CustomRelativeLayout extends RelativeLayout {

    private String layoutType;

    private ThemeModel style;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = UiUtils.getInstance(context).getThemeModel();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customRelativeLayout);
        // A missing attribute becomes an empty string, so the switch below, which would throw on
        // null, matches no case.
        layoutType = typedArray.getString(0) == null ? "" : typedArray.getString(0);
        typedArray.recycle();
    }

    /**
     * Manipulating views based on layout type.
     */
    private void applyLayoutType() {
        // Unknown types, including the empty default, change nothing.
        switch (layoutType) {
            case "type_accordian":
                // The parent must be a LinearLayout or this cast throws; params are null before
                // the view has a parent, and that case is skipped.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMargins((int) style.accordionMargin, (int) style.accordionMargin, (int) style.accordionMargin, (int) style.accordionMargin);
                }
                break;
            case "registration_tag":
                // Fill falls back to primaryColor and border to white when the tag colors are
                // unset; corners are square and the border is 1 dp.
                int color = (style.registrationTagColor != null) ? style.registrationTagColor : style.primaryColor;
                UiUtils.styleBackground(color, getBackground(), (style.registrationTagBorderColor != null) ? style.registrationTagBorderColor : ContextCompat.getColor(getContext(), R.color.white), 0f, UiUtils.dpToPx(1, getContext()));
                break;
            case "type_spinner":
                final int solidColor = style.spinnerBackgroundColor;
                UiUtils.styleBackground(solidColor, getBackground(), style.borderColor, style.spinnerCornerRadius, style.spinnerBorderWidth);
                break;
            case "type_inner_layout_global":
                // Here the parent must be a RelativeLayout; start and end margins are set too so
                // right-to-left layouts get the same horizontal inset.
                LayoutParams params = (LayoutParams) getLayoutParams();
                if (params != null) {
                    params.setMargins((int) style.innerLayoutHorizontalMargin, (int) style.innerLayoutTopMargin, (int) style.innerLayoutHorizontalMargin, (int) style.innerLayoutBottomMargin);
                    params.setMarginEnd((int) style.innerLayoutHorizontalMargin);
                    params.setMarginStart((int) style.innerLayoutHorizontalMargin);
                }
                break;
            case "type_outer_layout_global":
                if (style.outerLayoutBackgroundColor != null) {
                    setBackgroundColor(style.outerLayoutBackgroundColor);
                }
                break;
        }
    }

    /**
     * Replaces the theme and restyles at once, without waiting for attachment.
     */
    public void setStyle(ThemeModel style) {
        this.style = style;
        applyLayoutType();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (style == null)// Returning here if style model is null.
            return;

        // Runs on every attach, so a reattached view is restyled again.
        applyLayoutType();
    }
}
