/*
 * Styles a checkbox from the app config's ThemeModel, chosen by a style name read from the view's
 * XML attributes. The constructor applies the shared theme and then the text and tint settings for
 * that style name. Attaching to a window applies the theme again, applies the "dynamic_form_label"
 * text settings, installs an internal checked-change listener and draws the box for the current
 * state. After that, a check change goes through dispatchCheckedChanged, which redraws the box and
 * then calls the caller's optional callback. When the theme model is null, neither the constructor
 * styling nor the attach styling runs, so the view keeps its default look.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;


import com.dalteza.fusionapplication.data.model.ThemeModel;

import app.format.ImageLoader;

public class CustomCheckBox extends AppCompatCheckBox {

    /**
     * Null when the attribute is absent. Every switch on it is guarded by a null check, because
     * switching on a null String throws NullPointerException.
     */
    private String styleName;

    /**
     * Outside listeners register through setCustomOnCheckedChangeListener, because the view's own
     * OnCheckedChangeListener slot is taken on attach.
     */
    public interface CheckedChangeCallback {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    /**
     * At most one callback; a new registration replaces the old one.
     */
    private CheckedChangeCallback checkedChangeCallback;
    /**
     * Fetched once in the constructor. Styling from the constructor and on attach runs only when
     * this is non-null.
     */
    private ThemeModel settings;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = UiUtils.getCbreConfig(context).getThemeModel();
        if (settings != null) {
            // The theme is applied first, so the size, spacing and caps set by readStyleAttributes
            // come after whatever it sets.
            applyStyleConfig();
            readStyleAttributes(context, attrs);
        }
    }

    /**
     * The first entry of R.styleable.viewStyle is the style name. If the attribute is missing,
     * styleName stays null and no style-specific step runs, here or on attach.
     */
    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.viewStyle);
        styleName = type.getString(0);
        // The TypedArray is recycled as soon as the name is read, because nothing else is taken
        // from it.
        type.recycle();

        if (styleName != null) {
            switch (styleName) {
                // This style only tints the button. setCheckBoxStyle later sees the same name and
                // skips its drawable swap.
                case "native_checkbox_button":
                    applyNativeButtonColor();
                    break;
                case "checkbox_setting":
                    // A size of zero or less leaves the text size from XML unchanged.
                    if (settings.itemTextSize > 0) {
                        setTextSize(settings.itemTextSize);
                    }
                    setLetterSpacing(settings.checkboxLetterSpacing);
                    // Only "normal", in any letter case, turns caps off. Any other value, null
                    // included, gives all caps. Calling equalsIgnoreCase on the literal keeps a
                    // null value from throwing.
                    if ("normal".equalsIgnoreCase(settings.checkboxTextCase)) {
                        setAllCaps(false);
                    } else {
                        setAllCaps(true);
                    }
                    break;
                case "form_label":
                    float labelTextSize = settings.labelTextSize;
                    if (labelTextSize > 0) {
                        setTextSize(labelTextSize);
                    }
                    setLetterSpacing(settings.labelLetterSpacing);
                    if ("normal".equalsIgnoreCase(settings.labelTextCase)) {
                        setAllCaps(false);
                    } else {
                        setAllCaps(true);
                    }
                    break;

                // The polls style tints the button, takes the label text size but the input letter
                // spacing, and sets a fixed 30 px left padding. This also sets the top, right and
                // bottom padding to 0.
                case "polls":
                    applyNativeButtonColor();
                    float value = settings.labelTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    setLetterSpacing(settings.inputLetterSpacing);
                    setPadding(30, 0, 0, 0);
                    break;
            }
        }

    }

    /**
     * Runs on every attach, so all attach-time styles and the listener are set again each time the
     * view is reattached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (settings == null) {
            return;
        }
        applyAllStyles();
    }

    /**
     * Order: size, theme, color, spacing, then bold and caps. The listener is then installed, and
     * the box is drawn for the state it already has, because the listener only fires on later
     * changes.
     */
    private void applyAllStyles() {
        applyTextSize();
        applyStyleConfig();
        applyTextColor();
        applyLetterSpacing();
        applyBoldAndCaps();
        // This replaces any OnCheckedChangeListener set directly on this view before attach.
        setOnCheckedChangeListener(this::dispatchCheckedChanged);
        setCheckBoxStyle(isChecked());
    }

    /**
     * "dynamic_form_label" is handled only on attach, not in the constructor. The same holds for
     * the three helpers below.
     */
    private void applyLetterSpacing() {
        if (styleName != null) {
            switch (styleName) {
                case "dynamic_form_label":
                    setLetterSpacing(settings.labelLetterSpacing);
                    break;
            }
        }
    }

    private void applyBoldAndCaps() {
        if (styleName != null) {
            switch (styleName) {
                case "dynamic_form_label":
                    // Keeps the current typeface family and only asks for its bold style.
                    setTypeface(getTypeface(), Typeface.BOLD);
                    if ("normal".equalsIgnoreCase(settings.labelTextCase)) {
                        setAllCaps(false);
                    } else {
                        setAllCaps(true);
                    }
                    break;
            }
        }
    }

    private void applyTextColor() {
        if (styleName != null) {
            switch (styleName) {
                case "dynamic_form_label":
                    if (settings.textColor != null) {
                        setTextColor(settings.textColor);
                    }
                    break;
            }
        }
    }

    private void applyTextSize() {
        if (styleName != null) {
            switch (styleName) {
                case "dynamic_form_label":
                    float value = settings.labelTextSize;
                    if (value > 0) {
                        setTextSize(value);
                    }
                    break;
            }
        }
    }

    private void applyStyleConfig() {
        ImageLoader.applyTheme(this, settings);
    }

    /**
     * Does nothing when buttonColor is null. It reads settings without a null check, so callers
     * need a loaded theme.
     */
    public void applyNativeButtonColor() {
        if (settings.buttonColor != null) {
            setButtonColor(settings.buttonColor);
        }
    }

    /**
     * ColorStateList uses the first state set that matches. A checked box always gets
     * selectedColor, even when disabled. An unchecked disabled box gets checkbox_disabled. An
     * unchecked enabled box gets selectedColor again.
     */
    public void setButtonColor(int selectedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_checked},
        };
        int[] colors = new int[]{
                selectedColor,
                ContextCompat.getColor(getContext(), R.color.checkbox_disabled),
                selectedColor,
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(this, myColorStateList);

    }

    /**
     * Swaps in the state's drawable resource and recolors it from the theme. The fill, stroke and
     * tick changes are applied only when a fill color is found for the state.
     */
    public void setCheckBoxStyle(boolean isChecked) {
        // The native style keeps the platform drawable and only tints it.
        if (this.styleName != null && this.styleName.equalsIgnoreCase("native_checkbox_button")) {
            applyNativeButtonColor();
            return;
        }
        GradientDrawable background;
        Drawable tick = null;
        Integer checkedColor = null;
        // The theme stroke color is the default. For "registration_policy", registrationColor
        // overrides it when set.
        Integer strokeColor = settings.strokeColor;
        if ("registration_policy".equalsIgnoreCase(this.styleName) && settings.registrationColor != null) {
            strokeColor = settings.registrationColor;
        }
        float strokeWidth = settings.strokeWidth;
        if (isChecked) {
            // check_box_on must inflate to a LayerDrawable. Its layer 0 is cast to
            // GradientDrawable, and an optional layer 1 is taken as the tick.
            setButtonDrawable(R.drawable.check_box_on);
            LayerDrawable drawable = ((LayerDrawable) getButtonDrawable());
            // For "registration_policy", registrationCheckedColor takes precedence over
            // checkedColor.
            if ("registration_policy".equalsIgnoreCase(this.styleName) && settings.registrationCheckedColor != null) {
                background = (GradientDrawable) drawable.getDrawable(0);
                checkedColor = settings.registrationCheckedColor;
                int numberOfLayers = drawable.getNumberOfLayers();
                if (numberOfLayers > 1) {
                    tick = drawable.getDrawable(1);
                }
            } else if (settings.checkedColor != null) {
                background = (GradientDrawable) drawable.getDrawable(0);
                checkedColor = settings.checkedColor;
                int numberOfLayers = drawable.getNumberOfLayers();
                if (numberOfLayers > 1) {
                    tick = drawable.getDrawable(1);
                }
            } else {
                // With no fill color, background stays null, so the stroke and the tick tint are
                // skipped as well.
                background = null;
            }
        } else {
            // check_box must inflate to a GradientDrawable, because it is cast directly.
            setButtonDrawable(R.drawable.check_box);
            // The unchecked registration box is also filled with registrationCheckedColor, not
            // uncheckedColor.
            if ("registration_policy".equalsIgnoreCase(this.styleName) && settings.registrationCheckedColor != null) {
                background = (GradientDrawable) getButtonDrawable();
                checkedColor = settings.registrationCheckedColor;
            } else if (settings.uncheckedColor != null) {
                background = (GradientDrawable) getButtonDrawable();
                checkedColor = settings.uncheckedColor;
            } else {
                background = null;
            }
        }

        if (background != null) {
            // mutate() gives this view its own drawable state, so recoloring does not change other
            // views that use the same resource.
            background.mutate();
            if (checkedColor != null) {
                background.setColor(checkedColor);
            }
            if (strokeColor != null) {
                // The width is truncated to whole pixels, for example 1.8 becomes 1.
                background.setStroke((int) strokeWidth, strokeColor);
            }
            // A tick is only found in the checked branch. It is tinted with registrationColor
            // whatever the style name.
            if (tick != null && settings.registrationColor != null) {
                tick.mutate().setTint(settings.registrationColor);
            }
        }
    }

    /**
     * Passing null clears the callback.
     */
    public void setCustomOnCheckedChangeListener(CheckedChangeCallback listener) {
        this.checkedChangeCallback = listener;
    }

    /**
     * The box is redrawn before the callback runs, so the callback sees the new look.
     */
    private void dispatchCheckedChanged(CompoundButton btn, boolean isChecked) {
        setCheckBoxStyle(isChecked);
        if (checkedChangeCallback != null) {
            checkedChangeCallback.onCheckedChanged(btn, isChecked);
        }

    }

}
