/*
 * Lists the user's coin missions in a pull-to-refresh list, lets the user claim finished rewards,
 * and opens the screen that completes each open mission. A refresh, whether from resuming while
 * logged in or from pulling the list, sends REQUEST_MISSION through CommandCenter. The
 * MISSION_CHANGE command that comes back runs onMissionChanged, which loads the cached list into
 * mResultList and redraws the adapter. Claiming sends GET_BONUS with the mission id, and
 * GET_BONUS_FINISH returns to onGetBonusFinished for error prompts. Each resume also fetches
 * recharge records to decide whether the first-recharge banner is shown.
 */
package com.welnotix.android.activity.user.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.StarFollowingMissionActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.BindMobileActivity;
import com.welnotix.android.activity.user.account.BindUserNameActivity;
import com.welnotix.android.activity.user.account.SetNickNameActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.MissionListResult.Data.Mission;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.HtmlTextUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CoinMissionActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {
    /**
     * 任务列表视图
     */
    private ZrcListView mRefreshView;
    /**
     * 任务适配器
     */
    private TaskPageAdapter mAdapter;
    /**
     * 任务数据集
     */
    private MissionListResult mResultList;
    /**
     * Id of the mission whose claim button was last tapped; it is the argument sent with
     * GET_BONUS.
     */
    String mCurMissionId;
    /**
     * Mission ids compared against Mission.getId() in getView and DoTask; MONEY also selects a
     * fixed reward text with no coin number.
     */
    private static final String EDIT_NICK = "edit_nick";
    private static final String ADD_FOLLOWING = "add_following";
    private static final String SEND_GIFT = "send_gift";
    private static final String MONEY = "money";
    private static final String MOBILE_BIND = "mobile_bind";
    private static final String USER_INFO_COMPLETE = "user_info_complete";
    private static final String GRAB_SOFA = "grab_sofa";
    /**
     * Name of a boolean extra set to true on the MainActivity intent for the send-gift mission.
     */
    public static final String INTENT_SEND_GIFT = "intent_send_gift";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mission);
        this.initViews();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Binds command ids to method names that are looked up as Method objects, so
        // onGetBonusFinished and onMissionChanged must keep these exact names and signatures or
        // loading fails with NoSuchMethodException.
        CommandMapBuilder.of(this, map).register(CommandID.GET_BONUS_FINISH, "onGetBonusFinished").register(CommandID.MISSION_CHANGE, "onMissionChanged");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.mRefreshView = (ZrcListView) this.findViewById(R.id.id_mission_list);
        this.mRefreshView.scrollToOffset(0);
        this.mRefreshView.setDivider(this.getResources().getDrawable(R.drawable.list_view_line_divider));
        this.mRefreshView.setDividerHeight(1);
        this.mRefreshView.setFadingEdgeLength(0);
        this.mRefreshView.setVerticalScrollBarEnabled(false);
        this.mRefreshView.getFooter().setLoadingText(this.getResources().getString(R.string.loading_mission_info));
        this.mRefreshView.getFooter().setFailText(this.getResources().getString(R.string.request_mission_info_fail));
        this.mRefreshView.setOnRefreshStartListener(this);
        // Only pull-to-refresh is enabled; with load-more off, the list changes only when a full
        // mission list replaces mResultList.
        this.mRefreshView.setRefreshEnabled(true);
        this.mRefreshView.setLoadMoreEnabled(false);
        // The adapter reads mResultList, which stays null until the first MISSION_CHANGE, so the
        // list starts empty.
        this.mAdapter = new TaskPageAdapter();
        this.mRefreshView.setAdapter(this.mAdapter);
    }


    /**
     * 领取金币结果
     */
    public void onGetBonusFinished(CommonResult result) {
        // Results are dropped unless this activity is the resumed one, so a screen in the
        // background shows no dialog or toast.
        if (!ActivityManager.getInstance().isResumedActivity(this)) {
            return;
        }
        // A claim that needs a bound phone opens a dialog whose confirm button starts
        // BindMobileActivity, and no toast is shown.
        if (result.getResultCode() == ResultCode.NEED_BIND_MOBILE) {
            StandardDialog dialog = new StandardDialog(this);
            dialog.setMainContentText(R.string.please_bind_mobile);
            dialog.setConfirmText(R.string.bind_phone_num_now);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinMissionActivity.this.startActivity(new Intent(CoinMissionActivity.this, BindMobileActivity.class));
                }
            });
            dialog.show();
            return;
        }
        // Any other failure gives a toast, with a specific message for AUTH_CODE_ERROR; a success
        // gives no prompt from this method.
        if (result.getResultCode() != ResultCode.SUCCESS) {
            PromptUtils.showToast(result.getResultCode() == ResultCode.AUTH_CODE_ERROR ? R.string.auth_code_error : R.string.draw_bonus_fail);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mission list refreshes only for a logged-in user, but the recharge check runs on
        // every resume and stops itself when there is no access token.
        if (UserUtils.isLoggedIn()) {
            this.mRefreshView.refresh();
        }
        checkIsFirstRecharge();
    }

    private void checkIsFirstRecharge() {
        if (!UserUtils.hasAccessToken()) {
            return;
        }
        // Only whether the returned record list is empty matters here; on failure the banner keeps
        // whatever visibility it already had.
        UserSystemAPI.getRechargeRecords(UserUtils.getAccessToken(), 1, 1).enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult result) {

            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                RechargeRecordListResult recordList = (RechargeRecordListResult) result;
                // No recharge records means the first-recharge banner shows. Its text is replaced
                // only when the cached properties hold a non-empty first_charge_tip; otherwise the
                // layout's own text stays, and the banner is still made visible.
                if (recordList.getDataList().size() <= 0) {
                    HashMap<String, String> propertiesList = Cache.getPropertiesList();
                    if (propertiesList != null) {
                        String tips = propertiesList.get("first_charge_tip");
                        if (!StringUtils.isEmpty(tips)) {
                            HtmlTextUtils.setHtmlTextWithImages((TextView) findViewById(R.id.first_recharge_text), tips);

                        }
                    }
                    findViewById(R.id.first_recharge_mission).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.first_recharge_mission).setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * 任务状态改变的时候由CommandCenter触发
     */
    public void onMissionChanged() {
        // The whole data set is swapped for the cached list before the adapter is notified and the
        // refresh indicator is ended.
        this.mResultList = Cache.getMissionList();
        this.mAdapter.notifyDataSetChanged();
        this.mRefreshView.setRefreshSuccess();
    }

    @Override
    public void onRefreshStart() {
        // A refresh does not fetch directly; it asks the command center, and the result arrives
        // later through onMissionChanged.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MISSION));
    }

    /**
     * 任务列表适配器
     *
     */
    class TaskPageAdapter extends SimpleBaseAdapter {
        @Override
        public int getCount() {
            // Zero rows while no mission list has arrived yet.
            return (CoinMissionActivity.this.mResultList != null
                    ? CoinMissionActivity.this.mResultList.getData().getMissions().size()
                    : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(CoinMissionActivity.this, R.layout.layout_mission_page_item, null);
                // The tag holds the row's views by index: 0 is the title, 1 is the coin text and 2
                // is the action button, which getView casts back in that order.
                convertView.setTag(new View[]{convertView.findViewById(R.id.id_task_name),
                        convertView.findViewById(R.id.id_coin_number),
                        convertView.findViewById(R.id.id_task_item_img)});
            }
            View[] tags = (View[]) convertView.getTag();
            Map<String, Integer> completedMissions = CoinMissionActivity.this.mResultList.getData().getCompletedMission();
            Mission mission = CoinMissionActivity.this.mResultList.getData().getMissions().get(position);
            // State 2 (do task) is kept when the mission id is not a key of the completed map. A
            // value of 0 gives 1 (claimable) and any other value gives 3 (invalid). For example,
            // with {"edit_nick":0, "mobile_bind":1}, edit_nick is claimable, mobile_bind is
            // invalid and money is do-task.
            int state = 2;
            for (String missionId : completedMissions.keySet()) {
                if (missionId.equals(mission.getId())) {
                    state = completedMissions.get(missionId) == 0 ? 1 : 3;
                    break;
                }
            }
            ((TextView) tags[0]).setText(mission.getTitle());
            // The recharge mission shows a fixed reward string instead of a coin count.
            if (mission.getId().equals(MONEY)) {
                String coinText = getString
                        (R.string.award_lots_of_coin2);
                ((TextView) tags[1]).setText(coinText);
            } else {
                String coinText = getString
                        (R.string.award_lots_of_coin, mission.getCoin());
                // Finds the coin number inside the formatted text so only that part is colored.
                // For example, with coin 50 the span covers the first "50", from its index to that
                // index plus 2.
                int start = coinText.indexOf(String.valueOf(mission.getCoin()));
                int end = start + String.valueOf(mission.getCoin()).length();
                SpannableString sStr = new SpannableString(coinText);
                sStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.award_coin_str_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) tags[1]).setText(sStr);
            }
            Button button = (Button) tags[2];
            final String missionId = mission.getId();
            // Rows are recycled, so the previous row's listener is cleared before the state sets a
            // new one.
            button.setOnClickListener(null);
            if (state == 1) {
                button.setText(R.string.available);
                button.setTextColor(getResources().getColor(R.color.mission_available));
                button.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is stored and a loading prompt is shown before GET_BONUS is sent;
                        // the outcome comes back through onGetBonusFinished.
                        CoinMissionActivity.this.mCurMissionId = missionId;
                        //弹出Loading窗口
                        PromptUtils.showLoading(CoinMissionActivity.this, R.string.drawing);
                        CommandCenter.getInstance().execute(new Command(CommandID.GET_BONUS, CoinMissionActivity.this.mCurMissionId));
                    }
                });
            } else if (state == 2) {
                button.setText(R.string.do_task);
                button.setTextColor(getResources().getColor(R.color.do_mission));
                // Each do-task button gets its own DoTask bound to this row's mission id, which
                // routes the user to the matching screen.
                button.setOnClickListener(new DoTask(missionId));
            } else {
                button.setText(R.string.invalid);
                button.setTextColor(getResources().getColor(R.color.mission_invalid));
                button.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Maps a mission id to the action that completes it, mostly by starting an activity. The sofa
     * mission only shows a hint toast, and an id with no match does nothing.
     */
    private final class DoTask implements View.OnClickListener {
        private String missionId;

        private DoTask(String missionId) {
            this.missionId = missionId;
        }

        @Override
        public final void onClick(View v) {
            if (EDIT_NICK.equals(this.missionId)) {
                CoinMissionActivity.this.startActivity(new Intent(CoinMissionActivity.this, SetNickNameActivity.class));
            } else if (ADD_FOLLOWING.equals(this.missionId)) {
                CoinMissionActivity.this.startActivity(new Intent(CoinMissionActivity.this, StarFollowingMissionActivity.class));
            } else if (SEND_GIFT.equals(this.missionId)) {
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead
                // of stacking a new one, and the extra tells it this is the send-gift mission.
                Intent intent = new Intent(CoinMissionActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(INTENT_SEND_GIFT, true);
                CoinMissionActivity.this.startActivity(intent);
            } else if (MONEY.equals(this.missionId)) {
                AppUtils.startRechargeActivity(CoinMissionActivity.this);
            } else if (MOBILE_BIND.equals(this.missionId)) {
                CoinMissionActivity.this.startActivity(new Intent(CoinMissionActivity.this, BindMobileActivity.class));
            } else if (USER_INFO_COMPLETE.equals(this.missionId)) {
                CoinMissionActivity.this.startActivity(new Intent(CoinMissionActivity.this, BindUserNameActivity.class));
            } else if (GRAB_SOFA.equals(this.missionId)) {
                PromptUtils.showToast("在直播间里点击视频区域即可抢沙发！");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // When the activity manager holds at most one activity after finishing, EntryActivity is
        // started so closing this screen does not leave the app with no screen.
        if(ActivityManager.getInstance().getActivities().size()<=1){
            startActivity(new Intent(this, EntryActivity.class));
        }
    }
}
