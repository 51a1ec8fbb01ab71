/*
 * Screen for reporting a user: the reporter picks an AccuseType, writes a description of up to
 * MAX_ACCUSE_TXT_LEN characters and attaches photos through TakePhotoAttacher and
 * UploadPhotoGridView. Pressing the button validates the input. UploadTask then uploads the photos
 * off the main thread, and accuseStart sends the report with the returned URLs through PublicAPI.
 * Uploaded URLs are kept in mUploadUrlList, so a retry after a failed request reuses them. A
 * notice comes from the cached properties list, which is requested through CommandCenter when
 * absent and shown once REQUEST_PROPERTY_LIST_SUCCESS arrives.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.config.Enums.AccuseType;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.upyun.SyncUploadUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.HtmlTextUtils;
import com.welnotix.android.utils.TakePhotoAttacher;
import com.welnotix.android.utils.TakePhotoAttacher.OnEventListener;
import com.welnotix.android.widget.UploadPhotoGridView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 举报用户
 */
public class AccuseActivity extends BaseSlideClosableActivity implements
		OnClickListener, OnDataChangeObserver, OnEventListener {

	/**
	 * Intent extra key for the long id of the reported user; when it is missing, mStarId becomes
	 * -1.
	 */
	final static public String INTENT_STAR_ID = "star_id";

	/**
	 * Intent extra key for the reported user's name, shown in the action bar title.
	 */
	final static public String INTENT_STAR_NAME = "star_nick_name";

	private static final String TAG = "AccuseActivity";

	private EditText mAccuseDescEdit;

	private Spinner mAccuseTypeSpinner;

	private ArrayAdapter<String> mAccuseTypeAdapter;

	private Button mAccuseButton;

	private long mStarId;
	
	private static final int MAX_ACCUSE_TXT_LEN = 100; 
	
	/**
	 * With a minimum of 0, an empty description passes the length check in onClick.
	 */
	private static final int MIN_ACCUSE_TXT_LEN = 0; 
	
	private static final int ACCUSE_COST = 100;

	private TakePhotoAttacher mTakePhotoAttacher;
	
	private UploadPhotoGridView mUploadPhotoGridView;
	
	private DataSetObserver mDataSetObserver;
	
	private TextView mNoticeTextView;
	
	/**
	 * Empty until UploadTask succeeds; non-empty means the photos are already uploaded, so onClick
	 * goes straight to accuseStart. Cleared after a successful report.
	 */
	private List<String> mUploadUrlList = new ArrayList<String>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accuse);

		mStarId = getIntent().getLongExtra(INTENT_STAR_ID, -1);

		getActionBarController().setTitle(
				(CharSequence) getString(R.string.accuse_star_title,
						getIntent().getStringExtra(INTENT_STAR_NAME)));

		mAccuseTypeSpinner = (Spinner) findViewById(R.id.spinner_accuse_type);

		String[] accuseTypes = getAccuseTypeArray();

		// Labels come from AccuseType.values() in declaration order, so onClick can turn a spinner
		// position back into a type by indexing values().
		mAccuseTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.handset_card_spinner_item, accuseTypes);
		mAccuseTypeAdapter
				.setDropDownViewResource(R.layout.spinner_drop_down_item);
		mAccuseTypeSpinner.setAdapter(mAccuseTypeAdapter);
		mAccuseTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						updateAccuseButtonStyle();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						updateAccuseButtonStyle();
					}

				});
		

		mAccuseDescEdit = (EditText) findViewById(R.id.et_accuse_desc);
		mAccuseDescEdit.setHint(getString(R.string.accuse_desc_hint,
				MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN));
		InputMethodUtils.limitTextLength(mAccuseDescEdit,
				getString(R.string.accuse_desc_too_len, MAX_ACCUSE_TXT_LEN));
		mAccuseDescEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				updateAccuseButtonStyle();
			}
		});

		mAccuseButton = (Button) findViewById(R.id.btn_accuse);
		mAccuseButton.setOnClickListener(this);
		
		mTakePhotoAttacher = new TakePhotoAttacher(this, this, TAG);
		mUploadPhotoGridView = (UploadPhotoGridView) findViewById(R.id.accuse_upload_grid_view);
		mUploadPhotoGridView.setAttacher(mTakePhotoAttacher);
		// Refreshes the button whenever the grid's adapter reports a change in its photos.
		mDataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				updateAccuseButtonStyle();
			}
		};
		mUploadPhotoGridView.getAdapter().registerDataSetObserver(mDataSetObserver);
	    
		// 举报说明的数据不在缓存中
		if (!Cache.contains(ObjectCacheID.PROPERTIES_LIST)) {
			CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES));
		} else {
			updateNoticeText();
		}

		DataChangeNotification.getInstance().addObserver(
				IssueKey.REQUEST_PROPERTY_LIST_SUCCESS, this);
	}
	
	/**
	 * Shows the report_tip entry of the cached properties as HTML with images; if the map or the
	 * entry is missing, the notice view keeps its layout visibility.
	 */
	private void updateNoticeText() {
		HashMap<String, String> map = Cache.getPropertiesList();
		if (map != null) {
			String reportTip = map.get("report_tip");
			if (!StringUtils.isEmpty(reportTip)) {
				TextView noticeView = (TextView) findViewById(R.id.txt_accuse_notice);
				HtmlTextUtils.setHtmlTextWithImages(noticeView, reportTip);
				noticeView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Applies the yellow background on every selection, text or photo change. Padding is reset to
	 * zero because setting a background resource can replace the view's padding with the
	 * drawable's.
	 */
	private void updateAccuseButtonStyle() {
		mAccuseButton
				.setBackgroundResource(R.drawable.selector_standard_color_yellow);
		mAccuseButton.setPadding(0, 0, 0, 0);
	}

	/**
	 * 举报类型的列表
	 */
	private String[] getAccuseTypeArray() {
		final AccuseType[] carCardTypes = AccuseType.values();
		final String[] typeArray = new String[carCardTypes.length];
		for (int i = 0; i < carCardTypes.length; i++) {
			typeArray[i] = carCardTypes[i].getLabel();
		}
		return typeArray;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTakePhotoAttacher.notifyImageReady();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTakePhotoAttacher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both observers so neither the adapter nor the notification center calls into
		// the destroyed activity.
		mUploadPhotoGridView.getAdapter().unregisterDataSetObserver(mDataSetObserver);
		DataChangeNotification.getInstance().removeObserver(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_accuse) {
			String accuseDesc = mAccuseDescEdit.getText().toString();
			int length = accuseDesc.length();

			int selectedItemPosition = mAccuseTypeSpinner
					.getSelectedItemPosition();
			// A negative position means nothing is selected, for example when the adapter is
			// empty.
			if (selectedItemPosition < 0) {
				PromptUtils.showToast(R.string.no_accuse_type_hint);
			} else if (!(length >= MIN_ACCUSE_TXT_LEN && length <= MAX_ACCUSE_TXT_LEN)) {
				PromptUtils.showToast(getString(R.string.accuse_desc_len_not_valid,
						MIN_ACCUSE_TXT_LEN, MAX_ACCUSE_TXT_LEN));
			} else {
				String token = UserUtils.getAccessToken();
				// Without a token the click does nothing and shows no prompt.
				if (StringUtils.isEmpty(token)) {
					return;
				}
				// The loading dialog stays up until accuseStart's callback or UploadTask's failure
				// branch dismisses it.
				PromptUtils.showLoading(this, R.string.posting_data);
				// First attempt: upload the grid's photo paths, then report from onPostExecute.
				// Later attempts after a failed request reuse the stored URLs.
				if(mUploadUrlList.size() <= 0){
					new UploadTask(token,
							AccuseType.values()[selectedItemPosition], accuseDesc)
							.execute(mUploadPhotoGridView.getPhotoPaths());
				}else{
					accuseStart(token, mStarId,
							AccuseType.values()[selectedItemPosition], accuseDesc, mUploadUrlList);
				}
				
			}
		}
	}

	@Override
	public void onSuccess(InputStream inputStream) {
		// Adds the stream delivered by the attacher to the grid, passing the reported user's id
		// with it.
		mUploadPhotoGridView.addPhoto(inputStream, mStarId);
		updateAccuseButtonStyle();
	}

	@Override
	public void onDataChanged(IssueKey issueKey, Object data) {

		if (issueKey.equals(IssueKey.REQUEST_PROPERTY_LIST_SUCCESS)) {
			updateNoticeText();
		}

	}
	
	/**
	 * Uploads each local photo path with the reporter's token on a background thread and returns
	 * the URLs of the uploads that succeeded. The token, type and description chosen at click time
	 * travel with the task so onPostExecute can call accuseStart.
	 */
	private final class UploadTask extends
			AsyncTask<List<String>, Integer, List<String>> {

		private String token;

		private AccuseType accuseType;

		private String description;

		UploadTask(String token, AccuseType accuseType,
				String description) {
			super();
			this.token = token;
			this.accuseType = accuseType;
			this.description = description;
		}

		@Override
		protected final List<String> doInBackground(List<String>... params) {
			List<String> resultList = new ArrayList<String>();
			List<String> list = params[0];

			int len = list.size();
			for (int i = 0; i < len; i++) {
				// A null result means that file failed and is skipped; for example, 3 paths with
				// one failure yield 2 URLs.
				String uploadImg = SyncUploadUtils.uploadImgReport(token, list.get(i));
				if (uploadImg != null) {
					resultList.add(uploadImg);
				}
			}
			return resultList;
		}

		@Override
		protected final void onPostExecute(List<String> result) {
			// The report is sent only when at least one photo uploaded. With no photos, or when
			// every upload fails, the loading dialog closes and the user is asked to retry.
			if (result.size() > 0) {
				// Stored so a later click after a failed request skips the upload.
				mUploadUrlList = result;
				accuseStart(token, mStarId, accuseType, description,
						result);
			} else {
				PromptUtils.dismissLoading();
				PromptUtils.showToast(R.string.retry_upload_pic);
			}
		}
	}
	
	private void accuseStart(String userToken, long accuseStarId,
			AccuseType accuseType, String accuseDesc,
			List<String> picUrlList) {

		// The type is sent as its numeric value converted to a string.
		PublicAPI.accuseUser(userToken, accuseStarId, "" + accuseType.getValue(),
				accuseDesc, picUrlList).enqueue(
				new RequestCallback<BaseResult>() {

					@Override
					public void onRequestSuccess(BaseResult result) {
						PromptUtils.dismissLoading();
						PromptUtils.showToast(R.string.request_accuse_success);
						// Clears the stored URLs and deletes the local photo files, then closes
						// the screen.
						mUploadUrlList.clear();
						for(String path : mUploadPhotoGridView.getPhotoPaths()){
							FileUtils.deleteFile(path);
						}
						finish();
					}

					@Override
					public void onRequestFailure(BaseResult data) {
						PromptUtils.dismissLoading();
						// A NOT_ENOUGH_MONEY code gets its own message. Any failure keeps
						// mUploadUrlList, so pressing the button again resends without uploading
						// again.
						if(data.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()){
							PromptUtils.showToast(R.string.money_not_enough);
						}else{
							PromptUtils.showToast(R.string.request_accuse_failed);
						}
					}
				});

	}

}
