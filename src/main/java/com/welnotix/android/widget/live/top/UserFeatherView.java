/*
 * Bottom-bar control that lets a logged-in viewer send free feathers to the live star. It shows
 * the viewer's remaining count and the star's received total. While attached, it listens for
 * feather results, chat page and input method changes, star switches, star info and a user-info
 * command. onDataChanged routes each of these to a visibility change or a count refresh.
 * refreshFeatherCount reads the count from UserFeatherUtils and enables the button only when the
 * count is positive. The class also holds an lsof-based helper that a monitoring runnable polls.
 */
package com.welnotix.android.widget.live.top;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserFeatherUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.LoginUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class UserFeatherView extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver {

    private ImageView featherAnimImage;
    private TextView starFeatherCountText;
    private TextView userFeatherNumText;
    private ImageView featherButton;
    /**
     * Loop condition of the monitoring runnable, which keeps sampling while this is true.
     */
    boolean monitoring;
    /**
     * Number of further monitoring iterations that log the full lsof list; the runnable decrements
     * it toward zero.
     */
    int logCountdown;
    /**
     * Time of the last no-feathers toast, used to limit that toast to once per 2000 ms. Starting
     * at 0 means the first such click always shows it.
     */
    private long lastClickTime = 0;

    public UserFeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.GET_FEATHER_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_FEATHER_FAILURE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_FEATHER_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_FEATHER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        // The handler is named by string, so this must match the onRequestUserInfoSuccess method
        // below.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess").bind();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }

    /**
     * A user-info refresh may carry a new feather count, so the display is recomputed.
     */
    public void onRequestUserInfoSuccess() {
        refreshFeatherCount();
    }

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view starts hidden when not live. It becomes visible again on a star switch or on
        // star info, if the room is live by then.
        if (!LiveCommonData.isLive()) {
            setVisibility(View.GONE);
        }
        // The children must be found before refreshFeatherCount, which uses userFeatherNumText and
        // featherButton.
        this.featherButton = (ImageView) findViewById(R.id.id_user_feather_img);
        this.featherButton.setOnClickListener(this);
        this.starFeatherCountText = (TextView) findViewById(R.id.txt_star_feather_count);
        this.userFeatherNumText = (TextView) findViewById(R.id.id_user_feather_num);
        refreshFeatherCount();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            if (!LiveCommonData.isLive()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        } else if (IssueKey.GET_FEATHER_SUCCESS.equals(key)) {
            refreshFeatherCount();
        } else if (IssueKey.SEND_FEATHER_FAILURE.equals(key)) {
            refreshFeatherCount();
        } else if (IssueKey.SEND_FEATHER_SUCCESS.equals(key)) {
            if (UserUtils.isLoggedIn()) {
                UserInfoResult userInfoResult = UserUtils.getUserInfo();
                if (userInfoResult != null) {
                    // Decrements the cached count by one and writes it back, so the display drops
                    // without a new request. For example, 5 becomes 4.
                    int remainingFeathers = userInfoResult.getData().getFinance().getFeatherCount() - 1;
                    userInfoResult.getData().getFinance().setFeatherCount(remainingFeathers);
                    Cache.setUserInfo(userInfoResult);
                }
            }
            refreshFeatherCount();
            // A new ImageView is made for each successful send, so overlapping sends each animate
            // on their own view.
            featherAnimImage = new ImageView(getContext());
            featherAnimImage.setImageResource(R.drawable.img_animation_feather);
            // The animation is placed in the live container of the resumed activity. Any exception
            // here skips only the animation; the count and the analytics event still update.
            Activity currentActivity = ActivityManager.getInstance().getResumedActivity();
            try {
                ViewGroup mRootView = ((ViewGroup) currentActivity.getWindow().getDecorView());
                View container = mRootView.findViewById(R.id.fragment_live_ijk);
                UserFeatherUtils.playFeatherAnimation(featherAnimImage, featherButton, container);
            } catch (Exception e) {
            }

            MobclickAgent.onEvent(getContext(), "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SEND_FEATHER.getLabel());
        } else if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            // INVISIBLE rather than GONE keeps the view's layout space while the keyboard is open.
            hideTemporarily();
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            showIfLive();
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            int currentPage = (Integer) value;
            // Chat pages 0 to 3 show the control, and page 4 or above hides it. For example, page
            // 4 hides it.
            if (currentPage < 4) {
                showIfLive();
            } else {
                hideTemporarily();
            }
        } else if (IssueKey.MESSAGE_PARSE_FEATHER_NOTIFY.equals(key)) {
            // Parses the displayed total and adds one, so "12" becomes "13". The text must already
            // hold a number.
            starFeatherCountText.setText(Integer.valueOf(Integer.valueOf(starFeatherCountText.getText().toString()) + 1) + "");
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            if (LiveCommonData.isLive()) {
                setVisibility(View.VISIBLE);
                // Falls back to 0 when no star result is cached.
                starFeatherCountText.setText((LiveCommonData.getRoomStarResult() != null ? LiveCommonData.getRoomStarResult().getData().getUser().getFinance().getFeatherReceiveTotal() : 0L)+"");
            }
        }
    }

    private void showIfLive() {
        if (LiveCommonData.isLive()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only a visible, live view, so a view already GONE because the room is not live stays
     * GONE.
     */
    private void hideTemporarily() {
        if (LiveCommonData.isLive() && getVisibility() == View.VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
    }

    private void refreshFeatherCount() {
        int featherCount = UserFeatherUtils.getFeatherCount();
        this.userFeatherNumText.setText(String.valueOf(featherCount));
        // A count of 0 or less hides the badge, swaps its background and disables the button.
        if (featherCount > 0) {
            this.userFeatherNumText.setVisibility(View.VISIBLE);
            this.userFeatherNumText.setBackgroundResource(R.drawable.img_user_feather_count);
            this.featherButton.setEnabled(true);
        } else {
            this.userFeatherNumText.setVisibility(View.GONE);
            this.userFeatherNumText.setBackgroundResource(R.drawable.img_user_feather_count_disable);
            this.featherButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

        if (UserUtils.isLoggedIn()) {
            if (UserFeatherUtils.getFeatherCount() == 0) {
                // With no feathers left, the hint toast shows at most once per 2000 ms, however
                // often the user taps.
                if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    PromptUtils.showToast("在线10分钟可获1个么么，每天最多10个\n您还可以送礼物给主播哦～");
                }
            } else {
                UserFeatherUtils.sendFeather(LiveCommonData.getRoomId());
            }
        } else {
            LoginUtils.showLoginDialog(getContext());
        }
        // The tracking event is sent on every click, whether a feather was sent, the hint was
        // shown or the login dialog opened.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", SensorsConfig.LiveRoomType.MEME_SEND.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs lsof and collects the lines that belong to this process.
     *
     * @param context
     * @return HashMap with the line count under "file_count" and the lines under "file_list"
     * @throws IOException
     */
    public HashMap<String, Object> getOpenFilesInfo(Context context) throws IOException {
        HashMap<String, Object> mResult = new HashMap<String, Object>();
        int mcount = 0;
        int mPid = android.os.Process.myPid();
        String mCmd = "lsof";
        String mLine = "";
        String mPidStr = "" + mPid;
        Runtime mRuntime = Runtime.getRuntime();
        // Runs lsof without arguments and reads its standard output line by line.
        Process mProcess = mRuntime.exec(mCmd);
        InputStream mIn = mProcess.getInputStream();
        InputStreamReader isr = new InputStreamReader(mIn);
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder mRetStr = new StringBuilder("");
        try {
        while ((mLine = bufferedReader.readLine()) != null) {
            try {//如果没添加try catch 这里会报错
                // The PID is taken from characters 10 to 15 of each line and trimmed. A line
                // shorter than 15 characters throws and is skipped by the inner catch. For
                // example, " 1234" there matches PID 1234.
                String pid = mLine.substring(10, 15).trim();
                if (pid.equals(mPidStr)) {
                    mRetStr.append(mLine);
                    mRetStr.append('\n');
                    ++mcount;
                }
            } catch (Exception ex) {
            }


        }
        try {
            // The process is waited on only after its output is drained. A nonzero exit is printed
            // to stderr, but the collected lines are still returned.
            if (mProcess.waitFor() != 0) {
                System.err.println("exit value = " + mProcess.exitValue());
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        }
        } finally {
            // The finally block destroys the process and closes its streams even when reading
            // throws.
            mProcess.destroy();
            bufferedReader.close();
            mProcess.getOutputStream().close();
            mProcess.getErrorStream().close();
        }

        mResult.put("file_count", mcount);
        mResult.put("file_list", mRetStr.toString());
        return mResult;
    }
}
