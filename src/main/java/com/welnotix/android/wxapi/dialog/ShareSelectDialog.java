/*
 * Bottom-anchored share picker dialog that shows a grid of share targets in a fixed order. Tapping
 * a target gets a share API from ShareApiFactory, starts the share with this dialog as its
 * callback, logs an analytics event and closes the dialog. Share results come back through
 * onComplete, which shows a toast, may send a share-record command, logs a second event and
 * forwards the result to an optional caller callback. Toasts and the delayed close go through
 * messageHandler, keyed by small int codes. The inner adapter staggers slide-in and slide-out
 * animations by the animateEnter flag and sums reward badges into the awards banner once
 * setAwardsData supplies data.
 */
package com.welnotix.android.wxapi.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.ShareAwardsData;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PrintInfoUtils;
import com.welnotix.android.wxapi.ShareApiFactory;
import com.welnotix.android.wxapi.ShareConfig;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.ShareSelectItem;
import com.welnotix.android.wxapi.api.ApiCallback;
import com.welnotix.android.wxapi.api.BaseApi;
import com.welnotix.android.wxapi.api.WeChatApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存放分享事项的Dialog
 *
 */
public class ShareSelectDialog extends BaseDialog implements AdapterView.OnItemClickListener, ApiCallback {
    /**
     * 分享按钮出现/隐藏动画的延迟
     */
    private final int firstDelay = 80;
    /**
     * exitDelay is the base offset for slide-out animations and stepDelay the spacing added per
     * item; getView shows the worked offsets.
     */
    private final int exitDelay = 60;
    private final int stepDelay = 40;

    /**
     * Target chosen by the last item click; onComplete reads it to pick the record command and the
     * analytics label, so it must be set before a share result arrives.
     */
    private ShareConfig.ShareType shareType;
    private BaseApi shareApi;
    private ShareInfoResult shareInfo;
    /**
     * Optional caller callback from the second constructor; onComplete passes every non-null
     * result to it.
     */
    private ApiCallback callback;

    private List<ShareSelectItem> shareItems;
    private Activity ownerActivity;

    /**
     * 分享奖励数据
     **/
    private ShareAwardsData.DataBean awardsData;

    private TextView awardsText; // 分享奖励提示TextView
    /**
     * Running count of reward badges shown in the current bind pass; it is reset when position 0
     * is bound and turned into the banner amount at the last position.
     */
    private int awardsCount = 0;

    /**
     * True makes getView run the slide-in branch and false the slide-out branch; the empty-area
     * click flips it before rebinding.
     */
    private boolean animateEnter = true; // 判断动画是进入还是退出
    private ShareSelectAdapter adapter;

    private boolean statsEnabled; // 是否上报友盟统计

    /**
     * 创建分享事项Dialog
     */
    public ShareSelectDialog(Activity ownerActivity, ShareInfoResult info, int source) {
        // resolveDialogStyle is static because it is evaluated as a super() argument, before the
        // instance exists.
        super(ownerActivity, R.layout.layout_share_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER, resolveDialogStyle(ownerActivity));
        /*
		 * 以下内容为分享的相关初始化操作
		 */
        this.ownerActivity = ownerActivity;

		/* 设置对话框的宽度，位置，动画 */
        applyWindowLayout(this.ownerActivity);
        GridView gridView = (GridView) findViewById(R.id.id_share_select);

        initShareItems();
        gridView.setOnItemClickListener(this);
        animateEnter = true;

        findViewById(R.id.id_empty_view).setOnClickListener(new View.OnClickListener() {
            // 点击空白地方返回
            @Override
            public void onClick(View v) {
                // Switches the adapter to its exit branch and rebinds so each item slides out,
                // then dismisses 340 ms (20 * 17) later through messageHandler rather than at
                // once.
                animateEnter = false;
                adapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessageDelayed(SHARE_DIALOG_DISMISS, 20 * 17);
            }
        });

        this.shareInfo = info;
        awardsText = (TextView) findViewById(R.id.id_share_awards_txt);

        // Source 1 keeps the URL already in info, and any other source rebuilds it. Type 4 shares
        // the bare mobile site URL, while other types append the user id; for example, user id 123
        // gives base + "/123?share_from=android&union=azfx_h5&platform=".
        if (source != 1 && this.shareInfo != null) {
            this.shareInfo.setShareUrl(shareInfo.getType() == 4 ? APIConfig.getMobileSiteUrl() : String.format(APIConfig.getMobileSiteUrl() + "/%d?share_from=android&union=azfx_h5&platform=", shareInfo.getUserId()));
        }

        adapter = new ShareSelectAdapter();
        gridView.setAdapter(adapter);
        // Makes this dialog the one getInstance returns; dismiss clears it.
        sInstance = this;
    }

