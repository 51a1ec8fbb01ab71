/*
 * Shows a room's ranking list in a pull-to-refresh list. onCreate captures the current room id,
 * and onCreateView builds the view once and sends the first request. Later refreshes, from a pull
 * gesture or update(), repeat that request only while the fragment is visible. updateList asks for
 * at most 99 entries, trims and numbers what comes back, switches the empty-state text and hands
 * the result to the adapter. On failure it only marks the list's refresh as failed.
 */
package com.welnotix.android.fragment.mobile.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.RankSpendAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestBuilder;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class MobileLiveMeMeDaFragment extends BaseFragment implements
        Updatable, RefreshDelayWithoutData, ZrcListView.OnRefreshStartListener {
	/**
	 * Upper bound on rows: it is sent as the request size and enforced again on the response, so a
	 * longer server list still shows at most 99 entries.
	 */
	private static final int MEMEDA_RANK_COUNT = 99;
	private static final String TAG = MobileLiveMeMeDaFragment.class.getSimpleName();


	private View mRootView;
	private ZrcListView mListView;
	private TextView mNodataView;
	private RankSpendAdapter mAdapter;
	/**
	 * Set once in onCreate, and every later refresh uses this value, so a room change in the
	 * shared live data after creation does not reach this list.
	 */
	private long mRoomId;

	public static Fragment newInstance() {
		MobileLiveMeMeDaFragment fragment = new MobileLiveMeMeDaFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mRoomId = LiveCommonData.getRoomId();


	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The root view is built once and reused when the view is recreated. On reuse it is
		// detached by clearing every child of its old parent, because a view that still has a
		// parent cannot be added to a new container.
		if (this.mRootView == null) {
			this.mRootView = inflater.inflate(R.layout.fragment_audience_layout, null);
			this.mNodataView = (TextView) this.mRootView.findViewById(R.id.nodata_view);
			this.mListView = (ZrcListView) this.mRootView.findViewById(R.id.tag_star_list_view);
			this.mListView.setCacheColorHint(0);
			this.mListView.setDivider(null);
			this.mListView.setDividerHeight(0);
			this.mListView.setFadingEdgeLength(0);
			this.mListView.setVerticalScrollBarEnabled(false);
			// Pull gestures call back into onRefreshStart on this fragment.
			this.mListView.setOnRefreshStartListener(this);

			this.mAdapter = new RankSpendAdapter(getActivity());
			this.mListView.setAdapter(this.mAdapter);

			// The first request goes out only when the view is first built; a reused view keeps
			// the rows already held by the adapter.
			this.updateList();
		} else {
			final ViewGroup parent = (ViewGroup) this.mRootView.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		return this.mRootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welnotix.android.framework.base.BaseFragment#onLoadCommandMap(java
	 * .util.Map)
	 */
	@Override
	protected void onLoadCommandMap(final Map<CommandID, Method> methodMap)
			throws java.lang.NoSuchMethodException {

		// Each register call binds a CommandID to a public method of this fragment by its name
		// string, so renaming a handler method means changing the matching string here.
		CommandMapBuilder.of(this, methodMap)
				.register(CommandID.REQUEST_FRIEND_LIST_FINISHED,
						"onRequestFriendListSuccess")
				.register(CommandID.LOGOUT, "onLogout")
				.register(CommandID.LOGIN_FINISHED, "onLoginFinish");
	}

	/**
	 * 登录成功时的响应
	 */
	public void onLoginFinish(CommonResult ev) {
		ResultCode result = ResultCode.SUCCESS;
	}

	/**
	 * 登出时的响应
	 */
	public void onLogout() {
	}

	@Override
	public void refreshDelayWithoutData() {
		LogUtils.debug(TAG, "refreshDelayWithoutData");
		
		if(!this.isVisible()){
			return;
		}
	}

	@Override
	public void onRefreshStart() {

		// The request is sent only while the fragment is visible; hidden fragments ignore refresh
		// calls.
		if (isVisible()) {
			this.updateList();

		}
	}

	@Override
	public void update() {
		if (isVisible()) {
			// Delegating to onRefreshStart makes both refresh paths share the same visibility
			// check.
			this.onRefreshStart();

		}
	}

	/**
	 * 更新排行榜数据
	 */
	public void updateList() {
		final long roomId = this.mRoomId;
		// Path segments are rank, room_meme_rank and the room id, plus a size parameter of 99.
		// Passing RankSpendResult.class is what lets the success callback cast its BaseResult.
		new RequestBuilder<RankSpendResult>(RankSpendResult.class,
				APIConfig.getApiHost(), "rank").appendPath("room_meme_rank").appendPath(roomId).addParam("size",MEMEDA_RANK_COUNT)
				.execute(new RequestCallback() {
					@Override
					public final void onRequestFailure(final BaseResult result) {
						// Only the refresh indicator changes here; the adapter keeps its previous
						// rows.
						MobileLiveMeMeDaFragment.this.mListView.setRefreshFail();
					}

					@Override
					public final void onRequestSuccess(final BaseResult result) {
						RankSpendResult rankResult = (RankSpendResult) result;

						// An explicit iterator is used so that surplus entries can be removed
						// during the walk without a ConcurrentModificationException. Example: with
						// 120 entries, the first 99 get ranks 0 to 98 and the other 21 are
						// removed.
						Iterator<RankSpendResult.Data> it = rankResult.getDataList().iterator();
						int i = 0;

						while (it.hasNext()) {
							RankSpendResult.Data data = it.next();
							if (i >= MEMEDA_RANK_COUNT) {
								it.remove();
							} else {
								data.setSpendRank(i++);
							}

						}
						// The text is set on every success but shown only when the trimmed list is
						// empty.
						mNodataView.setText(R.string.no_live_fans);
						if (rankResult.getDataList().size() <= 0) {
							mNodataView.setVisibility(View.VISIBLE);
						} else {
							mNodataView.setVisibility(View.GONE);
						}
						// The adapter gets the whole result object after trimming and is then told
						// to redraw.
						MobileLiveMeMeDaFragment.this.mAdapter
								.setData(rankResult);
						MobileLiveMeMeDaFragment.this.mAdapter
								.notifyDataSetChanged();
						MobileLiveMeMeDaFragment.this.mListView.setRefreshSuccess();
					}
				});

	}

}
