/*
 * Lets a screen obtain a square JPEG image from the camera or gallery and hands it to a listener
 * as an InputStream. showSourceDialog prepares an output URI and launches the chosen source. The
 * host must pass its activity results to onActivityResult, which sends the camera shot into a crop
 * or writes the gallery bitmap. The host then calls notifyImageReady to deliver the image.
 * outputUri, usesMediaStore and hasCapturedImage carry state across these calls, so a new
 * selection replaces the previous destination.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoAttacher {

    /**
     * Receives the finished image. The stream is opened in notifyImageReady and is not closed
     * there, so the implementation owns it.
     */
    public interface OnEventListener {
        void onSuccess(InputStream inputStream);
    }

    private Activity activity;

    /**
     * When set, requests are started through it, so the results arrive at the fragment rather than
     * the activity.
     */
    private Fragment fragment;

    private OnEventListener listener;

    private String fileName;

    /**
     * Destination of the final image. It is a new MediaStore row, or a .tmp file in the image
     * cache if preparing the row failed, and it is reset to null on a failed result.
     */
    private Uri outputUri = null;

    /**
     * Set once an image is ready at outputUri, and cleared by notifyImageReady.
     */
    private boolean hasCapturedImage = false;

    /**
     * Chooses how outputUri is opened: through the content resolver when true, and as a plain file
     * path when false.
     */
    private boolean usesMediaStore = false;

    /**
     * Crop size in pixels; with the 1:1 aspect extras the crop is a 153 by 153 square.
     */
    private int outputWidth = 153;

    private int outputHeight = 153;

    /**
     * JPEG quality (0 to 100) used when writing a gallery bitmap.
     */
    private int outputQuality = 90;

    public TakePhotoAttacher(final Activity activity, final OnEventListener listener, final String fileName) {
        this.activity = activity;
        this.listener = listener;
        this.fileName = fileName;
    }

    public final void showSourceDialog() {
        TextListDialog<Object> dialog = new TextListDialog<Object>(activity, new OnValueSelectListener<Object>() {
            @Override
            public void onValueSelected(Dialog dialog, PopupWindow p, int position, String param, String groupName,
                                        long id, Object originData) {
                Intent intent;
                try {
                    // A MediaStore image row is inserted on every selection, before the source is
                    // known, and both sources write to that row.
                    ContentValues values = new ContentValues(3);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.DESCRIPTION, "");
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    outputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    usesMediaStore = true;
                    String[] crop_source = activity.getResources().getStringArray(R.array.array_crop_portrait_source);
                    // The chosen label is matched against the same string array that fills the
                    // dialog, so item 0 is the camera and item 1 is the gallery.
                    if (param.equals(crop_source[0])) {// 拍照
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full photo to outputUri, and onActivityResult then
                        // crops it in place.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        // 201: camera capture
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, BaseActivity.TAKE_PICTURE);
                        } else {
                            activity.startActivityForResult(intent, BaseActivity.TAKE_PICTURE);
                        }
                    } else if (param.equals(crop_source[1])) {// 从选择图片
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");

                        // These extras ask the picker to crop to a square of the output size and
                        // to return the bitmap in the result's data extra.
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", outputWidth);
                        intent.putExtra("outputY", outputHeight);
                        intent.putExtra("scale", true);
                        intent.putExtra("return-data", true);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face detection
                        // 203: gallery pick with crop
                        try {
                            if (fragment != null) {
                                fragment.startActivityForResult(intent, BaseActivity.CHOOSE_PICTURE);
                            } else {
                                activity.startActivityForResult(intent, BaseActivity.CHOOSE_PICTURE);
                            }
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    outputUri = Uri.fromFile(new File(ImageCacheUtils.getCache().getCachePath() + File.separator + System.currentTimeMillis() + ".tmp"));
                    usesMediaStore = false;
                }
            }
        });

        dialog.setTitleText(R.string.choose_pic);
        dialog.getController().setTextColor(
                activity.getResources().getColor(R.color.standard_txt_gray));
        dialog.getController()
                .setItems(activity.getResources().getStringArray(R.array.array_crop_portrait_source));

        dialog.show();
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed step, including the crop, drops the output URI. The toast shows
        // the upload-failure text when the MediaStore row was in use, and the storage prompt
        // otherwise.
        if (resultCode != Activity.RESULT_OK) {
            outputUri = null;
            PromptUtils.showToast(usesMediaStore ? activity.getString(R.string.upload_pic_failure) : activity.getString(R.string.storage_card_prompt));
        } else {
            Intent intent;
            switch (requestCode) {
                case BaseActivity.TAKE_PICTURE: // camera capture finished, start crop
                    // The crop reads the captured photo from outputUri. Because return-data is
                    // false, it writes the square result back to the same URI instead of returning
                    // a bitmap.
                    intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(outputUri, "image/*");

                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", outputWidth);
                    intent.putExtra("outputY", outputHeight);
                    intent.putExtra("scale", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", true); // no face
                    try {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, BaseActivity.CROP_PICTURE);
                        } else {
                            activity.startActivityForResult(intent, BaseActivity.CROP_PICTURE);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
                    }
                    break;
                case BaseActivity.CHOOSE_PICTURE: // gallery pick with crop
                    // The gallery crop returns its bitmap in the data extra, which is encoded
                    // again as JPEG into outputUri.
                    if (data != null) {
                        try {
                            // Falls back to reading the returned content URI through the content
                            // resolver, or to decoding a file URI's path scaled to the screen size.
                            // With no bitmap and no data URI nothing is written and
                            // hasCapturedImage stays false.
                            Bitmap bitmap =  data.getParcelableExtra("data");
                            if(bitmap == null) {
                                if (data.getData() == null) return;
                                String path = data.getData().getPath();
                                if (ContentResolver.SCHEME_CONTENT.equals(data.getData().getScheme())) {
                                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } else if (!StringUtils.isEmpty(path)) {
                                    bitmap = com.welnotix.android.sdk.lib.util.BitmapUtils.decodeFile(path,
                                            ShowConfig.getScreenWidth(), ShowConfig.getScreenHeight());
                                }

                            }

                            // The bitmap is written as JPEG at outputQuality to the MediaStore row
                            // or to the file path. The image is marked ready only when the output
                            // stream opened.
                            if(bitmap != null) {
                                OutputStream outputStream = null;
                                if (usesMediaStore) {
                                    outputStream = activity.getContentResolver().openOutputStream(outputUri);
                                } else {
                                    // The file URI's encoded path is used directly as the file
                                    // system path.
                                    outputStream = new FileOutputStream(outputUri.getEncodedPath());
                                }

                                if (outputStream != null) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, outputQuality, outputStream);
                                    hasCapturedImage = true;
                                }
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch(NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case BaseActivity.CROP_PICTURE: // crop of captured photo finished
                    // The crop already wrote into outputUri, so only the flag needs setting.
                    hasCapturedImage = true;
                    break;
            }
        }
    }

    /**
     * Delivers the image prepared by onActivityResult once. The flag is cleared after the attempt
     * even if opening outputUri failed, so later calls do nothing until a new image is ready. With
     * no listener, the stream is opened but not handed on.
     */
    public final void notifyImageReady() {
        if (hasCapturedImage) {
            try {
                InputStream inputStream;
                if (usesMediaStore) {
                    inputStream = activity.getContentResolver().openInputStream(outputUri);
                } else {
                    inputStream = new FileInputStream(outputUri.getEncodedPath());
                }
                if (listener != null) {
                    listener.onSuccess(inputStream);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            hasCapturedImage = false;
        }
    }
}