    /**
     * 创建分享事项Dialog，分享完成后回调callback
     */
    public ShareSelectDialog(Activity ownerActivity, ShareInfoResult info, ApiCallback callback) {
        // Same setup as the other constructor, except the share URL is rebuilt whenever info is
        // non-null and the caller callback is kept.
        super(ownerActivity, R.layout.layout_share_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER, resolveDialogStyle(ownerActivity));
        /*
		 * 以下内容为分享的相关初始化操作
		 */
        this.ownerActivity = ownerActivity;

		/* 设置对话框的宽度，位置，动画 */
        applyWindowLayout(this.ownerActivity);
        GridView gridView = (GridView) findViewById(R.id.id_share_select);

        initShareItems();

        gridView.setOnItemClickListener(this);
        adapter = new ShareSelectAdapter();
        gridView.setAdapter(adapter);
        animateEnter = true;

        findViewById(R.id.id_empty_view).setOnClickListener(new View.OnClickListener() {
            // 点击空白地方返回
            @Override
            public void onClick(View v) {
                animateEnter = false;
                adapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessageDelayed(SHARE_DIALOG_DISMISS, 20 * 17);
            }
        });

        this.shareInfo = info;

        awardsText = (TextView) findViewById(R.id.id_share_awards_txt);

        if (this.shareInfo != null) {
            this.shareInfo.setShareUrl(shareInfo.getType() == 4 ? APIConfig.getMobileSiteUrl() : String.format(APIConfig.getMobileSiteUrl() + "/%d?share_from=android&union=azfx_h5&platform=", shareInfo.getUserId()));
        }
        this.callback = callback;
        sInstance = this;
    }

    /**
     * Reads the first attribute of the DialogStyle styleable from the owner's theme and falls back
     * to Dialog_Standard when the theme, the array or the attribute is missing; the TypedArray is
     * recycled once read.
     */
    private static int resolveDialogStyle(Activity ownerActivity) {
		/* 从主题中读取对话框样式 */
        int style = R.style.Dialog_Standard;
        Resources.Theme theme = ownerActivity.getTheme();
        if (theme != null) {
            TypedArray a = theme.obtainStyledAttributes(R.styleable.DialogStyle);
            if (a != null) {
                style = a.getResourceId(0, R.style.Dialog_Standard);
                a.recycle();
            }
        }
        return style;
    }

    /**
     * 获取单例
     */
    public static ShareSelectDialog getInstance() {
        // Returns the most recently constructed dialog, or null after any dismiss.
        return sInstance;
    }

    /**
     * Rebinding every cell is what shows the awards banner and reward badges, and getView starts
     * the slide-in animation only inside its awardsData branch.
     */
    public final void setAwardsData(ShareAwardsData.DataBean data) {
        this.awardsData = data;
        adapter.notifyDataSetChanged();
    }

    /**
     * 对话框宽度设为屏幕宽度，位于底部
     */
    private void applyWindowLayout(Context ownerActivity) {
        // The cast requires the context to be an Activity; the window takes the full display
        // width, and gravity pins it to the bottom center.
        WindowManager wm = ((Activity) ownerActivity).getWindowManager();
        Window window = getWindow();

        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = wm.getDefaultDisplay().getWidth();

        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(attr);

        window.setWindowAnimations(R.style.AnimationDialog);
    }

    private void initShareItems() {

        // The list order is the grid order, which drives the animation stagger and the banner
        // update at the last position.
        this.shareItems = new ArrayList<ShareSelectItem>();

        /** 这个是默认的分享按钮的顺序 **/
        this.shareItems.add(new ShareSelectItem(R.string.qq, R.drawable.ic_qq, ShareConfig.ShareType.QQ));
        this.shareItems.add(new ShareSelectItem(R.string.qq_zone, R.drawable.ic_qzone, ShareConfig.ShareType.QZONE));
        this.shareItems.add(new ShareSelectItem(R.string.wechat, R.drawable.ic_wx, ShareConfig.ShareType.WECHAT));
        this.shareItems.add(new ShareSelectItem(R.string.wechat_friend, R.drawable.ic_wfc, ShareConfig.ShareType.WECHAT_FRIENDS));

    }

