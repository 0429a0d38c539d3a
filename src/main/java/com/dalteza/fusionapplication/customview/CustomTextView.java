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

    /**
     * The theme's font; the registration header and labels take its registration text colour, else
     * its content text colour, which reads on the screen's background (as ThemedSpinnerAdapter does).
     */
    public void applyTheme(ThemeModel theme, String styleTag) {
        if (theme == null) {
            return;
        }
        ImageLoader.applyTypeface(this, theme);
        Integer colour = theme.registrationColor != null ? theme.registrationColor : theme.textColor;
        if ((getResources().getString(R.string.registration_header_tag).equals(styleTag)
                || getResources().getString(R.string.registration_tag).equals(styleTag)) && colour != null) {
            setTextColor(colour);
        }
    }
}
