package com.dalteza.fusionapplication.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalteza.fusionapplication.data.model.ThemeModel;

/**
 * An activity drawn under a transparent status bar (splash and registration screens): the theme's
 * status bar colour is not applied.
 */
public abstract class TransparentStatusBarActivity extends CbreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void initStatusBar(ThemeModel theme) {
        // The status bar stays transparent.
    }
}
