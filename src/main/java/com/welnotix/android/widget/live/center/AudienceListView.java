/*
 * Shows a live room's audience as a pull-to-refresh list, headed by a row of five seats ("sofas")
 * that a logged-in user can pay coins to grab. Seat data is kept per room in a map shared through
 * Cache. loadSofaList fetches it and sofa notifications push it; refreshSeats and bindUser draw it
 * onto the seat row. The audience list is polled every 15 seconds by a handler message loop, which
 * VIDEO_STREAM_REQUEST_FINISH starts and pause or detach stop. loadAudience fetches the users, and
 * SortAudienceAsyncTask sorts them off the UI thread before the adapter may receive them.
 */
package com.welnotix.android.widget.live.center;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.AudienceListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.AudienceCompare;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.GrabSofaDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the listener interfaces itself, so seat clicks, notifications, pull refresh, delayed
 * refresh from the pager and grab requests from GrabSofaDialog all arrive at this one view.
 */
public class AudienceListView extends RelativeLayout implements View.OnClickListener, OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData, GrabSofaDialog.OnGrabSofaRequestListener {
    /**
     * Header row showing audience and visitor counts; it stays hidden until a sorted result with
     * at least one user is applied.
     */
    private View countView;

    private TextView audienceCountText;

    private TextView visitorCountText;

    /**
     * Horizontal row of five seat items: child index i holds seat id i + 1. Each child's tag is
     * its UserViewHolder, while the inner user view's tag is the seat id.
     */
    LinearLayout seatContainer;

    private UltimateRecyclerView recyclerView;

    private AudienceListAdapter adapter;

    /**
     * Kept so refreshSeats can dismiss the dialog when seat data changes while it is open.
     */
    private GrabSofaDialog grabSofaDialog;

    /**
     * Set on LIVE_ACTIVITY_PAUSE and cleared on VIDEO_STREAM_REQUEST_FINISH; while true, each poll
     * tick skips the load but still reschedules itself.
     */
    private boolean paused = false;

