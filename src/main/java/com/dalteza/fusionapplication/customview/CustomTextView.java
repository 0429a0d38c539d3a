package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.data.model.ThemeModel;

import app.format.ImageLoader;

/**
 * TextView in the theme's font. setCustomTypeFace picks the weight by its name ("regular",
 * "semi_bold", "bold"); applyTheme styles it as one of the theme's text styles.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The weight by name; an unknown name gives the regular weight. */
    public void setCustomTypeFace(String weight) {
        int style = Typeface.NORMAL;
        if (getResources().getString(R.string.bold).equalsIgnoreCase(weight)
                || getResources().getString(R.string.semi_bold).equalsIgnoreCase(weight)) {
            style = Typeface.BOLD;
        }
        setTypeface(Typeface.create(getTypeface(), style));
    }

    /** The theme's font, and its registration text colour for the registration header. */
    public void applyTheme(ThemeModel theme, String styleTag) {
        if (theme == null) {
            return;
        }
        ImageLoader.applyTypeface(this, theme);
        if (getResources().getString(R.string.registration_header_tag).equals(styleTag)
                && theme._stylesheet_registration_text_color != null) {
            setTextColor(theme._stylesheet_registration_text_color);
        }
    }
}
