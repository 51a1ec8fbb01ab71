/*
 * Shows the mount shop: a pull-to-refresh list of purchasable mounts, and buying or renewing one
 * for a logged-in user. onCreate builds the views and fills the list from the cache, onPrepared
 * starts a refresh, and onRefreshStart either reuses the cached mall or fetches it. Both paths end
 * in updateMountMall, which copies the cached items into mMountMallList for the adapter. A buy tap
 * runs login, VIP, coin and level checks, then opens a MountDialog whose confirm callback calls
 * requestBuyMount. After a purchase, commands re-request the user's mounts and user info.
 */
package com.welnotix.android.activity.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.sdk.agent.core.EventTracker;
import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.fragment.live.GiftEffectFragment;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.base.ActivityState;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.dialog.MountDialog;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the list's refresh listener, so both pull-to-refresh and onPrepared's
 * refresh() arrive in onRefreshStart.
 */
public class MountMallActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {

    private ZrcListView mListView;
    private MountItemAdapter mMountListAdapter;
    /**
     * Backing data for MountItemAdapter; only updateMountMall rewrites it, clearing it and
     * refilling it from the cache.
     */
    private List<MountListResult.MountItem> mMountMallList = new ArrayList<MountListResult.MountItem>();
    /**
     * Set in onCreate after the layout is inflated; finish dereferences it outside test mode.
     */
    private GiftEffectFragment mGiftEffectFragment;

    /**
     * The cast requires the dialog's data to be a MountItem; showMountBuyDialog passes the tapped
     * item to MountDialog as that data.
     */
    MountDialog.DialogListener mListener = new MountDialog.DialogListener() {
        @Override
        public void onConfirm(Object data) {
            final MountListResult.MountItem mountItem = (MountListResult.MountItem) data;
            requestBuyMount(mountItem);
        }
    };

    /**
     * Formats the resource with the mount name and colours the first occurrence of that name
     * orange. For example, if the text comes out as "Buy Rocket?", indexOf gives 4 and the span
     * covers 4 to 10. The format must actually contain the name for indexOf to find it.
     */
    private SpannableString getBuyMountSpan(int msgFormatId, MountListResult.MountItem mountItem) {
        String prompt = String.format(this.getString(msgFormatId), mountItem.getName());
        SpannableString strSpan = new SpannableString(prompt);
        int start = prompt.indexOf(mountItem.getName());
        int end = start + mountItem.getName().length();
        strSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return strSpan;
    }

    /**
     * Load-more is disabled because the whole list arrives in one response. The adapter must be
     * set before updateMountMall, which skips its work while mMountListAdapter is null. That lets
     * cached data appear before any refresh.
     */
    private void initViews() {
        mListView = (ZrcListView) findViewById(R.id.refresh_load_list_view);
        mListView.setDivider(null);
        mListView.setLoadMoreEnabled(false);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnRefreshStartListener(this);
        mListView.getFooter().setLoadingText(getResources().getString(R.string.loading_mount_info));
        mListView.getFooter().setFailText(getResources().getString(R.string.request_my_mount_info_fail));
        View view = View.inflate(this, R.layout.layout_mount_mall_list_header_view, null);
        mListView.addHeaderView(view);
        mMountListAdapter = new MountItemAdapter();
        mListView.setAdapter(mMountListAdapter);
        updateMountMall();
    }

