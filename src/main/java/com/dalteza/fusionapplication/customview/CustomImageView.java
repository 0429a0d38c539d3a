/*
 * Themes an ImageView by a style-name tag. A "type_toolbar" view loads the theme's toolbar image
 * URL with Picasso during construction and opens the home fragment when tapped. A "type_qr_image"
 * view gets bottom padding when attached. Other tags are left as they are.
 */
package com.dalteza.fusionapplication.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalteza.fusionapplication.utility.FragmentRouter;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.squareup.picasso.Picasso;

import com.aberdeenstandard.bcnfira.R;

import com.dalteza.fusionapplication.data.model.ThemeModel;

import app.format.ImageLoader;

public class CustomImageView extends AppCompatImageView {

    private ThemeModel settings;
    private String tag;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = UiUtils.getCbreConfig(context).getThemeModel();
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.viewStyle);
        // A missing attribute becomes "", so both String switches are safe to run.
        this.tag = type.getString(0) == null ? "" : type.getString(0);
        type.recycle();
        // Runs before any theme check. The toolbar case checks settings itself.
        applyToolbarImage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (settings == null) {
            return;
        }
        applyInitialStyle();
    }

    private void applyInitialStyle() {
        applyPadding();
    }

    private void applyPadding() {
        switch (tag) {
            case "type_qr_image":
                // The bottom padding is truncated to an int. Top, left and right become 0.
                setPadding(0, 0, 0, (int) settings.defaultPadding);
                break;
        }
    }


    private void applyToolbarImage() {
        switch (tag) {
            case "type_toolbar":
                if (settings != null && StringUtils.isNotEmpty(settings.toolbarImageUrl)) {
                    Picasso.get().load(settings.toolbarImageUrl).into(this);
                    // The click listener is set only when an image URL exists, so a toolbar with
                    // no image does not respond to taps.
                    setOnClickListener(CustomImageView::openHome);
                }
                break;
        }
    }

    /**
     * Does nothing when no router is found for the view.
     */
    private static void openHome(View view) {
        FragmentRouter fragmentRouter = ImageLoader.getFragmentRouter(view);
        if (fragmentRouter != null) {
            fragmentRouter.startFragmentHome();
        }
    }
}
