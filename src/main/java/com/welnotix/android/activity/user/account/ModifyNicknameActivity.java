/*
 * Shows the user's nickname and room-entry name, each opening its own edit dialog, above a grid of
 * five room-entry name backgrounds. The user level, derived from total coins spent, decides once
 * in onCreate which backgrounds are unlocked and whether the room-entry name can be edited. Both
 * names are redrawn from cached user info on resume and whenever the UPLOAD_USER_INFO_FINISH
 * command arrives.
 */
package com.welnotix.android.activity.user.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.EnterRoomNameBgGridAdapter;
import com.welnotix.android.cloudapi.data.EnterRoomInfo;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.common.CompatibleGridView;
import com.welnotix.android.widget.live.ModifyEnterRoomNameDialog;
import com.welnotix.android.widget.live.ModifyNickNameDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改昵称和进场名称，展示进场名称背景
 * 
 */
public class ModifyNicknameActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	private TextView mEnterRoomNameTv = null;
	private TextView mNickenameTv = null;

	private CompatibleGridView mGridView = null;
	private EnterRoomNameBgGridAdapter mAdapter;
	/**
	 * Filled once by initView; later refreshes hand this same list to the adapter again.
	 */
	private List<EnterRoomInfo> mList = new ArrayList<EnterRoomInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname_layout);

		mNickenameTv = (TextView) findViewById(R.id.nickename_tv);
		mEnterRoomNameTv = (TextView) findViewById(R.id.enter_room_name_tv);
		mGridView = (CompatibleGridView) findViewById(R.id.grid_view);
		mAdapter = new EnterRoomNameBgGridAdapter(this);
		mGridView.setAdapter(mAdapter);

		initView();
	}

	private void initView() {
		mNickenameTv.setOnClickListener(this);
		mEnterRoomNameTv.setOnClickListener(this);

		// The level comes from LevelUtils applied to total coin spend, read from cached user info
		// including its finance data.
		final long level = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
		// Only level 16 and above can edit the room-entry name. setClickable(false) runs after
		// setOnClickListener, so below that level onClick never receives this id.
		if (level >= 16) {
			mEnterRoomNameTv.setClickable(true);
			mEnterRoomNameTv.setBackgroundResource(R.drawable.edit_text_press);
		} else {
			mEnterRoomNameTv.setClickable(false);
			mEnterRoomNameTv.setBackgroundResource(R.drawable.edit_text_normal);
		}
		
		// Unlocks grow by tier. For example, level 19 falls in 18-21, so items 1-3 are unlocked
		// with their own colours and items 4-5 stay locked with pressed_color. The final else
		// covers levels below 16, with every item locked.
		if (level >= 16 && level < 18) {
			// LV16-17
			mList.add(new EnterRoomInfo(1, true, R.drawable.ic_lemon, R.color.enter_room_name_lemon_bg));
			mList.add(new EnterRoomInfo(2, false, R.drawable.ic_cool, R.color.pressed_color));
			mList.add(new EnterRoomInfo(3, false, R.drawable.ic_girl, R.color.pressed_color));
			mList.add(new EnterRoomInfo(4, false, R.drawable.ic_science_fiction, R.color.pressed_color));
			mList.add(new EnterRoomInfo(5, false, R.drawable.ic_nobility, R.color.pressed_color));
		} else if (level >= 18 && level < 22) {
			// LV18-21
			mList.add(new EnterRoomInfo(1, true, R.drawable.ic_lemon, R.color.enter_room_name_lemon_bg));
			mList.add(new EnterRoomInfo(2, true, R.drawable.ic_cool, R.color.enter_room_name_cool_bg));
			mList.add(new EnterRoomInfo(3, true, R.drawable.ic_girl, R.color.enter_room_name_girl_bg));
			mList.add(new EnterRoomInfo(4, false, R.drawable.ic_science_fiction, R.color.pressed_color));
			mList.add(new EnterRoomInfo(5, false, R.drawable.ic_nobility, R.color.pressed_color));
		} else if (level >= 22) {
			// Lv22以上 全部解锁
			mList.add(new EnterRoomInfo(1, true, R.drawable.ic_lemon, R.color.enter_room_name_lemon_bg));
			mList.add(new EnterRoomInfo(2, true, R.drawable.ic_cool, R.color.enter_room_name_cool_bg));
			mList.add(new EnterRoomInfo(3, true, R.drawable.ic_girl, R.color.enter_room_name_girl_bg));
			mList.add(new EnterRoomInfo(4, true, R.drawable.ic_science_fiction, R.color.enter_room_name_science_fiction_bg));
			mList.add(new EnterRoomInfo(5, true, R.drawable.ic_nobility, R.color.enter_room_name_nobility_bg));
		} else {
			mList.add(new EnterRoomInfo(1, false, R.drawable.ic_lemon, R.color.pressed_color));
			mList.add(new EnterRoomInfo(2, false, R.drawable.ic_cool, R.color.pressed_color));
			mList.add(new EnterRoomInfo(3, false, R.drawable.ic_girl, R.color.pressed_color));
			mList.add(new EnterRoomInfo(4, false, R.drawable.ic_science_fiction, R.color.pressed_color));
			mList.add(new EnterRoomInfo(5, false, R.drawable.ic_nobility, R.color.pressed_color));
		}
		
		mAdapter.setEnterRoomInfos(mList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the names on every return to the screen. null is passed because the result
		// argument is never read.
		onUploadUserInfoFinished(null);
	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
		// Registers the refresh method by its name as a string, so renaming
		// onUploadUserInfoFinished also requires changing this string.
		CommandMapBuilder.of(this, commandMap).register(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished");
	}

	public void onClick(View view) {
		// Both names open their own dialog, and saved changes come back through the
		// UPLOAD_USER_INFO_FINISH command.
		switch (view.getId()) {
		case R.id.nickename_tv:
			ModifyNickNameDialog mModifyNickNameDialog = new ModifyNickNameDialog(this);
			mModifyNickNameDialog.show();
			break;
		case R.id.enter_room_name_tv:
			ModifyEnterRoomNameDialog modifyRoomNameDialog = new ModifyEnterRoomNameDialog(this);
			modifyRoomNameDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * commonResult is ignored; both texts are read from cached user info, and the unchanged
	 * background list is pushed to the adapter again.
	 */
	public void onUploadUserInfoFinished(CommonResult commonResult) {
		mNickenameTv.setText(UserUtils.getUserInfo().getData().getNickName());
		mEnterRoomNameTv.setText(UserUtils.getUserInfo().getData().getEnterRoomName());
		mAdapter.setEnterRoomInfos(mList);
		mAdapter.notifyDataSetChanged();
	}
}
