/*
 * Shows the current star's fan group in a dialog anchored to the bottom of the screen.
 * refreshAndShow registers for the star-info success notification and fires the star-info command.
 * It then reads the cached user group and task results from LiveCommonData, shows the dialog, and
 * fills either the member task-and-level panel or the non-member join panel. The header is filled
 * later, when onDataChanged receives the notification and unregisters; the header holds the group
 * title, star name, avatar, rank, member count and intimacy. A click either joins the group
 * through LoveGroupApi and refreshes the cached membership, or opens the help page from a cached
 * URL.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.UserLoveGroupResult;
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;

public class LoveGroupInfoPopMenu extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    /**
     * Replaced from LiveCommonData on each refreshAndShow call and read nowhere else in this
     * class.
     */
    private UserLoveGroupResult userLoveGroup;
    /**
     * Replaced on each refreshAndShow call; its data object is read only in the member branch.
     */
    private LoveGroupTaskInfoResult loveGroupTaskInfo;
    /**
     * Set only in onDataChanged from the room star result, and may stay null when the result
     * carries no group info.
     */
    private RoomStarResult.GroupInfo groupInfo;
    /**
     * Kept for string resources and for starting the help activity, so it must be able to start an
     * activity.
     */
    private Context context;
    private TextView    groupTitleView;     //真爱团标题
    private RoundImageView   starIconView;       //明星头像
    private TextView    starNameView;       //明星名字
    private TextView    affinityValueView;       //亲密值
    //页面的左边部分
    private TextView    rangeValueView;     //排名
    private TextView    memberValueView;            //成员数
    //页面右边   描述
    private FrameLayout groupLayout;       //页面里面右边真爱团
    private TextView    descSecondView;     //右边文描述
    private LinearLayout     fansDescLayout;     //相关粉丝的文字描述
    private LinearLayout     taskDescLayout;     //任务的文字描述
    private RoundTextView levelProgressBar;     //下一级成长值的横道
    private RelativeLayout   levelLayout;        //等级与任务
    private TextView levelDetailView;       //升级的等级的亲密度值
    private TextView giftFirstResultView;     //首次送礼完成情况
    private TextView lookFifteenResultView;   //观助情况
    private TextView firstChatResultView;     //首次聊天完成情况
    private TextView sendGiftResultView;      //送礼完成情况
    private TextView levelValueView;               //当前等级
    private TextView growTodayView;               //今日成长值
    private TextView growTotalView;               //当天最大成长值
    //任务完成图标
    private ImageView       giftFirstResultIcon;        //首次送礼完成打勾图标
    private ImageView       firstChatResultIcon;            //首次聊天完成图标
    private ImageView       lookFifteenResultIcon;            //观助15分钟完成图标
    private ImageView     helpIconView;       //说明

    //初始化控件
    public LoveGroupInfoPopMenu(Context context) {
        // The window spans the full width, wraps its content height and sits at the bottom; the
        // animation style is applied before any view lookup.
        super(context, R.layout.love_group_pop_menu, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, R.style.DialogTransparentStyle);
        this.context = context;
        getWindow().setWindowAnimations(R.style.AnimationDialog);
        groupTitleView = (TextView) findViewById(R.id.love_group_title);     //真爱团标题
        starIconView = (RoundImageView)findViewById(R.id.star_icon);
        starNameView = (TextView) findViewById(R.id.star_name);    //明星名字
        affinityValueView = (TextView) findViewById(R.id.affinity_value);         //亲密值

        //页面左边
        rangeValueView = (TextView) findViewById(R.id.range_value);     //排名
        memberValueView = (TextView) findViewById(R.id.member_value);         //成员数

        //页面右边描述

        groupLayout = (FrameLayout) findViewById(R.id.dd_group_layout);       //页面里面右边真爱团
        descSecondView = (TextView) findViewById(R.id.desc_sencond);        //右边文描述
        fansDescLayout = (LinearLayout)findViewById(R.id.ll_fans_desc);        //相关粉丝的文字描述
        taskDescLayout = (LinearLayout) findViewById(R.id.task_desc);       //任务的文字描述
        levelProgressBar = (RoundTextView) findViewById(R.id.level_progressbar);        //下一级成长值的横道
        levelLayout = (RelativeLayout) findViewById(R.id.level_layout);        //升级任务的窗口
        levelDetailView = (TextView) findViewById(R.id.level_detail);       //升级的等级的亲密度值
        giftFirstResultView = (TextView) findViewById(R.id.gift_first_result_txt);     //首次送礼完成情况
        lookFifteenResultView = (TextView) findViewById(R.id.look_fifteen_result_txt);   //观助情况
        firstChatResultView = (TextView) findViewById(R.id.fist_chat_result_txt);     //首次聊天完成情况
        sendGiftResultView = (TextView) findViewById(R.id.send_gift_result_txt);     //送礼完成情况
        levelValueView = (TextView) findViewById(R.id.level_value);               //当前等级
        growTodayView = (TextView) findViewById(R.id.grow_today);               //今日成长值
        growTotalView = (TextView)findViewById(R.id.grow_total);                 //当天最大成长值

        //任务完成图标

        giftFirstResultIcon = (ImageView) findViewById(R.id.gift_first_result_icon);        //首次送礼完成打勾图标
        firstChatResultIcon = (ImageView) findViewById(R.id.fist_chat_result_icon);            //首次聊天完成图标
        lookFifteenResultIcon = (ImageView) findViewById(R.id.look_fifteen_result_icon);            //观助15分钟完成图标

        helpIconView = (ImageView) findViewById(R.id.love_group_help);      //帮助说明
        // Only the join button and the help icon react to clicks; both are handled in onClick by
        // view id.
        findViewById(R.id.btn_add_group).setOnClickListener(this);
        findViewById(R.id.love_group_help).setOnClickListener(this);
    }

    /**
     * 设置任务完成情况
     *
     * @param isCompleted       是否完成
     * @param taskStatusView    任务状态文字
     * @param iconView          任务完成图标
     */
    private void updateTaskStatus(boolean isCompleted, TextView taskStatusView, ImageView iconView) {
        // Tasks have two states, so anything not marked complete shows the unfinished text in the
        // darker colour and hides the tick.
        if (isCompleted)
        {
            taskStatusView.setText(context.getResources().getString(R.string.finished));
            taskStatusView.setTextColor(Color.parseColor("#ABB3CB"));
            // The icon may be null, as it is for the gift-progress row, in which case only the
            // text and colour change.
            if (iconView != null)
            {
                iconView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            taskStatusView.setText(context.getResources().getString(R.string.unfinished));
            taskStatusView.setTextColor(Color.parseColor("#2b2b2b"));
            if (iconView != null)
            {
                iconView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Must be called instead of show() so that the cached data is reloaded and the panels match
     * the current membership each time the dialog opens.
     */
    public final void refreshAndShow() {
        //注册消息
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        Command command = new Command(CommandID.REQUEST_STAR_INFO,
                LiveCommonData.getStarId());
        CommandCenter.getInstance().execute(command);

        // Both results are read from the shared LiveCommonData cache, not requested here, so they
        // are only as fresh as the last writer left them.
        userLoveGroup = LiveCommonData.getUserLoveGroupResult();  //真爱团信息

        loveGroupTaskInfo = LiveCommonData.getLoveGroupTaskInfoResult(); //真爱团任务信息


        // The dialog is shown before the views are filled; the header fields keep their previous
        // values until the star-info notification arrives.
        super.show();
        // Members see the task list and level bar, while non-members see the group panel and the
        // fan description instead.
        if (LiveCommonData.hasLoveGroup()) {
            descSecondView.setText(context.getResources().getString(R.string.love_group_task));

            groupLayout.setVisibility(View.GONE);
            fansDescLayout.setVisibility(View.GONE);
            taskDescLayout.setVisibility(View.VISIBLE);
            levelLayout.setVisibility(View.VISIBLE);

            //app端完成任务情况-- 因为就只有两个状态如果不是完成就是未完成
            int task_noFree = loveGroupTaskInfo.getmData().getTask2_nofree_status();          //首次送礼完成情况 (其中 1 - 完成)
            int task_talk_status = loveGroupTaskInfo.getmData().getTask4_talk_status();              //首次聊天完成情况 (其中 1 - 完成)
            float task_lookStar = loveGroupTaskInfo.getmData().getTask5_process();              //送礼任务进度
            //送礼
            updateTaskStatus(task_noFree == 1, giftFirstResultView, giftFirstResultIcon);
            //聊天
            updateTaskStatus(task_talk_status == 1, firstChatResultView, firstChatResultIcon);
            //送礼进度
            if (task_lookStar == 0) {
                updateTaskStatus(false, sendGiftResultView, null);
            } else {
                sendGiftResultView.setText("已获得" + formatOneDecimal(task_lookStar));
                sendGiftResultView.setTextColor(Color.parseColor("#7c55f9"));
            }

            //下一级成长值的横道

            ViewGroup.LayoutParams params = levelProgressBar.getLayoutParams();

            // Multiply before dividing so the integer ratio is not cut to 0. Both values are
            // truncated to int first, and a truncated intimate_top of 0 or less fills the
            // bar. Example: a base of 300, intimate 45.7 -> 45 and top 100 give
            // 300 * 45 / 100 = 135.
            int intimateTop = (int) loveGroupTaskInfo.getmData().getIntimate_top();
            params.width = intimateTop > 0 ? DisplayUtils.dpToPx(100) * (int) loveGroupTaskInfo.getmData().getIntimate() / intimateTop : DisplayUtils.dpToPx(100);
            levelProgressBar.setLayoutParams(params);
            // Shows current and target intimacy, each with one decimal, so 45.7 and 100 read as
            // 45.7/100.0.
            levelDetailView.setText(formatOneDecimal(loveGroupTaskInfo.getmData().getIntimate()) + "/" + formatOneDecimal(loveGroupTaskInfo.getmData().getIntimate_top()));    //升级的等级数值

            // The level number is appended as returned, for example LV3.
            levelValueView.setText("LV" + loveGroupTaskInfo.getmData().getLevel());            //当前用户的等级

            growTodayView.setText(formatOneDecimal(loveGroupTaskInfo.getmData().getDay_intimate()));    //今日成长值
            // The leading slash makes the two views read together as today's value over the daily
            // cap, for example 12.0 then /50.0.
            growTotalView.setText("/" + formatOneDecimal(loveGroupTaskInfo.getmData().getDay_intimate_top()));    //当天最大成长值
        } else {
            // In the non-member branch the task and level views are hidden, and none of the task
            // data is read.
            descSecondView.setText(context.getResources().getString(R.string.love_group_menu_right));

            groupLayout.setVisibility(View.VISIBLE);
            fansDescLayout.setVisibility(View.VISIBLE);
            taskDescLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            if (isShowing()) {
                groupInfo = LiveCommonData.getRoomStarResult().getData().getmGroupInfo();
                if (groupInfo != null)
                {
                    groupTitleView.setText(groupInfo.getGroup_name());
                    starNameView.setText(groupInfo.getStar_name());
                    ImageUtils.loadImage(starIconView, LiveCommonData.getStarPicUrl(), AppUtils.getViewWidthOrDefault(starIconView), AppUtils.getViewHeightOrDefault(starIconView), R.drawable.default_user_bg);
                    // Rank and member count are turned into text by string concatenation; intimacy
                    // is rounded to one decimal like the other values.
                    rangeValueView.setText(groupInfo.getRank() + "");
                    memberValueView.setText(groupInfo.getMember_count() + "");
                    affinityValueView.setText(formatOneDecimal(groupInfo.getIntimate()));
                }
            }

            //取消消息
            DataChangeNotification.getInstance().removeObserver(this);
        }
    }

    /**
     * 保留一位小数
     */
    private static String formatOneDecimal(float d) {
        // Math.round returns an integer, which is cast to float so the division keeps the decimal.
        // For example, 45.67 becomes 456.7, rounds to 457 and gives 45.7, and a whole 45 prints as
        // 45.0.
        return String.valueOf((float) Math.round(d * 10) / 10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_group:
        /* 加入真爱团 */
                LoveGroupApi.sendLoveGift(LiveCommonData.getRoomId(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        if (baseResult.getCode() == ResultCode.SUCCESS.getCode())
                        {
                            PromptUtils.showToast("成功加入TA的真爱团！");
                            //刷新用户真爱团信息
                            LoveGroupApi.getUserLoveGroupInfo(LiveCommonData.getRoomId(), new RequestCallback<UserLoveGroupResult>() {
                                @Override
                                public void onRequestSuccess(UserLoveGroupResult userLoveGroupResult) {
                                    if (userLoveGroupResult.getCode() == ResultCode.SUCCESS.getCode())
                                    {
                                        LiveCommonData.setUserLoveGroupResult(userLoveGroupResult);
                                        GroupToastUtil.getInstance().triggerEntryToast(LiveCommonData.getStarId());
                                    }

                                }

                                @Override
                                public void onRequestFailure(UserLoveGroupResult userLoveGroupResult) {
                                }
                            });

                            // The dialog is dismissed right after the refresh request is sent,
                            // without waiting for it to finish, so the refresh callback runs with
                            // the dialog already closed.
                            dismiss();

                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // Prompts are shown only when AppUtils.handleResultCode returns false for the code.
                        if (!AppUtils.handleResultCode(baseResult.getCode()))
                        {
                            // Only the code 33005 and the permission-denied code get their own
                            // messages; every other unhandled code gets the generic join-failure
                            // toast.
                            if (baseResult.getCode() == 33005)
                            {
                                PromptUtils.showToast("不能重复加入同一个真爱团！");
                            }
                            else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode())
                            {
                                PromptUtils.showToast(R.string.permission_denied);
                            }
                            else
                            {
                                PromptUtils.showToast("加入真爱团失败！");
                            }

                        }
                    }
                });
                break;
            case R.id.love_group_help:
        /* 显示帮助说明 */
                Intent intent = new Intent(context, HelpWebActivity.class);
                // The help URL comes from the cached properties under the love_group_help key;
                // when it is absent or empty, nothing starts and the dialog stays open.
                String url = (String)Cache.getPropertiesList().get("love_group_help");
                if (!TextUtils.isEmpty(url)) {
                    // HelpWebActivity receives the page address and its title through these two
                    // extras, and the dialog closes only after the activity is started.
                    intent.putExtra("intent_url", url);
                    intent.putExtra("intent_title", "真爱团说明");
                    context.startActivity(intent);
                    dismiss();
                }
                break;
        }
    }

}
