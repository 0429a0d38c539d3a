/*
 * Styles a LinearLayout once, at construction, from the theme model, chosen by a tag. The tag
 * comes from the viewStyle attribute for inflated views, or from a constructor argument for views
 * built in code. The tag sets padding, a banner border background or a background tint. Unknown or
 * null tags, and a null theme model, leave the layout unchanged.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;


import com.dalteza.fusionapplication.data.model.ThemeModel;

public class CustomLinearLayout extends LinearLayout {
    private ThemeModel settings;

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSettings(context);
        if (settings != null) setLayoutStyles(attrs);
    }

    private void loadSettings(Context context) {
        settings = UiUtils.getCbreConfig(context).getThemeModel();
    }

    /**
     * Sets the same truncated defaultPadding on all four sides.
     */
    private void applyCardPadding() {
        setPadding((int) settings.defaultPadding, (int) settings.defaultPadding,
                (int) settings.defaultPadding, (int) settings.defaultPadding);
    }



    private void setLayoutStyles(AttributeSet attrs) {
        TypedArray type = getContext().obtainStyledAttributes(attrs, R.styleable.viewStyle);
        String tag = type.getString(0);
        // The tag is applied before the TypedArray is recycled; only the String is used
        // afterwards.
        setLayoutType(tag);
        type.recycle();
    }

    private void setLayoutType(String tag) {
        if (tag != null) {
            switch (tag) {
                case "form":
                    applyCardPadding();
                    break;
                case "card_banner":
                    // Replaces any XML background with banner_border. It is then styled only when
                    // both banner colors are set, with accentColor and bannerBorderColor as the
                    // colors.
                    setBackground(getResources().getDrawable(R.drawable.banner_border));
                    if (settings.bannerBackground != null && settings.bannerBorderColor != null) {
                        int mBackgroundColor = settings.accentColor;
                        UiUtils.applyBackgroundStyle(mBackgroundColor, getBackground(),
                                settings.bannerBorderColor, settings.bannerCornerRadius, settings.bannerBorderWidth);
                    }
                    break;
                case "registration_tag":
                    // Starts from defaultColor, and registrationCheckedColor overrides it when
                    // set.
                    int color = settings.defaultColor;
                    if (settings.registrationCheckedColor != null) {
                        color = settings.registrationCheckedColor;
                    }
                    UiUtils.applyBackgroundTint(getBackground(), color, 0);
                    break;
                case "container":
                    float horizontalPadding, topPadding, bottomPadding;
                    horizontalPadding = settings.containerHorizontalPadding;
                    topPadding = settings.containerTopPadding;
                    bottomPadding = settings.containerBottomPadding;
                    // Each float is truncated, for example 16.9 becomes 16 px.
                    setPadding((int) horizontalPadding, (int) topPadding, (int) horizontalPadding, (int) bottomPadding);
                    break;

                case "card":
                    applyCardPadding();
                    break;
            }
        }
    }

    /**
     * For layouts created in code: there are no XML attributes, so the tag is given directly.
     */
    public CustomLinearLayout(Context context, String tag) {
        super(context, null);
        loadSettings(context);
        if (settings != null) setLayoutType(tag);
    }
}
