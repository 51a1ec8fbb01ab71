/*
 * Lets the user take or choose a picture, crops it into a per-user file, and uploads images to the
 * server. showPickDialog starts the camera (request 2) or gallery (request 1). The host Activity
 * must forward onActivityResult, which passes either result to a cropper (request 3) and then
 * reports the cropped path to the Callback. uploadAvatar runs on its own thread and answers
 * through the Handler given to the constructor, while saveState and restoreState keep the pending
 * URI and path across Activity recreation.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import java.io.File;

public class PickImageHelper {
	
	private Activity activity;
	private Handler handler;
	private Callback callback;
	private Uri originUri;
	private String localPath;
    /**
     * When both are positive, cropping uses CropImageActivity at this size; otherwise the system
     * crop action is used.
     */
    private int cropWidth;
    private int cropHeight;

	public PickImageHelper(Activity a, Handler h) {
		activity = a;
		handler = h;
		// The crop output path fills the %d slot of avatarPathFormat from the user id and, when
		// logged in, the hash of the current picture URL.
		localPath = String.format(avatarPathFormat, UserUtils.getUserId() + (UserUtils.isLoggedIn() ? UserUtils.getUserInfo().getData().getPicUrl().hashCode() : 0));
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

    public void setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
    }

	public void showPickDialog(final String title) {

		TextListDialog dialog = new TextListDialog<Object>(activity, new OnValueSelectListener<Object>() {

			@Override
			public void onValueSelected(Dialog dialog, PopupWindow window, int selectPosition, String text, String value, long mark, Object extra) {
				// Position 0 is handled as the camera and position 1 as the gallery.
				if (selectPosition == 0) {
					WrapZegoApiManager.getInstance().stopPreview();
					if(activity instanceof MobileLiveActivity){
						((MobileLiveActivity)activity).setIsCameraPreviewOpenFlag(false);
					}
					// 先关闭预览，200ms后再打开摄像头
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
					            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					            String originPath = ShowConfig.getTempDir() + File.separator
					                    + ".temp.jpg";
					            // Kept in the field because onActivityResult later crops this URI,
					            // not anything in the returned Intent.
					            originUri = Uri.fromFile(new File(originPath));
					            intent.putExtra(MediaStore.EXTRA_OUTPUT, originUri);
					            // 2: capture request
					            activity.startActivityForResult(intent, 2);
					        } catch (ActivityNotFoundException e) {
					            e.printStackTrace();
					            PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
					        }
						}
					}, 200);
				}else if (selectPosition == 1) {
					try {
			            Intent intent = new Intent(Intent.ACTION_PICK, null);
			            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			            // 1: pick request
			            activity.startActivityForResult(Intent.createChooser(intent, title),
					                1);
			        } catch (ActivityNotFoundException e) {
			            e.printStackTrace();
			            PromptUtils.showToast("非常抱歉您的手机系统不支持相册功能!");
			        }
				}
			}
		});
		dialog.setTitleText(R.string.choose_pic);
		dialog.getController().setTextColor(activity.getResources().getColor(R.color.standard_txt_gray));
		dialog.getController().setItems(activity.getResources().getStringArray(R.array.array_crop_portrait_source));
		dialog.show();
	}
	
	public boolean isValid() {
		return handler != null && activity != null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results other than RESULT_OK, such as a cancelled camera or gallery, are ignored without
		// calling the Callback.
		if (Activity.RESULT_OK == resultCode) {
			
			switch (requestCode) {

			case 2: // capture
				if (originUri != null) {
					startCrop(originUri);
				} else {
					if(callback != null)
						callback.onImagePicFail();
				}
				break;
				
			case 1: // pick
				if (data != null && data.getData() != null) {
					startCrop(data.getData());
				} else {
					if(callback != null)
						callback.onImagePicFail();
				}
				break;

			case 3: // crop
                // Success only checks that localPath is set, not that the cropper wrote the file.
                if(StringUtils.isEmpty(localPath)) {
                    if(callback != null) {
                        callback.onImagePicFail();
                    }
                } else if(callback != null) {
                    callback.onImagePicSuccess(localPath);
                }
				break;
			}
		}
		
	}
	
	/**
	 * Both croppers write to localPath and return under request code 3; the system crop action is
	 * asked for a 4:3 aspect with scaling.
	 */
	private void startCrop(Uri imageUri) {
		try {
            if(cropWidth > 0 && cropHeight > 0) {
                Intent intent = new Intent(activity, CropImageActivity.class);
                intent.putExtra("input", imageUri);
                intent.putExtra("output", localPath);
                intent.putExtra("width", cropWidth);
                intent.putExtra("height", cropHeight);
                activity.startActivityForResult(intent, 3);
            } else {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(localPath)));
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 4);
                intent.putExtra("aspectY", 3);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                activity.startActivityForResult(intent, 3);
            }
        } catch (ActivityNotFoundException e) {
			e.printStackTrace();
			PromptUtils.showToast("非常抱歉您的手机系统不支持截图功能!");
		}
	}
	
	public final static String avatarPathFormat = ShowConfig.getPictureDir()
            + File.separator + ".%d.avatar.jpg";
	
	/**
	 * Success sends message 1 with arg1 = type and obj = the new picture URL. An illegal-image
	 * code shows a toast and sends nothing. Every other outcome, including a null response, a
	 * parse error or another code after AppUtils.handleResultCode, sends empty message 2.
	 */
	public void uploadAvatar(final String path, final int type) {
		new Thread() {

			public void run() {
				HttpRequest.HttpRequestResult r = HttpRequest.postFile(APIConfig.getApiHost() + "/user/android_pic/" + UserUtils.getAccessToken() + "/" + type, path);
				if (r != null) {
					try {
						UserEditResult result = JSONUtils.fromJson(StringUtils.streamToString(r.getStream()), UserEditResult.class);
						if (result != null) {
							if (result.getCode() == ResultCode.SUCCESS.getCode()) {
								handler.sendMessage(Message.obtain(handler, 1, type, 0, ((UserEditResult) result).getmData().getPic_url()));
								return;
							} else if (result.getCode() == ResultCode.MODIFY_IMAGE_ILLEGAL.getCode()) {
								PromptUtils.showToast(R.string.upload_pic_failure_for_illegal);
								return;
							} else {
								AppUtils.handleResultCode(result.getCode());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(2);
			}
		}.start();

	}
	
	/**
	 * Saves originUri and localPath so a result arriving after the Activity is recreated still
	 * finds them; restoreState must get the same Bundle before onActivityResult.
	 */
	public void saveState(Bundle state) {
		if (state != null) {
			state.putParcelable("origin_uri", originUri);
			state.putString("local_path", localPath);
		}
	}
	
	public void restoreState(Bundle state) {
		if (state != null) {
			localPath = state.getString("local_path");
			originUri = (Uri)state.getParcelable("origin_uri");
		}
	}
	
	/**
	 * Receives the cropped file path, or a failure when no image was obtained or localPath is
	 * empty.
	 */
	public interface Callback {
		public void onImagePicSuccess(String localPath);
		public void onImagePicFail();
	}

}
