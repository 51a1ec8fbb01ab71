/*
 * Drives the shared CameraInterface from SurfaceHolder callbacks. Creating the surface opens the
 * camera, every size change restarts the preview, and destroying it releases the camera.
 */
package com.welnotix.android.widget.group.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
    public CameraSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs){
        super(context, attrs);
        initHolder();
    }

    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Older platform versions need push buffers for a camera preview; newer ones ignore this
        // call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registered at construction, before any surfaceChanged, so startPreview has a holder to
        // bind.
        CameraInterface.getInstance().setSurfaceHolder(holder);
    }

    public static Camera.Size getPreviewSize(){
        return CameraInterface.getInstance().getPreviewSize();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraInterface.getInstance().openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraInterface.getInstance().startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().releaseCamera();
    }
}
