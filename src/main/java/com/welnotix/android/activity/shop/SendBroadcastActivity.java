/*
 * Lets a logged-in user type a short broadcast, optionally with emoticons from an expression
 * panel, and send it to the room named by the intent extras. onCreate wires the input box, a
 * remaining-length hint and the panel. onResume fetches the user's horn count, which
 * checkMoneyEnough reads later. On send, the input, login and balance checks run in order, and the
 * request is queued. The activity then finishes without waiting for the reply, and a successful
 * reply refreshes user info. Back closes the emoticon panel first; otherwise it hides the keyboard
 * and finishes shortly after.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.HornResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.expression.ExpressionPanel;

public class SendBroadcastActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {
	private ExpressionPanel mExpressionView;
	private EditText mInputMessageEditText;
	/**
	 * 喇叭数量
	 */
	private long mHornCount;

	/**
	 * 每条广播的价格
	 */
	private static final int COST_PRE_BROADCAST = 2000;

	/**
	 * 广播最大内容长度
	 */
	private static final int MAX_BROADCAST_CONTENT_LEN = 50;

	/**
	 * 房间ID
	 */
	private long mRoomId;


	/**
	 * Overwritten in onCreate from the ROOM_TYPE extra, which itself defaults to STAR's value.
	 */
	private RoomType mRoomType = RoomType.STAR;

	/**
	 * 房间ID
	 */
	public static final String ROOM_ID = "room_id";

	/**
	 * 房间类型
	 */
	public static final String ROOM_TYPE = "room_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_broadcast);
		mRoomId = getIntent().getLongExtra(ROOM_ID, -1);
		mRoomType = RoomType.fromValue(getIntent().getIntExtra(ROOM_TYPE, RoomType.STAR.getValue()));
		mInputMessageEditText = (EditText) findViewById(R.id.input_box);
		mInputMessageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit as the limit minus the current length; for example,
				// 12 characters shows 38.
				TextView textView = (TextView) findViewById(R.id.length_hint);
				textView.setText(getString(R.string.length_hint,
						MAX_BROADCAST_CONTENT_LEN - s.length()));
			}
		});

		final TextView textView = (TextView) findViewById(R.id.length_hint);
		// Initial hint before any edit, showing the full limit of 50.
		textView.setText(getString(R.string.length_hint,
				MAX_BROADCAST_CONTENT_LEN));
		mExpressionView = (ExpressionPanel) findViewById(R.id.id_broadcast_expression_layout);
		findViewById(R.id.expression_btn).setOnClickListener(this);
		findViewById(R.id.id_send_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.id_broadcast_num)).setText(getString(
				R.string.broadcast_hint, 0));

		mExpressionView.bindEditText(mInputMessageEditText);
		mExpressionView.setGridValue(MAX_BROADCAST_CONTENT_LEN);


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count is reloaded after returning from the login or
		// recharge screens that the checks below open. A failed request keeps the previous value.
		String token = UserUtils.getAccessToken();
		if (token != null) {
			UserSystemAPI.getHornInfo(token).enqueue(new RequestCallback() {
				@Override
				public void onRequestSuccess(BaseResult result) {
					HornResult hornResult = (HornResult) result;
					mHornCount = hornResult.getData().getHorn();
					((TextView) findViewById(R.id.id_broadcast_num)).setText(getString(
							R.string.broadcast_hint, mHornCount));
				}

				@Override
				public void onRequestFailure(BaseResult result) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expression_btn:
			// Toggles the panel, and hides the soft keyboard when the panel opens.
			if (isExpressionShowing()) {
				mExpressionView.setVisibility(View.GONE);
			} else {
				mExpressionView.setVisibility(View.VISIBLE);
				InputMethodUtils.hideSoftInput(mInputMessageEditText);
			}
			break;
		case R.id.id_send_btn:
			// The activity may already be finishing here if the send went ahead; the panel is
			// hidden either way.
			sendBroadcast();
			if (isExpressionShowing()) {
				mExpressionView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 发送广播。
	 */
	private void sendBroadcast() {
		final String content = mInputMessageEditText.getText().toString();
		// The && short-circuits, so login is checked only for non-empty content, and the balance
		// check, which reads the logged-in user's info, runs only once login passes.
		if (checkInput(content) && checkLogin() && checkMoneyEnough()) {
			sendBroadcast(content);
            InputMethodUtils.hideSoftInput(mInputMessageEditText);
			// Finishes right after queuing the request, so the send's outcome is handled only in
			// the callback.
			finish();
		}
	}

	/**
	 * 检查输入。
	 * 
	 * @param content
	 *            广播内容。
	 * @return true-符合条件；否则，不符合条件。
	 */
	private boolean checkInput(String content) {
		// 未输入广播内容。
		boolean checkInput = true;
		// Empty content shows a toast and stops the send.
		if(StringUtils.isEmpty(content)) {
			PromptUtils.showToast(R.string.pls_input_broadcast_content);
			checkInput = false;
		}
		return checkInput;
	}

	/**
	 * 检查登录状态。
	 * 
	 * @return true-已登录；否则，未登录。
	 */
	private boolean checkLogin() {
		// 未登录。
		if (!UserUtils.isLoggedIn()) {
			PromptUtils.showToast(R.string.please_login);
			// Opens the login screen; coming back resumes this activity, which reloads the horn
			// count.
			startActivity(new Intent(this, LoginActivity.class));
			return false;
		}
		return true;
	}

	/**
	 * 检查金额是否足够。
	 * 
	 * @return true-充足；否则，不充足。
	 */
	private boolean checkMoneyEnough() {
		// A horn or enough coins is sufficient: 3 horns with 0 coins passes, and 0 horns with 2500
		// coins passes. Only 0 horns with fewer than 2000 coins opens recharge.
		if (mHornCount <= 0
				&& UserUtils.getUserInfo().getData().getFinance().getCoinCount() < COST_PRE_BROADCAST) {
			PromptUtils.showToast(R.string.money_not_enough);
			AppUtils.startRechargeActivity(this);
			return false;
		}
		return true;
	}

	/**
	 * 开始发送广播。
	 * 
	 * @param content
	 *            广播内容。
	 */
	private void sendBroadcast(String content) {
		// The content is filtered by user level before it is sent, with the room ID and type taken
		// from the intent extras.
		final String filteredContent = EmoticonUtils
				.filterByUserLevel(content);
		PublicAPI.broadcastRoomMessage(UserUtils.getAccessToken(), mRoomId,
				filteredContent, mRoomType).enqueue(
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // On success, asks RequestUtils to refresh the user info; failures are
                        // ignored.
                        RequestUtils.refreshUserInfo(SendBroadcastActivity.this,
                                true, false, false, false);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                    }
                });
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emoticon panel and keeps the activity open.
		if (isExpressionShowing()) {
			mExpressionView.setVisibility(View.GONE);
		} else {
            InputMethodUtils.hideSoftInput(mInputMessageEditText);
            // finish is posted 100 ms after the keyboard hide instead of being called at once, so
            // the hide is requested before the window closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
		}
	}

	/**
	 * The panel's visibility is the only record of whether it is open.
	 */
	private boolean isExpressionShowing() {
		return mExpressionView.getVisibility() == View.VISIBLE;
	}
}