    /**
     * When false, a successful audience load for the already shown room only ends the refresh
     * spinner and leaves the adapter data as it was; FansListViewPager sets it from page and
     * visibility state.
     */
    private boolean forceRefresh = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    // Removing any pending tick before queueing the next one leaves at most one
                    // tick queued, even if message 4 is also sent from onDataChanged.
                    handler.removeMessages(4);
                    handler.sendEmptyMessageDelayed(4, 15 * 1000);
                    if (!paused && LiveCommonData.isLive()) {
                        loadAudience(roomId);
                    }
                    break;

            }
        }
    };

    /**
     * Room whose audience is currently shown; loadAudience updates it only when it applies a
     * forced or room-changing result.
     */
    private long roomId = LiveCommonData.getRoomId();

    /**
     * Seat data keyed by room id, shared through Cache so a later instance can draw seats at once;
     * every lookup uses the room id from LiveCommonData.
     */
    Map<Long, SofaListResult.Data> sofaDataMap;

    public AudienceListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //加载座位布局
        seatContainer = new LinearLayout(context);
        seatContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Reuses the cached map, so onAttachedToWindow can draw seats for the current room before
        // the network reply arrives.
        sofaDataMap = Cache.getSofaMap();
        if (null == sofaDataMap) {
            sofaDataMap = new HashMap<Long, SofaListResult.Data>();
        }
        seatContainer.removeAllViewsInLayout();
        // Tag i + 1 makes seat ids 1-based, which matches the s.getId() - 1 child lookups in the
        // seat-drawing code.
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            View view = View.inflate(getContext(), R.layout.layout_fn_item_view, null);
            view.setTag(new UserViewHolder(view));

            View userView = view.findViewById(R.id.id_item_user);
            userView.setTag(i + 1);
            userView.setOnClickListener(this);
            seatContainer.addView(view, params);
        }

        //加载观众列表基本布局
        LinearLayout holderView = new LinearLayout(context);
        holderView.setOrientation(LinearLayout.VERTICAL);
        // The seat row sits above the count row, and the whole block becomes the recycler's
        // header, so it scrolls with the audience list.
        holderView.addView(seatContainer);
        countView = inflate(getContext(), R.layout.fn_count_item_view, null);
        countView.setVisibility(View.GONE);
        audienceCountText = (TextView) countView.findViewById(R.id.id_audience_count);
        visitorCountText = (TextView) countView.findViewById(R.id.id_visitor_count);
        holderView.addView(countView);

        View defaultView = inflate(getContext(), R.layout.refresh_recycler_view, null);
        recyclerView = (UltimateRecyclerView) defaultView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setHeaderView(holderView);

        this.adapter = new AudienceListAdapter(context);
        BasicGridLayoutManager manager = new BasicGridLayoutManager(getContext(), 1, adapter);

        recyclerView.setLayoutManager(manager);
        // EMPTY_KEEP_HEADER keeps the seat row visible when the room has no audience.
        recyclerView.setEmptyView(com.welnotix.android.R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        View loadMoreView = inflate(getContext(), R.layout.layout_refresh_footer, null);
        recyclerView.setLoadMoreView(loadMoreView);

        recyclerView.setAdapter(adapter);
        // The cast picks the PullRefreshLayout listener, because this view also implements other
        // listener interfaces.
        recyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        recyclerView.setRefreshEnabled(true);

        this.addView(defaultView);
    }

    public AudienceListView(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        // Draws seats from cached data for the current room first, then requests fresh seat data
        // and registers for the four notification keys.
        super.onAttachedToWindow();

        adapter.notifyDataSetChanged();
        SofaListResult.Data sofaData = sofaDataMap.get(LiveCommonData.getRoomId());
        if (sofaData != null) {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
            List<SofaListResult.Data.User> userList = sofaData.getUserList();
            if (sofaList != null) {
                for (SofaListResult.Data.Sofa s : sofaList) {
                    // A seat id maps to child index id - 1. For example, id 3 uses child 2, while
                    // id 6 with five children ends the loop, skipping any later seats. Unlike
                    // refreshSeats, this pass does not reset seats that have no match to the empty
                    // look.
                    if (seatContainer.getChildCount() > s.getId() - 1) {
                        View v = seatContainer.getChildAt(s.getId() - 1);
                        UserViewHolder holder = (UserViewHolder) v.getTag();
                        if (userList != null) {
                            for (SofaListResult.Data.User u : userList) {
                                if (u.getId() == s.getUserId()) {
                                    bindUser(holder, u);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }


        loadSofaList();
        DataChangeNotification.getInstance().registerObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.VIDEO_STREAM_REQUEST_FINISH, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.LIVE_ACTIVITY_PAUSE, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases head images and evicts their bitmaps from the memory cache, clears the shared
        // seat map, and stops notifications and polling.
        super.onDetachedFromWindow();
        // Walks this view's direct children, looking for a rank icon in each, and evicts that
        // icon's bitmap under the key stored in its tag.
        for (int i = 0, count = this.getChildCount(); i < count; i++) {
            View child = this.getChildAt(i);
            if (child != null) {
                ImageView img = (ImageView) child.findViewById(R.id.id_rank_item_icon);
                if (img != null) {
                    img.setImageDrawable(null);
                    Object obj = img.getTag();
                    if (obj != null) {
                        // The 40 dp size matches the size used when loading in bindUser, so the
                        // eviction finds the same cache entry.
                        int imageSize = DisplayUtils.dpToPx(40);
                        ImageCacheUtils.getCache().removeMemoryBitmap(obj.toString(), imageSize, imageSize);
                    }
                }
            }
        }

        SofaListResult.Data sofaData = sofaDataMap.get(LiveCommonData.getRoomId());
        if (sofaData != null) {
            List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
            List<SofaListResult.Data.User> userList = sofaData.getUserList();
            if (sofaList != null) {
                // Uses the same id-to-child mapping as the drawing code, so only seats that show
                // an occupant have their head image evicted.
                for (SofaListResult.Data.Sofa s : sofaList) {
                    if (seatContainer.getChildCount() > s.getId() - 1) {
                        View v = seatContainer.getChildAt(s.getId() - 1);
                        UserViewHolder holder = (UserViewHolder) v.getTag();
                        if (userList != null) {
                            for (SofaListResult.Data.User u : userList) {
                                if (u.getId() == s.getUserId()) {
                                    holder.headImage.setImageDrawable(null);
                                    Object obj = holder.headImage.getTag();
                                    if (obj != null) {
                                        ImageCacheUtils.getCache().removeMemoryBitmap(obj.toString(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40));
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

        // After this, Cache.getSofaMap yields null, so a view created later starts with a new
        // empty map rather than this one.
        Cache.setSofaMap((Map<Long, SofaListResult.Data>) null);

        DataChangeNotification.getInstance().removeObserver(this);
        // Stops the poll loop; after a reattach, polling resumes only when
        // VIDEO_STREAM_REQUEST_FINISH arrives again.
        handler.removeMessages(4);
    }

    public final void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Sends two independent requests for the target room: the admins result is only stored in
     * LiveCommonData, and the audience result drives the list and counts.
     */
    private void loadAudience(final long roomTarget) {

        LiveAPI.getRoomAdmins(roomTarget).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                LiveCommonData.setAudienceListResult((AudienceListResult) result);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });


        LiveAPI.getRoomAudience(roomTarget, 100).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                AudienceListResult results = (AudienceListResult) result;
                if (results.getData().getUsers() != null) {
                    // roomChanged is computed before roomId is updated. For example, with room 10
                    // shown and a target of 12, the task runs with true and roomId becomes 12.
                    // With the same room and no force, only the spinner stops.
                    if (forceRefresh || roomTarget != roomId) {
                        new SortAudienceAsyncTask(roomTarget != roomId).execute(results);
                        roomId = roomTarget;
                    } else {
                        recyclerView.refreshComplete();
                    }
                    // The count is broadcast and written into the text even when the list itself
                    // is not replaced.
                    int audienceCount = results.getData().getCount();
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.AUDIENCE_COUNT_CHANGE, audienceCount);
                    audienceCountText.setText("在线人数 " + StringUtils.formatNumber(audienceCount) + " 人, ");
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                recyclerView.refreshComplete();
            }
        });
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // On a room switch, both seats and audience reload for the new room id; because that id
        // differs from roomId, the audience result will be applied.
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            loadSofaList();
            loadAudience(LiveCommonData.getRoomId());
        } else if (IssueKey.VIDEO_STREAM_REQUEST_FINISH.equals(key)) {
            paused = false;
            // Sends the first tick at once; handleMessage then keeps the 15-second cycle going.
            handler.sendEmptyMessage(4);
        } else if (IssueKey.LIVE_ACTIVITY_PAUSE.equals(key)) {
            handler.removeMessages(4);
            paused = true;
        } else if (IssueKey.MESSAGE_PARSE_LIVE_SOFA_NOTIFY.equals(key)) { //接收到sofa更新消息
            SofaListResult.Data data = (SofaListResult.Data) value;
            // Pushed seat data is filed under the current room and drawn at once, with no request.
            sofaDataMap.put(LiveCommonData.getRoomId(), data);
            Cache.setSofaMap(sofaDataMap);
            refreshSeats();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // With an empty adapter it triggers the recycler's own refresh. Otherwise it reloads only
        // if the room differs from the one shown, and else just redraws the existing rows.
        if (adapter.getDataCount() == 0) {
            recyclerView.autoRefresh();
        } else {
            if (roomId != LiveCommonData.getRoomId()) {
                loadAudience(LiveCommonData.getRoomId());
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the room that is shown, not the current room in LiveCommonData; a switch reaches
        // the list through onDataChanged or refreshDelayWithoutData.
        loadAudience(roomId);
    }

    public final void loadSofaList() {
        final long sofaRoomId = LiveCommonData.getRoomId();
        PublicAPI.getRoomSofa(sofaRoomId).enqueue(new RequestCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onRequestSuccess(final BaseResult result) {
                final SofaListResult results = (SofaListResult) result;
                if (seatContainer != null) {
                    // The update runs 500 ms later on the UI thread, and is filed under the room
                    // id read when the request was made.
                    seatContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sofaDataMap.put(sofaRoomId, results.getData());
                            Cache.setSofaMap(sofaDataMap);
                            // refreshSeats draws the current room's entry, so this check keeps a
                            // late reply for an earlier room stored without redrawing.
                            if (sofaRoomId == LiveCommonData.getRoomId()) {
                                refreshSeats();
                            }
                        }
                    }, 500);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (UserUtils.isLoggedIn()) {
            if (sofaDataMap != null && sofaDataMap.get(LiveCommonData.getRoomId()) != null) {
                long coinSpend = 100;
                List<SofaListResult.Data.Sofa> sofaList = sofaDataMap.get(LiveCommonData.getRoomId()).getSofaList();
                int id = (Integer) v.getTag();
                if (sofaList != null) {
                    for (SofaListResult.Data.Sofa s : sofaList) {
                        coinSpend = (s.getId() == id) ? s.getBaseCoinSpend() : coinSpend;
                    }
                }
                grabSofaDialog = new GrabSofaDialog(getContext(), id, coinSpend, this);
                grabSofaDialog.show();
            } else {
                PromptUtils.showToast(R.string.loading_sofa_info);
                loadSofaList();
            }
        } else {
            LoginUtils.showLoginDialog(getContext());
        }
    }

    /**
     * Redraws all five seats from the current room's data. Seats listed with a user list get an
     * occupant, and every other seat is reset to the empty look.
     */
    public final void refreshSeats() {
        if (seatContainer != null) {
            // Closes an open grab dialog, because its price and seat state came from data that is
            // being replaced.
            if (grabSofaDialog != null && grabSofaDialog.isShowing()) {
                grabSofaDialog.dismiss();
                grabSofaDialog = null;
            }
            // Marks the seats that appear in the list. For example, seats 1 and 4 mark indices 0
            // and 3, and indices 1, 2 and 4 are then reset. A seat is marked only when the user
            // list is non-null.
            boolean[] sofaFlags = new boolean[5];
            SofaListResult.Data sofaData = sofaDataMap.get(LiveCommonData.getRoomId());
            if (sofaData != null) {
                List<SofaListResult.Data.Sofa> sofaList = sofaData.getSofaList();
                List<SofaListResult.Data.User> userList = sofaData.getUserList();
                if (sofaList != null) {
                    for (SofaListResult.Data.Sofa s : sofaList) {
                        if (seatContainer.getChildCount() > s.getId() - 1) {
                            View v = seatContainer.getChildAt(s.getId() - 1);
                            UserViewHolder holder = (UserViewHolder) v.getTag();
                            if (userList != null) {
                                sofaFlags[s.getId() - 1] = true;
                                for (SofaListResult.Data.User u : userList) {
                                    if (u.getId() == s.getUserId()) {
                                        bindUser(holder, u);
                                    }
                                }
                            }
                        } else {
                            // A seat id beyond the row returns at once, so the reset loop below is
                            // skipped as well.
                            return;
                        }
                    }
                }

                for (int i = 0; i < sofaFlags.length; i++) {
                    if (sofaFlags[i] == false) {
                        View v = seatContainer.getChildAt(i);
                        UserViewHolder holder = (UserViewHolder) v.getTag();
                        holder.statusText.setText(getResources().getString(R.string.sofa_empty));
                        holder.statusText.setTextColor(getResources().getColor(R.color.disabled_black_text_color));
                        holder.seatBackground.setImageResource(R.drawable.img_fn_not_seat_bg);
                        holder.headImage.setImageResource(R.drawable.img_occupy_seats);
                        holder.levelText.setVisibility(INVISIBLE);
                        holder.vipIcon.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shows a seat occupant: nickname, head image at 40 dp (the size onDetachedFromWindow evicts),
     * a level derived from total coins spent, and a VIP icon.
     */
    private void bindUser(UserViewHolder holder, SofaListResult.Data.User u) {
        holder.statusText.setText(u.getNickName());
        holder.statusText.setTextColor(getResources().getColor(R.color.primary_black_text_color));
        holder.seatBackground.setImageResource(R.drawable.img_fn_is_seat_bg);
        ImageUtils.loadImage(holder.headImage,
                u.getPic(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
        holder.levelText.setVisibility(VISIBLE);
        long level = LevelUtils.userLevelOf(u.getFinance().getCoinSpendTotal()).getLevel();
        LevelSpanUtils.setLevelText(getContext(), holder.levelText, (int)level, DisplayUtils.dpToPx(14));

        // Every VIP type other than NONE shows the same icon.
        if (u.getVipType() != VipType.NONE) {
            holder.vipIcon.setImageResource(R.drawable.img_vip_extreme);
            holder.vipIcon.setVisibility(VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 宠幸沙发
     */
    @Override
    public final void requestGrab(int id, long coinSpend) {
        // Nothing happens when no user is logged in. The local coin balance must cover the price
        // before any request is sent; otherwise the recharge screen opens.
        if (UserUtils.isLoggedIn()) {
            if (UserUtils.getUserInfo().getData().getFinance().getCoinCount() >= coinSpend) {
                // The price is sent after integer division by 100, so 300 becomes 3 and 150
                // becomes 1.
                UserSystemAPI.grabSofa(id, Cache.getAccessToken(), LiveCommonData.getRoomId(), coinSpend / 100).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast(R.string.job_done);
                        MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发成功");
                        // On success, user info is refreshed and seats reload, so the new occupant
                        // and the lowered balance appear.
                        RequestUtils.refreshUserInfo(getContext(), true, false, false, false);
                        loadSofaList();
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发失败");
                        // One specific error code selects a different failure message; every other
                        // failure shows the generic one.
                        PromptUtils.showToast(result.getCode() == 30415 ? R.string.live_closed_grab_failed : R.string.job_failed);
                    }
                });
            } else {
                MobclickAgent.onEvent(getContext(), "抢沙发事件统计", "抢沙发余额不足失败");
                PromptUtils.showToast(R.string.money_not_enough);
                AppUtils.startRechargeActivity(getContext());
            }
        }
    }

    /**
     * doInBackground sorts the user list in place with AudienceCompare and stores the result in
     * LiveCommonData. onPostExecute reads it back from there on the UI thread.
     */
    private class SortAudienceAsyncTask extends AsyncTask<AudienceListResult, Void, Object> {
        private boolean roomChanged;

        public SortAudienceAsyncTask(boolean roomChanged) {
            this.roomChanged = roomChanged;
        }

        @Override
        protected Object doInBackground(AudienceListResult... params) {
            if (params != null && params.length > 0) {
                AudienceListResult result = params[0];
                if (result != null && result.getData().getUsers() != null) {
                    Collections.sort(result.getData().getUsers(), new AudienceCompare());
                    LiveCommonData.setGuestListResult(result);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            recyclerView.refreshComplete();
            // forceRefresh is read again at completion, so a change made while sorting still
            // decides whether the new list is applied.
            if (forceRefresh || roomChanged) {
                AudienceListResult results = LiveCommonData.getGuestListResult();

                if (results != null) {
                    adapter.setResult(results);
                    adapter.notifyDataSetChanged();

                    // Visitors are the total count minus the real count; for example, 250 and 180
                    // give 70.
                    long visitorCount = results.getData().getCount() - results.getData().getRealCount();
                    visitorCountText.setText(getContext().getString(R.string.room_visitor_count, StringUtils.formatNumber(visitorCount)));

                    if (results.getData().getUsers().size() > 0) {
                        countView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Caches the views of one seat item, so redraws avoid repeated findViewById calls.
     */
    private class UserViewHolder {
        private TextView levelText;

        private ImageView vipIcon;

        private RoundImageView headImage;

        private TextView statusText;

        private ImageView seatBackground;

        public UserViewHolder(View rootView) {
            levelText = (TextView) rootView.findViewById(R.id.id_sofa_user_level_icon);
            vipIcon = (ImageView) rootView.findViewById(R.id.id_vip_img);
            headImage = (RoundImageView) rootView.findViewById(R.id.id_sofa_user_head);
            statusText = (TextView) rootView.findViewById(R.id.id_sofa_status_text);
            seatBackground = (ImageView) rootView.findViewById(R.id.id_seats_bg);
        }
    }
}
