/*
 * Lists live rooms on a home page, either near the device or for one named province or city, in a
 * two-column staggered grid with an optional header strip of top cities. onCreateView picks the
 * mode: nearby mode sends a location command and waits for onLocationSuccess, while city mode
 * refreshes straight away. onRefresh calls requestRoomList, which sends one of three requests
 * (random rooms, nearby rooms or city rooms) chosen from mShowRandomRooms, mCurrentProvince and
 * the stored coordinates. The success callback refills mRoomList and calls setDisplayState; an
 * empty city result sets mShowRandomRooms and requests again.
 */
package com.welnotix.android.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.welnotix.android.R;
import com.welnotix.android.activity.ChooseCityActivity;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.adapter.LbsTopListAdapter;
import com.welnotix.android.adapter.SearchCategoryRoomListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 首页 LBS房间列表
 */
public class LBSCategoryRoomListFragment extends BaseFragment implements OnDataChangeObserver , PullRefreshLayout.OnRefreshListener ,OnSlidingUpListener{
	/**
	 * The adapter is built over this list; each successful response clears and refills it, then
	 * notifies the adapter.
	 */
	private List<RoomListResult.Data> mRoomList = new ArrayList<RoomListResult.Data>();

	private SearchCategoryRoomListAdapter mAdapter;
	private LbsTopListAdapter mTopAdapter;
	private NoScrollStaggeredGridLayoutManager mLayoutManager;
	private UltimateRecyclerView mUltimateRecyclerView;
	/**
	 * Null until the first onLocationSuccess; while either coordinate is null, the nearby branch
	 * of requestRoomList sends no request.
	 */
	private String mLongitude;
	private String mLatitude;

	/**
	 * Shown or hidden only through setDisplayState; its description text changes with the state.
	 */
	private LinearLayout mNoDataStatelayout;
	/**
	 * Both fields are read in onCreate from the arguments that newInstance sets.
	 */
	private String mCurrentProvince;
	/**
	 * Defaults to true when arguments are absent; it chooses whether the header strip is added,
	 * which spacing decoration is used and which channel label is reported.
	 */
	private boolean isAddHeader = true;
	/**
	 * Stored in mCurrentProvince to mark nearby mode; compared with equals wherever the mode
	 * matters.
	 */
	private static final String NEARBY = "附近";
	private int columns = 2;
	/**
	 * Once set by setDisplayState(2), requestRoomList ignores the province and asks for random
	 * rooms; only onCreateView clears it again.
	 */
	private boolean mShowRandomRooms = false;
	private UltimateRecyclerView mTopListView;

