/*
 * Owns the one Camera handle that the preview views share. A view's surface callbacks call
 * openCamera, then startPreview once a SurfaceHolder or SurfaceTexture is set, and releaseCamera
 * when the surface goes away. openCamera picks a camera by facing, sets a preview size taken from
 * the supported list, and computes displayOrientation from the sensor mounting and the screen
 * rotation. While a photo path and a listener are set, onPreviewFrame reorients the next frame
 * with YUVUtils, crops it and writes it as a JPEG. All state lives in fields of the eagerly
 * created singleton, so every view's calls act on the same camera.
 */
package com.welnotix.android.widget.group.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraInterface implements Camera.PreviewCallback {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CameraInterface sInstance = new CameraInterface();

    private SurfaceTexture surfaceTexture;

    /**
     * 是否使用前置摄像头;
     */
    private boolean useFrontCamera = true;

    /**
     * Set only after startPreview succeeds and cleared by releaseCamera, so startPreview knows
     * when a running preview must be stopped before it rebinds.
     */
    private boolean previewing = false;

    private SurfaceHolder surfaceHolder;

    /**
     * Set by openCamera and left at 0 until a camera opens; it picks the YUVUtils transform in
     * onPreviewFrame.
     */
    private int displayOrientation = 0;

    /**
     * 摄像头;
     */
    private Camera camera = null;

    /**
     * 摄像头ID;
     */
    private int cameraId = -1;

    private int cropWidth;

    private int cropHeight;

    /**
     * A non-null value makes the next preview frame be saved to this path.
     */
    private String photoPath;

    private CameraPreView.OnPhotoTakeListener photoTakeListener;

    public static CameraInterface getInstance() {
        return sInstance;
    }

    public final void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public final void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Opens the camera first if none is open, so CameraPreView can size its child from its
     * constructor; returns null when no camera could be opened.
     */
    public final Camera.Size getPreviewSize() {
        openCamera();
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }

    public final Camera.Parameters getParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    /**
     * Does nothing without an open camera. It binds the target that matches platform support, and
     * starts the preview unbound if that target is still null. A failure is printed and leaves
     * previewing as it was.
     */
    public final void startPreview() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            try {
                if (SDKVersionUtils.supportsPreviewTexture()) {
                    if (surfaceTexture != null) {
                        camera.setPreviewTexture(surfaceTexture);
                    }
                } else {
                    if (surfaceHolder != null) {
                        camera.setPreviewDisplay(surfaceHolder);
                    }
                }
                camera.setPreviewCallback(this);
                camera.startPreview();
                previewing = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * Callbacks are cleared before stopPreview and release so that no frame reaches onPreviewFrame
     * afterwards; nulling camera lets openCamera reopen it.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing while a camera is open. It tries the preferred facing, falls back to the other,
     * and rewrites useFrontCamera to the facing actually opened. If neither exists, camera stays
     * null. Any exception is printed and swallowed.
     */
    public final void openCamera() {
        if (camera == null) {
            try {

                if (useFrontCamera) {
                    int frontCameraId = findFrontCameraId();
                    if (frontCameraId != -1) {
                        camera = Camera.open(frontCameraId);
                        useFrontCamera = true;
                    } else {
                        int backCameraId = findBackCameraId();
                        if (backCameraId != -1) {
                            camera = Camera.open(backCameraId);
                            useFrontCamera = false;
                        }
                    }

                } else {
                    int backCameraId = findBackCameraId();
                    if (backCameraId != -1) {
                        camera = Camera.open(backCameraId);
                        useFrontCamera = false;
                    } else {
                        int frontCameraId = findFrontCameraId();
                        if (frontCameraId != -1) {
                            camera = Camera.open(frontCameraId);
                            useFrontCamera = true;
                        }
                    }
                }

                if (camera != null) {
                    Camera.Parameters cameraParameters = camera.getParameters();

                    int maxWidth = 0;
                    int maxHeight = 0;
                    // Keeps a size whenever its width or its height exceeds the kept one; e.g.
                    // 640x480 then 1280x720 ends at 1280x720, and an empty list leaves 0x0.
                    for (Camera.Size previewSize : cameraParameters.getSupportedPreviewSizes()) {
                        if (previewSize.width > maxWidth
                                || previewSize.height > maxHeight) {
                            maxWidth = previewSize.width;
                            maxHeight = previewSize.height;
                        }
                    }

                    cameraParameters.setPreviewSize(maxWidth, maxHeight);
                    camera.setParameters(cameraParameters);

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    // cameraId was just stored by the find method as a side effect, so this reads
                    // the mounting of the camera that was opened; with no resumed activity the
                    // screen rotation counts as 0.
                    Camera.getCameraInfo(cameraId, info);
                    int rotation = info.orientation;

                    Camera.Parameters params = camera.getParameters();
                    Activity activity = ActivityManager.getInstance().getResumedActivity();
                    int degrees = 0;
                    if (activity != null){
                        WindowManager manager = activity.getWindowManager();
                        switch (manager.getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                                degrees = 0;
                                break;
                            case Surface.ROTATION_90:
                                degrees = 90;
                                break;
                            case Surface.ROTATION_180:
                                degrees = 180;
                                break;
                            case Surface.ROTATION_270:
                                degrees = 270;
                                break;
                        }
                    }

                    // E.g. a front sensor at 270 with the screen at 0 gives (360 - 270) % 360 =
                    // 90; a back sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 =
                    // 0.
                    if (useFrontCamera){
                        displayOrientation = (360 - (rotation + degrees) % 360) % 360;
                    } else {
                        displayOrientation = (rotation - degrees + 360) % 360;
                    }

                    // degrees is reused as the JPEG rotation; e.g. a back sensor at 90 with the
                    // screen at 0 gives 90.
                    if (useFrontCamera){
                        degrees = (rotation + 360 + degrees) % 360;
                    } else {
                        degrees = (rotation + 360 - degrees) % 360;
                    }

                    // Only the SurfaceHolder path applies orientation on the camera; the texture
                    // path still keeps displayOrientation for onPreviewFrame.
                    if (!SDKVersionUtils.supportsPreviewTexture()){
                        camera.setDisplayOrientation(displayOrientation);
                        params.setRotation(degrees);
                        camera.setParameters(params);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first front-facing id, or -1; on a hit it also stores the id in the cameraId
     * field, which openCamera reads. findBackCameraId does the same for back cameras.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.cameraId = cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findBackCameraId() {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.cameraId = cameraId = i;
                break;
            }
        }
        return cameraId ;
    }

    /**
     * Runs for every frame but works only while both photoPath and photoTakeListener are set.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (photoPath == null) {
            return;
        }
        CameraPreView.OnPhotoTakeListener callback = photoTakeListener;

        try {
            if (callback == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;
            byte[] sourceBytes = data;
            data = new byte[sourceBytes.length];
            // True for 0 and 180, where the output stays width x height; for 90 and 270 it becomes
            // height wide and width tall.
            boolean reverse = ((displayOrientation / 90) % 2 == 0);

            // Front frames use rotate90/180/270 or mirrorNv21; back frames use the Mirrored
            // variants or a plain copy. Any other orientation leaves the new buffer unfilled.
            if (useFrontCamera) {
                if (displayOrientation == 0) {
                    YUVUtils.mirrorNv21(data, sourceBytes, width, height);
                } else if (displayOrientation == 90) {
                    YUVUtils.rotate90(data, sourceBytes, width, height);

                } else if (displayOrientation == 180) {
                    YUVUtils.rotate180(data, sourceBytes, width, height);

                } else if (displayOrientation == 270) {
                    YUVUtils.rotate270(data, sourceBytes, width, height);

                }
            } else {

                if (displayOrientation == 0) {
                    System.arraycopy(sourceBytes, 0, data, 0, sourceBytes.length);
                } else if (displayOrientation == 90) {
                    YUVUtils.rotate90Mirrored(data, sourceBytes, width, height);

                } else if (displayOrientation == 180) {
                    YUVUtils.rotate180Mirrored(data, sourceBytes, width, height);

                } else if (displayOrientation == 270) {
                    YUVUtils.rotate270Mirrored(data, sourceBytes, width, height);

                }
            }

            // The default crop is a height x height square at the top left. A crop size is
            // centred, with cropHeight across and cropWidth down; e.g. a 1280x720 frame at 90
            // becomes 720x1280, and crop 600x400 gives left 160, top 340, right 560, bottom 940.
            int top = 0;
            int left = 0;
            int right = height;
            int bottom = height;
            if (cropWidth > 0 && cropHeight > 0) {
                left = (height - cropHeight) / 2;
                top = (width - cropWidth) / 2;
                right = left + cropHeight;
                bottom = top + cropWidth;
            }

            // Nothing is saved if the crop does not fit inside the reoriented image, but photoPath
            // is still cleared.
            if (new Rect(0, 0, reverse ? width : height, reverse ? height : width).contains(new Rect(left, top, right, bottom))) {
                YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), reverse ? width : height, reverse ? height : width, null);
                File file = new File(photoPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    yuv.compressToJpeg(new Rect(left, top, right, bottom), 100, fos);
                } finally {
                    fos.close();
                }
            }
            // Each request yields at most one frame; an IOException skips this line, so the next
            // frame tries again.
            photoPath = null;

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes effect on the next captured frame; if either value is zero or less, the default square
     * crop is used.
     */
    public final void setCropSize(int cropWidth, int cropHeight){
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }
}
