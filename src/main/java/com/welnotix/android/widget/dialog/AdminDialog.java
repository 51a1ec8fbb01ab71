/*
 * Wraps a StandardDialog that asks to grant or revoke room admin rights for one user. The
 * constructor fixes the mode and the target user and picks the texts. Confirm reads the access
 * token and current room id, enqueues the add or remove request and dismisses at once.
 * setAdminCallback reads isAddMode again to choose the success toast, and passes failure codes to
 * AppUtils.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class AdminDialog{

	/**
	 * Selects both the request sent on confirm and the toast shown on success; it is set only in
	 * the constructor.
	 */
	private boolean isAddMode = false;
	private long userId;
	
	StandardDialog dialog;
	
	public AdminDialog(Context context , final long id , boolean isAdd){
		this.userId = id;
		this.isAddMode = isAdd;
		dialog = new StandardDialog(context);
		
		// Only add mode gets the secondary hint line.
		if(isAdd){
			dialog.setMainContentText(R.string.add_admin_txt);
			dialog.setViceContentText(R.string.add_admin_hints_txt);
		}else{
			dialog.setMainContentText(R.string.delete_admin_txt);
		}
		dialog.setConfirmClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Token and room id are read when confirm is tapped, not when the dialog is built,
				// so they match the room current at that moment.
				String accessToken = UserUtils.getAccessToken();
				long roomId = LiveCommonData.getRoomId();
				if(isAddMode){
					PublicAPI.addRoomAdmin(accessToken, roomId, userId).enqueue(new setAdminCallback());
				}else{
					PublicAPI.removeRoomAdmin(accessToken, roomId, userId).enqueue(new setAdminCallback());
				}
				// Dismissal does not wait for the request; the result arrives later in
				// setAdminCallback, which only shows a toast or handles the code.
				AdminDialog.this.dialog.dismiss();
			}
		});
	}
	
	public final void show(){
		dialog.show();
	}
	
	private class setAdminCallback implements RequestCallback<BaseResult>{

		@Override
		public void onRequestSuccess(BaseResult result) {
			if(AdminDialog.this.isAddMode){
				PromptUtils.showToast("成功设置管理员");
			}else{
				PromptUtils.showToast("管理员已解除");
			}
		}

		@Override
		public void onRequestFailure(BaseResult result) {
			// The failure path shows nothing itself; the result code goes to
			// AppUtils.handleResultCode.
			AppUtils.handleResultCode(result.getCode());
		}
		
	}
}