	/**
	 * onCreate reads both argument keys back; a null or empty province puts the page in nearby
	 * mode.
	 */
	public static LBSCategoryRoomListFragment newInstance(boolean isAddHeader,String province) {
		LBSCategoryRoomListFragment fragment = new LBSCategoryRoomListFragment();
		Bundle args = new Bundle();
		args.putBoolean("is_add_header", isAddHeader);
		args.putString("province", province);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			isAddHeader = args.getBoolean("is_add_header", true);
			mCurrentProvince = args.getString("province");
		}
		// Every registration is removed together in onDestroy through removeObserver(this).
		DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getFragmentGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getFragmentGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_FAV_STAR_SUCCESS, this, ObserverGroup.getFragmentGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this, ObserverGroup.getFragmentGroup());
		DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this, ObserverGroup.getFragmentGroup());
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated without a parent, so no container layout params are applied.
    	View view = inflater.inflate(R.layout.lbs_room_list_fragment_layout, null);
    	// Reset so a recreated view starts again on the real list, not the random fallback.
    	mShowRandomRooms = false;
        mNoDataStatelayout = (LinearLayout) view.findViewById(R.id.id_no_data_state);
        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.id_lbs_room_recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        // Span count comes from columns, 2 here.
        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        if(isAddHeader){
        	mUltimateRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(8)));
        	// The header must be set after the layout manager, because setHeaderView attaches it
        	// to mUltimateRecyclerView.
        	setHeaderView(inflater.inflate(R.layout.lbs_top_list_layout, null));
        }else{
        	mUltimateRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(8), false));
        }
        // The empty view keeps the header and stays hidden at startup, so an empty list doesn't
        // hide the top-city strip.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        mAdapter = new SearchCategoryRoomListAdapter(getActivity(),mRoomList);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        // An empty province switches this page to nearby mode. The list loads only after
        // onLocationSuccess supplies coordinates; otherwise it refreshes right away for the given
        // city. mCurrentProvince stays NEARBY afterwards.
        if(StringUtils.isEmpty(mCurrentProvince)){
        	mCurrentProvince = NEARBY;
        	mAdapter.setNearbyMode(true);
        	// The answer comes back as LOCATION_SUCCESS or LOCATION_FAIL, routed by
        	// onLoadCommandMap.
        	CommandCenter.getInstance().execute(new Command(CommandID.LOCATION));
        }else{
        	mAdapter.setNearbyMode(false);
        	// Once the page is on screen: requestRoomList asks nothing while it is not visible.
        	mUltimateRecyclerView.post(mUltimateRecyclerView::autoRefresh);
        }
        // Dismissed in the request callbacks, or in onLocationFail while nearby mode has no fix.
        PromptUtils.showLoadingWithDim(getContext());
    	return view;
    }
    /**
     * Sets the global channel label only while the page is the one shown to the user; the header
     * flag selects the nearby or nearby-city label.
     */
    @Override
	public void onResume() {
        super.onResume();
		if (getUserVisibleHint()) {
			if (isAddHeader) {
				SensorsConfig.channelName = SensorsConfig.VideoChannelType.NEARBY.getLabel();
			} else {
				SensorsConfig.channelName = SensorsConfig.VideoChannelType.NEARBY_CITY.getLabel();
			}
		}
	}

	/**
	 * Same label rule as onResume, for pages that become visible without being resumed again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isAddHeader) {
				SensorsConfig.channelName = SensorsConfig.VideoChannelType.NEARBY.getLabel();
			} else {
				SensorsConfig.channelName = SensorsConfig.VideoChannelType.NEARBY_CITY.getLabel();
			}
		}
	}

	/**
	 * The "更多" item opens the city chooser. Any other non-empty city opens HomePublicActivity with
	 * the same extras that onActivityResult uses. Empty names are ignored.
	 */
	private void setHeaderView(View view){
		LbsTopListAdapter.LbsTopOnClickListener listener = new LbsTopListAdapter.LbsTopOnClickListener() {
			@Override
			public void onTopItemClick(String city) {
				if(StringUtils.isEqual(city, "更多")){
					onClickSwitchCity();
				} else if(!StringUtils.isEmpty(city)){
					Intent intent = new Intent(getContext(), HomePublicActivity.class);
					intent.putExtra("intent_id", 4);
					intent.putExtra("category_type", false);
					intent.putExtra("intent_city", city);
					startActivity(intent);
				} 
			}
		};
		mTopAdapter = new LbsTopListAdapter(getContext(), listener);
		mTopListView = (UltimateRecyclerView) view.findViewById(R.id.id_lbs_top_listView);
		mTopListView.mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
		mTopListView.setHasFixedSize(true);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mTopListView.setLayoutManager(manager);
		mTopListView.setAdapter(mTopAdapter);
		// The header strip is a fixed horizontal row, so it never loads more.
		mTopListView.setLoadMoreEnabled(false);
		mUltimateRecyclerView.setHeaderView(view);
	}

    /**
     * Null-checked because this can be called before onCreateView has built the list.
     */
    @Override
	public void slidingUp() {
		if(mUltimateRecyclerView != null)mUltimateRecyclerView.autoRefresh();
	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are looked up by method name, so onLocationSuccess and onLocationFail must keep
        // these exact names and stay public.
        CommandMapBuilder.of(this, map)
                .register(CommandID.LOCATION_SUCCESS, "onLocationSuccess")
                .register(CommandID.LOCATION_FAIL, "onLocationFail");
	}

	/**
	 * Each fix overwrites the stored coordinates and reloads. For example, a fix at longitude
	 * 116.4 and latitude 39.9 is sent as the strings "116.4" and "39.9".
	 */
	public void onLocationSuccess(BDLocation location){
		mLongitude = String.valueOf(location.getLongitude());
		mLatitude = String.valueOf(location.getLatitude());
		mUltimateRecyclerView.autoRefresh();
	}

	/**
	 * Registered for LOCATION_FAIL. A nearby page still without coordinates requests nothing, so
	 * its loading prompt goes and the enable-location hint shows.
	 */
	public void onLocationFail() {
		if (NEARBY.equals(mCurrentProvince) && mLongitude == null) {
			setDisplayState(1);
			PromptUtils.dismissLoading();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Both the command and observer registrations end with the fragment, not with its view.
		CommandCenter.getInstance().unregister(this);
		DataChangeNotification.getInstance().removeObserver(this);
    }

	@Override
	public void onDataChanged(IssueKey key, final Object value) {

	}

	@Override
	public void onRefresh() {
		// Skipped while a refresh or load-more is already running, so refreshes don't overlap.
		if(!mUltimateRecyclerView.isRefreshing()&&!mUltimateRecyclerView.isLoadingMore()){
			mUltimateRecyclerView.scrollToPosition(0);
			requestRoomList(true);
		}
	}
	
	/**
	 * 1 shows the enable-location hint. 2 means the city list came back empty: show the apology
	 * text and reload with random rooms. 3 hides the no-data layout. The layout visibility is set
	 * before the isVisible check, so state 3 hides it even while the fragment is not visible.
	 */
	private void setDisplayState(int state){
		mNoDataStatelayout.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
		mUltimateRecyclerView.refreshComplete();
		// The layout visibility and spinner stop above apply always, but the text and the state-2
		// reload happen only while visible.
		if(!isVisible())return;
		if (state == 1) {
			((TextView) mNoDataStatelayout.findViewById(R.id.id_desc_info)).setText("请开启手机定位功能\n或者直接选择你想看的城市的主播");
		} else if (state == 2) {
			((TextView) mNoDataStatelayout.findViewById(R.id.id_desc_info)).setText("抱歉，该城市当前无主播在线！\n可以观看以下主播哦！");
			// Set before the request so it takes the random branch. The success callback skips
			// setDisplayState while this flag is true, so an empty random result can't loop back
			// here.
			mShowRandomRooms = true;
			requestRoomList(true);
		} else if (state == 3) {
			mNoDataStatelayout.setVisibility(View.GONE);
		} 
	}

    /**
     * showLoading only selects the analytics label in the success callback; both callers in this
     * class pass true.
     */
    private void requestRoomList(final boolean showLoading){
    	// Nothing is requested while the fragment is not visible.
    	if(!isVisible())return;
    	Request<RoomListResult> request;
    	if(mShowRandomRooms){
			// -1 is sent when no user is logged in.
			long uid = -1;
			long cid = 0;

			// The seed is made once per install and reused. On the first call the stored cid is 0,
			// so the seed is the current time plus a random value below 10000 and is saved. For
			// example, time 5000 plus 123 gives 5123, and every later call reads 5123 back.
			cid = Preferences.getLongPref("first_user_no_login_cid", 0);

			if(UserUtils.isLoggedIn()){
				uid = UserUtils.getUserId();
			}

			long time = System.currentTimeMillis();
			Random random = new Random();
			long seed = time + random.nextInt(10000);

			if(cid <= 0){
				Preferences.edit().putLong("first_user_no_login_cid", seed).apply();
			}else{
				seed = cid;
			}

			request = PublicAPI.getNewRoomList(uid, seed, 1, 6);
		} else if(NEARBY.equals(mCurrentProvince)){
			mAdapter.setNearbyMode(true);
        	// Without coordinates only the refresh spinner is ended; onLocationSuccess triggers
        	// the real load later.
        	if(mLongitude == null||mLatitude == null){
        		mUltimateRecyclerView.refreshComplete();
        		return;
        	}
			request = PublicAPI.getNearbyRoomList(mLongitude, mLatitude);
		}else{
			mAdapter.setNearbyMode(false);
			request = PublicAPI.getCityRoomList(mCurrentProvince);
		}
    	
		request.enqueue(new RequestCallback() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {
				RoomListResult result = (RoomListResult) baseResult;
				// The result code is handled only when the fragment is attached, the result is
				// non-null and the page is visible. The spinner and loading prompt are always
				// ended.
				if (!isDetached() && result != null) {
					if (isVisible()) {
						AppUtils.handleResultCode(result.getCode());
					}
				}
				mUltimateRecyclerView.refreshComplete();
				PromptUtils.dismissLoading();
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				RoomListResult result = (RoomListResult) baseResult;
				// A detached fragment or null result ends the refresh without touching the list.
				if (isDetached() || result == null) {
					mUltimateRecyclerView.refreshComplete();
					PromptUtils.dismissLoading();
					return;
				}
				// Marked as page 1 because the whole list is replaced, not appended.
				result.setPage(1);
				mRoomList.clear();
				mRoomList.addAll(result.getDataList());
				mAdapter.notifyDataSetChanged();
				// The empty state is decided only for city or nearby results. After a random-room
				// response the no-data layout set by state 2 stays shown with its apology text.
				if (!mShowRandomRooms) {
					if (mRoomList.size() == 0) {
						setDisplayState(2);
					} else {
						setDisplayState(3);
					}
				}

				ShowUtils.updateRecentlyViewStatus(result);
				FollowedStarUtils.updateStarLiveStatus(result);
				// Chooses the analytics label from the showLoading flag.
				if (showLoading) {
					MobclickAgent.onEvent(getActivity(), "直播广场各页面加载",
							UmengConfig.LivePlazaPage.LBS_ROOM.getLabel());
				} else {
					MobclickAgent.onEvent(getActivity(), "直播广场各页面加载",
							UmengConfig.LivePlazaPage.LBS_ROOM_MORE.getLabel());
				}
				
				mUltimateRecyclerView.refreshComplete();
				PromptUtils.dismissLoading();
			}

		});
    }

	/**
	 * Passes the current province, which is the nearby marker in nearby mode, as the chooser's
	 * starting city; the answer arrives in onActivityResult.
	 */
	public void onClickSwitchCity() {
		startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class).putExtra("city_name", mCurrentProvince),
				BaseActivity.REQUEST_CODE_CHOOSE_CITY);
	}
	
	/**
	 * A chosen city opens a new HomePublicActivity for that city rather than reloading this page;
	 * a cancel, missing data or empty name does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BaseActivity.REQUEST_CODE_CHOOSE_CITY && resultCode == Activity.RESULT_OK && data != null) {
			String city = data.getStringExtra("city_name");
			if (!StringUtils.isEmpty(city)) {
				Intent intent = new Intent(getContext(), HomePublicActivity.class);
				intent.putExtra("intent_id", 4);
				intent.putExtra("category_type", false);
				intent.putExtra("intent_city", city);
				startActivity(intent);
			}
		}
	}
}
