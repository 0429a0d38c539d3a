/*
 * A zoomable image view that loads a picture by URL. On a confirmed single tap it converts the
 * touch into a point in the image's own pixel coordinates, reports it and draws a marker there.
 * Touches go to a GestureDetector, and setMarkerPoint uses computeMarkerPoint, computeScale and
 * computeMarkerCoord to undo the fit-to-view scale, the zoom and the scroll. onDraw maps the
 * stored point back to view space on every frame, so the marker follows zoom and pan. loadImage
 * clears the loaded flag and hides the marker until the new image has arrived.
 */
package com.dalteza.fusionapplication.customview.touchableimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import marker.MarkerBitmap;

public class TouchableImage extends TouchImageView
{
    private Bitmap markerBitmap;
    private boolean markerVisible = false;
    /**
     * Set only by a successful load; taps are ignored while it is false.
     */
    private boolean imageLoaded;
    /**
     * Tap location in bitmap pixels, which stays valid across zoom and pan changes.
     */
    private PointF markerPoint;
    private GestureDetector gestureDetector;
    private OnImageClickListener imageClickListener;
    private int markerOffsetX;
    private int markerOffsetY;

    public TouchableImage(Context context,
                          AttributeSet attrs)
    {
        super(context,
              attrs);

        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init()
    {
        imageLoaded = false;
        markerBitmap = new MarkerBitmap(getContext()).createBitmap();
        // The offsets are the full height and half the width, so the marker bitmap is drawn with
        // its bottom centre on the tapped point.
        markerOffsetY = markerBitmap.getHeight();
        markerOffsetX = markerBitmap.getWidth() / 2;

        // The listener passed here is empty, so only the double-tap listener set below reacts to
        // gestures.
        gestureDetector = new GestureDetector(getContext(),
                                              new GestureDetector.SimpleOnGestureListener()
                                              {
                                              });

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
        {
            // GestureDetector confirms a single tap only after the double-tap timeout has passed,
            // so a double tap never places the marker.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                setMarkerPoint(e);
                return true;
            }

            // Returning false leaves double taps unconsumed by this detector.
            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }
        });

        setOnTouchListener((view, motionEvent) -> onTouch(view,
                                                          motionEvent));
    }

    /**
     * The detector's return value becomes the touch listener's result.
     */
    private boolean onTouch(View view,
                            MotionEvent motionEvent)
    {
        return gestureDetector != null && gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Does nothing until the image has loaded, a drawable is present and a listener is set, so no
     * marker appears without a receiver for the point. The reported Point rounds each coordinate
     * by adding 0.5 and truncating, so 359.6 becomes 360.
     */
    private void setMarkerPoint(MotionEvent e)
    {
        if(imageLoaded && getDrawable() != null && imageClickListener != null)
        {
            markerPoint = computeMarkerPoint(getWidth(),
                                             getHeight(),
                                             getDrawable().getIntrinsicWidth(),
                                             getDrawable().getIntrinsicHeight(),
                                             getScrollPosition(),
                                             getCurrentZoom(),
                                             Math.round(e.getX()),
                                             Math.round(e.getY()));
            markerVisible = true;
            requestLayout();
            imageClickListener.onImageClick(new Point((int) (markerPoint.x + 0.5),
                                                      (int) (markerPoint.y + 0.5)));
        }
    }

    /**
     * The total scale is the fit scale times the current zoom; each axis is then solved separately
     * with the same factor.
     */
    private PointF computeMarkerPoint(int viewWidth,
                                      int viewHeight,
                                      int bmpWidth,
                                      int bmpHeight,
                                      PointF scroll,
                                      float currentZoom,
                                      float x,
                                      float y)
    {
        float scaleFactor;
        float bitmapX;
        float bitmapY;

        scaleFactor = currentZoom * computeScale(viewWidth, viewHeight, bmpWidth, bmpHeight);
        bitmapX = computeMarkerCoord(viewWidth, bmpWidth, scroll.x, x, scaleFactor);
        bitmapY = computeMarkerCoord(viewHeight, bmpHeight, scroll.y, y, scaleFactor);

        return new PointF(bitmapX, bitmapY);
    }

    private float computeScale(int viewWidth,
                               int viewHeight,
                               int bmpWidth,
                               int bmpHeight)
    {
        float widthRatio;
        float heightRatio;

        // Each ratio is how far the bitmap would stretch to fill that dimension of the view.
        widthRatio = (float) viewWidth / (float) bmpWidth;
        heightRatio = (float) viewHeight / (float) bmpHeight;

        // Returns heightRatio when the view is relatively wider than the bitmap, otherwise
        // widthRatio. For example, a 1000x500 view and a 400x400 bitmap give 500 / 400 = 1.25.
        return (float) viewWidth / (float) viewHeight > (float) bmpWidth / (float) bmpHeight ? heightRatio : widthRatio;
    }

    /**
     * Works on one axis at a time. A 1000 px view, a 400 px bitmap, scroll 0.5, a touch at 700 and
     * scale 1.25 give a distance of 500 - 700 = -200. The result is then 400 * 0.5 - (-200 / 1.25)
     * = 200 + 160 = 360 bitmap pixels.
     */
    private float computeMarkerCoord(float edge,
                                     float bmpEdge,
                                     float scroll,
                                     float touchPoint,
                                     float scaleFactor)
    {
        /*
         * scroll is the relative centre of the visible area; the touch is offset
         * from it by its scaled distance to the centre of the view
         */
        float distanceFromViewEdge;

        distanceFromViewEdge = (edge / 2f) - touchPoint;

        return bmpEdge * scroll - (distanceFromViewEdge / scaleFactor);
    }

    /**
     * Load an image from a URL into this view
     *
     * The previously calculated marker point is not applicable for a new image and must be reset
     */
    public void loadImage(String imageUrl,
                          Callback callback)
    {
        // Clearing imageLoaded first means taps made while the new image is downloading are
        // ignored.
        imageLoaded = false;
        markerVisible = false;

        // Zoom is reset before loading, so the new image starts at its fit scale instead of the
        // previous zoom.
        resetZoom();
        Picasso.get()
                .load(imageUrl)
                .into(this, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        imageLoaded = true;
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        imageLoaded = false;
                        callback.onError(e);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The marker is drawn after the image so it appears on top of it.
        if(markerVisible)
        {
            try
            {
                // private TouchImageView method mapping drawable coordinates to view coordinates
                Method method;
                method = TouchImageView.class.getDeclaredMethod("V", float.class, float.class);
                method.setAccessible(true);

                // The returned view point is shifted by the offsets from init. If the reflective
                // lookup or call fails, the marker is not drawn for that frame.
                PointF markerCoord = (PointF) method.invoke(this, markerPoint.x, markerPoint.y);
                canvas.drawBitmap(markerBitmap, markerCoord.x - markerOffsetX, markerCoord.y - markerOffsetY, null);
            }
            catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
            {
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
    }

    /**
     * Set a listener for click events on the image
     */
    public void setOnImageClickListener(OnImageClickListener listener)
    {
        // Until this is set, taps neither report a point nor show a marker.
        this.imageClickListener = listener;
    }

    public interface OnImageClickListener
    {
        /**
         * Receives the tapped point in bitmap pixel coordinates, rounded to whole pixels.
         */
        void onImageClick(Point locPoint);
    }
}
