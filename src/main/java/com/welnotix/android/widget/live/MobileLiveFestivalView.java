/*
 * Shows a festival activity entry in the live room when a cached remote property turns it on,
 * keeps its coin counter up to date, and opens the activity page when it is tapped.
 * onFinishInflate reads the "room_holiday_activity" JSON from Cache. Only when "open" is "1" and
 * "activityID" equals activityId does it set festivalEnabled, store the URL template and show the
 * entry. While attached, the view observes keyboard, chat-page and festival-info notifications:
 * the keyboard opening or a switch away from the integrated chat page hides the entry, and
 * showInfo brings it back only when the feature is on and chatPage is 1.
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

public class MobileLiveFestivalView extends FrameLayout implements View.OnClickListener, OnDataChangeObserver {
    private boolean festivalEnabled = false;     //控制是否要显示节日活动
    private View festivalInfoView;
    private TextView progressText;
    private String festivalName;
    /**
     * Last page index taken from CHAT_PAGE_CHANGE. It is set to 1 in onFinishInflate, and showInfo
     * only acts while it is 1.
     */
    private int chatPage;
    /**
     * Static, so all instances share it. It holds a format template that onClick fills with six
     * arguments, and it is only overwritten when an enabled, matching config is parsed, so
     * otherwise it keeps the value an earlier view set.
     */
    public static String activityUrl;
    /**
     * The config is accepted only when its "activityID" value equals this string exactly.
     */
    private final String activityId = "20171001";
    public MobileLiveFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are attached here in the constructor, so onFinishInflate can already find them
        // by id.
        inflate(context, R.layout.mobile_live_festival_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        festivalInfoView = findViewById(R.id.layout_festival_info);
        festivalInfoView.setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.id_festival_progress);

        // A null properties map and a missing key both leave roomHolidayActivity null, so the
        // entry keeps its layout default and festivalEnabled stays false.
        Map<String, String> properties = Cache.getPropertiesList();
        String roomHolidayActivity = null;
        if (properties != null) {
            roomHolidayActivity = properties.get("room_holiday_activity");
        }
        if (roomHolidayActivity != null) {
            // Any failure in parsing or view setup is swallowed here, leaving festivalEnabled
            // false unless it was already set.
            try {
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = new Gson().fromJson(roomHolidayActivity, type);
                if (map != null) {
                    String enable = map.get("open");
                    String keyId = map.get("activityID");
                    // Both conditions must hold. For example, "open":"0", or an "activityID" that
                    // differs from activityId, leaves the feature off.
                    if (StringUtils.isEqual("1", enable) && StringUtils.isEqual(activityId,keyId)) {
                        festivalEnabled = true;
                        festivalName = map.get("name");
                        activityUrl = map.get("activity_url");
                        String headUrl = map.get("pic_url");
                        // default_user_bg is passed to ImageUtils as the fallback drawable for the
                        // activity picture.
                        ImageUtils.loadImage((ImageView) findViewById(R.id.layout_festival_image), headUrl, R.drawable.default_user_bg);//活动图片
                        festivalInfoView.setVisibility(VISIBLE);
                    }

                }
            } catch (Exception e) {
            }
        }

        // Starting at 1 lets showInfo make the entry visible before any CHAT_PAGE_CHANGE arrives.
        chatPage = 1;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_FESTIVAL_USER_INFO, this);
        CommandMapBuilder.of(this)
                .register(CommandID.REQUEST_LIVE_FESTIVAL_INFO_RESULT, "onUpdateInfo")
                .bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the command binding and every observer key, so a detached view gets no further
        // updates.
        CommandCenter.getInstance().unregister(this);
        DataChangeNotification.getInstance().removeObserver(this);
    }


    /**
     * Dispatches on the key. The keyboard opening hides the entry, the keyboard closing calls
     * showInfo (which still checks the page and the feature flag), a page change stores the page,
     * and festival info rewrites the counter.
     */
    @Override
    public void onDataChanged(IssueKey issueKey, Object data) {
        if (IssueKey.INPUT_METHOD_OPENED.equals(issueKey)) {
            hideInfo();
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(issueKey)) {
            showInfo();
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(issueKey)) {
            // A payload that is not an Integer is ignored, and chatPage keeps its previous value.
            if (data instanceof Integer) {
                chatPage = (int) data;
                // showInfo still requires chatPage == 1 and festivalEnabled before it makes the
                // entry visible.
                if (chatPage == LiveCenterFragment.PAGE_INTEGRATED_CHAT) {
                    showInfo();
                } else {
                    hideInfo();
                }
            }
        } else if (IssueKey.MESSAGE_FESTIVAL_USER_INFO.equals(issueKey)) {
            // The coin count comes from an API result (getCoint) or from a pushed message
            // (getData().getCount()). A payload of any other type writes "0" to the counter.
            int coin = 0;
            if (data instanceof FestivalInfoResult) {
                FestivalInfoResult result = (FestivalInfoResult) data;
                if (result == null) {
                    return;
                }
                coin = result.getCoint();
            } else if (data instanceof Message.LiveFestivalInfoUpdate) {
                Message.LiveFestivalInfoUpdate action = (Message.LiveFestivalInfoUpdate) data;
                if (action == null) {
                    return;
                }
                coin = action.getData().getCount();
            }
            progressText.setText(String.valueOf(coin));
        }
    }

    /**
     * Only ever makes the entry visible and never hides it, so it does nothing while the feature
     * is off or chatPage is not 1.
     */
    private void showInfo() {
        if (chatPage == 1 && festivalEnabled) {
            festivalInfoView.setVisibility(VISIBLE);
        }
    }

    private void hideInfo() {
        // GONE frees the entry's layout space. An entry that is not currently VISIBLE is left as
        // it is.
        if (festivalInfoView.getVisibility() == VISIBLE) {
            festivalInfoView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Logged-out users get the login dialog. For logged-in users, an empty activityUrl means
        // nothing happens.
        if (v.getId() == R.id.layout_festival_info) {
            if (UserUtils.isLoggedIn()) {
                if (StringUtils.isEmpty(activityUrl)) {
                    return;
                }
                // Fills the template positionally: "true" only when the user is a star and the
                // room id equals the user id (otherwise "false"), then the room id, access token,
                // total bean count, nickname and "android". The template's specifiers must accept
                // these types in this order, or String.format throws.
                String finalUrl = String.format(activityUrl, UserUtils.isStar() && LiveCommonData.getRoomId() == UserUtils.getUserId() ? "true" : "false" ,LiveCommonData.getRoomId(),UserUtils.getAccessToken(),UserUtils.getUserInfo().getData().getFinance().getBeanCountTotal(),UserUtils.getUserInfo().getData().getNickName(),"android");
                // The filled URL goes to the observers of ISSUE_OPEN_GAME_WINDOW.
                DataChangeNotification.getInstance().notifyObservers(IssueKey.ISSUE_OPEN_GAME_WINDOW, finalUrl);
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        }
    }
}
