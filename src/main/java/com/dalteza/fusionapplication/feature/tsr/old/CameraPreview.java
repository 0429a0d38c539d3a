/*
 * Shows a live camera preview on a SurfaceView that registers itself as its own surface callback.
 * When the surface is created it applies orientation settings and starts the preview, and when the
 * surface is destroyed it stops the preview. The camera passed in by the caller is shared by these
 * callbacks and the detach handler, which releases it last.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    private Camera       camera;
    private SurfaceHolder holder;



    public CameraPreview( Context context, Camera camera )
    {
        super( context );
        this.camera = camera;

        this.holder = this.getHolder();
        this.holder.addCallback( this );

    }


    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        try
        {

            Camera.Parameters parameters = camera.getParameters();

            // Any orientation other than landscape, including an undefined one, turns both the
            // on-screen preview and saved pictures by 90 degrees.
            if ( this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )
            {
                parameters.set("orientation", "portrait");
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            }
            camera.setParameters( parameters );
            camera.setPreviewDisplay( holder );
            camera.startPreview();
        }
        catch( IOException e )
        {
            // If setting the preview display throws, startPreview is skipped and the surface stays
            // blank.
            e.printStackTrace();
        }
    }


    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        this.camera.stopPreview();
        // The preview is stopped when the surface goes away and restarted when it is created again.
        // This view owns the camera and releases it when the view is detached.
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        this.camera.release();
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {

    }
}
