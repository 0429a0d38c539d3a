/*
 * Card view styled from the theme model by a style name read from XML. The constructor applies
 * radius, border and elevation for the named style and keeps the name. onAttachedToWindow later
 * applies margins for some of the same names, once the view has layout params from its parent.
 * With no theme loaded, both steps are skipped.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;


import com.dalteza.fusionapplication.data.model.ThemeModel;

public class CustomCardView extends androidx.cardview.widget.CardView {

    private ThemeModel style;
    private String cardStyleName;

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        style = UiUtils.getCbreConfig(context).getThemeModel();
        if (style == null)
            return;
        // Elevation starts at zero for every styled card; only card_quick_link_icons restores the
        // XML value below.
        setCardElevation(0);
        setCardStyles(attrs);

    }

    private void applyMargins(int left, int top, int right, int bottom){
        // The cast requires the parent to supply MarginLayoutParams; this is called only from
        // onAttachedToWindow, after the parent has assigned them.
        final MarginLayoutParams params = (MarginLayoutParams) this.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        this.setLayoutParams(params);
    }

    private void setCardStyles(AttributeSet attrs){

        Context context = getContext();
        TypedArray typedVal = context.obtainStyledAttributes(attrs, R.styleable.CustomCardView);
        // The name is stored so that onAttachedToWindow can choose margins without reading the
        // attributes again.
        cardStyleName = typedVal.getString(0);

        typedVal.recycle();

        if (cardStyleName != null){
            switch (cardStyleName){
                case "card_accordian":
                    setRadius(style.accordionRadius);
                    // The border drawable is set before styleShape so that getBackground hands it
                    // this drawable to style, using the accordion radius and border width.
                    this.setBackground(context.getResources().getDrawable(R.drawable.card_border));
                    if (style.accordionBorderColor!=null){
                        UiUtils.styleShape(Color.WHITE, getBackground(),
                                style.accordionBorderColor,
                                style.accordionRadius, style.accordionBorderWidth);
                    }
                    break;
                case "card_quick_link_icons":

                    TypedArray typedVal2 = context.obtainStyledAttributes(attrs, R.styleable.CardView);
                    // index 4 of the CardView attributes is the card elevation
                    float attr = typedVal2.getDimension(4, 0);
                    setCardElevation(attr);
                    typedVal2.recycle();

                    break;

                case "card_form":
                    setRadius(style.cardRadius);
                    this.setBackground(context.getResources().getDrawable(R.drawable.card_border));
                    if (style.cardBorderColor!=null){
                        UiUtils.styleShape(Color.WHITE, getBackground(),
                                style.cardBorderColor,
                                style.cardRadius, style.cardBorderWidth);
                    }
                    break;

                case "card_home_screen":
                    setRadius(style.homeCardRadius);
                    break;

                case "card_banner":
                    setRadius(style.cardRadius);
                    this.setBackground(context.getResources().getDrawable(R.drawable.banner_border));
                    // Styling happens only when both the card border color and the banner color
                    // are set, yet the stroke itself uses the banner border color.
                    if (style.cardBorderColor!=null){

                        if (style.bannerColor!=null)
                        UiUtils.styleShape(style.bannerColor, getBackground(),
                                style.bannerBorderColor,
                                style.cardRadius, style.cardBorderWidth);
                    }
                    break;

                // The no-margin variant shares styling with card_recyclerview but has no case in
                // onAttachedToWindow, so it keeps its XML margins.
                case "card_recyclerview_no_margin":
                case "card_recyclerview":
                    setRadius(style.cardRadius);
                    this.setBackground(context.getResources().getDrawable(R.drawable.card_border));
                    if (style.cardBorderColor!=null){
                        UiUtils.styleShape(Color.WHITE, getBackground(),
                                style.cardBorderColor,
                                style.cardRadius, style.cardBorderWidth);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on each attach and reapplies the same margins; card_home_screen and
     * card_quick_link_icons get none.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (style == null)
            return;

        if (cardStyleName != null){
            switch (cardStyleName){
                case "card_accordian":

                    // Margins are whole pixels, truncated from the theme's float values.
                    applyMargins(0, 0,
                            0, (int)style.accordionBottomMargin);
                    break;
                case "card_banner":
                    // The top margin is the theme value less 100, e.g. 130 gives 30 and 60 gives
                    // -40, a negative margin that pulls the banner upward.
                    applyMargins((int)style.bannerSideMargin, (int)(style.bannerTopMargin - 100),
                            (int)style.bannerSideMargin, 0);
                    break;
                case "card_form":
                    applyMargins((int)style.formCardSideMargin, (int)style.formCardTopMargin,
                            (int)style.formCardSideMargin, (int)style.formCardBottomMargin);
                    break;

                case "card_recyclerview":
                    applyMargins(0, 0,
                            0, (int)style.listCardBottomMargin);
                    break;

            }
        }
    }
}
