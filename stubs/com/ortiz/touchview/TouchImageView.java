/*
 * Stand-in for com.ortiz.touchview.TouchImageView (MikeOrtiz TouchImageView; not served by Maven
 * Central). Only the members the app calls (customview.touchableimage.TouchableImage, the comfort
 * report floor plan): an ImageView that fits its image in the centre, with the zoom and the
 * relative centre of the visible area that the real view reports. Pinch zoom is not rebuilt, so
 * the image stays at zoom 1 with the whole image visible.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private float currentZoom = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The zoom over the fitted image; 1 = the whole image fits the view. */
    public float getCurrentZoom() {
        return currentZoom;
    }

    /** Back to the fitted image. */
    public void resetZoom() {
        currentZoom = 1f;
        invalidate();
    }

    /**
     * The point of the image at the centre of the view, relative to the image's size (0..1 on
     * each axis); null when there is no image.
     */
    public PointF getScrollPosition() {
        if (getDrawable() == null) {
            return null;
        }
        return new PointF(0.5f, 0.5f);
    }
}
