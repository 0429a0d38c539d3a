/*
 * Draws a row of dot images, one per page, for a ViewPager or a ViewPager2, and recolors them as
 * the selected page changes. The constructor inflates the container layout. A setupWith call binds
 * one pager, builds the dots and registers a page listener that calls setIndicator. Each setupWith
 * method binds only once, and later calls are ignored. The dots shrink evenly when the row would
 * be wider than the screen. The selected dot gets the theme accent for "type_hid" and transparent
 * otherwise, and every other dot gets pager_selected.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;

import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;


public class CustomPagerIndicator extends LinearLayout {
    /**
     * One of the two pagers is set by setup. buildIndicators reads viewPager2 when viewPager is
     * null.
     */
    private ViewPager viewPager = null;
    private ViewPager2 viewPager2 = null;
    private int pageCount = 0;
    private int dotPadding = 0;
    /**
     * A value of 1 means dots stay at wrap-content size. It changes only when the row overflows
     * the screen.
     */
    private float scale = 1;
    private String type;
    private LinearLayout indicatorContainer;

    public CustomPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void buildIndicators() {
        // Found in the layout inflated by init, and set only here, so it is null until a pager is
        // bound.
        indicatorContainer = findViewById(R.id.pager_indicator);
        // 2 dp is rounded to pixels; for example, density 2.625 gives (int)(5.75) = 5.
        dotPadding = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        Context context = getContext();
        int sizePixels = (int) UiUtils.dpToPx(18, context);
        ImageView imageView;
        int totalWidth = pageCount * (dotPadding * 2 + sizePixels);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: 20 pages, 6 px padding and 54 px dots give 20 × 66 = 1320 px. On a 1080 px
        // screen the scale is 1080 × 0.9 / 1320 ≈ 0.736, so each dot becomes (int)(0.736 × 54) =
        // 39 px.
        if (totalWidth > screenWidth) {
            scale = ((float) screenWidth) * 0.90f / totalWidth;
        }

        for (int i = 0; i < pageCount; i++) {
            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(dotPadding, 0, dotPadding, 0);

            if (scale != 1) {
                imageView.getLayoutParams().width = (int) (scale * sizePixels);
                imageView.getLayoutParams().height = (int) (scale * sizePixels);
            }


            indicatorContainer.addView(imageView);
        }
        // Marks the pager's current page right after the dots are built.
        if (viewPager != null) {
            setIndicator(viewPager.getCurrentItem());
        } else {
            setIndicator(viewPager2.getCurrentItem());
        }
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.custom_pager_indicator, this, true);
        if (attrs != null) {
            TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.viewStyle);
            this.type = type.getString(0) == null ? "" : type.getString(0);
            type.recycle();
        }
    }

    private void setIndicator(int position) {
        // Positions at or beyond pageCount are ignored, so the old highlight stays.
        if (position < pageCount) {
            ImageView imageView;
            Context context = getContext();
            int color;
            for (int i = 0; i < pageCount; i++) {
                imageView = (ImageView) indicatorContainer.getChildAt(i);
                // getChildAt returns null past the last child, so a count larger than the number
                // of dots is skipped.
                if (imageView != null) {
                    if (i == position) {
                        if (StringUtils.isNotEmpty(this.type)) {
                            switch (this.type) {
                                case "type_hid":
                                    color = UiUtils.getCbreConfig(context).getThemeModel().accentColor;
                                    break;

                                default:
                                    color = getResources().getColor(android.R.color.transparent);
                                    break;
                            }
                        } else {
                            color = getResources().getColor(android.R.color.transparent);
                        }
                        imageView.setColorFilter(color);
                    } else {
                        imageView.setColorFilter(getResources().getColor(R.color.pager_selected));
                    }
                }
            }
        }
    }

    /**
     * The count should equal the number of pages, because one dot is drawn for each.
     */
    public void setupWithViewPager(ViewPager viewPager, int count) {
        if (this.viewPager == null) {
            this.viewPager = viewPager;
            pageCount = count;
            buildIndicators();
            this.viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setIndicator(position);
                }
            });
        }
    }

    /**
     * When hasFooter is true, each pager position is moved down by one before it is shown.
     */
    public void setupWithViewPager2(ViewPager2 viewPager2, int count, boolean hasFooter) {
        if (this.viewPager2 == null) {
            this.viewPager2 = viewPager2;
            this.pageCount = count;
            this.buildIndicators();
            if (hasFooter) {
                // buildIndicators has already marked the unshifted item; this marks the shifted
                // one instead. For example, item 3 marks dot 2, and items 0 and 1 both mark dot 0.
                this.setIndicator(Math.max(0, this.viewPager2.getCurrentItem() - 1));
            }
            this.viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Offset by the extra first page, never below zero
                    if (hasFooter) {
                        position -= 1;
                        position = Math.max(0, position);
                    }
                    setIndicator(position);
                }
            });
        }

    }

    /**
     * INVISIBLE keeps the row's space in the layout. The call does nothing until a pager is bound.
     */
    public void setIndicatorVisible(boolean isVisible) {
        if (indicatorContainer != null) {
            indicatorContainer.setVisibility(isVisible ? View.VISIBLE : INVISIBLE);
        }
    }
}
