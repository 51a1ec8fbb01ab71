/*
 * Shows a floating holiday-event entry in a live room. On inflation it reads the event config from
 * cached properties and shows the badge only when the event is switched on and matches a fixed
 * activity id. While attached, it hides or re-shows the badge on keyboard and chat-page changes.
 * Progress updates arrive from a command result and from a pushed message, and both end in
 * onUpdateInfo. A tap either broadcasts the event page URL, with token, room and time parameters,
 * or asks the user to log in.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.FestivalInfoResult;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.live.center.LiveCenterFragment;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 直播间节日活动悬浮窗口
 */

public class LiveFestivalView extends FrameLayout implements View.OnClickListener, OnDataChangeObserver {
    /**
     * Shows the count passed to onUpdateInfo.
     */
    private TextView mProgress;

    /**
     * The last chat page index reported. show() acts only when it is 1, and it is set to 1 once
     * inflation finishes.
     */
    private int mCurrIndex;
    private View mFestivalInfoLayout;

    //后台下发的活动名字
    private String mFestivalName;

    //H5界面的链接地址
    public static String mGoLink;

    //与下发的活动ID不一致时不予显示
    private final String FESTIVAL_ID = "20170501";

    //判断当时节日悬浮窗口是否可见
    private boolean FESTIVAL_VIEW_IS_VISIBLE = false;

    /**
     * inflate adds the layout as children of this view, so the lookups in onFinishInflate can find
     * them.
     */
    public LiveFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.live_festival_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFestivalInfoLayout = findViewById(R.id.layout_festival_info);
        mFestivalInfoLayout.setOnClickListener(this);
        mProgress = (TextView) findViewById(R.id.id_festival_progress);
        //解析节日气氛Json
        String json = (String) Cache.getPropertiesList().get("room_holiday_activity");
        try {
            if (json != null) {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = new Gson().fromJson(json, type);
                if (map != null) {
                    String open = map.get("open");
                    String activityID = map.get("activityID");
                    // Both checks are string comparisons: "open" must be exactly "1" and
                    // "activityID" must equal FESTIVAL_ID, otherwise nothing is shown.
                    if (StringUtils.isEqual("1", open) && StringUtils.isEqual(FESTIVAL_ID, activityID)) {
                        FESTIVAL_VIEW_IS_VISIBLE = true;
                        //活动名字
                        mFestivalName = map.get("name");
                        //活动H5界面Url地址
                        mGoLink = map.get("h5_url");
                        //获取活动图片
                        String imgPath = map.get("pic_url");
                        ImageUtils.loadImage((ImageView) findViewById(R.id.layout_festival_image), imgPath, R.drawable.default_user_bg);
                        mFestivalInfoLayout.setVisibility(VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Set after parsing, so show() treats the starting page as page 1.
        mCurrIndex = 1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observers are added on attach and removed on detach, so a detached view receives no
        // updates.
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_FESTIVAL_USER_INFO, this);
        // The command result is bound by method name, so renaming onUpdateInfo breaks this
        // binding.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, "onUpdateInfo").bind();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            hide();
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            show();
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            // A value that isn't an Integer is ignored, and the current visibility is kept.
            if (value instanceof Integer) {
                mCurrIndex = (Integer) value;
                if (mCurrIndex == LiveCenterFragment.PAGE_INTEGRATED_CHAT) {
                    show();
                } else {
                    hide();
                }
            }
        } else if (IssueKey.MESSAGE_FESTIVAL_USER_INFO.equals(key)) {
            onUpdateInfo(value);
        }
    }

    private void show() {
        // Re-shows the badge only on page 1 and only if the config enabled the event; hide() has
        // no such condition.
        if (mCurrIndex == 1 && FESTIVAL_VIEW_IS_VISIBLE) {
            mFestivalInfoLayout.setVisibility(VISIBLE);
        }
    }

    private void hide() {
        if (mFestivalInfoLayout.getVisibility() == View.VISIBLE) {
            mFestivalInfoLayout.setVisibility(GONE);
        }
    }

    public void onUpdateInfo(Object value) {
        // A null value or any other type leaves the count at 0, which is then displayed.
        int coint = 0;
        if (value instanceof FestivalInfoResult) {
            FestivalInfoResult result = (FestivalInfoResult) value;
            if (result == null) {
                return;
            }
            coint = result.getCoint();
        } else if (value instanceof Message.LiveFestivalInfoUpdate) {
            Message.LiveFestivalInfoUpdate info = (Message.LiveFestivalInfoUpdate) value;
            if (info == null) {
                return;
            }
            // Pushed messages carry their count in a nested data object.
            coint = info.getData().getCount();
        }
        mProgress.setText(String.valueOf(coint));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_festival_info) {
            if (UserUtils.isLoggedIn()) {
                if (!StringUtils.isEmpty(mGoLink)) {
                    String time = "" + LiveCommonData.getElapsedTime();
                    String roomUrlSub = String.format("%saccess_token=%s&room_id=%d&time=%s", mGoLink.contains("?") ? "&" : "?", UserUtils.getAccessToken(), LiveCommonData.getRoomId(), time);
                    String url = mGoLink + roomUrlSub;
                    // The URL is not opened here; it is broadcast under ISSUE_OPEN_GAME_WINDOW for
                    // an observer to open.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, url);
                }
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        }
    }
}
