/*
 * A themed radio button that styles itself from the app-wide ThemeModel according to a style name
 * read from XML. The constructor fetches the theme and reads the style name, then init applies
 * text style, size, caps, color, letter spacing and padding once. The button graphic is chosen by
 * setRadioButtonStyle, both at construction and on every checked change, either by tinting the
 * platform graphic or by swapping in themed drawables.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;


import app.format.ImageLoader;

import com.dalteza.fusionapplication.data.model.ThemeModel;

/**
 * Custom RadioButton
 */
public class CustomRadioButton extends AppCompatRadioButton {

    /**
     * Style name from XML, null when unset; with null every text step below does nothing and the
     * button falls back to tinting.
     */
    private String styleName;
    private ThemeModel style;

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = UiUtils.getInstance(context).getThemeModel();
        readAttributes(context, attrs);
        init();
    }

    /**
     * Set radio button tick (selected and deselected) drawable
     *
     * @param isChecked flag to find which item is selected
     */
    private void updateButtonDrawable(boolean isChecked) {

        // Each toggle inflates a new drawable from the resource, so the theme colors are reapplied
        // to the one just set. The checked resource must be a layer list with item_inner_square
        // and item_border_square layers, and the unchecked one a plain shape, or the casts throw.
        if (isChecked) {
            setButtonDrawable(R.drawable.custom_radio_on);
            LayerDrawable layerDrawableOn = (LayerDrawable) getButtonDrawable();
            if (layerDrawableOn != null) {
                GradientDrawable drawableOn = (GradientDrawable) layerDrawableOn.findDrawableByLayerId(R.id.item_inner_square);
                if (drawableOn != null) {
                    // Each theme color is optional; null keeps the resource's own color.
                    if (style.radioCheckedFillColor != null)
                        drawableOn.setColor(style.radioCheckedFillColor);
                    if (style.radioBorderColor != null) {
                        // The border color goes on the inner layer's stroke and on the border
                        // layer's fill; the width is truncated to whole pixels.
                        drawableOn.setStroke((int) style.radioBorderWidth, style.radioBorderColor);
                        ((GradientDrawable) layerDrawableOn.findDrawableByLayerId(R.id.item_border_square)).setColor(style.radioBorderColor);
                    }
                }
            }
        } else {
            setButtonDrawable(R.drawable.custom_radio_off);
            GradientDrawable drawableOff = (GradientDrawable) getButtonDrawable();
            if (drawableOff != null && style.radioBorderColor != null) {
                drawableOff.setStroke((int) style.radioBorderWidth, style.radioBorderColor);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Only index 0 of the customRadioButton styleable is read, and the array is recycled right
        // after, as TypedArray requires.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.customRadioButton);
        styleName = attributes.getString(0);
        attributes.recycle();
    }

    private void init() {
        // Text styling runs once; the graphic is set for the starting checked state, and the
        // listener then repeats only that graphic step on each toggle.
        applyStyle();
        applyTextSize();
        applyAllCaps();
        applyTextColor();
        applyLetterSpacing();
        applyPadding();
        setRadioButtonStyle(isChecked());
        setOnCheckedChangeListener(this::onCheckedChanged);
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setRadioButtonStyle(isChecked);
    }

    private void applyLetterSpacing() {
        if (styleName != null)
            switch (styleName) {
                case "form_input":
                case "polls":
                    setLetterSpacing(style.formInputLetterSpacing);
                    break;
                case "form_label":
                    setLetterSpacing(style.formLabelLetterSpacing);
                    break;
            }
    }

    private void applyPadding() {
        if (styleName != null) {
            switch (styleName) {
                case "form_input":
                case "polls":
                case "form_label":
                    // Replaces all four paddings, so XML padding is lost: 30 px on the left, zero
                    // elsewhere.
                    setPadding(30, 0, 0, 0);
                    break;
            }
        }
    }

    private void applyAllCaps() {
        if (styleName != null) {
            switch (styleName) {
                case "form_input":
                case "polls":
                    // Only a textTransform of 'normal', in any case, turns caps off; null or any
                    // other value turns them on.
                    if ("normal".equalsIgnoreCase(style.textTransform)) {
                        setAllCaps(false);
                    } else {
                        setAllCaps(true);
                    }
                    break;
                case "native_radio_button":
                    setAllCaps(false);
                    break;
            }
        }
    }

    private void applyTextColor() {
        if (styleName != null) {
            switch (styleName) {
                case "form_input":
                    if (style.formInputTextColor != null)
                        setTextColor(style.formInputTextColor);
                    break;
            }
        }
    }

    private void applyTextSize() {
        if (styleName != null) {
            switch (styleName) {
                case "form_input":
                case "polls":
                    // A size of zero or less counts as unset and keeps the XML size.
                    if (style.formInputTextSize > 0) {
                        setTextSize(style.formInputTextSize);
                    }
                    break;
            }
        }
    }

    private void applyStyle() {
        ImageLoader.applyTextStyle(this, style);
    }

    private void setRadioButtonStyle(Boolean isChecked) {
        // No style name, 'polls' and 'native_radio_button' keep the platform graphic and only tint
        // it; every other name gets the custom drawables.
        if (styleName == null)
            applyTint();
        else switch (styleName) {
            case "polls":
            case "native_radio_button":
                applyTint();
                break;
            default:
                updateButtonDrawable(isChecked);
                break;
        }

    }

    public void applyTint() {
        // Without a tint color the default tint stays.
        if (style.radioTintColor != null) {
            // ColorStateList takes the first matching row, so order matters: a checked button,
            // even disabled, gets radioTintColor; an unchecked disabled one gets
            // checkbox_disabled; an unchecked enabled one gets radioTintColor.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked}
            };

            int[] colors = new int[]{
                    style.radioTintColor,
                    ContextCompat.getColor(getContext(), R.color.checkbox_disabled),
                    style.radioTintColor
            };
            CompoundButtonCompat.setButtonTintList(this, new ColorStateList(states, colors));
        }
    }
}