    /**
     * A missing token, a logged-out user or a null item sends the user to login instead of buying.
     * The loading prompt shown below is dismissed in both callbacks.
     */
    private void requestBuyMount(final MountListResult.MountItem mountItem) {

        final String token = UserUtils.getAccessToken();

        if (StringUtils.isEmpty(token) || !UserUtils.isLoggedIn() || mountItem == null) {
            AppUtils.startLoginActivity(MountMallActivity.this);
            return;
        }

        PromptUtils.showLoading(MountMallActivity.this, getResources().getString(R.string.buying_mount_prompt_txt));

        Map<String, Object> params = new HashMap<String, Object>();
        long mountId = mountItem.getId();
        // 已拥有的座驾视为续费
        boolean owned = false;
        // The my-mount cache may be empty before the user's mounts have loaded. In that case owned
        // stays false and the request is reported as a purchase, not a renewal.
        MyMountResult myMountResult = Cache.getMyMount();
        if (myMountResult != null) {
            HashMap<String, Long> cars = myMountResult.getData().getCars();
            // The mount id is boxed to Long, so containsValue matches when any owned entry holds
            // the same id value.
            if (cars != null && cars.containsValue(mountId)) {
                owned = true;
            }
        }

        if (owned) {
            MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_续费_操作成功");
        } else {
            MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_购买_操作成功");
        }

        // The callback needs a final copy of owned.
        final boolean isRenew = owned;
        ShopAPI.buyCar(token, mountItem.getId()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {

                // 更新我的座驾信息
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
                // 刷新我的金钱
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                PromptUtils.dismissLoading();
                // The success dialog is shown only while this activity is still on top, so a user
                // who has navigated away sees no stray dialog.
                if (ActivityState.getInstance().isTop(MountMallActivity.this)) {
                    SpannableString strSpan = getBuyMountSpan(R.string.success_to_buy_mount, mountItem);
                    showPromptDialog(strSpan, R.string.confirm, null);
                }

                if (isRenew) {
                    MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_续费成功");
                } else {
                    // This builds the purchase tracking event. user_memeid is added only when the
                    // number is positive, and the price is taken from the item, not from the
                    // response. Any JSON or tracker exception is caught and printed, so the
                    // analytics event below still fires.
                    try {
                        JSONObject object = new JSONObject();
                        if (UserUtils.getCuteNum() > 0) {
                            object.put("user_memeid", String.valueOf(UserUtils.getCuteNum()));
                        }
                        object.put("item_type", SensorsConfig.PayChannelType.MOUNT.getLabel());
                        object.put("lemon_number", mountItem.getPrice()); // 支付的柠檬数
                        object.put("duration", "30");
                        EventTracker.getInstance(BaseApplication.getContext()).trackEvent("item", object);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_购买成功");
                }
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // When the balance was too low, user info is re-requested while online so the
                // cached balance catches up. No message is shown here.
                if (baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                    if (isConnected()) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));

                    }
                }
                PromptUtils.dismissLoading();

                if (isRenew) {
                    MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_续费失败");
                } else {
                    MobclickAgent.onEvent(MountMallActivity.this, "座驾中心_购买失败");
                }
            }
        });
    }

    /**
     * resId supplies the confirm-button label. Nothing is shown unless this activity is on top.
     * The dialog text comes from getBuyMountSpan with the confirmation format.
     */
    void showMountBuyDialog(int resId, MountDialog.DialogListener listener, MountListResult.MountItem data) {
        if (ActivityState.getInstance().isTop(this)) {
            MountDialog mDialog = new MountDialog(this, data, listener);
            SpannableString strSpan = getBuyMountSpan(R.string.sure_to_buy_mount, data);
            mDialog.setContent(strSpan);
            String title = this.getResources().getString(resId);
            // The dialog's own button text is kept when the resource string is empty.
            if (!StringUtils.isEmpty(title)) {
                Button sureBtn = (Button) mDialog.findViewById(R.id.id_sure);
                sureBtn.setText(title);
            }
            mDialog.show();
        }
    }

    /**
     * The first argument is the message text itself and resId is the confirm-button label. The
     * click listener is attached only when given; touching outside the dialog cancels it.
     */
    void showPromptDialog(CharSequence msgResId, int resId, View.OnClickListener listener) {
        if (ActivityState.getInstance().isTop(this)) {
            StandardDialog mDialog = new StandardDialog(this);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setMainContentText(msgResId);
            mDialog.setConfirmText(this.getResources().getString(resId));
            if (listener != null) {
                mDialog.setConfirmClickListener(listener);
            }
            mDialog.show();
        }

    }

    @Override
    public void finish() {
        // The gift effect is stopped only outside test mode.
        if (!new EnvironmentUtils.Config().isTestMode()) {
            // Relies on onCreate having assigned mGiftEffectFragment; a finish before that would
            // throw here.
            mGiftEffectFragment.stopGift();
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Application setup must happen before super.onCreate, since the base activity may rely on
        // it.
        if (!Application.isInitialized()) {
            Application.initialize(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_mall);
        initViews();

        // Looked up after setContentView because the fragment is declared in that layout.
        mGiftEffectFragment = (GiftEffectFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_mount_gift_effect);
    }

    @Override
    protected void onPrepared() {
        // Triggers the list's refresh, which calls back into onRefreshStart.
        mListView.refresh();
    }

    @Override
    public void onRefreshStart() {
        // With a cached mall no network call is made, so a refresh only re-renders the cached
        // list.
        if (Cache.contains(ObjectCacheID.MOUNT_MALL)) {
            updateMountMall();
        } else {
            requestMountMall();
        }
    }

    public void requestMountMall() {
        ShopAPI.getCarList().enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The callback is untyped, so the result is cast; getCarList is expected to
                // deliver a MountListResult.
                MountListResult mountListResult = (MountListResult) result;
                mListView.setRefreshSuccess();
                // Saving must come before updateMountMall, which reads only from the cache and
                // not from this result.
                Cache.setMountMall(mountListResult);
                updateMountMall();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the list keeps whatever it last showed.
                mListView.setRefreshFail();
            }
        });
    }

    public void updateMountMall() {
        // The refresh indicator is ended even when there is no cache to show.
        mListView.setRefreshSuccess();
        if (Cache.contains(ObjectCacheID.MOUNT_MALL) && mMountListAdapter != null) {
            mMountMallList.clear();
            for (MountListResult.MountItem item : Cache.getMountMall().getDataList()) {
                // Every listed item is flagged for sale, which makes its buy button visible in
                // getView.
                item.setSale(true);
                mMountMallList.add(item);
            }
            mMountListAdapter.notifyDataSetChanged();
        }
    }

    final class MountItemAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            // The null check guards against a null list, although the field is initialised at
            // declaration.
            return mMountMallList == null ? 0 : mMountMallList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MountListResult.MountItem item = mMountMallList.get(position);

            // Rows are inflated only when no recycled view is passed in; the holder stored in the
            // tag saves later lookups.
            if (convertView == null) {
                convertView = View.inflate(MountMallActivity.this, R.layout.layout_mount_item, null);
                ViewHolder holder = new ViewHolder();
                holder.picView = (ImageView) convertView.findViewById(R.id.id_mount_pic);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_mount_name);
                holder.hintView = (TextView) convertView.findViewById(R.id.txt_ufo_hint);
                holder.priceView = (TextView) convertView.findViewById(R.id.id_mount_price);
                holder.buyButton = (Button) convertView.findViewById(R.id.id_button_buy);
                holder.vipLabel = convertView.findViewById(R.id.img_vip_mount_label);
                holder.previewButton = (Button) convertView.findViewById(R.id.btn_preview_mound_swf);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Passes Integer.MAX_VALUE for both size arguments and uses a placeholder drawable as
            // the default.
            ImageUtils.loadImage(holder.picView, item.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_room_def);
            holder.nameView.setText(item.getName());
            // Two mounts, matched by exact name, get a restriction hint. Every other row must set
            // GONE explicitly because recycled views may still show an old hint.
            if ("宇宙战舰".equals(item.getName())) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(" (王爷以上专属) ");
            } else if ("黑暗骑士".equals(item.getName())) {
                holder.hintView.setVisibility(View.VISIBLE);
                holder.hintView.setText(" (总督以上专属) ");
            } else {
                holder.hintView.setVisibility(View.GONE);
            }
            holder.priceView.setText(getString(R.string.mount_price_format, item.getFormatPrice()));
            // INVISIBLE rather than GONE keeps the row layout fixed whether or not the label
            // shows.
            holder.vipLabel.setVisibility(item.isVipMount() ? View.VISIBLE : View.INVISIBLE);
            holder.buyButton.setVisibility(item.isSale() ? View.VISIBLE : View.INVISIBLE);
            // A new listener is bound on each getView call so it captures this row's current item
            // rather than a recycled one.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: login, VIP, coins, level, then the confirm dialog.
                    // The first failure shows a prompt and stops. For example, a VIP mount tapped
                    // by a user with VipType.NONE is rejected before coins are checked.
                    if (UserUtils.isLoggedIn()) {
                        if (item.isVipMount() && UserUtils.getVipType() == VipType.NONE) {
                            showPromptDialog(getResources().getString(R.string.only_vip_can_by_mount),
                                    R.string.confirm, null);
                            return;
                        }
                        // With too few coins, the prompt's button reads recharge now and opens the
                        // recharge screen.
                        if (!UserUtils.hasEnoughCoins(item.getPrice())) {
                            showPromptDialog(getResources().getString(R.string.money_not_enough_to_buy, item.getName()),
                                    R.string.recharge_now, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.startRechargeActivity(MountMallActivity.this);
                                        }
                                    });
                        } else {
                            // The level is derived from the user's finance value. One named mount
                            // needs at least 16 and the other at least 25, so a level-20 user
                            // passes the first check but not the second.
                            if (item.getName().equals("黑暗骑士")) {
                                if (LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 16L) {
                                    showPromptDialog(getResources().getString(R.string.only_xx_can_by_mount, "总督"),
                                            R.string.confirm, null);
                                    return;
                                }
                            } else if (item.getName().equals("宇宙战舰")) {
                                if (LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 25L) {
                                    showPromptDialog(getResources().getString(R.string.only_xx_can_by_mount, "王爷"),
                                            R.string.confirm, null);
                                    return;
                                }
                            }
                            showMountBuyDialog(R.string.buy, mListener, item);
                        }
                    } else {
                        AppUtils.startLoginActivity(MountMallActivity.this);
                    }
                }

            });

            holder.previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Preview downloads the animation file named from the URL into the swf
                    // directory. Nothing happens when no file name can be taken from the URL. A
                    // logged-out user gets a fixed placeholder nick in the SwfInfo, which is
                    // tagged as a preview.
                    String fileName = FileUtils.getFileNameFromUrl(item.getSwfUrl());
                    String nick = null;
                    if (UserUtils.isLoggedIn()) {
                        nick = UserUtils.getUserInfo().getData().getNickName();
                    } else {
                        nick = "您";
                    }

                    if (!StringUtils.isEmpty(fileName)) {
                        String filePath = ShowConfig.getSwfDirectory() + File.separator + fileName;
                        DownloadManager.getInstance().download(item.getSwfUrl(), filePath, new SwfInfo(item.getSwfUrl(), filePath, nick, item.getEnterInfo(), item.getName(), SwfInfo.TAG_PREVIEW));
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches each row's child views so that rebinding avoids repeated findViewById calls.
         */
        private final class ViewHolder {
            private ImageView picView;
            private TextView nameView;
            private TextView hintView;
            private TextView priceView;
            private View vipLabel;
            private Button buyButton;
            private Button previewButton;
        }
    }
}
