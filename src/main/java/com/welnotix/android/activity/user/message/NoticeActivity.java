/*
 * Shows the signed-in user's notices in a paged list that supports refresh and load-more. onCreate
 * first fills the adapter from the cached list, so old data shows before any request returns. The
 * view's refresh and load-more callbacks both go to requestNoticeList, which fetches one page of
 * SIZE items and either replaces mResult or appends to it. Tapping a row opens NoticeInfoActivity
 * and marks the notice read; a long press offers delete. Every successful change writes mResult
 * back to Cache and redraws the adapter, and read or delete changes also adjust the cached
 * new-notice count, so list, cache and counter stay in step.
 */
package com.welnotix.android.activity.user.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.NoticeListAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.NoticeListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcAdapterView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

public class NoticeActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener,
        ZrcListView.OnRefreshStartListener {

    /**
     * Page size, sent with each page request and written onto every page result before it is
     * merged.
     */
    private static final int SIZE = 50;
    public static final String TAG = "NoticeFragment";
    private NoticeListAdapter mAdapter;
    private ZrcListView mRefreshView;
    /**
     * All pages loaded so far, shared by the list callbacks, the click handlers and the delete and
     * read callbacks; it may be null when nothing was cached, which is why the click handlers
     * check it.
     */
    private NoticeListResult mResult;
    /**
     * Copied from the newest page only, then handed to the list view through isAllDataLoaded.
     */
    private boolean mIsAllLoaded = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The inflated list view itself becomes the whole content view at the end of onCreate, so
        // no layout file wraps it.
        mRefreshView = (ZrcListView) View.inflate(this, R.layout.refresh_load_list_view, null);
        mRefreshView.getHintView().setLoadingText(getResources().getString(R.string.loading_notice_list));
        mRefreshView.getHintView().setFailedText(getResources().getString(R.string.load_notice_list_failed));
        mRefreshView.getHintView().setEmptyText(R.string.notice_empty_hint);
        mRefreshView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mRefreshView.setDividerHeight(1);
        // Registers this activity for all three list callbacks; they are implemented at the bottom
        // of the class.
        mRefreshView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mRefreshView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mRefreshView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRefreshView.setLoadMoreEnabled(true);
        mRefreshView.setHeaderEnabled(false);

        mAdapter = new NoticeListAdapter(this);
        // Seeds the list from the cache, so the screen is not empty while the first request is in
        // flight.
        mResult = Cache.getNoticeList();
        mAdapter.setResult(mResult);
        mRefreshView.setAdapter(mAdapter);

        ((ZrcAdapterView) mRefreshView).setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // The size check drops taps whose position falls outside the current data, and the
                // null check covers the case where nothing has loaded yet.
                if(mResult != null && mResult.getDataList().size() > position) {
                    enterNoticeInfo(mResult.getDataList().get(position));
                    // Runs after the detail screen is started; the read request finishes
                    // asynchronously and redraws the list when it returns.
                    markRead(mResult, position);
                }
            }
        });

        ((ZrcAdapterView) mRefreshView).setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ZrcListView parent, View view, int position, long id) {
                if(mResult != null && mResult.getDataList().size() > position) {
                    NoticeListResult.Data data = mResult.getDataList().get(position);
                    showOptionDialog(data);
                }
                // Returning true reports the long press as handled even when the position is out
                // of range.
                return true;
            }
        });

        setContentView(mRefreshView);
    }

    private void showOptionDialog(final NoticeListResult.Data data) {
        TextListDialog<Object> dialog = new TextListDialog<Object>(this,
                new OnValueSelectListener<Object>() {
                    @Override
                    public void onValueSelected(@SuppressWarnings("rawtypes") Dialog dialog,
                            PopupWindow target, int position, String label, String value, long index, Object extra) {
                        // Position 0 is the first entry of the notice_option array; any other
                        // choice does nothing.
                        if(position == 0) {
                            deleteNotice(data);
                        }
                    }
                });

        dialog.hideTitle();
        dialog.getController().setTextColor(getResources().getColor(R.color.standard_txt_dark_gray));
        dialog.getController().setItems(getResources().getStringArray(R.array.notice_option));
        dialog.show();
    }

    private void deleteNotice(final NoticeListResult.Data data) {
        // With no access token the delete is skipped without any prompt.
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            return;
        }

        UserSystemAPI.deleteNotice(token, data.getNoticeId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // A deleted unread notice no longer counts as new
                if(!data.isAlreadyRead()) {
                    Cache.setNewSysNoticeCount(Cache.getNewSysNoticeCount() - 1);
                }
                // Remove, cache and redraw happen only after the server confirms, so a failed
                // delete leaves the list untouched.
                mResult.getDataList().remove(data);
                Cache.setNoticeList(mResult);
                mAdapter.setResult(mResult);
                mAdapter.notifyDataSetChanged();
                PromptUtils.showToast(R.string.delete_success);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.showToast(R.string.delete_fail);
            }
        });
    }

    /**
     * Only title, content and timestamp are passed, under the keys that NoticeInfoActivity reads
     * back.
     */
    private void enterNoticeInfo(NoticeListResult.Data data) {
        String title = data.getTitle();
        String content = data.getContent();
        long time = data.getTimeStamp();
        Intent intent = new Intent(this, NoticeInfoActivity.class);
        intent.putExtra(NoticeInfoActivity.NOTICE_TITLE, title);
        intent.putExtra(NoticeInfoActivity.NOTICE_CONTENT, content);
        intent.putExtra(NoticeInfoActivity.NOTICE_TIME, time);
        startActivity(intent);
    }

    /**
     * Takes the list and an index and resolves the item once, before the request, so the callback
     * updates that same item object. The counter drops only if the item was unread when the call
     * succeeds. For example, with a count of 3, tapping an unread notice gives 2, and tapping it
     * again leaves 2.
     */
    private void markRead(final NoticeListResult listResult, int number) {
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            return;
        }
        final NoticeListResult.Data data = listResult.getDataList().get(number);
        UserSystemAPI.readNotice(token, data.getNoticeId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (!data.isAlreadyRead()) {
                    Cache.setNewSysNoticeCount(Cache.getNewSysNoticeCount() - 1);
                }
                // Marked only after the unread check above, so that check still sees the state
                // from before the read.
                data.markReaded();
                Cache.setNoticeList(listResult);
                mAdapter.setResult(listResult);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // A failed read changes no data; the list is only redrawn.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, for example after returning from
        // NoticeInfoActivity.
        mRefreshView.refresh();
    }

    /**
     * isRefresh true starts over from an empty list and replaces mResult; false asks for the page
     * after mResult and appends to it. A missing token puts the view straight into the matching
     * failure state, so its loading indicator does not hang.
     */
    private void requestNoticeList(final boolean isRefresh) {
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            loadDataDownFail(isRefresh);
            return;
        }
        // A refresh passes null instead of mResult, so the page is worked out as if nothing had
        // been loaded.
        final int page = ResultUtils.getNextPage(isRefresh ? null : mResult, SIZE);
        UserSystemAPI.getNoticeList(token, page).execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult _result) {
                NoticeListResult result = (NoticeListResult) _result;
                // Page and size are not taken from the response; the values used for this request
                // are written onto it.
                result.setPage(page);
                result.setSize(SIZE);
                // Reads the end-of-data flag from the new page alone, before it is merged.
                checkIfAllDataLoaded(result);

                // On a refresh, null stands for the old data, so the new page replaces everything;
                // on load-more it is combined with what is already loaded.
                mResult = (NoticeListResult) ResultUtils.combineResult(isRefresh ? null : mResult, result);
                Cache.setNoticeList(mResult);
                mAdapter.setResult(mResult);
                mAdapter.notifyDataSetChanged();
                // Ends whichever of the two operations this request was for.
                if(isRefresh) {
                    mRefreshView.setRefreshSuccess();
                } else {
                    mRefreshView.setLoadMoreSuccess();
                }
            }

            @Override
            public void onRequestFailure(BaseResult _result) {
                loadDataDownFail(isRefresh);
            }
        });
    }

    /**
     * Picks the failure state that matches the operation that was started.
     */
    private void loadDataDownFail(boolean isRefresh) {
        if(isRefresh) {
            mRefreshView.setRefreshFail();
        } else {
            mRefreshView.setLoadMoreFail();
        }
    }

    private void checkIfAllDataLoaded(NoticeListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        requestNoticeList(false);
    }

    @Override
    public void onRefreshStart() {
        requestNoticeList(true);
    }
}
