/*
 * Shows a two-star juice contest for the current room: two progress bars, totals, head icons and a
 * coloured goal, kept up to date by live progress and timeout notifications. loadPkInfo clears
 * every field, hides the view and requests the contest. On success it passes the data to
 * showPkInfo, which stores both star ids and the goal before calling updateStarProgress. Later
 * notifications are matched against that stored state: a gift for either star shows its sender and
 * amount for a moment, and a delayed handler message then clears them. Failed requests are retried
 * after a delay, up to a fixed count, and a star reaching the goal hides the view and broadcasts a
 * win.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.data.Message.PkProgressNotifyMessage;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.StarRoomPkResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;

/**
 * 明星Pk view<br/>
 * 包含：柠檬汁进度和人员信息
 * 
 */
public class StarPKView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {
    private ProgressBar currentProgressBar;
    private ProgressBar competitorProgressBar;

    private TextView userJuiceText;
    private TextView userNicknameText;
    private TextView competitorJuiceText;
    private TextView competitorNicknameText;

    private RoundImageView userHeadIcon;
    private RoundImageView competitorHeadIcon;
    private TextView currentTotalText;
    private TextView otherTotalText;
    private ImageView pkBgImage;
    private TextView totalText;

    private long userStarId;
    private long competitorStarId;
    private long totalJuice;

    private String userNickName;
    private String competitorNickName;
    private String userPicUrl;
    private String competitorPicUrl;

    /**
     * Message codes for the handler; each code has at most one pending copy, because every send is
     * preceded by removeMessages with the same code.
     */
    private static final int MSG_RETRY_LOAD = 0x50;
    private static final int MSG_CLEAR_USER_JUICE = 0x60;
    private static final int MSG_CLEAR_COMPETITOR_JUICE = 0x70;

    private static final int CLEAR_DELAY_MS = 3000;

    private static final int RETRY_DELAY_MS = 30 * 1000;

    /**
     * Counts failed loads; with the limit of 2, the first two failures each schedule a retry 30
     * seconds later and the third stops retrying, until a successful response with data or
     * resetFailureCount sets it back to 0.
     */
    private int failureCount = 0;
    // 重试失败次数
    private static final int FAILURE_TIMES_TO_HIDE = 2;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view; both the retry loads and the 3-second clears of the "+ML" labels arrive
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_RETRY_LOAD:
                loadPkInfo();
                break;
            case MSG_CLEAR_USER_JUICE:
                userNicknameText.setText("");

                userJuiceText.setText("");
                break;
            case MSG_CLEAR_COMPETITOR_JUICE:
                competitorNicknameText.setText("");
                competitorJuiceText.setText("");
                break;