    /* 点击item后执行事件 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Without a network nothing is shared and the dialog stays open; only the no-network toast
        // is posted.
        if (EnvironmentUtils.Network.isAvailable()) {

            String type = "";
            // The position indexes shareItems directly, the same list the adapter binds, so the
            // clicked cell and the target match.
            shareType = shareItems.get(position).getShareType();
            shareApi = ShareApiFactory.getInstance().createApi(shareType, ownerActivity);
            switch (shareType) {
                case QQ:
                    type = UmengConfig.RoomShareType.QQ_SHARE.getLabel();
                    // QQ uses the QQ_SHARE label and falls back to the QZone label if that label
                    // is empty.
                    type = StringUtils.isEmpty(type) ? UmengConfig.RoomShareType.QQ_ZONE_SHARE.getLabel() : type;
                    shareApi.share(this.shareInfo, this);
                    break;
                case QZONE:
                    type = "";
                    type = StringUtils.isEmpty(type) ? UmengConfig.RoomShareType.QQ_ZONE_SHARE.getLabel() : type;
                    shareApi.share(this.shareInfo, this);
                    break;
                // WECHAT sets its own label and falls through; WECHAT_FRIENDS fills in its label
                // only while type is still empty, so each target keeps its own label.
                case WECHAT:
                    type = UmengConfig.RoomShareType.WECHAT_SHARE.getLabel();
                    /** 直接落入WECHAT_FRIENDS分支去执行 **/
                case WECHAT_FRIENDS:

                    type = StringUtils.isEmpty(type) ? UmengConfig.RoomShareType.WECHAT_FRIEND_SHARE.getLabel() : type;

                    // Shares only when the client is installed and supported and the share info
                    // has a thumbnail URL; a null thumbnail posts code 5, which messageHandler
                    // shows as the local_song_no_share toast.
                    if (shareApi instanceof WeChatApi) {
                        final WeChatApi weChatApi = (WeChatApi) shareApi;

                        if (weChatApi.isWeChatInstalled()) {
                            if (weChatApi.isSupported()) {
                                if (this.shareInfo.getThumbUrl() == null) {
                                    messageHandler.sendEmptyMessage(5);
                                } else {
                                    shareApi.share(this.shareInfo, this);
                                }
                            } else {
                                messageHandler.sendEmptyMessage(TIP_WECHAT_CIRCLE_NOT_SUPPORT); // 检测到您的微信版本较低，暂不支持分享到朋友圈
                            }
                        } else {
                            /** 未检测到微信客户端 **/
                            messageHandler.sendEmptyMessage(TIP_WX_NOT_INSTALLED);
                        }
                    }

                    break;
                case MEME_FRIEND:

                    type = UmengConfig.RoomShareType.MEME_FRIEND.getLabel();
                    Intent toFriendsActivity = new Intent(ownerActivity, FriendsListActivity.class);
                    ownerActivity.startActivityForResult(toFriendsActivity, BaseActivity.REQUEST_CODE_SHARE);

                    break;
                case SINA_WEIBO:

                    type = UmengConfig.RoomShareType.SINA_WEIBO_SHARE.getLabel();
                    shareApi.share(this.shareInfo, this);

                    break;

                case COPY_LINK:

