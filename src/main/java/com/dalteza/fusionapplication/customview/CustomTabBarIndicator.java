/*
 * A tab strip bound to a ViewPager, with one text tab per adapter page and a rounded colored bar
 * under the current tab. setupWithPager colors the strip, builds the tabs and registers a page
 * listener; after that, swipes move the bar with the scroll and clicks change the page and animate
 * the bar. The bar is sized once on the first layout to the strip width divided by the tab count,
 * and placed at that width times the page index. Tab text colors fade so the selected tab is white
 * and the rest take the tab color.
 */
package com.dalteza.fusionapplication.customview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.utility.UiUtils;

import java.util.ArrayList;
import java.util.List;

import android.animation.AnimatorListenerAdapter;

public class CustomTabBarIndicator extends LinearLayout {
    private LinearLayout tabContainer;
    private List<TabView> tabs;
    private ImageView indicatorView;
    private FrameLayout tabBar;
    private OnTabClickListener tabClickListener;
    private OnSwipeListener swipeListener;
    /**
     * Color from setupWithPager, used for the bar, the strip tint and unselected tab text.
     */
    private int tabColor = Color.WHITE;
    /**
     * Index last passed to updateTabColors; selectTab compares against it to skip repeat
     * selections.
     */
    private int selectedTab = 0;
    /**
     * True only inside onTabClicked, which is when the pager reports a click's page change.
     */
    private boolean tabClicked = false;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (indicatorView != null) {
                // Offset 0 is skipped because a settled page is placed by onPageSelected. Example:
                // a 300 px bar at page 1 scrolled halfway sits at 300 * 1.5 = 450 px.
                if (positionOffset != 0) {
                    indicatorView.setTranslationX(indicatorView.getWidth() * (positionOffset + position));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // tabClicked is set only while a tab click changes the page, so only clicks go
            // through selectTab.
            if (tabClicked)
                selectTab(position);
            else
                scrollIndicatorTo(position);

            // Reported for clicks and swipes alike, after the tab colors are updated.
            if (swipeListener != null) {
                swipeListener.onSwipe(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public interface OnTabClickListener {
        public void onTabSelected(int position);
    }

    public interface OnSwipeListener {
        public void onSwipe(int position);
    }

    public CustomTabBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        tabs = new ArrayList<>();
        inflate(getContext(), R.layout.mtp_tab_bar_indicator, this);
        tabContainer = findViewById(R.id.tab_item_container);
        indicatorView = findViewById(R.id.custom_tab_indicator);
        tabBar = findViewById(R.id.tab_bar);
        tabBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the bar is sized only on the first layout; with
                // no tabs by then it keeps its XML size. Example: a 900 px strip with 3 tabs gives
                // a 300 px bar.
                tabBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (tabs.size() > 0)
                    indicatorView.setLayoutParams(new FrameLayout.LayoutParams(tabBar.getWidth() / tabs.size(), tabBar.getHeight()));
            }
        });
    }

    public void setOnClickListener(OnTabClickListener l) {
        tabClickListener = l;
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        swipeListener = l;
    }

    public void setupWithPager(final ViewPager pager, final int color) {
        tabColor = color;
        Drawable frameLayoutDrawable = tabBar.getBackground();
        // The strip background is tinted with the tab color passed through UiUtils.adjustAlpha,
        // and the bar gets a rounded shape in the full color; both happen before the null-pager
        // check.
        frameLayoutDrawable.setColorFilter(UiUtils.adjustAlpha(color, 30), PorterDuff.Mode.SRC_ATOP);
        indicatorView.setImageDrawable(createIndicatorDrawable(color));

        if (pager == null)
            return;

        // Remove first so the same listener is not added twice.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);

        PagerAdapter adapter = pager.getAdapter();

        // A pager without an adapter yields no tabs.
        int count = adapter == null ? 0 : adapter.getCount();

        for (int index = 0; index < count; index++) {
            TabView tabView = createTab();
            tabView.setTitle(adapter.getPageTitle(index));
            // A final copy so each click listener keeps its own index.
            final int currentIndex = index;
            tabView.setOnClickListener(view -> onTabClicked(pager, currentIndex, view));
            addTab(tabView);
        }
        // Places the bar and sets colors without animation and without calling the click listener.
        scrollIndicatorTo(pager.getCurrentItem());
    }

