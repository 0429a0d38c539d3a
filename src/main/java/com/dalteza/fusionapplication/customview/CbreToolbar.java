package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aberdeenstandard.bcnfira.R;

/**
 * The screens' title bar: a back button, the title and an optional menu icon with a count badge.
 * CbreFragment finds it by R.id.cbre_toolbar_view and wires back and menu to the fragment.
 */
public class CbreToolbar extends LinearLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnMenuClickListener {
        void onMenuClick();
    }

    private final ImageView backView;
    private final TextView titleView;
    private final ImageView menuView;
    private final TextView badgeView;

    private OnBackClickListener backClickListener;
    private OnMenuClickListener menuClickListener;
    private CharSequence title;

    public CbreToolbar(Context context) {
        this(context, null);
    }

    public CbreToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.core_ui_toolbar, this, true);
        backView = findViewById(R.id.toolbar_back);
        titleView = findViewById(R.id.toolbar_title);
        menuView = findViewById(R.id.toolbar_menu);
        badgeView = findViewById(R.id.toolbar_badge);
    }

    /** Wires the back and menu buttons to the listeners set so far. */
    public void initialize() {
        backView.setOnClickListener(v -> {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        });
        menuView.setOnClickListener(v -> {
            if (menuClickListener != null) {
                menuClickListener.onMenuClick();
            }
        });
        refresh();
    }

    /** Shows the current title again, for example after the screen's content changed. */
    public void refresh() {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        refresh();
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backClickListener = listener;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setMenuIcon(int iconRes) {
        menuView.setImageResource(iconRes);
        menuView.setVisibility(View.VISIBLE);
        badgeView.setVisibility(View.GONE);
    }

    /** The icon with a count badge; a tap runs onClick instead of the menu listener. */
    public void setMenuIcon(int iconRes, int count, OnMenuClickListener onClick) {
        setMenuIcon(iconRes);
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        menuView.setOnClickListener(v -> onClick.onMenuClick());
    }

    public void setMenuIconWithBadge(int iconRes, int count, OnMenuClickListener onClick) {
        setMenuIcon(iconRes, count, onClick);
    }

    public void removeMenuIcon() {
        menuView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
    }
}
