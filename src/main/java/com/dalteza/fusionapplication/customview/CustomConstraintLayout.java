/*
 * Themes a ConstraintLayout on attach, chosen by a style-name attribute.
 * "type_outer_layout_global" gets the theme's outer background color. "type_inner_layout_global"
 * gets margins from the container paddings, with the top margin raised by the inset from
 * UiUtils.getInsetTop. Nothing is applied when the theme model is null.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalteza.fusionapplication.utility.UiUtils;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class CustomConstraintLayout extends ConstraintLayout {
    private String layoutType;
    private ThemeModel settings;

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = UiUtils.getCbreConfig(context).getThemeModel();
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.viewStyle);
        // A missing attribute becomes "", so the later String switch does not throw.
        this.layoutType = type.getString(0) == null ? "" : type.getString(0);
        type.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (settings == null) {
            return;
        }
        applyLayoutMargins();
    }

    private void applyLayoutMargins() {
        switch (layoutType) {
            case "type_outer_layout_global":
                if (settings.outerLayoutColor != null) setBackgroundColor(settings.outerLayoutColor);
                break;
            case "type_inner_layout_global":
                // The cast needs a ConstraintLayout parent. The step is skipped while the params
                // are still null.
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) getLayoutParams();
                if (param != null) {
                    int topMargin = UiUtils.getInsetTop(getContext(),null);
                    // Example: an inset of 24 and containerTopPadding of 16.7 give a top margin of
                    // 24 + 16 = 40. Each float is truncated before it is added.
                    param.setMargins(
                            (int) settings.containerHorizontalPadding,
                            topMargin + (int) settings.containerTopPadding,
                            (int) settings.containerHorizontalPadding,
                            (int) settings.containerBottomPadding);
                    // Start and end are set too, so the relative margins match left and right in
                    // both layout directions.
                    param.setMarginEnd((int) settings.containerHorizontalPadding);
                    param.setMarginStart((int) settings.containerHorizontalPadding);
                }
                break;
        }
    }

}
