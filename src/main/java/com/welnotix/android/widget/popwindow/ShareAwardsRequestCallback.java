/*
 * Request callback that, on success, opens the share dialog for the current live room along with
 * the returned share awards. Failures are ignored.
 */
package com.welnotix.android.widget.popwindow;

import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.dialog.ShareSelectDialog;

class ShareAwardsRequestCallback implements RequestCallback {

    final MobileMoreMenuView menuView;

    ShareAwardsRequestCallback(MobileMoreMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void onRequestFailure(BaseResult baseResult) {
    }

    @Override
    public void onRequestSuccess(BaseResult baseResult) {
        // A null result shows nothing. Only the awards come from the response; the share details
        // come from the current live room's static data.
        ShareAwardsData shareAwardsData = (ShareAwardsData) baseResult;
        if (shareAwardsData != null) {
            ShareAwardsData.DataBean awards = shareAwardsData.getData();

            ShareInfoResult shareInfo = new ShareInfoResult();
            shareInfo.setImageUrl(LiveCommonData.getStarPicUrl());
            shareInfo.setThumbUrl(LiveCommonData.getStarPicUrl());
            shareInfo.setRoomId(LiveCommonData.getRoomId());
            shareInfo.setNickName(LiveCommonData.getStarNickName());
            shareInfo.setStarId(LiveCommonData.getStarId());
            shareInfo.setShareType(0);

            // The shared room's id is stored under star_room_id_share_record before the dialog
            // opens.
            Preferences.edit().putLong("star_room_id_share_record", LiveCommonData.getRoomId()).apply();

            // The dialog is attached to whichever activity ActivityManager reports as current.
            ShareSelectDialog dialog = new ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfo, 0);
            dialog.setAwardsData(awards);

            dialog.show();
        }
    }
}
