/*
 * Shows the audience of the current live room in a pull-to-refresh list. Its header holds a title,
 * a sofa view and, in live-show mode, two buttons that switch between the audience list and the
 * online admin list. updateList requests up to 99 audience members, then calls updateAdminList,
 * which fetches the admins when in live-show mode and holding a token. Each result is kept in its
 * own field, and switchAudienceAdmin picks which one the adapter shows from isAdmin. The root view
 * is built once and reused by later onCreateView calls; reloads come from pull-to-refresh, from
 * update() while visible, and a successful login reloads the sofa.
 */
package com.welnotix.android.fragment.mobile.show;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MobileLiveAudienceListAdapter;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.center.MobileLiveSofaView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Map;

public class MobileLiveAudienceFragment extends BaseFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener,
        RefreshDelayWithoutData, Updatable
{
    private UltimateRecyclerView mUltimateRecyclerView; //刷新控件
    private MobileLiveAudienceListAdapter mAdapter; //列表数据适配器
    private TextView mTitleView;          //头部
    private MobileLiveSofaView mSofaView; //沙发
    private View mRootView;
    /**
     * Overlay shown when the displayed user list is empty; mNoDataText holds its message.
     */
    private View mNoDataView;
    private TextView mNoDataText;


    private RelativeLayout mAudienceAdminLayout;
    private RoundTextView mAudienceBt;
    private RoundTextView mAdminBt;

    /**
     * Read once in onCreate; every audience request uses this value, so a later room change is not
     * picked up by this instance unless onCreate runs again.
     */
    private long mRoomId;
    /**
     * Which list the header buttons selected: false for audience, true for admins; both network
     * callbacks read it to decide whether to redraw the admin list.
     */
    private boolean isAdmin = false;

    private static final String TAG = MobileLiveAudienceFragment.class.getSimpleName();
    /**
     * Maximum number of audience members asked for in each load.
     */
    private static final int AUDIENCE_COUNT = 99;

    /**
     * Both results start as empty objects rather than null, so neither field is null before the
     * first response; updateAdminList may later store whatever result arrives.
     */
    private AudienceListResult audienceListResult = new AudienceListResult();
    private AudienceListResult adminListResult = new AudienceListResult();
    public MobileLiveAudienceFragment()
    {
    }

    public static Fragment newInstance()
    {
        MobileLiveAudienceFragment mobileLiveAudienceFragment = new MobileLiveAudienceFragment();

        return mobileLiveAudienceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mRoomId = LiveCommonData.getRoomId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built only on the first call; mRootView keeps it, together with the adapter
        // and all view fields, across later onCreateView calls.
        if (mRootView == null)
        {
            mRootView = inflater.inflate(R.layout.fragment_audience_layout, null);
            mNoDataView = mRootView.findViewById(R.id.no_data_view);
            mNoDataText = (TextView)mNoDataView.findViewById(R.id.no_data_text);
            mAdapter = new MobileLiveAudienceListAdapter(getActivity());

            View headView = inflater.inflate(R.layout.mobile_live_audience_list_header, null);
            mTitleView = (TextView) headView.findViewById(R.id.id_head_title);
            mSofaView = (MobileLiveSofaView) headView.findViewById(R.id.id_sofa_layout);

            mAudienceAdminLayout = (RelativeLayout) headView.findViewById(R.id.id_audience_admin_layout);
            mAudienceBt = (RoundTextView) headView.findViewById(R.id.id_toggle_audience);
            mAdminBt = (RoundTextView) headView.findViewById(R.id.id_toggle_admin);
            mAudienceBt.setOnClickListener(this);
            mAdminBt.setOnClickListener(this);

            // The admin toggle is shown only in live-show mode, the same condition updateAdminList
            // checks before fetching admins.
            if (LiveCommonData.isLiveShowMode())
            {
                mAudienceAdminLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mAudienceAdminLayout.setVisibility(View.GONE);
            }


            //配置适配器、布局管理器
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setBackgroundResource(R.color.transparent);
            mUltimateRecyclerView.setEmptyViewBackgroundColor(getResources().getColor(R.color.black_color_80p)); //设置empty view的背景色
            mUltimateRecyclerView.setLoadMoreEnabled(false); // 默认加载更多不可用
            // The header inflated above, with title, sofa and toggles, becomes the list's header
            // view.
            mUltimateRecyclerView.addHeaderView(headView);

            mUltimateRecyclerView.setRefreshBackgroundResource(R.color.black_color_80p);

            // A span count of 1 gives a single-column list.
            BasicGridLayoutManager manager = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
            mUltimateRecyclerView.setLayoutManager(manager);

            // 添加上拉加载更多视图
            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));

            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();

            // Initial load; updateList also starts the admin request.
            updateList();
        }
        else
        {
            // On reuse the view may still sit in the container it was given before; removeAllViews
            // detaches it before it is returned, and also removes any other child of that parent.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null)
            {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onClick(View v)
    {
        // isAdmin is set first because switchAudienceAdmin reads it to pick the list to show.
        switch (v.getId())
        {
            case R.id.id_toggle_audience:
                isAdmin = false;
                switchAudienceAdmin();
                break;
            case R.id.id_toggle_admin:
                isAdmin = true;
                switchAudienceAdmin();
                break;
        }
    }

    /**
     * Resets both buttons to the unselected look, then highlights the one matching isAdmin and
     * puts that list into the adapter, whose boolean argument marks the admin list. The no-data
     * overlay is then set from the size of the chosen users list.
     */
    private void switchAudienceAdmin()
    {
        mAudienceBt.getDelegate().setBackgroundColor(getResources().getColor(R.color.transparent));
        mAdminBt.getDelegate().setBackgroundColor(getResources().getColor(R.color.transparent));
        mAudienceBt.setTextColor(getResources().getColor(R.color.color_light_gray));
        mAdminBt.setTextColor(getResources().getColor(R.color.color_light_gray));

        if (isAdmin)
        {
            mAdminBt.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_fav_second_tab_text));
            mAdminBt.setTextColor(getResources().getColor(R.color.white));
            // The adapter changes only when the admin users list is present and the list view and
            // adapter both exist.
            if (adminListResult.getData().getUsers() != null && mUltimateRecyclerView != null && mAdapter != null)
            {
                mAdapter.setAudienceList(adminListResult, true);
                mAdapter.notifyDataSetChanged();
            }
            // An empty admin list shows the same no-audience message as an empty audience list.
            if(adminListResult.getData().getUsers().size()> 0){
                mNoDataView.setVisibility(View.GONE);
            }
            else{
                mNoDataText.setText(R.string.no_audience);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mAudienceBt.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_fav_second_tab_text));
            mAudienceBt.setTextColor(getResources().getColor(R.color.white));
            // A null audience result only shows the no-data overlay; the adapter keeps what it
            // last displayed.
            if (audienceListResult == null)
            {
                mNoDataText.setText(R.string.no_audience);
                mNoDataView.setVisibility(View.VISIBLE);
            }
            else
            {
                if (audienceListResult.getData().getUsers() != null && mUltimateRecyclerView != null && mAdapter != null)
                {
                    mAdapter.setAudienceList(audienceListResult, false);
                    mAdapter.notifyDataSetChanged();
                    // The title shows getCount() formatted by StringUtils.formatCount; when the
                    // count is 0 or less the previous title text is kept.
                    int audienceSize = audienceListResult.getData().getCount();
                    if (mTitleView != null && audienceSize > 0)
                    {
                        String titleText = "观众榜 (" + StringUtils.formatCount(audienceSize) + "人)";
                        mTitleView.setText(titleText);
                    }
                }
                if(audienceListResult.getData().getUsers().size()> 0){
                    mNoDataView.setVisibility(View.GONE);
                }
                else{
                    mNoDataText.setText(R.string.no_audience);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException
    {
        // Handlers are bound by method name through reflection, so each string must match a public
        // method of this class.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess")
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    //当用户退出时
    public void onLogout()
    {
    }

    //当用户登录时回调
    public void onLoginFinish(CommonResult result)
    {

        // Only a SUCCESS result code reloads the sofa list.
        if (result.getResultCode() == ResultCode.SUCCESS)
        {
            if (mSofaView != null)
            {
                mSofaView.loadSofaList();
            }
        }
    }
    /**
     * Starts the audience request and, without waiting for it, the admin request through
     * updateAdminList, so the two responses can arrive in either order.
     */
    public void updateList()
    {
       LiveAPI.getRoomAudience(mRoomId, AUDIENCE_COUNT).enqueue(new RequestCallback()
        {
            @Override
            public void onRequestFailure(BaseResult baseResult)
            {
                // The isDetached check keeps a late response from touching views once the fragment
                // is detached.
                if (!isDetached())
                {
                    // Both the audience and admin callbacks call finishRefresh, so the indicator
                    // stops when the first response arrives.
                    mUltimateRecyclerView.finishRefresh();
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult)
            {
                AudienceListResult result = (AudienceListResult)baseResult;
                if (!isDetached() && result != null)
                {
                    mUltimateRecyclerView.finishRefresh();
                    // The new result replaces the stored audience list even while the admin tab is
                    // selected; in that case the admin list is shown again afterwards.
                    audienceListResult = result;
                    // Same display steps as the audience branch of switchAudienceAdmin: adapter
                    // update, title from getCount(), then the no-data overlay.
                    if (audienceListResult.getData().getUsers() != null && mUltimateRecyclerView != null && mAdapter != null)
                    {
                        mAdapter.setAudienceList(audienceListResult, false);
                        mAdapter.notifyDataSetChanged();
                        int audienceSize = audienceListResult.getData().getCount();
                        if (mTitleView != null && audienceSize > 0)
                        {
                            String titleText = "观众榜 (" + StringUtils.formatCount(audienceSize) + "人)";
                            mTitleView.setText(titleText);
                        }
                    }
                    if(audienceListResult.getData().getUsers().size()> 0){
                        mNoDataView.setVisibility(View.GONE);
                    }
                    else{
                        mNoDataText.setText(R.string.no_audience);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                    if (isAdmin && adminListResult != null)
                    {
                        switchAudienceAdmin();
                    }
                }
            }
        });
        updateAdminList();
    }

    public void updateAdminList()
    {
        // Outside live-show mode admins are neither fetched nor shown, matching the hidden toggle
        // layout.
        if (!LiveCommonData.isLiveShowMode())
        {
            return;
        }

        // Without an access token no admin request is made and adminListResult keeps its previous
        // value.
        String token = UserUtils.getAccessToken();

        if (token != null)
        {
            LiveAPI.getOnlineAdmins(token).enqueue(new RequestCallback()
            {
                @Override
                public void onRequestFailure(BaseResult baseResult)
                {
                    if (!isDetached())
                    {
                        mUltimateRecyclerView.finishRefresh();
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult)
                {
                    AudienceListResult result = (AudienceListResult)baseResult;
                    if (!isDetached())
                    {
                        // The admin result is stored here and shown at once if the admin tab is
                        // selected; otherwise it is shown when the admin button is clicked.
                        adminListResult = result;
                        // Also stored in LiveCommonData, where it can be read outside this
                        // fragment.
                        LiveCommonData.setAdminListResult(result);
                        mUltimateRecyclerView.finishRefresh();
                        if (isAdmin && result != null)
                        {
                            switchAudienceAdmin();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refreshDelayWithoutData()
    {
        LogUtils.log(TAG, "refreshDelayWithoutData");
        if (isVisible())
        {

        }

    }

    @Override
    public void update()
    {
        // Runs only while visible; a hidden fragment keeps its old data until it is visible and
        // updated or refreshed again.
        if (isVisible())
        {
            updateList();
        }
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh reloads the audience and admin lists and also the sofa, which update()
        // does not.
        if (isVisible())
        {
            updateList();
            if (mSofaView != null)
            {
                mSofaView.loadSofaList();
            }
        }
    }

}
