/*
 * Collects photos of the front and back of an ID card and, when needed, of a bank card, uploads
 * each one and then passes the applicant's form data on to the video step. Tapping a photo slot
 * sets `type` and opens a camera/gallery chooser. The chosen image goes to `CropImageActivity`,
 * which writes an 800x450 crop to `mLocalTempImagePath`. That file is uploaded with `type`, and
 * the request callback posts a message to `mMessageHandler`, which marks the slot done, shows the
 * image and re-checks whether "next step" may be enabled. `type`, `mOriginUri` and
 * `mLocalTempImagePath` carry the state across the activity round trips and are saved in the
 * instance state so they survive recreation.
 */
package com.welnotix.android.activity.mobile.show;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.CropImageActivity;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.LoadingPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传身份证
 *
 */
public class UploadStarIDCardActivity extends ApplyStarBaseActivity implements View.OnClickListener {
	private static final String TAG = UploadStarIDCardActivity.class.getSimpleName();

	/**
	 * Formatted with a long in `initData`; for example, id code 1234 gives
	 * `<imageDir>/.1234.temp.jpg`, whose leading dot makes it a hidden file name.
	 */
	public static final String LOCAL_TEMP_IMAGE_PATH_FORMAT = ShowConfig.getImageDir() + File.separator + ".%d.temp.jpg";
	/** CropImageActivity选取图片请求码. */
	public static final int REQUEST_CROP_GAL_IMG_CODE = 1;
	/** CropImageActivity拍照事件请求码. */
	public static final int REQUEST_CROP_CAM_IMG_CODE = 2;
	/** CropImageActivity剪裁图片请求码. */
	public static final int REQUEST_UPLOAD_IMG_CODE = 3;
	/** 证件照上传成功消息. */
	public static final int MSG_UPLOAD_IDCARD_SUCCESS = 1;
	/** 证件照上传失败消息. */
	public static final int MSG_UPLOAD_IDCARD_FAILURE = 2;

	/**
	 * Bundle keys used by `onSaveInstanceState` and `onRestoreInstanceState` to keep the pick/crop
	 * state when the activity is recreated.
	 */
	private static final String KEY_ORIGIN_URI = "origin_uri";
	private static final String KEY_LOCAL_PATH = "local_path";
	private static final String KEY_TYPE = "type";

	private TextView mNextStepTv = null;

	private ImageView mFrontalPhotoIv = null;
	private ImageView mReversePhotoIv = null;
	private ImageView mBankFrontalPhotoIv = null;
	private ImageView mBankReversePhotoIv = null;
	private LoadingPromptDialog mLoadingDialog = null;
	private String mLocalTempImagePath;
	private Uri mOriginUri;
	private String mStarName;
	private String mIDCard;
	private String mEmail;
	private String mAgent;
	private String mPhoneNum;
	private String mInviteCode;
	private String mBank;
	private String mBankCardNum;