            default:
                break;
            }
        }

    };

    /**
     * Inflates no layout, so every child view field stays null for a view built through this
     * constructor.
     */
    public StarPKView(Context context) {
        super(context);
    }

    public StarPKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view and caches its children; both head icons start on the
        // default picture and, when tapped, open the matching star's room.
        View view = inflate(context, R.layout.layout_star_pk_view, this);
        currentProgressBar = (ProgressBar) view.findViewById(R.id.id_progress_current_total_juice);
        competitorProgressBar = (ProgressBar) view.findViewById(R.id.id_progress_competitor_total_juice);

        userJuiceText = (TextView) view.findViewById(R.id.id_user_send_lemon_juice);
        userNicknameText = (TextView) view.findViewById(R.id.id_user_nickname);
        competitorJuiceText = (TextView) view.findViewById(R.id.id_competition_user_send_lemon_juice);
        competitorNicknameText = (TextView) view.findViewById(R.id.id_competition_user_nickname);

        userHeadIcon = (RoundImageView) view.findViewById(R.id.id_user_head_icon);
        ImageUtils.showResourceSafely(userHeadIcon, R.drawable.default_user_bg);
        userHeadIcon.setOnClickListener(this);
        competitorHeadIcon = (RoundImageView) view.findViewById(R.id.id_competitor_user_head_icon);
        ImageUtils.showResourceSafely(competitorHeadIcon, R.drawable.default_user_bg);
        competitorHeadIcon.setOnClickListener(this);

        currentTotalText = (TextView) view.findViewById(R.id.id_disp_current_total_juice);
        otherTotalText = (TextView) view.findViewById(R.id.id_disp_other_total_juice);

        pkBgImage = (ImageView) view.findViewById(R.id.id_pk_bg);

        totalText = (TextView) view.findViewById(R.id.id_txt_total);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The background frames run only when the resource resolves to an AnimationDrawable; any
        // other drawable is shown still.
        pkBgImage.setImageResource(R.drawable.star_pk_bg_anim);

        Drawable drawable = pkBgImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }

    }

    /**
     * The juice argument is treated as the amount still left to reach the goal, so the shown value
     * is totalJuice minus it; e.g. a goal of 1000 with 250 left gives 750, progress (750/1000)*100
     * = 75 and the text "750ML". A star id that matches neither stored id changes nothing.
     */
    private void updateStarProgress(long starId, long juice) {
        long currentJuice = totalJuice - juice;
        long progress = (long) ((currentJuice / (float) totalJuice) * 100);
        if (starId == userStarId) {
            currentProgressBar.setProgress((int) progress);
            currentTotalText.setText(String.format("%dML", currentJuice));
        } else if (starId == competitorStarId) {
            competitorProgressBar.setProgress((int) progress);
            otherTotalText.setText(String.format("%dML", currentJuice));
        }
        // Nothing left means the star reached the goal: the view hides and the winner's nickname
        // is broadcast under the win key.
        if (currentJuice == totalJuice) {
            if (starId == userStarId) {
                setVisibility(View.GONE);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, userNickName);
            } else if (starId == competitorStarId) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, competitorNickName);
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示PK信息
     */
    public final void showPkInfo(long pkStarId, long vsStarId, String pkStarNickName, String vsStarNickName,
            long total, long pkJuice, long vsJuice, String pkheadIcon, String vsHeadIcon) {
        // The ids and the goal must be stored before the two updateStarProgress calls, because
        // that method matches the star id against them and divides by totalJuice.
        userStarId = pkStarId;
        competitorStarId = vsStarId;
        totalJuice = total;
        userNickName = pkStarNickName;
        competitorNickName = vsStarNickName;
        updateStarProgress(userStarId, pkJuice);
        updateStarProgress(competitorStarId, vsJuice);
        userPicUrl = pkheadIcon;
        competitorPicUrl = vsHeadIcon;
        // Head pictures are requested at 40dp square, with the default picture as placeholder.
        int size = DisplayUtils.dpToPx(40);
        ImageUtils.loadImage(userHeadIcon, pkheadIcon, size, size, R.drawable.default_user_bg);
        ImageUtils.loadImage(competitorHeadIcon, vsHeadIcon, size, size, R.drawable.default_user_bg);
        totalJuice = total;
        String txt = String.format("%dML", total);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(txt);
        // The goal text, e.g. "5000ML", is coloured yellow over its whole length.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.yellow_ml_font_color)), 0, txt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalText.setText(spannableStringBuilder);

        // The only place that makes the view visible again after loadPkInfo has hidden it.
        setVisibility(View.VISIBLE);
    }

    /**
     * 加载PK信息
     */
    public final void loadPkInfo() {
        // Clears every stored id and name and each bar, label and picture, then hides the view, so
        // nothing from a previous contest stays on screen while the request runs.
        competitorNickName = "";
        competitorStarId = 0;
        userStarId = 0;
        userNickName = "";
        currentProgressBar.setProgress(0);
        competitorProgressBar.setProgress(0);

        userJuiceText.setText("");
        userNicknameText.setText("");
        competitorJuiceText.setText("");
        competitorNicknameText.setText("");

        userHeadIcon.setImageResource((R.drawable.default_user_bg));
        competitorHeadIcon.setImageResource((R.drawable.default_user_bg));

        totalText.setText("");

        currentTotalText.setText("");
        otherTotalText.setText("");

        long roomId = LiveCommonData.getRoomId();

        setVisibility(View.GONE);

        GameAPI.requestStarPkInfo(roomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult t) {
                // 失败次数未超过上限时延时重试
                failureCount++;
                // Removing any pending retry before the delayed send keeps a single retry queued,
                // even if failures overlap.
                if (failureCount <= FAILURE_TIMES_TO_HIDE) {
                    handler.removeMessages(MSG_RETRY_LOAD);
                    handler.sendEmptyMessageDelayed(MSG_RETRY_LOAD, RETRY_DELAY_MS);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult t) {
                // The contest is shown only when the response carries both stars and the first
                // star's id equals the current room id; otherwise the view stays hidden.
                StarRoomPkResult result = (StarRoomPkResult) t;
                if (result.getData() != null) {
                    if (result.getData().getPkInfo() != null) {
                        StarRoomPkResult.PK pkInfo = result.getData().getPkInfo();
                        if (pkInfo.getPKStar() != null && pkInfo.getVSStar() != null && pkInfo.getPKStar().getId() == LiveCommonData.getRoomId()) {

                            showPkInfo(pkInfo.getPKStar().getId(), pkInfo.getVSStar().getId(), pkInfo
                                    .getPKStar().getNickName(), pkInfo.getVSStar().getNickName(), pkInfo
                                    .getTotal(), pkInfo.getPKStar().getCurrentJuice(), pkInfo.getVSStar()
                                    .getCurrentJuice(), pkInfo.getPKStar().getPic(), pkInfo.getVSStar()
                                    .getPic());
                        }
                    }
                    // The counter resets whenever the response has data, even when no contest is
                    // shown for it.
                    failureCount = 0;
                }
            }
        });
    }

    /**
     * Lets callers restore the full retry allowance before calling loadPkInfo again.
     */
    public final void resetFailureCount() {
        failureCount = 0;
    }

    /**
     * A progress message gives the star that received juice, the amount added, the juice that star
     * still needs and the sender's nickname. The sender and "+NML" appear under the matching star
     * and are cleared 3 seconds after the latest gift, because each new gift removes the pending
     * clear before rescheduling it.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            PkProgressNotifyMessage message = (PkProgressNotifyMessage) value;
            // 增加的果汁值
            long incJuice = message.getData().getIncJuice();
            // 增加的明星id
            long incStarId = message.getData().getIncStarId();
            message.getData().getGiftId();
            long totalJuiceRemain = message.getData().getRemainTotalJuice();
            String nickName = message.getData().getNickName();

            if (incStarId == userStarId) {
                userNicknameText.setText(nickName);

                String txt = String.format("+%dML", incJuice);
                userJuiceText.setText(txt);
                handler.removeMessages(MSG_CLEAR_USER_JUICE);
                handler.sendEmptyMessageDelayed(MSG_CLEAR_USER_JUICE, CLEAR_DELAY_MS);
            } else if (incStarId == competitorStarId) {
                competitorNicknameText.setText(nickName);
                String txt = String.format("+%dML", incJuice);
                competitorJuiceText.setText(txt);
                handler.removeMessages(MSG_CLEAR_COMPETITOR_JUICE);
                handler.sendEmptyMessageDelayed(MSG_CLEAR_COMPETITOR_JUICE, CLEAR_DELAY_MS);
            }
            // The remaining juice from the message moves the bar and can end the contest as a win.
            updateStarProgress(incStarId, totalJuiceRemain);
        } else if (IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY.equals(key)) {
            // A timeout only hides the view; the stored ids and names stay until the next
            // loadPkInfo.
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters from both notification keys and drops all pending handler messages, so no
        // retry or clear runs after the view leaves the window.
        DataChangeNotification.getInstance().removeObserver(this);
        handler.removeMessages(MSG_RETRY_LOAD);
        handler.removeMessages(MSG_CLEAR_USER_JUICE);
        handler.removeMessages(MSG_CLEAR_COMPETITOR_JUICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment, so notifications arrive only while the view is in a
        // window.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
    }

    @Override
    public void onClick(View v) {
        // In live show mode the head icons do nothing.
        if (LiveCommonData.isLiveShowMode()) {
            return;
        }

        if (v.getId() == R.id.id_competitor_user_head_icon) {
            // Builds a room descriptor from the tapped star's cached id, picture URL and nickname,
            // then opens that room; after loadPkInfo has reset them, the id is 0 and the nickname
            // empty.
            StarRoomInfo starInfo = new StarRoomInfo(Boolean.TRUE, competitorStarId, competitorStarId,
                    competitorPicUrl, competitorPicUrl, competitorNickName, 0, 0, "", 200, 0, 200, 0, 0,
                    null);
            ShowUtils.openRoom(getContext(), starInfo);
        } else if (v.getId() == R.id.id_user_head_icon) {
            StarRoomInfo starInfo = new StarRoomInfo(Boolean.TRUE, userStarId, userStarId, userPicUrl,
                    userPicUrl, userNickName, 0, 0, "", 200, 0, 200, 0, 0, null);
            ShowUtils.openRoom(getContext(), starInfo);
        }
    }

}