    private void addTab(TabView tab) {
        tabs.add(tab);
        tabContainer.addView(tab);
    }

    private GradientDrawable createIndicatorDrawable(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(UiUtils.dpToPx(4, getContext()));
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        return shape;
    }

    private void selectTab(int index) {
        // Tapping the current tab does nothing, so it never reaches the click listener.
        if (selectedTab != index) {
            updateTabColors(index);
            // Posted so the move runs after the current pass, once the strip has a width.
            indicatorView.post(() -> {
                animateIndicatorTo(index);
            });
        }
    }

    //Scroll
    private void scrollIndicatorTo(int index) {
        updateTabColors(index);
        indicatorView.post(() -> setIndicatorOffset(index));
    }

    private void animateIndicatorTo(final int position) {
        indicatorView
                .animate()
                .setDuration(30)
                .translationX(tabBar.getWidth() / tabs.size() * position)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (tabClickListener != null) {
                            tabClickListener.onTabSelected(position);
                        }
                    }
                })
                .start();
    }

    private void setIndicatorOffset(int position) {
        // Guards the division by the tab count.
        if (tabs.isEmpty())
            return;
        indicatorView.setTranslationX(tabBar.getWidth() / tabs.size() * position);
    }

    private void onTabClicked(ViewPager pager, int index, View view) {
        // setCurrentItem reports the page change synchronously, so onPageSelected sees true and
        // goes through selectTab.
        tabClicked = true;
        pager.setCurrentItem(index);
        tabClicked = false;
    }

    private static void tintTabText(TabView tab, ValueAnimator startAnimator, ValueAnimator endAnimator) {
        // Applies the animator's current interpolated color to the tab text.
        int newColor = (int) startAnimator.getAnimatedValue();
        tab.setTextColor(newColor);
    }

    private TabView createTab() {
        return new TabView(this.getContext());
    }

    private void updateTabColors(int selectedIndex) {
        for (int i = 0; i < tabs.size(); i++) {
            TabView tab = tabs.get(i);
            ValueAnimator startAnimator;
            // Each call restarts every tab's fade: the selected tab goes from the tab color to
            // white, the others from white to the tab color, over 30 ms.
            if (i == selectedIndex) {
                startAnimator = ObjectAnimator.ofObject(ArgbEvaluator.getInstance(),
                        tabColor,
                        Color.WHITE);
            } else {
                startAnimator = ObjectAnimator.ofObject(ArgbEvaluator.getInstance(),
                        Color.WHITE,
                        tabColor);
            }
            startAnimator.setDuration(30);
            ValueAnimator endAnimator = startAnimator;
            startAnimator.addUpdateListener(animator -> CustomTabBarIndicator.tintTabText(tab, endAnimator, animator));
            startAnimator.start();
        }

        selectedTab = selectedIndex;
    }

    public class TabView extends CustomTextView {
        public TabView(Context context) {
            super(context);
            initTab();
        }

        private void initTab() {
            // Zero width with weight 1 splits the strip equally among tabs, matching the bar
            // width.
            setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            setPadding(0, (int) UiUtils.dpToPx(4, getContext()), 0, (int) UiUtils.dpToPx(4, getContext()));
            setAllCaps(true);
            setGravity(Gravity.CENTER);
        }

        public TabView setTitle(CharSequence title) {
            setText(title);
            return this;
        }

        /**
         * Plain setTextSize calls are read as sp.
         */
        @Override
        public void setTextSize(float size) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
