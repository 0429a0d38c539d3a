/*
 * Text view that styles itself from the app's theme model in two stages. At construction it
 * applies the theme's form-input letter spacing, size, case, color and background when the layout
 * marks the field as a form input. On attach it runs the shared ImageLoader styling, then adds
 * margins or bottom padding chosen by a style name read from the layout. Both stages stop early
 * when the app config has no theme model.
 */
package com.dalteza.fusionapplication.customview.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.utility.UiUtils;

import app.format.ImageLoader;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class CustomTextViewModule extends CustomTextView {

    private ThemeModel styleConfig;
    private String textStyle;
    private AttributeSet attributeSet;

    public CustomTextViewModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleConfig = UiUtils.getAppConfig(context).getThemeModel();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.textViewModule);
        textStyle = a.getString(0);
        a.recycle();
        attributeSet = attrs;

        // Runs during construction, so the form-input settings are in place before any attach-time
        // styling.
        applyFormInputStyle(context, attrs);
    }

    private void applyTextStyle(Context context, AttributeSet attrs) {
        ImageLoader.applyStyle(this, styleConfig);
    }
    private void applyFormInputStyle(Context context, AttributeSet attrs){

        if (styleConfig == null){
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fieldType);
        final String type = a.getString(0);

        if(type != null && type.equals("form_input")){
            setLetterSpacing(styleConfig.formInputLetterSpacing);
            setTypeface(getTypeface(), Typeface.NORMAL);
            // Sizes of zero or below keep the current size; setTextSize takes sp units.
            float size = styleConfig.formInputTextSize;
            if(size>0)
                setTextSize(size);
            // Any value other than "normal" in any letter case turns all caps on, and so does
            // null, since equalsIgnoreCase on null is false.
            if("normal".equalsIgnoreCase(styleConfig.formInputTextCase))
                setAllCaps(false);
            else
                setAllCaps(true);
            Integer color = styleConfig.formInputTextColor;

            if(color!=null)
                setTextColor(color);
            setBackgroundColor(styleConfig.formInputBackgroundColor);
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(styleConfig == null){
            return;
        }

        applyTextStyle(getContext(), attributeSet);

        if (textStyle != null) {
            switch (textStyle) {
                case "label":
                    // The parent must supply margin layout params for this cast; moduleSpacing is
                    // truncated, e.g. 12.7 gives 12 pixels on all four sides.
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    int marginInPixel = (int) styleConfig.moduleSpacing;
                    marginParams.setMargins(marginInPixel, marginInPixel, marginInPixel, marginInPixel);
                    setLayoutParams(marginParams);
                    break;
                case "card_text_with_bottom_padding":
                    int bottomPadding = (int) styleConfig.moduleSpacing;
                    // Replaces all padding, so left, top and right become 0.
                    setPadding(0, 0, 0, bottomPadding);
                    break;
            }
        }
    }

}
