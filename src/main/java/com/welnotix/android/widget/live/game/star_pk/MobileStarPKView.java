/*
 * Shows a live PK between the room's star (left) and an opponent (right). requestPkInfo fetches
 * the contest and passes it to bindPkData, which fills in avatars, progress bars and the total,
 * while hide clears everything and removes the view. While attached, the view observes progress
 * and timeout notifications. A progress update recomputes one side's bar, and when a side's
 * remaining amount reaches zero, that star's name is broadcast as the winner and the view hides. A
 * failed fetch hides the view and retries after 2 s, at most twice, until a response with data or
 * resetRetryCount clears the count.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message.PkProgressNotifyMessage;
import com.welnotix.android.cloudapi.result.StarRoomPkResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.GoToLiveDialog;

/**
 * 主播PK 数据显示
 */
public class MobileStarPKView extends LinearLayout implements View.OnClickListener, OnDataChangeObserver {

    private OnChangeListener changeListener;
    /**
     * 刷新pk 信息的消息
     */
    private final int refreshMessageWhat = 80;

    public final void setChangeListener(final OnChangeListener pkListener) {
        this.changeListener = pkListener;
    }

    private ImageView topIcon;
    private TextView totalText;

    private RoundImageView leftHead;
    private TextView leftJuiceText;
    private ProgressBar leftProgress;

    private RoundImageView rightHead;
    private TextView rightJuiceText;
    private ProgressBar rightProgress;

    /**
     * 直播间主播ID
     */
    private long leftStarId;
    /**
     * pk 右侧主播的ID
     */
    private long rightStarId;
    /**
     * PK 总任务量
     */
    private long totalJuice;

    /**
     * 直播左侧主播作姓名
     */
    private String leftName;

    /**
     * pk 右侧主播姓名
     */
    private String rightName;

    /**
     * Failed fetches since the last reset; a retry is scheduled only when it is 1 or 2, so at most
     * three requests run in a row.
     */
    private int retryCount = 0;

    /**
     * 显示模式
     */
    private int displayMode = 1;

    //pk view 状态
    private boolean isShowing = false;

    /**
     * 构造方法，不要删除
     */
    public MobileStarPKView(Context context) {
        // This constructor does not inflate, so every child view field stays null; only the
        // two-argument constructor builds the layout.
        super(context);
    }

    public MobileStarPKView(Context context, AttributeSet attr) {
        super(context, attr);
        View mRoot;
        // Children are inflated into this view itself, and both avatars show the default image
        // until bindPkData loads real ones.
        mRoot = View.inflate(context, R.layout.layout_mobile_star_pk_view, this);

        topIcon = (ImageView) mRoot.findViewById(R.id.id_mobile_star_pk_top_icon);
        totalText = (TextView) mRoot.findViewById(R.id.id_mobile_star_pk_total_number);

        leftHead = (RoundImageView) mRoot.findViewById(R.id.id_top_user_head_img);
        ImageUtils.showResourceSafely(leftHead, R.drawable.default_user_bg);
        leftJuiceText = (TextView) mRoot.findViewById(R.id.id_top_user_total_juice);
        leftProgress = (ProgressBar) mRoot.findViewById(R.id.id_progress_top_user_juice);

        rightHead = (RoundImageView) mRoot.findViewById(R.id.id_bottom_user_head_img);
        ImageUtils.showResourceSafely(rightHead, R.drawable.default_user_bg);
        rightJuiceText = (TextView) mRoot.findViewById(R.id.id_bottom_user_total_juice);
        rightProgress = (ProgressBar) mRoot.findViewById(R.id.id_progress_bottom_user_juice);

        mRoot.findViewById(R.id.id_mobile_star_pk_top_layout).setOnClickListener(this);
        mRoot.findViewById(R.id.id_top_user_layout).setOnClickListener(this);
        mRoot.findViewById(R.id.id_bottom_user_layout).setOnClickListener(this);

    }

    /**
     * Only mode 1 lets bindPkData make the view visible; any other value binds data without
     * showing it.
     */
    public final void setDisplayMode(final int displayMode) {
        this.displayMode = displayMode;
    }