	/**
	 * Slot code: 2 is the ID front, 0 the ID back, 3 the bank card front and 4 the bank card back.
	 * It is sent to the upload API and read again by the handler when the result arrives, so it
	 * must still hold the slot that started the upload.
	 */
	private int type;
	private boolean isFrontalPhotoUpLoadSucceed = false;//判断身份证正面照片是否上传成功
	private boolean isReversePhotoUploadSucceed = false;//判断身份证反面照片是否上传成功
	private boolean isBankFrontalPhotoUpLoadSucceed = false;//判断银行卡正面照片是否上传成功
	private boolean isBankReversePhotoUploadSucceed = false;//判断银行卡反面照片是否上传成功
	private String mBankCardUser;
	private String mBankCardLocation;
	private String mBankCardPhoneNum;
	private String mBankIdCardNum;

	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the activity; the
	 * upload callbacks post here so that view updates happen on that thread. Results are dropped
	 * when this activity is no longer current.
	 */
	private final Handler mMessageHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if(UploadStarIDCardActivity.this.isCurrentActivity()) {
				mLoadingDialog.dismiss();
				if (msg.what == MSG_UPLOAD_IDCARD_SUCCESS) {
					PromptUtils.showToast(R.string.upload_pic_success);
					// Reads back the cropped file that was just uploaded and puts it in the image
					// view matching `type`; any other `type` value only updates the toast.
					Bitmap mBitmap = BitmapFactory.decodeFile(mLocalTempImagePath);
					if(type == 2){

						isFrontalPhotoUpLoadSucceed = true;
						setNextStepStatus();
						mFrontalPhotoIv.setImageBitmap(mBitmap);
					}else if(type == 0){
						isReversePhotoUploadSucceed = true;
						setNextStepStatus();
						mReversePhotoIv.setImageBitmap(mBitmap);
					}else if(type == 3){
						isBankFrontalPhotoUpLoadSucceed = true;
						setNextStepStatus();
						mBankFrontalPhotoIv.setImageBitmap(mBitmap);
					}else if(type == 4){
						isBankReversePhotoUploadSucceed = true;
						setNextStepStatus();
						mBankReversePhotoIv.setImageBitmap(mBitmap);

					}

				} else if(msg.what == MSG_UPLOAD_IDCARD_FAILURE) {
					PromptUtils.showToast(R.string.upload_pic_failure);
				}
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_upload_star_id_card);
		this.initView();
		this.initData();
	}

	private void initView() {
		mNextStepTv = (TextView)this.findViewById(R.id.next_step_tv);
		mFrontalPhotoIv = (ImageView)this.findViewById(R.id.frontal_photo_iv);
		mReversePhotoIv = (ImageView)this.findViewById(R.id.reverse_photo_iv);
		mBankReversePhotoIv = (ImageView)this.findViewById(R.id.bank_reverse_photo_iv);
		mBankFrontalPhotoIv = (ImageView)this.findViewById(R.id.bank_frontal_photo_iv);

		// Stays disabled until `setNextStepStatus` finds every required photo uploaded.
		mNextStepTv.setEnabled(false);

		mNextStepTv.setOnClickListener(this);
		mFrontalPhotoIv.setOnClickListener(this);
		mReversePhotoIv.setOnClickListener(this);
		mBankReversePhotoIv.setOnClickListener(this);
		mBankFrontalPhotoIv.setOnClickListener(this);
	}

	private void initData() {
		long idCode = UserUtils.getUserId();
		if(UserUtils.isLoggedIn()) {
			// Mixes the avatar URL's hash into the id so the temp file name differs per user and
			// per avatar; for example, id 1000 plus hash -5 gives 995.
			idCode += UserUtils.getUserInfo().getData().getPicUrl().hashCode();
		}
		mLocalTempImagePath = String.format(LOCAL_TEMP_IMAGE_PATH_FORMAT, idCode);
		mLoadingDialog = new LoadingPromptDialog(this);

		// Extras from the previous step; any that are missing stay null and are forwarded as null
		// by `toNextStep`.
		mStarName = getIntent().getStringExtra("INTENT_KEY_NAME");
		mIDCard = getIntent().getStringExtra("INTENT_KEY_ID_CARD");
		mEmail = getIntent().getStringExtra("INTENT_KEY_EMAIL");
		mAgent = getIntent().getStringExtra("INTENT_KEY_AGENT");
		mPhoneNum = getIntent().getStringExtra("INTENT_KEY_PHONE_NUM");
		mInviteCode = getIntent().getStringExtra("INTENT_KEY_INVITE_CODE");

		mBank = getIntent().getStringExtra("INTENT_KEY_BANK_CODE");
		mBankCardNum = getIntent().getStringExtra("INTENT_KEY_BANK_CARD_CODE");

		mBankCardUser = getIntent().getStringExtra("INTENT_KEY_BANK_CARD_USER_CODE");
		mBankCardLocation = getIntent().getStringExtra("INTENT_KEY_BANK_CARD_LOCATION_CODE");
		mBankCardPhoneNum = getIntent().getStringExtra("INTENT_KEY_BANK_CARD_PHONE_NUM");
		mBankIdCardNum = getIntent().getStringExtra("INTENT_KEY_BANK_ID_CARD_NUM");
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if(id == R.id.next_step_tv) {
			//下一步
			this.toNextStep();
		} else if(id == R.id.frontal_photo_iv) {
			//身份证正面照
			this.checkFrontalPhoto();
		} else if(id == R.id.reverse_photo_iv) {
			//身份证反面照
			this.checkReversePhoto();
		}else if(id == R.id.bank_frontal_photo_iv){
			//银行卡正面
			this.checkBankFrontalPhoto();
		}else if(id == R.id.bank_reverse_photo_iv){
			//银行卡反面
			this.checkBankReversePhoto();
		}
	}

	/**
	 * 进入下一步
	 */
	private void toNextStep() {
		Intent intent = new Intent(this, UploadStarVideoActivity.class);
		intent.putExtra("INTENT_KEY_NAME", mStarName);
		intent.putExtra("INTENT_KEY_ID_CARD", mIDCard);
		intent.putExtra("INTENT_KEY_EMAIL", mEmail);
		intent.putExtra("INTENT_KEY_AGENT", mAgent);
		intent.putExtra("INTENT_KEY_PHONE_NUM", mPhoneNum);
		intent.putExtra("INTENT_KEY_INVITE_CODE", mInviteCode);
		intent.putExtra("INTENT_KEY_BANK_CODE", mBank);
		intent.putExtra("INTENT_KEY_BANK_CARD_CODE", mBankCardNum);
		intent.putExtra("INTENT_KEY_BANK_CARD_USER_CODE", mBankCardUser);
		intent.putExtra("INTENT_KEY_BANK_CARD_LOCATION_CODE", mBankCardLocation);
		intent.putExtra("INTENT_KEY_BANK_CARD_PHONE_NUM", mBankCardPhoneNum);
		intent.putExtra("INTENT_KEY_BANK_ID_CARD_NUM", mBankIdCardNum);
		this.startActivity(intent);

		Map<String, String> params = new HashMap<String, String>();
		// The event key concatenates to "申请直播2/3", reporting step two of three as done.
		params.put("申请直播"+"2"+"/3", "操作成功");
		MobclickAgent.onEvent(this, "申请手机开播", params);
	}

	/**
	 * 选择身份证正面照
	 */
	private void checkFrontalPhoto() {
		// Set before the dialog opens so that the later upload and the handler know which slot
		// this pick belongs to.
		type=2;
		this.popPickImageDialog(getString(R.string.upload_star_id_card_frontal_photo_txt));
	}

	/**
	 * 选择身份证反面照
	 */
	private void checkReversePhoto() {
		type=0;
		this.popPickImageDialog(getString(R.string.upload_star_id_card_reverse_photo_txt));
	}

	private void checkBankFrontalPhoto(){
		type=3;
		// The bank card slots reuse the ID card front/back titles.
		this.popPickImageDialog(getString(R.string.upload_star_id_card_frontal_photo_txt));
	}

	private void checkBankReversePhoto(){
		type=4;
		this.popPickImageDialog(getString(R.string.upload_star_id_card_reverse_photo_txt));
	}

	/**
	 * 根据照片状态,刷新下一步状态
	 */
	private void setNextStepStatus() {

		// Bank card photos are required only when both the bank phone number and the bank ID
		// number extras are present; otherwise the two ID card photos are enough.
		if((mBankCardPhoneNum!=null && mBankIdCardNum!=null)) {
			if(isFrontalPhotoUpLoadSucceed && isReversePhotoUploadSucceed && isBankFrontalPhotoUpLoadSucceed && isBankReversePhotoUploadSucceed ){
				mNextStepTv.setEnabled(true);
			}else{
				mNextStepTv.setEnabled(false);
			}

		}else{
			if(isFrontalPhotoUpLoadSucceed && isReversePhotoUploadSucceed){
				mNextStepTv.setEnabled(true);
			}else{
				mNextStepTv.setEnabled(false);
			}
		}
		// Sliding is turned off once `hasInputContent` reports entered data.
		if(this.hasInputContent()) {
			setEnableSlide(false);
		} else {
			setEnableSlide(true);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns are ignored, leaving the slot unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CROP_GAL_IMG_CODE:
				// The gallery returns the chosen image's content URI in the result data.
				if((data != null) && (data.getData() != null)) {
					this.sendCropImgIntent(data.getData());
				} else {
					this.onImagePicFail();
				}
				break;
			case REQUEST_CROP_CAM_IMG_CODE:
				// The camera writes to the file URI set in `pickImageFromCamera`; it is restored
				// from saved state if the activity was recreated while the camera was open.
				if(mOriginUri != null) {
					this.sendCropImgIntent(mOriginUri);
				} else {
					this.onImagePicFail();
				}
				break;
			case REQUEST_UPLOAD_IMG_CODE:
				// Only an empty path counts as failure; whether the crop file exists is not
				// checked here.
				if (StringUtils.isEmpty(mLocalTempImagePath)) {
					this.onImagePicFail();
				} else {
					this.onImagePicSuccess(mLocalTempImagePath);
				}
				break;
			default:
				break;
			}
		}
	}

	public void popPickImageDialog(final String title){
		TextListDialog mPickImageDialog = new TextListDialog<Object>(this, new OnValueSelectListener<Object>() {
			@Override
			public void onValueSelected(Dialog sender, PopupWindow subPopupWindow, int Index, String Text, String subText, long id, Object customObj) {
				// Index 0 starts the camera and index 1 the gallery, following the order of
				// `array_crop_portrait_source`; any other index does nothing.
				if(Index == 0) {
					UploadStarIDCardActivity.this.pickImageFromCamera(title);
				} else if(Index == 1) {
					UploadStarIDCardActivity.this.pickImageFromGallery(title);
				}
			}
		});
		mPickImageDialog.setTitleText(R.string.choose_pic);
		mPickImageDialog.getController().setTextColor(getResources().getColor(R.color.standard_txt_gray));
		mPickImageDialog.getController().setTextArray(getResources().getStringArray(R.array.array_crop_portrait_source));
        mPickImageDialog.show();
	}

	/**
	 * 从系统相册选取图片.
	 * @param title 选择图标时弹出的标题
	 */
	private void pickImageFromGallery(final CharSequence title) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			this.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CROP_GAL_IMG_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			PromptUtils.showToast(R.string.not_support_cropping_image_txt);
		}
	}

	/**
	 * 使用系统相机拍摄图片.
	 * @param title 选择图标时弹出的标题
	 */
	private void pickImageFromCamera(final CharSequence title) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A single fixed temp file, overwritten by every capture.
			String filePath = ShowConfig.getTempDir() + File.separator +".temp.jpg";
			mOriginUri = Uri.fromFile(new File(filePath));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOriginUri);
			this.startActivityForResult(intent, REQUEST_CROP_CAM_IMG_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			PromptUtils.showToast(R.string.not_support_cropping_image_txt);
		}
	}

	/**
	 * 发送剪切图片请求.
	 * @param uri 被剪切图片的资源标识
	 */
	private void sendCropImgIntent(final Uri uri) {
		try {
			Intent intent = new Intent(this, CropImageActivity.class);

			//src
			intent.putExtra("input", uri);

			//dest
			intent.putExtra("output", mLocalTempImagePath);

			// Crops to 800x450, a 16:9 shape, written to the shared temp path that the upload step
			// reads.
			intent.putExtra("width",800);
			intent.putExtra("height",450);
			this.startActivityForResult(intent, REQUEST_UPLOAD_IMG_CODE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			PromptUtils.showToast(R.string.not_support_cropping_image_txt);
		}
	}

	/**
	 * 请求上传证件照片.
	 * @param pic 本地图片路径
	 */
	private void requestUploadAvatar(final String pic) {
		// Sends the current `type` with the file; both callbacks only post a message, so UI work
		// stays in `mMessageHandler`.
		MobileLiveAPI.uploadIdCardPic(UserUtils.getAccessToken(),type,pic)
				.enqueue(new RequestCallback() {
					@Override
					public void onRequestFailure(final BaseResult result) {
						mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IDCARD_FAILURE);
					}

					@Override
					public void onRequestSuccess(final BaseResult result) {
						mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IDCARD_SUCCESS);
					}
		});
	}

	/**
	 * 当图片成功选取后.
	 * @param pic 本地SD卡存储图片路径
	 */
	public void onImagePicSuccess(final String pic) {
		// The loading dialog is shown right after the upload starts; the handler dismisses it on
		// both success and failure.
		this.requestUploadAvatar(pic);
		mLoadingDialog.setContentText(getString(R.string.upload_image));
		mLoadingDialog.show();
	}

	/**
	 * 当图片选取失败.
	 */
	public void onImagePicFail() {
		PromptUtils.showToast(R.string.upload_star_id_card_failed_txt);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Keeps the camera URI, crop path and slot code so a result that returns after recreation
		// still finds its file and slot.
		if(outState != null) {
			outState.putParcelable(KEY_ORIGIN_URI, mOriginUri);
			outState.putString(KEY_LOCAL_PATH, mLocalTempImagePath);
			outState.putInt(KEY_TYPE, type);
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mLocalTempImagePath = savedInstanceState.getString(KEY_LOCAL_PATH);
			mOriginUri = (Uri)savedInstanceState.getParcelable(KEY_ORIGIN_URI);
			// Falls back to the current `type` when the key is absent.
			type = savedInstanceState.getInt(KEY_TYPE, type);
		}
	}
	
	@Override
	protected boolean hasInputContent() {
		// Counts only the two ID card uploads, plus whatever the base class reports.
		return isReversePhotoUploadSucceed || isFrontalPhotoUpLoadSucceed|| super.hasInputContent();
	}
}
