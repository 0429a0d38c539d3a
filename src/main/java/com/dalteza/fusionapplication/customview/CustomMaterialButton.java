/*
 * Maps a ButtonStyle onto a MaterialButton's background tint, stroke and text colour, and lets
 * screens override the tint with a colour given as text. The last style set is remembered so
 * setButtonColor can return to it. The constructors apply FILLED, which replaces any tint, stroke
 * width or text colour the layout set.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.aberdeenstandard.bcnfira.R;
import com.google.android.material.button.MaterialButton;

/**
 * A material button drawn in one of the app's ButtonStyles.
 */
public class CustomMaterialButton extends MaterialButton {

    /**
     * Shared by the filled background and by the outlined stroke and text.
     */
    private static final int ACCENT = 0xFF00695C;

    private ButtonStyle style = ButtonStyle.FILLED;

    public CustomMaterialButton(Context context) {
        this(context, null);
    }

    public CustomMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(ButtonStyle.FILLED);
    }

    public ButtonStyle getStyle() {
        return style;
    }

    public void setStyle(ButtonStyle style) {
        this.style = style;
        // One dp in pixels, truncated: 2 at density 2.625, and 0 at any density below 1.
        int stroke = (int) (getResources().getDisplayMetrics().density * 1);
        switch (style) {
            case OUTLINED:
                setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                setStrokeColor(ColorStateList.valueOf(ACCENT));
                setStrokeWidth(stroke);
                setTextColor(ACCENT);
                break;
            case DESTRUCTIVE:
                setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.red_warning)));
                setStrokeWidth(0);
                setTextColor(Color.WHITE);
                break;
            // FILLED takes this branch.
            default:
                setBackgroundTintList(ColorStateList.valueOf(ACCENT));
                setStrokeWidth(0);
                setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Tints the button: "" restores the style's colour, a colour text (#RRGGBB) is used as given,
     * any other text (the disabled colour's name) greys the button out.
     */
    public void setButtonColor(String color) {
        if (color == null || color.isEmpty()) {
            // Reapplying the stored style restores the stroke and the text colour as well as the
            // tint.
            setStyle(style);
            return;
        }
        int tint;
        try {
            tint = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            // Text that Color.parseColor rejects falls back to the grey.
            tint = ContextCompat.getColor(getContext(), R.color.disabled_grey);
        }
        // An override removes the stroke and leaves the text colour as the style set it.
        setStrokeWidth(0);
        setBackgroundTintList(ColorStateList.valueOf(tint));
    }
}
