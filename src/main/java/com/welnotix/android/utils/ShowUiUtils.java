/*
 * UI helpers for live rooms: releasing images from visible list rows, opening the gift picker
 * dialog in three variants, and attaching a state hint view that reacts when a list's adapter
 * turns empty. Each gift method returns early when its live activity's static reference is null or
 * a gift dialog already exists, sets a group-name flag, and clears a first-use hint preference
 * once the dialog shows. The two mobile variants also hide the bottom buttons while the dialog is
 * up, restore them 330 ms after it is dismissed, and send a Sensors event; the other variant sends
 * a Umeng event.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.widget.common.refresh.RefreshState;
import com.welnotix.android.widget.common.refresh.hint.HintState;
import com.welnotix.android.widget.common.refresh.hint.StateHintView;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ShowUiUtils {

    /**
     * 清理滑动列表上的图片
     *
     * @param mRecyclerView
     */
    public static void clearImageCache(RecyclerView mRecyclerView) {
        // Only the children currently attached are visited; views the RecyclerView has already
        // detached are left as they are.
        if (null != mRecyclerView) {
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mRecyclerView.getChildAt(i);
                // Each row must hold an ImageView under R.id.id_image, or the cast throws
                // ClassCastException.
                ImageView iv_head = (ImageView) view.findViewById(R.id.id_image);
                if (null != iv_head) {
                    iv_head.setImageDrawable(null);
                    Object object = iv_head.getTag();
                    if (null != object) {
                        // The tag's string form serves as the cache key, and the entry is removed
                        // at the configured cache width and height.
                        ImageCacheUtils.getCache().removeFromDisk(object.toString(), ShowConfig.getImageCacheWidth(), ShowConfig.getImageCacheHeight());
                    }
                }
            }
        }
    }

    public static void showGiftDialog(final Context context, To selectedMessageFrom) {
        if (LiveActivity.mLiveActivity == null) { // 如果直播被杀，则不显示弹框
            return;
        }
        if (GiftListDialog.isExist()) { // 避免重复弹出两个礼物显示框
            return;
        }
        // The LiveActivity path sets this flag to false, while both mobile paths set it to true.
        LiveCommonData.setGroupNameFlag(false);
        GiftListDialog giftListDialog = new GiftListDialog(context);
        if (selectedMessageFrom != null) {
            giftListDialog.setSelectedMessageFrom(selectedMessageFrom);
        }
        // The listener is attached before show(), so the first display already clears the hint
        // flag.
        giftListDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Preferences.edit().putBoolean("first_user_gift_hint", false).apply();
            }
        });
        giftListDialog.show();

        // 统计自定义事件
        MobclickAgent.onEvent(context, "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SHOW_GIFT_MARKET.getLabel());
    }

    public static void showMobileGiftDialog(final Context context, To selectedMessageFrom) {
        if (MobileLiveActivity.mMobileLiveActivity == null) { // 如果直播被杀，则不显示弹框
            return;
        }
        if (GiftListDialog.isExist()) { // 避免重复弹出两个礼物显示框
            return;
        }
        LiveCommonData.setGroupNameFlag(true);
        GiftListDialog giftListDialog = new GiftListDialog(context);
        if (selectedMessageFrom != null) {
            giftListDialog.setSelectedMessageFrom(selectedMessageFrom);
        }
        giftListDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Preferences.edit().putBoolean("first_user_gift_hint_mobile", false).apply();
            }
        });
        giftListDialog.show();
        // Hiding happens only after show() and is paired with the delayed show notification in the
        // dismiss listener; removing either leaves the bottom buttons stuck.
        DataChangeNotification.getInstance().notify(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
        giftListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The Handler is built on the thread running onDismiss and uses its looper, so the
                // buttons come back 330 ms after dismissal rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataChangeNotification.getInstance().notify(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON);
                    }
                }, 330);
            }
        });

        // Analytics failures, including JSONException from put, are caught and printed, so they
        // never stop the dialog from working.
        try {
            JSONObject properties = new JSONObject();
            properties.put("client_type", "Android");
            properties.put("type", SensorsConfig.LiveMobileRoomType.GIFT.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMobileGiftDialogForGift(final Context context, long giftId) {
        if (MobileLiveActivity.mMobileLiveActivity == null) { // 如果直播被杀，则不显示弹框
            return;
        }
        if (GiftListDialog.isExist()) { // 避免重复弹出两个礼物显示框
            return;
        }
        LiveCommonData.setGroupNameFlag(true);
        // The preselection is written before the dialog is constructed, with category -1 and the
        // given gift id; unlike showMobileGiftDialog, no message target is set.
        Preferences.edit().putLong("send_category_id", -1).apply();
        Preferences.edit().putLong("send_gift_id", giftId).apply();
        GiftListDialog giftListDialog = new GiftListDialog(context);
        giftListDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Preferences.edit().putBoolean("first_user_gift_hint_mobile", false).apply();
            }
        });
        giftListDialog.show();
        DataChangeNotification.getInstance().notify(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
        giftListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DataChangeNotification.getInstance().notify(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON);
                    }
                }, 330);
            }
        });

        try {
            JSONObject properties = new JSONObject();
            properties.put("client_type", "Android");
            properties.put("type", SensorsConfig.LiveMobileRoomType.GIFT.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包裹本页面和一块显示信号消息框
     *
     * @param listView
     * @return
     */
    public static LinearLayout wrapWithEmptyHint(final ListView listView) {
        // The list must not already have a parent, or addView throws IllegalStateException; both
        // children fill the parent, and setEmptyView switches visibility so the list and the hint
        // alternate.
        LinearLayout ll = new LinearLayout(listView.getContext());
        ll.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final StateHintView hintView = new StateHintView(listView.getContext());
        ll.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(hintView);
        // Taps on the hint reach the list only when the list implements the tap listener.
        if (listView instanceof StateHintView.OnScreenTapedListener) {
            hintView.setOnScreenTapedListener((StateHintView.OnScreenTapedListener) listView);
        }
        // The observer runs on every adapter data change but acts only when the adapter is empty;
        // a non-empty adapter leaves the hint state as it was.
        final DataSetObserver dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Precedence: network off, then loading until the request has finished and no
                // refresh is running, then no data or failed.
                if (listView.getAdapter() != null && listView.getAdapter().isEmpty()) {
                    if (!EnvironmentUtils.Network.isAvailable()) {
                        hintView.setHintState(HintState.WIFI_OFF);
                    } else {
                        // A list that is not a RefreshState gets no state change while online, so
                        // its hint keeps whatever state it last had.
                        if (listView instanceof RefreshState) {
                            RefreshState refreshState = (RefreshState) listView;
                            if (!refreshState.isLoadingMore() && !refreshState.isRefreshing()) {
                                if (!EnvironmentUtils.Network.isAvailable()) {
                                    hintView.setHintState(HintState.WIFI_OFF);
                                } else {
                                        // Once loading has finished, an empty adapter shows
                                        // NO_DATA if the load succeeded and FAILED otherwise.
                                        if (refreshState.isLoadSucceeded()) {
                                            hintView.setHintState(HintState.NO_DATA);
                                        } else {
                                            hintView.setHintState(HintState.FAILED);
                                        }
                                }
                            } else {
                                hintView.setHintState(HintState.LOADING);
                            }
                        }
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        };
        // Only the adapter present at this moment is observed; an adapter set later, or a null
        // one, leaves the hint static, and the observer is kept nowhere, so it cannot be
        // unregistered.
        if (listView.getAdapter() != null) {
            listView.getAdapter().registerDataSetObserver(dataSetObserver);
        }
        return ll;
    }
}
