/*
 * SurfaceView whose holder callbacks bind the camera to its drawing surface. When the surface
 * appears the preview starts on it. When the surface's size or format changes the preview is
 * stopped and then started again on the same holder. surfaceDestroyed does nothing, because
 * stopping and releasing the camera are left to the owner.
 */
package br.com.fenrator.arenago.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of an android.hardware.Camera for CameraActivity, which opens and releases the
 * camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        // Registering here means surfaceCreated fires once the view is attached and its surface
        // exists.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.i("mmm", "CameraPreview: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to draw on, so the restart is skipped.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // The preview was not running.
        }
        try {
            // The display is set again before restarting, so the preview draws on the changed
            // surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.i("mmm", "CameraPreview: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
