/*
 * Shows a first-entry tip for a star chat group with two buttons, one to enter the room and one to
 * apply to join the group. Each button calls its optional listener, set through the setters, and
 * then closes the dialog either way.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

/**
 * <p/>
 * 星聊群首次进群提示Dialog
 */
public class StarOpenGroupTipDlg extends BaseDialog implements View.OnClickListener {
	
	private View.OnClickListener enterRoomListener;
	private View.OnClickListener applyGroupListener;

	public StarOpenGroupTipDlg(Context context) {
		super(context, R.layout.dlg_star_group_tip);
		findViewById(R.id.enter_room).setOnClickListener(this);
		findViewById(R.id.apply_group).setOnClickListener(this);
	}
	
	public final void setApplyGroupListener(View.OnClickListener applyGroupListener) {
		this.applyGroupListener = applyGroupListener;
	}
	
	public final void setEnterRoomListener(View.OnClickListener enterRoomListener) {
		this.enterRoomListener = enterRoomListener;
	}

	@Override
	public void onClick(View v) {
		
		// Clicks on any other view do nothing and leave the dialog open.
		switch (v.getId()) {
		case R.id.enter_room:
			if (this.enterRoomListener != null) {
				this.enterRoomListener.onClick(v);
			}
			this.dismiss();
			break;

		case R.id.apply_group:
			if (this.applyGroupListener != null) {
				this.applyGroupListener.onClick(v);
			}
			this.dismiss();
			break;
		}
	}

}
