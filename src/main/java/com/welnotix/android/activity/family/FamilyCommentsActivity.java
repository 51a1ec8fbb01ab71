/*
 * Lists the comments on one family topic, shows the topic as a list header, and lets a logged-in
 * user add a comment or reply to one. A refresh fetches the first 30 comments. Load-more fetches
 * later pages of 10 and merges them into the TopicCommentResult held by the adapter, which both
 * paths read and replace. An item click maps its list position past the header to a comment index
 * and opens the reply screen. The action bar image opens the add-comment screen, and logged-out
 * users are sent to login instead in both cases.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.adapter.FamilyCommentListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcAdapterView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.family.TopicInfoView;

public class FamilyCommentsActivity extends BaseSlideClosableActivity implements
        ZrcListView.OnRefreshStartListener, ZrcListView.OnAllDataLoadedProvider,
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnItemClickListener {

    /**
     * Server error code for which a failed refresh shows no network-error toast.
     */
    private static final int ERROR_CODE_TOPIC_DEL = 30406;

    private ZrcListView mListView;
    private String mTopicId;
    private String mTopicTitle;
    private boolean mIsAllDataLoaded = false;
    private FamilyCommentListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.family_comment_list);

        // Topic id and title come from the launching intent and are passed on to the header view
        // and to the add-comment screen.
        mTopicId = getIntent().getStringExtra("topic_id");
        mTopicTitle = getIntent().getStringExtra("topic_title");

        mListView = (ZrcListView) findViewById(R.id.refresh_load_list_view);

        TopicInfoView topicInfo = (TopicInfoView) View.inflate(this, R.layout.topic_info, null);
        topicInfo.loadTopic(mTopicId, mTopicTitle);
        mListView.addHeaderView(topicInfo);

        mListView.enablePullToRefresh();
        mListView.setDivider(getResources().getDrawable(R.drawable.divider_color));
        mListView.setDividerHeight(DisplayUtils.dpToPx(1));
        mListView.enableLoadMore();

        mAdapter = new FamilyCommentListAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mListView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mListView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        ((ZrcAdapterView) mListView).setOnItemClickListener((ZrcListView.OnItemClickListener) this);

        getActionBarController().addImageAction(R.drawable.icon_no_notice).setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                addComment();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume reloads the comments after returning from the add-comment or
        // reply screens.
        mListView.refresh();
    }

    private void addComment() {
        if (!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(R.string.please_login);
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, FamilyAddCommentActivity.class);
            intent.putExtra("topic_id", this.mTopicId);
            intent.putExtra("topic_title", this.mTopicTitle);
            this.startActivity(intent);
        }
    }

    /**
     * Treats positions before the header views, or within the last footer-count positions of the
     * adapter, as non-data. Example: with 1 header, 1 footer and an adapter count of 12, data
     * positions run from 1 to 10.
     */
    public static boolean isListHeaderOrFooter(ZrcListView listView, int position) {
        return position < listView.getHeaderViewsCount()
                || position >= listView.getAdapter().getCount()
                - listView.getFooterViewsCount();
    }

    private void checkIfAllDataLoaded(TopicCommentResult result) {
        mIsAllDataLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllDataLoaded;
    }

    @Override
    public void onItemClick(ZrcListView parent,
                            android.view.View view,
                            int position,
                            long id) {

        // The login check comes before the header test, so a logged-out tap on the topic header
        // also leads to login.
        if (!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(R.string.please_login);
            startActivity(new Intent(this, LoginActivity.class));
        } else if (!FamilyCommentsActivity.isListHeaderOrFooter(mListView,
                position)) {
            // Header rows come first, so with one header, position 3 is comment index 2.
            int itemIndex = position - mListView.getHeaderViewsCount();

            TopicCommentResult.Data commentData = (TopicCommentResult.Data) mAdapter.getCommentResult().getDataList().get(itemIndex);

            Intent intent = new Intent(this, FamilyReplyCommentActivity.class);
            intent.putExtra("comment_id", commentData.getId());
            intent.putExtra("reply_user", commentData.getNickName());
            this.startActivity(intent);
        }
    }

    @Override
    public void onLoadMoreStart() {

        // The stored result's page and size become a count of pages of 10, rounded up. After a
        // refresh (page 1, size 30) the count is 30, giving page 3, so page 4 is requested:
        // comments 31 to 40. The result then holds page 4, size 10, so page 5 comes next. With no
        // result, page 2 is requested.
        int page = 1;
        TopicCommentResult commentListResult = mAdapter.getCommentResult();
        if (commentListResult != null) {
            int count = commentListResult.getPage() * commentListResult.getSize();
            page = count % 10 == 0 ? count / 10 : count / 10 + 1;
        }

        final int requestPage = page + 1;
        final int size = 10;
        FamilyAPI.requestTopicComments(mTopicId, size, requestPage).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                TopicCommentResult topicCommentResult = (TopicCommentResult) result;
                topicCommentResult.setSize(size);
                checkIfAllDataLoaded(topicCommentResult);

                mListView.setLoadMoreSuccess();

                // New comments are appended to the existing result. The merged result then takes
                // this request's page and size, so the next load-more continues from here.
                topicCommentResult = (TopicCommentResult) ResultUtils.combineResult(mAdapter.getCommentResult(), topicCommentResult);
                topicCommentResult.setPage(requestPage);
                topicCommentResult.setSize(size);

                mAdapter.setCommentResult(topicCommentResult);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                mListView.setLoadMoreFail();
            }
        });
    }

    @Override
    public void onRefreshStart() {

        final int requestPage = 1;
        // Page 1 of size 30 covers three load-more pages of 10, which the page arithmetic in
        // onLoadMoreStart relies on.
        final int size = 30;
        FamilyAPI.requestTopicComments(mTopicId, size, requestPage).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                TopicCommentResult topicCommentResult = (TopicCommentResult) result;
                topicCommentResult.setPage(requestPage);
                topicCommentResult.setSize(size);
                checkIfAllDataLoaded(topicCommentResult);

                mListView.setRefreshSuccess();

                // The first page replaces everything loaded before.
                mAdapter.setCommentResult(topicCommentResult);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                TopicCommentResult topicResult = (TopicCommentResult) result;
                mListView.setRefreshFail();
                // The refresh is marked failed for every error, but code 30406 shows no toast.
                if (topicResult.getCode() == ERROR_CODE_TOPIC_DEL) {
                    return;
                }

                // The network-error toast appears only while this activity is the resumed one and
                // is not finishing.
                if (ActivityManager.getInstance().isResumedActivity(FamilyCommentsActivity.this)) {
                    if (!FamilyCommentsActivity.this.isFinishing()) {
                        PromptUtils.showToast(R.string.internet_error);
                    }
                }
            }
        });
    }

}
