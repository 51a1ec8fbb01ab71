/*
 * Drives the shared CameraInterface from TextureView callbacks. When the texture becomes available
 * it opens the camera, hands over the texture and starts the preview; it releases the camera when
 * the texture is destroyed.
 */
package com.welnotix.android.widget.group.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

@TargetApi(14)
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener{
    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CameraInterface.getInstance().openCamera();
        // The texture must be stored before startPreview, which binds whatever texture is stored
        // at that moment.
        CameraInterface.getInstance().setSurfaceTexture(surface);
        CameraInterface.getInstance().startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraInterface.getInstance().releaseCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
