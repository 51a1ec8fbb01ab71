/*
 * A live-room title bar that shows either the star's name and room number or the family name, and
 * opens sharing or the star's zone when tapped. Star and family-room info are read from
 * LiveCommonData whenever a star-info notification or a family-room command result arrives while
 * the view is attached. A Handler message scheduled five seconds after each show or toggle asks
 * the close listener to collapse the bar if it is still at the top. The share button can also
 * carry an animated prompt, driven by the cached share-awards data, until the user first dismisses
 * it.
 */
package com.welnotix.android.widget.live.title;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.cloudapi.result.FamilyRoomInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ToggleAnimationUtils;
import com.welnotix.android.widget.live.top.WeekStarIconListView;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.dialog.ShareSelectDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LiveTitleView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver
{
	private Context context;
	
    private LiveGuideHelper.OnCloseLiveRequestedListener closeLiveListener;

    /**
     * Set in initView, which the constructor already calls, so updateStarInfo normally runs its
     * lookups.
     */
    private boolean isInflated = false; // 布局是否被加载
    private boolean isNewMessagePromptShowing = false; // 新消息提醒是否被显示
    /**
     * Cleared for good the first time a showing prompt is hidden, so upShareAwardsState never
     * shows it again for this view instance.
     */
    private boolean isPromptEnabled = true; // 新消息提醒是否启用
    /**
     * Last awards data passed to upShareAwardsState; toggle re-applies it and the share dialog
     * receives it.
     */
    private ShareAwardsData.DataBean shareAwardsData;
    
    public LiveTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    private void initView()
    {
        isInflated = true;
        inflate(getContext(), R.layout.layout_live_title, this);
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_live_back).setOnClickListener(this);
        findViewById(R.id.id_live_star_name).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Observers and the command binding are added here and removed in onDetachedFromWindow, so
        // updates only reach the view while it is attached.
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHOW_SHARE_AT_LIVE, this);
        // The command is bound by method name, so onRequestFamilyRoomInfoFinish must keep this
        // exact name and stay public.
        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_FAMILY_ROOM_INFO_FINISH, "onRequestFamilyRoomInfoFinish")
                .bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any pending auto-collapse so the handler does not call the listener after detach.
        this.messageHandler.removeMessages(1);

        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }

    private void updateStarInfo()
    {
        // A family room shows the family name and hides the room-number line; any other room shows
        // the star nickname and a room-number label, for example room 12345 formatted into the
        // label's %s.
        if(isInflated) {
            ((TextView) findViewById(R.id.id_live_star_name))
                    .setText(!LiveCommonData.isFamilyRoom() ? LiveCommonData.getStarNickName() : LiveCommonData.getFamilyRoomInfo().getFamilyName());
            if (!LiveCommonData.isFamilyRoom()) {
                findViewById(R.id.id_live_star_id).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.id_live_star_id))
                        .setText(String.format("房间号：%s", LiveCommonData.getRoomId()));
            } else {
                findViewById(R.id.id_live_star_id).setVisibility(GONE);
            }
            ((FocusStarView) findViewById(R.id.live_focus_icon)).update();
            ((WeekStarIconListView) findViewById(R.id.id_week_star_view)).refreshVisibility();
        }
    }
    
    public void onRequestFamilyRoomInfoFinish(CommonResult commonResult) {
        // Only a successful result with non-null data triggers a refresh; the cast assumes this
        // command always carries a FamilyRoomInfoResult.
        if(commonResult.getResultCode() == ResultCode.SUCCESS) {
            FamilyRoomInfoResult result = (FamilyRoomInfoResult)commonResult.getData();
            if(result != null) {
                updateStarInfo();
            }
        }
    }

    public void showWeekStarView(boolean show)
    {
        // Cancels the pending auto-collapse while the week-star area changes visibility; INVISIBLE
        // keeps its layout space.
        messageHandler.removeMessages(1);
        findViewById(R.id.id_week_star_view).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setLiveCloseListener(LiveGuideHelper.OnCloseLiveRequestedListener listener)
    {
        this.closeLiveListener = listener;
    }

    public void updateGuardCount() {
        FocusStarView focusStarView = (FocusStarView) findViewById(R.id.live_focus_icon);
        // Both child lookups are null-checked, so this call is harmless if the layout lacks either
        // view.
        if(focusStarView != null) {
            focusStarView.setInitFlag();
        }
        WeekStarIconListView weekStarIconListView = (WeekStarIconListView) findViewById(R.id.id_week_star_view);
        if(weekStarIconListView != null) {
            weekStarIconListView.refreshVisibility();
        }
    }

    public void setIsShowTitle(boolean isShow) {
        // Hiding applies the negative title height as the top margin, moving the bar above its
        // parent; showing resets the margin to 0. Either way the five-second auto-collapse is
        // restarted.
        int inVisibleHeight = getResources().getDimensionPixelSize(R.dimen.live_title_height_negative);
        ((MarginLayoutParams) this.getLayoutParams()).setMargins(0, isShow ? 0 : inVisibleHeight, 0, 0);
        this.requestLayout();
        delayedHideView();
    }

    public void delayedHideView()
    {
        // Removing first keeps a single pending message, so repeated calls push the deadline back
        // instead of stacking collapses.
        this.messageHandler.removeMessages(1);
        this.messageHandler.sendEmptyMessageDelayed(1, 5000);
    }

    public boolean isShowing()
    {
        // Treats the bar as shown only when its top edge sits exactly at 0; the negative margin or
        // slide offset makes it negative.
        return (getTop() == 0);
    }

    public void toggle()
    {
    	if(!isInflated) {
    	    initView();
            updateStarInfo();
        }
        delayedHideView();
        int inVisibleHeight = getResources().getDimensionPixelSize(R.dimen.live_title_height_negative);
        ToggleAnimationUtils.toggleSlide(this, inVisibleHeight);
        
        // Re-checks the cached awards data so the share prompt can appear whenever the bar is
        // toggled.
        upShareAwardsState(shareAwardsData);
    }

    //OnClickListener
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_live_back:
                // Without a listener, the finish request is sent as a global notification.
                if(closeLiveListener != null){
                    closeLiveListener.onLiveCloseRequested(false);
                }else{
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_LIVE_ACTIVITY_FINISH);
                }
                break;
            case R.id.id_menu:
                // A logged-in user gets the share dialog. The prompt is hidden first, which also
                // disables it from then on. The room id is saved under a preferences key before
                // the dialog opens. Logged-out users see the login dialog instead. In both cases
                // the listener is then asked to collapse with true.
                if (UserUtils.isLoggedIn())
                {
                	hideNewPrivateMessagePrompt();
                    ShareInfoResult infoResult = new ShareInfoResult();
                    infoResult.setDescription(LiveCommonData.getStarPicUrl());
                    infoResult.setThumbUrl(LiveCommonData.getStarPicUrl());
                    infoResult.setUserId(LiveCommonData.getRoomId());
                    infoResult.setNickname(LiveCommonData.getStarNickName());
                    infoResult.setRoomId(LiveCommonData.getRoomId());
                    infoResult.setType(0);
                    infoResult.setImageUrl(ImageUtils.cacheFilePath(LiveCommonData.getStarPicUrl()));
                    Preferences.edit().putLong("star_room_id_share_record", LiveCommonData.getRoomId()).apply();
                    ShareSelectDialog dialog = new ShareSelectDialog(ActivityManager.getInstance().getTopActivity(), infoResult, 0);
                    dialog.setAwardsData(this.shareAwardsData);
                    dialog.show();
                    // Analytics failures, such as JSONException, are only printed so they never
                    // block sharing.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("client_type", "Android");
                        object.put("type", SensorsConfig.LiveRoomType.SHARE.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                {
                    LoginUtils.showLoginDialog(context);
                }
                if(closeLiveListener != null){
                    closeLiveListener.onLiveCloseRequested(true);
                }
                MobclickAgent.onEvent(getContext(), "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SHARE_LIVE.getLabel());
                break;
            case R.id.id_live_star_name: {
                // Every extra is read from LiveCommonData at tap time, so the star zone reflects
                // the room currently loaded.
                Intent starZoneIntent = new Intent(getContext(), StarZoneActivity.class);
                starZoneIntent.putExtra("is_live", LiveCommonData.isLive());
                starZoneIntent.putExtra("room_id", LiveCommonData.getRoomId());
                starZoneIntent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
                starZoneIntent.putExtra("star_level", LiveCommonData.getStarLevel());
                starZoneIntent.putExtra("star_id", LiveCommonData.getStarId());
                starZoneIntent.putExtra("is_view_star_zone", true);
                starZoneIntent.putExtra("is_from_live_room", true);
                getContext().startActivity(starZoneIntent);
                MobclickAgent.onEvent(getContext(), "直播间顶部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.STAR_ZONE.getLabel());

                try {
                    JSONObject object = new JSONObject();
                    object.put("client_type", "Android");
                    object.put("type", SensorsConfig.LiveRoomPanelType.STAR_ZONE.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room_panel", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)){
            updateStarInfo();
        } else if(IssueKey.SHOW_SHARE_AT_LIVE.equals(key)) {
            // Routes the share request through the same click path, including the login check and
            // the collapse request.
            findViewById(R.id.id_menu).performClick();
        }
    }

    // 消息1：标题栏仍显示时请求收起
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only collapses if the bar is still at the top when the five seconds elapse.
                    if (isShowing()) {
                        if(closeLiveListener != null){
                            closeLiveListener.onLiveCloseRequested(true);
                        }
                    }
                    break;
                }
            }
        }
    };
    
    // 显示新消息提醒的动画
    public void showNewPrivateMessagePromptAnimation(){
    	isNewMessagePromptShowing = true;
    	ImageView view = (ImageView)findViewById(R.id.id_new_share_message);
    	view.setVisibility(View.VISIBLE);
    	view.setImageResource(R.drawable.xml_new_private_message_tip);
    	((AnimationDrawable)view.getDrawable()).start();
    }
    
    // 隐藏新消息提醒
	public void hideNewPrivateMessagePrompt(){
    	// Does nothing unless the prompt is showing. Once it runs, isPromptEnabled turns false, so
    	// later awards data cannot bring the prompt back.
    	if(isNewMessagePromptShowing){
        	ImageView view = (ImageView)findViewById(R.id.id_new_share_message);
        	Drawable drawable = view.getDrawable();
        	if(drawable != null) {
                ((AnimationDrawable) drawable).stop();
                view.setImageDrawable(null);
            }
        	view.setVisibility(View.GONE);
        	isNewMessagePromptShowing = false;
        	isPromptEnabled = false;
    	}
    }


	public void upShareAwardsState(ShareAwardsData.DataBean awardsData){
		// Stored even when prompts are disabled or the data is null, so the dialog still gets the
		// latest value.
		this.shareAwardsData = awardsData;
		if(isPromptEnabled)
		{
			if(awardsData == null)
			{
				return;
			}

			View view = findViewById(R.id.id_menu);
			// The prompt needs the share button to be visible and at least one platform flag to be
			// true; with every flag false nothing is shown.
			if(view.getVisibility() == View.VISIBLE)
			{
				if(awardsData.sina_weibo
						|| awardsData.qzone
						|| awardsData.qq_friend
						|| awardsData.wechat
						|| awardsData.wechat_friend)
				{
					
					showNewPrivateMessagePromptAnimation();
				}
			}
		}
	}
	
}
