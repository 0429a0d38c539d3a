/*
 * Styles an EditText from the application's ThemeModel using two separate keys. The first is a
 * style name from the editTextStyle attribute, applied once in the constructor. The second is a
 * tag set through setStyle or setStyleTag, which the text size, color, spacing, caps and
 * background helpers switch on. Those helpers switch on the tag directly, so a tag must be set
 * before they run, or the switch throws on null. setStyle can also replace the theme model.
 */
package com.dalteza.fusionapplication.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.utility.UiUtils;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

import app.format.ImageLoader;

@SuppressLint("AppCompatCustomView")
public class CustomEditText extends EditText {
    /**
     * Can be replaced through setStyle. A null argument keeps the current model.
     */
    ThemeModel settings;
    /**
     * Null until setStyle or setStyleTag is called.
     */
    private String tag;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context must be a CbreApplication, or this cast throws.
        settings = ((CbreApplication) context.getApplicationContext()).getCbreConfig().getThemeModel();
        if (settings != null) {
            // The theme goes first, so the attribute-driven size, color and caps set by
            // readStyleAttributes come after it.
            applyStyleConfig(context, attrs);
            readStyleAttributes(context, attrs);
        }
    }

    private void applyLetterSpacing() {
        switch (tag) {
            case "form_input":
                setLetterSpacing(settings.inputLetterSpacing);
                break;
        }
    }

    private void applyCaps() {
        switch (tag) {
            case "form_input":
                if ("normal".equalsIgnoreCase(settings.inputTextCase)) {
                    setAllCaps(false);
                } else {
                    setAllCaps(true);
                }
                break;
        }
    }

    private void applyTextSize() {
        switch (tag) {
            case "form_input":
                float value = settings.inputTextSize;
                if (value > 0) setTextSize(value);
                break;
        }
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.editTextStyle);
        // Unlike the other views, this reads the editTextStyle styleable, not viewStyle.
        String styleName = type.getString(0);
        type.recycle();
        if (styleName != null) {
            switch (styleName) {
                case "tsr_big_tag":
                    float value = settings.tsrBigTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;


                case "card_text_tag":
                    // This reuses the value variable declared in the first case, because a switch
                    // body is one scope.
                    value = settings.cardTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;

                case "accordian_item_tag":
                    value = settings.itemTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;

                case "form_input":
                    setLetterSpacing(settings.inputLetterSpacing);
                    setTypeface(getTypeface(), Typeface.NORMAL);
                    value = settings.inputTextSize;
                    if (value > 0) setTextSize(value);
                    if ("normal".equalsIgnoreCase(settings.inputTextCase)) {
                        setAllCaps(false);
                    } else {
                        setAllCaps(true);
                    }
                    if (settings.inputTextColor != null) {
                        setTextColor(settings.inputTextColor);
                    }

                    // The background is only restyled when the view already has one.
                    if (getBackground() != null) {
                        int mBackgroundColor = settings.inputBackgroundColor;
                        UiUtils.applyBackgroundStyle(mBackgroundColor, getBackground(),
                                settings.accentColor, settings.inputCornerRadius, settings.inputBorderWidth);
                    }
                    break;

                case "csat_comment":
                    setTypeface(getTypeface(), Typeface.NORMAL);
                    value = settings.inputTextSize;
                    if (value > 0) setTextSize(value);
                    if (settings.inputTextColor != null) {
                        setTextColor(settings.inputTextColor);
                    }
                    // When inputTextSize is not positive, this falls back to 14 sp.
                    // setTextSize(float) takes scaled pixels.
                    if (value <= 0) setTextSize(14f);
                    break;

                case "registration_tag":
                    value = settings.registrationTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;

                case "tsr_small_tag":
                    value = settings.tsrSmallTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;
                // Any unlisted style name forces 14 sp. A missing attribute (null) skips the
                // switch and keeps the XML size.
                default:
                    setTextSize(14f);
                    break;
            }

        }
    }

    /**
     * Both parameters are ignored; only the view and the theme are passed on.
     */
    private void applyStyleConfig(Context context, AttributeSet attrs) {
        ImageLoader.applyTheme(this, settings);
    }

    /**
     * Applies the tag-driven styles in a fixed order. The background is set only when one is
     * passed.
     */
    private void setConfig(Drawable background) {
        applyTextSize();
        applyStyleConfig(getContext(), null);
        applyTextColor();
        applyLetterSpacing();
        applyCaps();
        if (background != null) {
            setViewBackground(background);
        }
    }

    /**
     * Tags other than these two leave the current text color.
     */
    protected void applyTextColor() {
        switch (tag) {
            case "registration_tag":
                if (settings.registrationColor != null) {
                    setTextColor(settings.registrationColor);
                }
                break;

            case "form_input":
                if (settings.inputTextColor != null) {
                    setTextColor(settings.inputTextColor);
                }
                break;
        }
    }


    /**
     * Installs the given drawable, then styles it with the theme's input color, corner radius and
     * border width. The accentColor argument is passed as the second color.
     */
    protected void applyBackground(Drawable background,  int accentColor) {
        switch (tag) {
            case "form_input":
                setBackground(background);
                int mBackgroundColor = settings.inputBackgroundColor;
                UiUtils.applyBackgroundStyle(mBackgroundColor, getBackground(),
                        accentColor, settings.inputCornerRadius, settings.inputBorderWidth);

                break;
        }

    }


    /**
     * Keeps the current theme and text color rules, and changes only the tag.
     */
    public void setStyleTag(String tag) {
        setStyle(null /* keep settings */, tag);
    }

    public void setStyle(ThemeModel settings,String tag) {
        if (settings != null) this.settings = settings;
        this.tag = tag;
        // Only the text color is applied at once; the other tag-driven styles are not reapplied
        // here.
        if (this.settings != null) applyTextColor();
    }

    @Override
    public boolean performClick() {
        // Returns true even when the superclass call reports no click handling.
        super.performClick();
        return true;
    }

    protected void setViewBackground(Drawable background) {
        // Always uses the theme's accent color, so settings must be non-null.
        applyBackground(background, settings.accentColor);
    }
}
