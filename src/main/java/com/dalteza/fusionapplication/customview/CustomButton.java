/*
 * Text-based button whose look comes from the application's theme model rather than fixed
 * resources. The constructor reads a style name from the CustomButton XML attribute and picks a
 * style by that name: big and small positive, negative and redeem variants, a register tag style,
 * or a default size. A second pass compares the same name with string resources to set padding,
 * caps and letter spacing by size class. The background must be a GradientDrawable, since both
 * styling helpers cast it before handing it to UiUtils.
 */
package com.dalteza.fusionapplication.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreApplication;
import com.dalteza.fusionapplication.utility.UiUtils;


import app.format.ImageLoader;

import com.dalteza.fusionapplication.data.model.ThemeModel;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends TextView {

    private ThemeModel themeModel;
    public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);

        // The theme comes from the application's config object; when none is loaded the button
        // keeps its plain XML look, with no typeface or style applied.
        themeModel = ((CbreApplication)context.getApplicationContext()).getCbreConfig().getThemeModel();
		if (themeModel == null)
			return;
        setTypeFace(context);

        applyStyleAttributes(context,attrs,null);
	}

    private void applyBigStyle(){
        // A text size of zero or less counts as unset and keeps the XML size; every size check in
        // this class follows the same rule.
        if (themeModel.bigButtonTextSize > 0)
            setTextSize(themeModel.bigButtonTextSize);

        // Theme colors are nullable; without a big button color the fill passed on is 0 and the
        // text color is left as it is.
        if (themeModel.bigButtonColor != null){
            applyRoundedBackground(themeModel.bigButtonColor, themeModel.bigButtonRadius, 0, 0);

            if (themeModel.bigButtonTextColor!=null)
                this.setTextColor(themeModel.bigButtonTextColor);

        }else
            applyRoundedBackground(0, themeModel.bigButtonRadius, 0, 0);
    }

    private void applySmallStyle(){
        if (themeModel.smallButtonTextSize > 0)
            setTextSize(themeModel.smallButtonTextSize);

        if (themeModel.smallButtonColor !=null){
            applyStroke(themeModel.smallButtonColor,themeModel.smallButtonRadius);
            if (themeModel.smallButtonTextColor!=null)
                this.setTextColor(themeModel.smallButtonTextColor);
        }else
            applyStroke(0,themeModel.smallButtonRadius);
    }

    /**
     * The cast fails if the background is not a GradientDrawable. Callers pass theme radius
     * values, or 0, as the second argument, which goes on to tintShape.
     */
    private void applyStroke(int color, float strokeWidth){
        GradientDrawable drawable = (GradientDrawable) getBackground();
        UiUtils.tintShape(drawable, color, strokeWidth);
    }

    private void applyRoundedBackground(int fillColor, float radius, int strokeColor, float strokeWidth){
        GradientDrawable drawable = (GradientDrawable) getBackground();
        UiUtils.styleShape(fillColor, drawable, strokeColor, radius, strokeWidth);
    }

    private void applyStyleAttributes(Context context, final AttributeSet attrs, String styleName){

        TypedArray typedArray = null;
        if (attrs != null){
            // Index 0 is the first attribute of the CustomButton styleable, the style name; when
            // attrs is present it replaces the styleName argument.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
            styleName = typedArray.getString(0);
        }

        if (styleName!=null)
        {
            Resources res = getResources();
            switch (styleName) {

                case "button_small_positive":
                        applySmallStyle();
                    break;

                case "button_small_negative":
					// Unlike the small positive case, only the stroke changes here and the text
					// color is left alone.
					if (themeModel.smallButtonTextSize > 0)
						setTextSize(themeModel.smallButtonTextSize);
					if (themeModel.negativeButtonColor != null)
						applyStroke(themeModel.negativeButtonColor,themeModel.smallButtonRadius);
					else
						applyStroke(0,themeModel.smallButtonRadius);
					break;


                case "button_big_positive":
                        applyBigStyle();
                    break;

                case "button_big_negative":
                        if (themeModel.bigButtonTextSize > 0)
                            setTextSize(themeModel.bigButtonTextSize);
                        // Nothing changes on the background when the negative color is missing,
                        // whereas the small negative case still applies a zero color.
                        if (themeModel.negativeButtonColor != null) {
                            applyStroke(themeModel.negativeButtonColor,themeModel.bigButtonRadius);
                        }
                    break;

                // Order matters: the small style is applied first and then overwritten, so a
                // redeem color wins over the small button color and forces white text.
                case "button_small_redeem":
                        applySmallStyle();
                        if(themeModel.redeemButtonColor != null){
                            applyStroke(themeModel.redeemButtonColor,themeModel.smallButtonRadius);
                            this.setTextColor(Color.WHITE);
                        }
                    break;
                case "button_big_redeem":
                        applyBigStyle();
                        if(themeModel.redeemButtonColor != null){
                            applyStroke(themeModel.redeemButtonColor,themeModel.bigButtonRadius);
                            this.setTextColor(Color.WHITE);
                        }
					break;
                case "button_register_tag":
                    if (themeModel.registerButtonTextSize > 0){
                        this.setTextSize(themeModel.registerButtonTextSize);
                    }

                    if (themeModel.registerButtonColor != null){
                        applyStroke(themeModel.registerButtonColor,0);
                    }
                    // Register tag buttons reuse the big button letter spacing.
                    this.setLetterSpacing(themeModel.bigButtonLetterSpacing);
                    break;
                default:
                    // setTextSize with a plain float uses scaled pixels, so unrecognized names get
                    // 14sp.
                    this.setTextSize(14);
                    break;
            }

            // Padding, caps and spacing depend on matching these string resources
            // case-insensitively, not on the literal cases above, so a name that matches a literal
            // case but none of these resources keeps its XML padding. Theme padding is truncated
            // to whole pixels, e.g. 12.7 becomes 12.
            if (styleName.equalsIgnoreCase(res.getString(R.string.button_small_positive_tag)) || styleName.equalsIgnoreCase(res.getString(R.string.button_small_negative_tag)) || styleName.equalsIgnoreCase(res.getString(R.string.button_small_redeem))) {
                setPadding((int) themeModel.smallButtonPadding, (int) themeModel.smallButtonPadding, (int) themeModel.smallButtonPadding, (int) themeModel.smallButtonPadding);
                // Only the value "normal" turns caps off; any other value, including null, keeps
                // all caps.
                if ("normal".equalsIgnoreCase(themeModel.smallButtonTextCase))
                    setAllCaps(false);
                else
                    setAllCaps(true);
                this.setLetterSpacing(themeModel.smallButtonLetterSpacing);
            }
            else if (styleName.equalsIgnoreCase(res.getString(R.string.button_big_positive_tag)) || styleName.equalsIgnoreCase(res.getString(R.string.button_big_negative_tag)) || styleName.equalsIgnoreCase(res.getString(R.string.button_big_redeem))) {
                setPadding((int) themeModel.bigButtonPadding, (int) themeModel.bigButtonPadding, (int) themeModel.bigButtonPadding, (int) themeModel.bigButtonPadding);
                if ("normal".equalsIgnoreCase(themeModel.bigButtonTextCase))
                    this.setAllCaps(false);
                else
                    this.setAllCaps(true);
                this.setLetterSpacing(themeModel.bigButtonLetterSpacing);
            }
        }

        // Recycled only after every attribute has been read, since the array must not be used once
        // released.
        if (typedArray != null){
            typedArray.recycle();
        }

    }
    private void setTypeFace(Context context) {
        ImageLoader.applyTypeface(this, themeModel);
	}

}
