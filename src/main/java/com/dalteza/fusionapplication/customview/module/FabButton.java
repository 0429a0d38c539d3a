/*
 * Button that styles itself from the app's theme model each time it is attached, choosing text
 * size, color, text and letter spacing by a type name read from its layout attributes. applyStyles
 * fixes the order of the steps and leaves two empty hooks that subclasses can fill. Nothing runs
 * when the app config has no theme model.
 */
package com.dalteza.fusionapplication.customview.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dalteza.fusionapplication.customview.CustomButton;
import com.dalteza.fusionapplication.utility.UiUtils;

import app.format.ImageLoader;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FabButton extends CustomButton {
    private ThemeModel styleConfig;
    private String type;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleConfig = UiUtils.getAppConfig(context).getThemeModel();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fabType);
        // A missing attribute becomes the empty string, so the switch statements below never see
        // null and fall to their default or do nothing.
        type = (a.getString(0) == null) ? "" : a.getString(0);
        a.recycle();
    }

    private void applyStyle(){
        ImageLoader.applyStyle(this, styleConfig);
    }

    /**
     * Text size is set before the shared ImageLoader styling, and letter spacing is set last.
     */
    protected void applyStyles() {
        applyTextSize();
        applyStyle();
        applyOptionalBackground();
        applyOptionalStyle();
        applyTextColor();
        applyText();
        applyLetterSpacing();
    }

    protected void applyLetterSpacing(){
        switch (type){
            case "type_fab_home_text":
                super.setLetterSpacing(styleConfig.homeLetterSpacing);
                break;
            default:
                // Every type other than the home text, the empty type included, gets the button
                // letter spacing.
                super.setLetterSpacing(styleConfig.fabLetterSpacing);
        }
    }

    protected void applyTextColor(){
        // Types not listed keep their current color.
        switch (type){
            case "type_fab_home_text":
            case "type_fab_font_size_small":
                Integer color = styleConfig.fabTextColor;
                if(color != null){
                    setTextColor(color);
                }
                break;
            case "type_fab_text_underlined" :
                setTextColor(styleConfig.underlinedTextColor);
        }
    }

    protected void applyOptionalBackground(){}

    protected void applyOptionalStyle(){}

    protected void applyTextSize(){
        switch (type){
            case "type_fab_home_text":
                float size = styleConfig.homeTextSize;
                // A size of 0 means unset and keeps the current size.
                if(0 != size){
                    setTextSize(size);
                }
                break;
            // Small and underlined types share smallTextSize.
            case "type_fab_font_size_small":
            case "type_fab_text_underlined":
                float size1 = styleConfig.smallTextSize;
                if(0 != size1){
                    setTextSize(size1);
                }
        }
    }

    protected void applyText(){
        switch (type){
            case "type_fab_home_text":
                // Null or empty home text leaves the button's existing text.
                if(styleConfig.homeText != null && !"".equalsIgnoreCase(styleConfig.homeText)){
                    setText(styleConfig.homeText);
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(styleConfig == null){
            return;
        }
        applyStyles();
    }
}
