/*
 * Shows four sofa seats for the current live room and lets a logged-in user spend coins to grab
 * one. Seat data per room id lives in sofaCache, which is taken from the shared Cache at
 * construction and written back when it changes. On attach, the cached data for the room is drawn
 * at once and a fresh copy is requested. Pushed sofa notifications replace the room's entry, and
 * both paths redraw through refreshSofaViews. A seat tap looks up the seat's price and opens
 * GrabSofaDialog, which calls back into requestGrab. Sofa ids are 1-based, so sofa n is drawn in
 * child n-1.
 */
package com.welnotix.android.widget.live.center;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.GrabSofaDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description : 抢沙发控件</p>
 */
public class MobileLiveSofaView extends LinearLayout implements View.OnClickListener ,
        OnDataChangeObserver, GrabSofaDialog.OnGrabSofaRequestListener {

    LinearLayout sofaContainer;
    //每个房间的沙发数据映射表
    Map<Long, SofaListResult.Data> sofaCache;
    /**
     * Kept so refreshSofaViews can dismiss a dialog that is open when seat data changes.
     */
    private GrabSofaDialog grabDialog;

    public MobileLiveSofaView(Context context) {
        this(context, null);
    }

    public MobileLiveSofaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        sofaContainer = new LinearLayout(context);
        sofaContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sofaContainer.setOrientation(HORIZONTAL);
        //得到沙发数据缓存
        sofaCache = Cache.getSofaMap();
        // A fresh empty map is used when the shared cache holds none, as after a previous view
        // cleared it on detach.
        if (sofaCache == null) {
            sofaCache = new HashMap<>();
        }
        sofaContainer.removeAllViewsInLayout();
        for (int i = 0; i < 4; ++i) {
            LayoutParams itemParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            itemParams.weight = 1.0f;
            View sofaView = View.inflate(getContext(), R.layout.layout_mobile_live_sofa_item, null);
            sofaView.setTag(new UserViewHolder(sofaView));

            View userView = sofaView.findViewById(R.id.id_item_user);
            // The tag is the 1-based sofa id that onClick reads back; for example, the third seat
            // carries 3.
            userView.setTag(i + 1);
            userView.setOnClickListener(this);

            sofaContainer.addView(sofaView, itemParams);
        }
        addView(sofaContainer);
    }

    /**
     * 当视图加载到Window上
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //得到当前直播间的沙发数据
        SofaListResult.Data sofaData = sofaCache.get(LiveCommonData.getRoomId());
        //非空的情况先绑定上次的缓存
        if (sofaData != null) {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
            List<SofaListResult.Data.User> userList = sofaData.getUserList();

            if (sofaList != null) {
                for (SofaListResult.Data.Sofa sofa : sofaList) {
                    // An id beyond the four seats ends the loop, leaving later entries in the list
                    // unbound.
                    if (sofaContainer.getChildCount() > sofa.getId() - 1) {
                        UserViewHolder holder = (UserViewHolder) sofaContainer.getChildAt(sofa.getId() - 1).getTag();
                        if (userList != null) {
                            for (SofaListResult.Data.User user : userList) {
                                // The user list is scanned linearly, and every user whose id
                                // equals the sofa's user id is bound to that seat.
                                if (user.getId() == sofa.getUserId()) {
                                    bindUser(holder, user);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        //再加载最新的数据
        loadSofaList();
        //在已加到视图树上注册广播
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, this);
    }

    /**
     * 当视图从Window分离出来
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //得到当前直播间的沙发数据
        SofaListResult.Data sofaData = sofaCache.get(LiveCommonData.getRoomId());
        if (sofaData != null) {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
            List<SofaListResult.Data.User> userList = sofaData.getUserList();

            if (sofaList != null) {
                for (SofaListResult.Data.Sofa sofa : sofaList) {
                    if (sofaContainer.getChildCount() > sofa.getId() - 1) {
                        UserViewHolder holder = (UserViewHolder) sofaContainer.getChildAt(sofa.getId() - 1).getTag();
                        if (userList != null) {
                            for (SofaListResult.Data.User user : userList) {
                                if (user.getId() == sofa.getUserId()) {
                                    //可以认为从窗口分离就是删除缓存
                                    holder.head.setImageDrawable(null);
                                    Object tag = holder.head.getTag();
                                    if (tag != null) {
                                        // The eviction uses the avatar width and height from
                                        // ShowConfig as part of the cache key.
                                        ImageCacheUtils.getCache().removeMemoryBitmap(tag.toString(), ShowConfig.getAvatarWidth(), ShowConfig.getAvatarHeight());
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        //直接清空得之，缩小内存
        Cache.setSofaMap((Map<Long, SofaListResult.Data>) null);
        //解除广播注册
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.MESSAGE_PARSE_LIVE_SOFA_NOTIFY.equals(key)) {
            //广播来的直接更新当前房间的缓存
            sofaCache.put(LiveCommonData.getRoomId(), (SofaListResult.Data) value);
            //更新缓存
            Cache.setSofaMap(sofaCache);
            //刷新沙发视图
            refreshSofaViews();
        }
    }

    /**
     * 加载沙发数据
     */
    public final void loadSofaList() {
        // The room id is captured before the request, so a late response is filed under the room
        // it was asked for.
        final long roomId = LiveCommonData.getRoomId();
        PublicAPI.getRoomSofa(roomId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                final SofaListResult result = (SofaListResult) baseResult;
                if (sofaContainer != null) {
                    //延迟500毫秒更新缓存并刷新视图
                    sofaContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The data is stored under the room id read when the request was
                            // made.
                            sofaCache.put(roomId, result.getData());
                            Cache.setSofaMap(sofaCache);
                            // Seats are redrawn only if the current room is still the one
                            // requested; otherwise only the cache changes.
                            if (roomId == LiveCommonData.getRoomId()) {
                                refreshSofaViews();
                            }
                        }
                    }, 500l);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (UserUtils.isLoggedIn()) {
            if (sofaCache != null && sofaCache.get(LiveCommonData.getRoomId()) != null) {
                // The default price of 100 is used when the tapped sofa is not in the list.
                // Otherwise the matching sofa's base coin spend replaces it, and the last match
                // wins.
                long price = 100l;
                List<SofaListResult.Data.Sofa> sofaList = sofaCache.get(LiveCommonData.getRoomId()).getSofaList();
                // This is the tag set in the constructor, the 1-based sofa id.
                int sofaId = (int) v.getTag();
                if (sofaList != null) {
                    for (SofaListResult.Data.Sofa sofa : sofaList) {
                        price = (sofa.getId() == sofaId) ? sofa.getBaseCoinSpend() : price;
                    }
                }
                grabDialog = new GrabSofaDialog(getContext(), sofaId, price, this);
                grabDialog.show();
            } else {
                // With no data for this room yet, a toast is shown and the list is requested again
                // instead of opening the dialog.
                PromptUtils.showToast(R.string.loading_sofa_info);
                loadSofaList();
            }
        } else {
            LoginUtils.showLoginDialog(getContext());
        }
    }


    /**
     * 刷新沙发视图
     */
    public final void refreshSofaViews() {
        if (sofaContainer == null) {
            return;
        }

        // Any open grab dialog is dismissed and dropped before the seats are redrawn.
        if (grabDialog != null && grabDialog.isShowing()) {
            grabDialog.dismiss();
            grabDialog = null;
        }

        // Marks seats that appear in the sofa list, whether or not a matching user is found;
        // unmarked seats are reset to the empty text below. For example, a list with sofas 1 and 3
        // resets seats 2 and 4.
        boolean[] needSetEmpty = new boolean[4];
        SofaListResult.Data sofaData = sofaCache.get(LiveCommonData.getRoomId());
        // Without data for the current room, no seat is changed.
        if (sofaData != null) {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
            List<SofaListResult.Data.User> userList = sofaData.getUserList();
            if (sofaList != null) {
                for (SofaListResult.Data.Sofa sofa : sofaList) {
                    if (sofaContainer.getChildCount() > sofa.getId() - 1) {
                        UserViewHolder holder = (UserViewHolder) sofaContainer.getChildAt(sofa.getId() - 1).getTag();
                        if (userList != null) {
                            // A seat is marked only when the user list is non-null, so with a null
                            // user list every seat is reset.
                            needSetEmpty[sofa.getId() - 1] = true;

                            for (SofaListResult.Data.User user : userList) {
                                if (user.getId() == sofa.getUserId()) {
                                    bindUser(holder, user);
                                }
                            }
                        }
                    } else {
                        // An out-of-range sofa id returns at once, which also skips the reset pass
                        // for this call.
                        return;
                    }
                }
            }

            for (int i = 0; i < 4; i++) {
                if (needSetEmpty[i] == false) {
                    UserViewHolder holder = (UserViewHolder) sofaContainer.getChildAt(i).getTag();
                    holder.statusText.setText(getResources().getString(R.string.sofa_empty));
                    holder.head.setImageDrawable(null);
                }
            }
        }
    }

    private static void bindUser(UserViewHolder holder, SofaListResult.Data.User user) {
        // Only the avatar and nickname are set; the empty-seat pass in refreshSofaViews undoes
        // both.
        ImageUtils.loadImage(holder.head, user.getPic(), R.drawable.default_user_bg);
        holder.statusText.setText(user.getNickName());
    }

    @Override
    public final void requestGrab(int sofaId, final long price) {
        if (UserUtils.isLoggedIn()) {
            // The balance is compared with price in the dialog's unit, but the request sends price
            // divided by 100 with integer division. For example, 500 becomes 5 and 150 becomes 1.
            if (UserUtils.getUserInfo().getData().getFinance().getCoinCount() >= price) {
                UserSystemAPI.grabSofa(sofaId, Cache.getAccessToken(), LiveCommonData.getRoomId(), price / 100l).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        PromptUtils.showToast(R.string.job_done);
                        MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发成功");
                        // After success the user info is refreshed and the seat list reloaded; the
                        // delayed refresh then redraws the seats and dismisses any open dialog.
                        RequestUtils.refreshUserInfo(getContext(), true, false, false, false);
                        loadSofaList();
                    }

                    @Override
                    public void onRequestFailure(final BaseResult baseResult) {
                        MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发失败");
                        // Failure code 30415 selects the live_closed_grab_failed message; any
                        // other code shows job_failed.
                        PromptUtils.showToast(baseResult.getCode() == 30415 ? R.string.live_closed_grab_failed : R.string.job_failed);
                    }
                });
            } else {
                // With too few coins, the event is logged, a toast is shown and the recharge
                // screen is opened; no grab request is sent.
                MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发余额不足失败");
                PromptUtils.showToast(R.string.money_not_enough);
                AppUtils.startRechargeActivity(getContext());
            }
        }
    }

    /**
     * Holds the two views of a seat item that this class changes, stored as each seat's tag.
     */
    private class UserViewHolder {
        private RoundImageView head;
        private TextView statusText;


        UserViewHolder(View view) {
            head = (RoundImageView) view.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) view.findViewById(R.id.id_sofa_status_text);
        }
    }
}
