/*
 * Shows a family's page as one pull-to-refresh list that switches among topic, star and member
 * adapters, keeping one lazily built adapter per list type. A type-change event sets the list type
 * on the shared helper, and update() then either shows the helper's cached list at once or
 * attaches the adapter and starts a refresh. Page requests go to the helper, whose results come
 * back through onLoadSuccess or onLoadFailed; these copy the cached list into the adapter and end
 * the loading state. An overlay below the header shows a loading hint while there is no result and
 * a type-specific hint when the list is empty.
 */
package com.welnotix.android.widget.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.adapter.FamilyMemberListAdapter;
import com.welnotix.android.adapter.FamilyStarListAdapter;
import com.welnotix.android.adapter.FamilyTopicListAdapter;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * 家族主页列表
 */
public class FamilyDetailsListView extends ZrcListView implements OnDataChangeObserver, Updatable, ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener,
        ZrcListView.OnRefreshStartListener, FamilyDetailsHelper.OnDetailsResultBackListener, FamilyEmptyViewUpdatable {

    /**
     * One adapter per list type, built on first use by getAdapter and then kept, so switching back
     * to a tab reuses the same instance and the last result it holds.
     */
    private FamilyTopicListAdapter topicAdapter;
    private FamilyStarListAdapter starAdapter;
    private FamilyMemberListAdapter memberAdapter;

    private FamilyDetailsHeaderView headerView;

    /**
     * Last value passed to onLoadSuccess; returned unchanged by isAllDataLoaded.
     */
    private boolean allDataLoaded;

    private FrameLayout emptyView;

    private FamilyDetailsHelper helper;

    public FamilyDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FAMILY_STAR and FAMILY_MEMBER have their own adapters, and every other type, FAMILY_TOPIC
     * included, falls to the topic adapter. The member adapter reads the helper's family id only
     * once, when it is created, so helper must be set before the first member lookup.
     */
    private BaseListAdapter getAdapter(Enums.FamilyDetailsListType type) {
        BaseListAdapter adapter = null;
        switch (type) {
            case FAMILY_STAR:
                if (this.starAdapter == null) {
                    this.starAdapter = new FamilyStarListAdapter(getContext());
                }
                adapter = this.starAdapter;
                break;
            case FAMILY_MEMBER:
                if (this.memberAdapter == null) {
                    this.memberAdapter = new FamilyMemberListAdapter(getContext(), helper.getFamilyId());
                }
                adapter = this.memberAdapter;
                break;
            default:
                if (this.topicAdapter == null) {
                    this.topicAdapter = new FamilyTopicListAdapter(getContext());
                }
                adapter = this.topicAdapter;
                break;
        }
        return adapter;
    }

    /**
     * Uses the same type-to-case mapping as getAdapter, so the hint text always belongs to the
     * adapter being shown.
     */
    private static int getEmptyHintResId(Enums.FamilyDetailsListType type) {
        int resId;
        switch (type) {
            case FAMILY_STAR:
                resId = R.string.family_star_list_empty_hint;
                break;
            case FAMILY_MEMBER:
                resId = R.string.family_member_list_empty_hint;
                break;
            default:
                resId = R.string.family_topic_list_empty_hint;
                break;
        }
        return resId;
    }

    /**
     * Attaches the adapter for the type and syncs the overlay with whatever result that adapter
     * already holds; a null result brings up the loading hint.
     */
    private void refreshAdapter(Enums.FamilyDetailsListType type) {
        setListAdapter(getAdapter(type));
        showEmptyView((DataListResult) getAdapter(type).getResult(), getEmptyHintResId(type));
    }


    @Override
    public void update() {
        // The helper's cache decides the path: a cached list is pushed into the adapter and shown
        // at once, with no network call.
        Enums.FamilyDetailsListType type = this.helper.getListType();
        Object cachedList = this.helper.getCachedList(type);

        if (cachedList != null) {
            getAdapter(type).setResult((DataListResult) cachedList);
            refreshAdapter(type);
            getAdapter(type).notifyDataSetChanged();
            showEmptyView((DataListResult) cachedList, getEmptyHintResId(type));
        } else {
            // With no cache, a refresh already running is left alone so a tab switch during a load
            // does not start a second one; otherwise the adapter is attached first so its loading
            // hint shows while data arrives.
            if (!isRefreshing()) {
                refreshAdapter(type);
                startRefresh();
            }
        }
    }

    @Override
    public final void onLoadFailed(final boolean isLoadMore, Enums.FamilyDetailsListType type) {
        // A failed page load ends only the load-more state and keeps the rows already shown.
        if (isLoadMore) {
            setLoadMoreSuccess();
        } else {
            setRefreshSuccess();
            // A failed refresh passes a new, non-null result instead of null, so the overlay skips
            // the loading branch and shows the empty-list state.
            showEmptyView(new DataListResult(), getEmptyHintResId(type));
        }
    }

    @Override
    public final void onLoadSuccess(final boolean isLoadMore, boolean allDataLoaded, Enums.FamilyDetailsListType type) {
        // The adapter below is refilled from the helper's cache, not from a passed result, so the
        // helper has to store the loaded list before calling back.
        this.allDataLoaded = allDataLoaded;
        if (this.helper.getCachedList(type) != null) {
            getAdapter(type).setResult((DataListResult) this.helper.getCachedList(type));
            getAdapter(type).notifyDataSetChanged();
            showEmptyView((DataListResult) this.helper.getCachedList(type), getEmptyHintResId(type));
        }
        FamilyInfoResult familyInfo = (FamilyInfoResult) Cache.get(this.helper.getFamilyInfoCacheKey());
        if(getContext() instanceof FamilyDetailsActivity && familyInfo != null) {
            familyInfo.getData();
        }

        // Ends whichever loading state matches the request that succeeded.
        if (isLoadMore) {
            setLoadMoreSuccess();
        } else {
            setRefreshSuccess();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // The event value must be an Integer: 1 selects stars, 2 selects members, and any other
        // number selects topics.
        if (IssueKey.FAMILY_DETAILS_TYPE_CHANGE.equals(key)) {
            int type = (Integer) value;
            if (ActivityManager.getInstance().getResumedActivity() instanceof ScrollTabBarUpdatable) {
                ActivityManager.getInstance();
            }
            switch (type) {
                case 1:
                    this.helper.setListType(Enums.FamilyDetailsListType.FAMILY_STAR);
                    break;
                case 2:
                    this.helper.setListType(Enums.FamilyDetailsListType.FAMILY_MEMBER);
                    break;
                default:
                    this.helper.setListType(Enums.FamilyDetailsListType.FAMILY_TOPIC);
                    break;
            }
            // update() then shows the cached list for the new type or starts its first refresh.
            update();
        } else if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            startRefresh();
        }
    }

    private void showEmptyView(DataListResult result, int emptyHintResId) {
        // Three states: a null result shows the loading hint, an empty list shows the no-data hint
        // with the given text, and a list with rows hides the overlay.
        if (result == null || result.getDataList().size() == 0) {
            // The overlay fills the space below the header and is anchored to the bottom: a 1200
            // px list under a 400 px header gives an 800 px overlay.
            int height = getHeight() - this.headerView.getHeight();
            FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            emptyViewParams.gravity = Gravity.BOTTOM;
            this.emptyView.setLayoutParams(emptyViewParams);

            this.emptyView.setVisibility(View.VISIBLE);

            if (result == null) {
                this.emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.no_data_hint_view).setVisibility(View.INVISIBLE);
            } else {
                if (result.getDataList().size() == 0) {
                    this.emptyView.findViewById(R.id.id_loading_hint_view).setVisibility(View.INVISIBLE);
                    this.emptyView.findViewById(R.id.no_data_hint_view).setVisibility(View.VISIBLE);
                    TextView emptyDataToast = (TextView) this.emptyView.findViewById(R.id.id_empty_data_toast);
                    emptyDataToast.setText(getResources().getString(emptyHintResId));
                }
            }
        } else {
            this.emptyView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        int nextPage;
        // Pages are counted in tens from the rows held, rounding up, and the request is for the
        // page after that: 25 rows count as page 3, so page 4 is asked; 20 rows give page 2, so
        // page 3. With no result the count is taken as 1, so page 2 is asked, while an empty
        // non-null list asks for page 1.
        if (getAdapter(this.helper.getListType()).getResult() != null && ((DataListResult) getAdapter(this.helper.getListType()).getResult()).getDataList() != null) {
            int size = ((DataListResult) getAdapter(this.helper.getListType()).getResult()).getDataList().size();
            if (size % 10 == 0) {
                nextPage = (size / 10);
            } else {
                nextPage = (size / 10 + 1);
            }
        } else {
            nextPage = 1;
        }
        nextPage += 1;
        // Load-more pages hold 10 rows, while a refresh asks for page 1 with 20 rows, which covers
        // the same rows as pages 1 and 2 of ten; this is why the next page after a full refresh is
        // 3.
        helper.loadList(true, nextPage, 10);
    }

    @Override
    public void onRefreshStart() {
        this.helper.loadList(false, 1, 20);
    }
}
