/*
 * Hosts the camera preview in a FrameLayout, using a GLSurfaceCamera child when SDKVersionUtils
 * reports preview-texture support and a CameraSurfaceView otherwise. The child is built in the
 * constructor but added only in the first onMeasure, at index 0 so that it sits beneath later
 * children.
 */
package com.welnotix.android.widget.group.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.widget.group.camera.gl.GLSurfaceCamera;

public class CameraPreView extends FrameLayout {
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private CameraSurfaceView surfaceView;
    private GLSurfaceCamera glCamera;
    private Camera.Size previewSize;

    public CameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SDKVersionUtils.supportsPreviewTexture()){
            glCamera = new GLSurfaceCamera(context);

        } else {
            surfaceView = new CameraSurfaceView(context);
            // Opens the camera early so onMeasure can size the child.
            previewSize = CameraSurfaceView.getPreviewSize();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        layoutParams.gravity = Gravity.TOP;
        if (previewSize != null) {
            // The preview's width and height are swapped for portrait display; e.g. a measured
            // width of 720 with a 1280x720 preview gives 1280. On the texture path previewSize is
            // null, so the height stays MATCH_PARENT.
            layoutParams.height = (int) ((float) (width * previewSize.width) / (float) previewSize.height);
        }
        if (SDKVersionUtils.supportsPreviewTexture()) {
            if (glCamera.getParent() == null) {
                addView(glCamera, 0, layoutParams);
            }
        } else {
            if (surfaceView.getParent() == null) {
                addView(surfaceView, 0, layoutParams);
            }
        }
    }
    
    /**
     * Declares no methods; CameraInterface only checks that a listener is present.
     */
    public interface OnPhotoTakeListener {

    }
}