                    type = UmengConfig.RoomShareType.COPY_LINK.getLabel();
                    PrintInfoUtils.copyTextToClipboard(getContext(), this.shareInfo.getShareUrl());
                    PromptUtils.showToast(R.string.copy_link_success);
                    break;
                default:
                    break;
            }

            // The event is sent only when a label was found and statsEnabled is set.
            if (!StringUtils.isEmpty(type) && statsEnabled) {
                MobclickAgent.onEvent(ownerActivity, "\u7533\u8bf7\u5f00\u64ad\u76f4\u64ad\u95f4\u5206\u4eab\u7edf\u8ba1", type);
            }

            // The dialog closes right after the share starts; the share API was given this object
            // as callback, so any result it reports comes through onComplete.
            dismiss();
        } else {
            /** 没有网络，不得分享，悲剧T_T**/
            messageHandler.sendEmptyMessage(TIP_NO_NETWORK);
        }
    }

    @Override
    public void onComplete(ShareResult result) {

        // A null result only dismisses, and the caller callback is not told.
        if (result == null) {
            dismiss();
        } else {
            /** 提示语 **/
            PromptUtils.showToast(result.getMessage());
            String resultStatus = "\u9ed8\u8ba4\u64cd\u4f5c";
            // Code 0 maps to the failure status string and code 1 to the success string; any other
            // code keeps the default string.
            switch (result.getCode()) {
                case 0:
                    resultStatus = "\u64cd\u4f5c\u5931\u8d25";
                    break;
                case 1:
                    if (shareType == ShareConfig.ShareType.QQ) {

                        // On success a share-record command is sent only if a nonzero room id is
                        // stored under star_room_id_share_record; the last argument is 4 for QQ
                        // and 2 for QZONE.
                        if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0L) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLongPref("star_room_id_share_record", 0L),
                                    4));
                        }
                    } else if (shareType == ShareConfig.ShareType.QZONE) {

                        if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0L) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD, Preferences.getLongPref("star_room_id_share_record", 0L),
                                    2));
                        }
                    }
                    resultStatus = "\u64cd\u4f5c\u6210\u529f";
                    break;
                default:

                    break;
            }
            /*
             * 友盟统计
			 */
            String shareTypeLabel = "";

            // Only QQ and QZONE yield a label, so the event with status and type params is logged
            // for those two targets alone.
            switch (this.shareType) {
                case QQ:
                    shareTypeLabel = UmengConfig.RoomShareType.QQ_SHARE.getLabel();
                    break;
                case QZONE:
                    shareTypeLabel = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getLabel();
                    break;
                default:
                    break;
            }

            if (!StringUtils.isEmpty(shareTypeLabel)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("\u5206\u4eab\u64cd\u4f5c\u72b6\u6001", resultStatus);
                params.put("\u5206\u4eab\u64cd\u4f5c\u7c7b\u578b", shareTypeLabel);
                MobclickAgent.onEvent(ownerActivity, "\u76f4\u64ad\u95f4\u5206\u4eab\u7edf\u8ba1", params);
            }
            // The caller callback gets the result after the toast and the analytics.
            if (callback != null) {
                callback.onComplete(result);
            }
        }
    }

    private static ShareSelectDialog sInstance;

    @Override
    public void dismiss() {
        // Clearing sInstance on every dismiss, including the delayed one from messageHandler,
        // makes getInstance return null afterwards.
        sInstance = null;
        super.dismiss();
    }

    /**
     * Message codes for messageHandler; the handler also treats the bare codes 5 and 6 alike and
     * shows one toast for both.
     */
    private static final int SHARE_DIALOG_DISMISS = 8;
    private static final int TIP_CARD_HAS_NO_IMAGE = 7;
    private static final int TIP_WECHAT_CIRCLE_NOT_SUPPORT = 4;
    private static final int TIP_WX_NOT_INSTALLED = 3;
    private static final int TIP_NO_NETWORK = 2;

    /**
     * Built with the no-argument Handler constructor, it binds to the looper of the thread that
     * constructs the dialog, so toasts and the delayed dismiss run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case TIP_NO_NETWORK:

                    PromptUtils.showToast(R.string.share_no_network);
                    break;
                case TIP_WX_NOT_INSTALLED:
                    /** 未检测到微信客户端 **/
                    PromptUtils.showToast(R.string.no_wechat);

                    break;
                case TIP_WECHAT_CIRCLE_NOT_SUPPORT:
                    /** 检测到您的微信版本较低，暂不支持分享到朋友圈 **/
                    PromptUtils.showToast(R.string.wechat_not_support_friend);
                    break;
                case 5:
                case 6:
                    PromptUtils.showToast(R.string.local_song_no_share);
                    break;
                case TIP_CARD_HAS_NO_IMAGE:

                    PromptUtils.showToast(R.string.message_bug_share_failed);

                    break;
                // Posted 340 ms after the empty-area click has started the exit animation.
                case SHARE_DIALOG_DISMISS:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /* 分享图标的适配器 */
    private class ShareSelectAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return shareItems == null ? 0 : shareItems.size();
        }

        private ShareSelectItem getItemAt(int position) {
            return shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created once per inflated view and reused through the view tag, so its
            // pending flags persist across rebinds.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(ownerActivity).inflate(R.layout.share_select_item, null);
                holder = new ViewHolder();
                holder.enterAnim = AnimationUtils.loadAnimation(ownerActivity, R.anim.slide_bottom_to_top);
                holder.exitAnim = AnimationUtils.loadAnimation(ownerActivity, R.anim.slide_top_to_bottom);
                holder.textFadeInAnim = AnimationUtils.loadAnimation(ownerActivity, R.anim.share_text_alpha_0_to_1);
                holder.textFadeOutAnim = AnimationUtils.loadAnimation(ownerActivity, R.anim.share_text_alpha_1_to_0);

                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.id_share_item_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.id_share_txt);
                holder.rewardText = (TextView) convertView.findViewById(R.id.id_share_reward_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareSelectItem item = getItemAt(position);
            holder.titleText.setText(item.getIconResId());
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(0, item.getTitleResId(), 0, 0);

            // The badge is hidden on every bind and shown again only for a rewarded target.
            holder.rewardText.setVisibility(View.GONE);
            // Resetting at position 0 makes awardsCount a per-pass tally; this relies on positions
            // being bound in order from 0 to the last one.
            if (position == 0) {
                awardsCount = 0;
            }

            // Nothing below runs until setAwardsData has supplied data, including the enter and
            // exit animations.
            if (awardsData != null) {
                awardsText.setVisibility(View.VISIBLE);
                if (item.getShareType() == ShareConfig.ShareType.SINA_WEIBO && awardsData.sina_weibo) {
                    holder.rewardText.setVisibility(View.VISIBLE);
                    awardsCount++;
                } else if (item.getShareType() == ShareConfig.ShareType.QZONE && awardsData.qzone) {
                    holder.rewardText.setVisibility(View.VISIBLE);
                    awardsCount++;
                } else if (item.getShareType() == ShareConfig.ShareType.QQ && awardsData.qq_friend) {
                    holder.rewardText.setVisibility(View.VISIBLE);
                    awardsCount++;
                } else if (item.getShareType() == ShareConfig.ShareType.WECHAT && awardsData.wechat) {
                    holder.rewardText.setVisibility(View.VISIBLE);
                    awardsCount++;
                } else if (item.getShareType() == ShareConfig.ShareType.WECHAT_FRIENDS && awardsData.wechat_friend) {
                    holder.rewardText.setVisibility(View.VISIBLE);
                    awardsCount++;
                }
                // At the last position the tally becomes 200 per rewarded target; for example, QQ
                // and WECHAT rewarded gives 2 * 200 = 400 in the share_awards_txt format, and zero
                // shows the finished text.
                if (position == shareItems.size() - 1) {
                    int finalAwardsCount = 200 * awardsCount;
                    if (finalAwardsCount != 0) {
                        awardsText.setText(String.format(ownerActivity.getString(R.string.share_awards_txt), finalAwardsCount));
                    } else {
                        awardsText.setText(ownerActivity.getString(R.string.share_awards_finished_txt));
                    }
                }
                if (animateEnter) {

                    // enterPending lets each holder slide in only once, so later rebinds such as
                    // another setAwardsData call do not restart it.
                    if (holder.enterPending) {
                        // 这个才是真正的设置动画
                        holder.startOffset = firstDelay + position * stepDelay;
                        holder.enterAnim.setStartOffset(holder.startOffset);
                        holder.textFadeInAnim.setStartOffset(holder.startOffset + firstDelay);
                        holder.itemLayout.startAnimation(holder.enterAnim);
                        if (holder.rewardText.getVisibility() == View.VISIBLE) {
                            holder.rewardText.startAnimation(holder.textFadeInAnim);
                        }
                        holder.enterPending = false;

                    }

                } else {

                    if (holder.exitPending) {
                        // Exit order is reversed: with four items, position 0 waits 60 + 4 * 40 =
                        // 220 ms and position 3 waits 60 + 1 * 40 = 100 ms, and the badge fade
                        // starts 60 ms earlier than its cell.
                        holder.startOffset = exitDelay + (shareItems.size() - position) * stepDelay;
                        holder.exitAnim.setStartOffset(holder.startOffset);
                        holder.textFadeOutAnim.setStartOffset(holder.startOffset - exitDelay);
                        if (holder.rewardText.getVisibility() == View.VISIBLE) {
                            holder.rewardText.startAnimation(holder.textFadeOutAnim);
                            holder.rewardText.setVisibility(View.GONE);
                        }
                        holder.itemLayout.startAnimation(holder.exitAnim);
                        holder.itemLayout.setVisibility(View.GONE);
                        // exitPending makes the slide-out one-shot per holder, as enterPending
                        // does for the slide-in.
                        holder.exitPending = false;

                    }

                }
            }
            return convertView;
        }

        private class ViewHolder {
            RelativeLayout itemLayout;
            TextView titleText;

            TextView rewardText;
            Animation textFadeInAnim;
            Animation textFadeOutAnim;
            Animation enterAnim; // 进入动画
            Animation exitAnim; // 退出动画
            int startOffset = 0;
            /**
             * Both flags start true so each holder can animate in once and out once.
             */
            boolean enterPending = true;
            boolean exitPending = true;
        }
    }
}
