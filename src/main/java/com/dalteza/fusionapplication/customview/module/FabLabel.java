/*
 * Text label styled from the app's theme model on each attach, with a type name from the layout
 * choosing size, color, letter spacing and letter case. The theme model is read through the
 * application object, so the context's application must be of that class. applyStyles runs the
 * steps in a fixed order around three empty hooks that subclasses can fill. All of it is skipped
 * when the theme model is null.
 */
package com.dalteza.fusionapplication.customview.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.customview.CustomTextView;

import app.format.ImageLoader;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class FabLabel extends CustomTextView {
    ThemeModel styleConfig;
    String type;

    public FabLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        styleConfig = ((CbreApplication)context.getApplicationContext()).getAppConfig().getThemeModel();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fabType);
        // A missing type becomes the empty string, so each switch falls to its default or does
        // nothing.
        type = (a.getString(0) == null) ? "" : a.getString(0);
        a.recycle();
    }
    private void applyStyle(){
        ImageLoader.applyStyle(this, styleConfig);
    }

    protected void applyLetterSpacing(){
        switch (type){
            // The three home types share homeLetterSpacing; any other type gets fabLetterSpacing.
            case "type_fab_home_text":
            case "type_fab_home_text_small":
            case "type_fab_home_text_regular":
                super.setLetterSpacing(styleConfig.homeLetterSpacing);
                break;
            default:
                super.setLetterSpacing(styleConfig.fabLetterSpacing);
        }
    }

    /**
     * Each case setting is matched by lowercase prefix, so "Uppercase" turns caps on and "normal"
     * turns it off. Any other value leaves the current caps setting unchanged.
     */
    protected void applyAllCaps(){
        switch (type){
            case "type_fab_home_text":
            case "type_fab_home_text_small":
            case "type_fab_home_text_regular":
                if(styleConfig.homeTextCase.toLowerCase().startsWith("upper")){
                    setAllCaps(true);
                }
                else if(styleConfig.homeTextCase.toLowerCase().startsWith("normal")){
                    setAllCaps(false);
                }
                break;
            case "type_fab_font_size_big":
                if(styleConfig.bigTextCase.toLowerCase().startsWith("upper")){
                    setAllCaps(true);
                }
                else if(styleConfig.bigTextCase.toLowerCase().startsWith("normal")){
                    setAllCaps(false);
                }
                break;
                // Covers every type not named above, the empty type included.
                default:
                    if(styleConfig.fabTextCase.toLowerCase().startsWith("upper")){
                        setAllCaps(true);
                    }
                    else if(styleConfig.fabTextCase.toLowerCase().startsWith("normal")){
                        setAllCaps(false);
                    }
                    break;
        }
    }

    protected void applyTextColor(){
        switch (type){
            case "type_fab_home_text_small":
            case "type_fab_home_text_regular":
            case "type_fab_font_size_big":
            case "type_fab_text_small":
            case "type_fab_font_size_small":
            // These six types use fabTextColor only when it is non-null.
            case "type_layout_list":
                Integer color = styleConfig.fabTextColor;
                if(color != null){
                    setTextColor(color);
                }
                break;
            case "type_layout_label_building_quirk":
            case "type_layout_label_generic_quirk":
                // Quirk labels turn black whenever any quirk label style is configured, whatever
                // its value.
                if(styleConfig.quirkLabelStyle != null)
                    setTextColor(Color.BLACK);
                break;
        }
    }

    protected void applyTextSize(){
        // A size of 0 keeps the current size; plain type_fab_home_text and any unlisted type get
        // no size here.
        switch (type){
            case "type_fab_font_size_big":
                float size = styleConfig.bigTextSize;
                if(0 != size){
                    setTextSize(size);
                }
                break;
            case "type_fab_home_text_regular":
                float sizeHomeText = styleConfig.homeTextSize;
                if(0 != sizeHomeText){
                    setTextSize(sizeHomeText);
                }
                break;
            case "type_fab_home_text_small":
                float sizeHomeTextSmall = styleConfig.smallTextSize;
                if(0 != sizeHomeTextSmall){
                    setTextSize(sizeHomeTextSmall);
                }
                break;
            // Quirk labels and both small types use labelSmallTextSize, while
            // type_fab_home_text_small uses smallTextSize instead.
            case "type_layout_label_building_quirk":
            case "type_layout_label_generic_quirk":
            case "type_fab_font_size_small":
            case "type_fab_text_small":
                float sizeTextSmall = styleConfig.labelSmallTextSize;
                if(0 != sizeTextSmall){
                    setTextSize(sizeTextSmall);
                }
                break;
            case "type_layout_list":
                float sizeList = styleConfig.listTextSize;
                if(0 != sizeList){
                    setTextSize(sizeList);
                }
                break;
        }
    }

    /**
     * Empty hooks for subclasses; validateType runs after the text color and before letter spacing
     * and caps.
     */
    protected void validateType() {}

    protected void applyExtraLayout(){};

    protected void applyExtraPadding(){}

    /**
     * All caps comes last, after the shared ImageLoader styling and every hook.
     */
    protected void applyStyles() {
        applyTextSize();
        applyStyle();
        applyExtraPadding();
        applyExtraLayout();
        applyTextColor();
        validateType();
        applyLetterSpacing();
        applyAllCaps();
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