    public final int getDisplayMode() {
        return displayMode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header icon is a frame animation started here once the view has been inflated from
        // XML.
        topIcon.setImageResource(R.drawable.star_pk_bg_anim);
        Drawable drawable = topIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * 更新进度条
     *
     */
    private void updateProgress(final long starId, final long currentJuice) {
        // currentJuice is the amount still remaining, so the filled amount is total minus it. For
        // example, total 1000 with 250 remaining gives 750 filled, ratio 0.75, progress 75 and
        // text "750ML". bindPkData rejects a zero total before storing it.
        long filledJuice = totalJuice - currentJuice;
        float juiceRatio = (float) (filledJuice) / (totalJuice);

        long progressValue = (long) (juiceRatio * 100);
        if (starId == leftStarId) {
            leftProgress.setProgress((int) progressValue);
            String currentText;
            currentText = String.format("%dML", filledJuice);
            leftJuiceText.setText(currentText);
        } else if (starId == rightStarId) {
            rightProgress.setProgress((int) progressValue);
            String currentText;
            currentText = String.format("%dML", filledJuice);
            rightJuiceText.setText(currentText);
        }

        // Zero remaining ends the PK: the matching side's name is broadcast as winner, then hide
        // runs, which also resets both ids to 0.
        if (filledJuice == totalJuice) {
            //pk结束，显示主播
            if (starId == leftStarId) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, leftName);
            } else if (starId == rightStarId) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, rightName);
            }

            hide();
        }
    }

    /**
     * 绑定数据
     */
    public final void bindPkData(final long starId, final long targetStarId, final String starName, final String targetStarName, final long totalJuice, final long starJuice, final long targetStarJuice, final String starUrl, final String targetStarUrl) {

        //数据不完整时关闭页面
        if (0 == starId || 0 == targetStarId
                || StringUtils.isEmpty(starName)
                || StringUtils.isEmpty(targetStarName)
                || 0 == totalJuice) {
            // Missing ids, names or a zero total hide the view rather than showing a partial
            // contest.
            hide();
            return;
        }

        leftStarId = starId;
        rightStarId = targetStarId;
        this.totalJuice = totalJuice;
        leftName = starName;
        rightName = targetStarName;
        //直播间主播
        updateProgress(leftStarId, starJuice);
        // updateProgress may already have hidden the view when the left side has nothing
        // remaining, and hide zeroes the ids, so binding stops; the same check follows for the
        // right side.
        if (leftStarId == 0) {
            return;
        }

        //pk的对手方
        updateProgress(rightStarId, targetStarJuice);
        if (rightStarId == 0) {
            return;
        }

        // Avatars are loaded as 40 dp squares with the default image as placeholder.
        int size = DisplayUtils.dpToPx(40);
        ImageUtils.loadImage(leftHead, starUrl, size, size, R.drawable.default_user_bg);
        ImageUtils.loadImage(rightHead, targetStarUrl, size, size, R.drawable.default_user_bg);


        this.totalJuice = totalJuice;
        final String currentValueText;
        currentValueText = String.format("%dML", totalJuice);
        totalText.setText(currentValueText);
        // isShowing turns true in every display mode; only mode 1 also changes visibility, and the
        // listener hears only about an actual change to visible.
        isShowing = true;
        if (displayMode == 1) {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);

                if (changeListener != null) {
                    changeListener.onVisibilityChanged(true);
                }
            }
        }
    }

    /**
     * 是否正在显示pk状态
     */
    public final boolean isShowing() {
        return isShowing;
    }

    /**
     * 获取pk 数据
     */
    public final void requestPkInfo() {

        // The PK is looked up by room id, and that same id is later compared with the left star's
        // id.
        GameAPI.requestStarPkInfo(LiveCommonData.getRoomId()).execute(new RequestCallback() {

            @Override
            public void onRequestFailure(final BaseResult baseResult) {
                hide();

                // Every failure increments the count, but only the first two schedule a retry 2 s
                // later; removing first keeps a single retry queued.
                ++retryCount;
                if (retryCount <= 2) {
                    refreshHandler.removeMessages(refreshMessageWhat);
                    refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 2000);
                }
            }

            @Override
            public void onRequestSuccess(final BaseResult baseResult) {
                final StarRoomPkResult result = (StarRoomPkResult) baseResult;
                StarRoomPkResult.PK pkInfo;
                // A response without data hides the view and leaves the retry count untouched.
                if (result.getData() == null) {
                    hide();
                } else {

                    // With data but no PK info nothing changes on screen, though the retry count
                    // still resets.
                    if (result.getData().getPkInfo() != null) {
                        pkInfo = result.getData().getPkInfo();

                        // Binding happens only when both stars are present and the left star's id
                        // equals the room id; otherwise the view hides.
                        if (pkInfo.getPKStar() != null && pkInfo.getVSStar() != null && pkInfo.getPKStar().getId() == LiveCommonData.getRoomId()) {
                            bindPkData(pkInfo.getPKStar().getId(), pkInfo.getVSStar().getId(), pkInfo.getPKStar().getNickName(), pkInfo.getVSStar().getNickName(),
                                    pkInfo.getTotal(), pkInfo.getPKStar().getCurrentJuice(), pkInfo.getVSStar().getCurrentJuice(),
                                    pkInfo.getPKStar().getPic(), pkInfo.getVSStar().getPic());
                        } else {
                            hide();
                        }
                    }
                    retryCount = 0;
                }
            }
        });


    }

    /**
     * 隐藏当前view
     */
    public final void hide() {
        // Each call reports invisibility to the listener, even if the view was already gone, and
        // resets ids, names and widgets; totalJuice and displayMode keep their values.
        isShowing = false;
        this.setVisibility(View.GONE);
        if (changeListener != null) {
            changeListener.onVisibilityChanged(false);
        }

        rightName = "";
        rightStarId = 0;
        leftStarId = 0;
        leftName = "";

        totalText.setText("");
        leftProgress.setProgress(0);
        rightProgress.setProgress(0);
        leftJuiceText.setText("");
        rightJuiceText.setText("");
        leftHead.setImageResource(R.drawable.default_user_bg);
        rightHead.setImageResource(R.drawable.default_user_bg);
    }

    //重新开始重试
    public final void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Turns the retry message back into a requestPkInfo call; onDetachedFromWindow removes any
     * pending retry.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case refreshMessageWhat: {
                    requestPkInfo();
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // Only the two keys registered in onAttachedToWindow arrive here, and a progress value is
        // cast to PkProgressNotifyMessage.
        if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            //进度有更新
            PkProgressNotifyMessage progressInfo = (PkProgressNotifyMessage) value;
            //本次增长多少
            long incJuice = progressInfo.getData().getIncJuice();
            //增长房间号
            long incStarId = progressInfo.getData().getIncStarId();
            //礼物类型
            progressInfo.getData().getGiftId();
            //剩余总任务量
            long totalValue = progressInfo.getData().getRemainTotalJuice();

            String currentText;
            // The increment is shown only for a star id matching one side; an id matching neither
            // updates no text.
            if (incStarId == leftStarId) {
                currentText = String.format("+%dML", incJuice);
                leftJuiceText.setText(currentText);
            } else if (incStarId == rightStarId) {
                currentText = String.format("+%dML", incJuice);
                rightJuiceText.setText(currentText);
            }

            // The remaining total is passed as the current amount, as updateProgress expects, and
            // that call may end the PK and hide the view.
            updateProgress(incStarId, totalValue);

        } else if (IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY.equals(key)) {
            //超时，关闭此页面
            this.hide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Observers and any pending retry are dropped on detach, so neither a notification nor a
        // retry reaches this view while it is off screen.
        DataChangeNotification.getInstance().removeObserver(this);
        refreshHandler.removeMessages(refreshMessageWhat);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //收通知
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
    }

    @Override
    public void onClick(final View v) {
        // A header tap only tells the listener the view is hidden; it does not call hide, so data
        // and visibility stay as they are.
        if (v.getId() == R.id.id_mobile_star_pk_top_layout) {
            if (changeListener != null) {
                changeListener.onVisibilityChanged(false);
            }
        } else if (v.getId() == R.id.id_top_user_layout) {
            PromptUtils.showToast("您已在该主播直播间");
        } else if (v.getId() == R.id.id_bottom_user_layout) {
            // Outside live-show mode, tapping the opponent opens a dialog offering to go to their
            // room, with rightStarId as the target.
            if (!LiveCommonData.isLiveShowMode()) {
                String str = getContext().getString(R.string.entry_room_hint, rightName);
                SpannableStringBuilder style = new SpannableStringBuilder(str);

                new GoToLiveDialog(getContext(), style, rightStarId, RoomType.MOBILE, SensorsConfig.VideoChannelType.ROOM_PK).show();
            }
        }
    }

    /**
     * onVisibilityChanged receives true when bindPkData shows the view, and false from hide or a
     * header tap.
     */
    public interface OnChangeListener {
        void onVisibilityChanged(boolean visibility);
    }
}
