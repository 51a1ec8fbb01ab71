/*
 * Shows the signed-in user's reminders in a paged list that supports refresh and load-more, fed by
 * requestRemindList in the same way as the notice screen. onCreate shows the cached list first;
 * every refresh or load-more then replaces mResult or appends to it and writes it back to Cache.
 * Tapping a row checks the reminder's topic and opens its comments or a deleted-topic screen, and
 * it also marks the reminder read. A long press offers delete or stop reminding. Read and delete
 * changes adjust the cached new-remind count only when the item was unread, so the cached list and
 * the counter agree.
 */
package com.welnotix.android.activity.user.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.family.DeletedTopicActivity;
import com.welnotix.android.activity.family.FamilyCommentsActivity;
import com.welnotix.android.adapter.RemindListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.OfficialTopicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.TopicType;
import com.welnotix.android.cloudapi.result.RemindListResult;
import com.welnotix.android.cloudapi.result.TopicInfoResult;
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

public class RemindActivity extends BaseSlideClosableActivity implements ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener,
        ZrcListView.OnRefreshStartListener {

    /**
     * Page size, sent with each page request and written onto every page result.
     */
    private static final int SIZE = 50;
    public static final String TAG = "RemindFragment";
    private RemindListAdapter mAdapter;
    private ZrcListView mRefreshView;
    /**
     * All pages loaded so far; it may be null when nothing was cached, and the click handlers
     * check for that.
     */
    private RemindListResult mResult;
    /**
     * The end-of-data flag from the newest page, returned to the list view.
     */
    private boolean mIsAllLoaded = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The list view is inflated on its own and becomes the content view at the end of
        // onCreate.
        mRefreshView = (ZrcListView) View.inflate(this, R.layout.refresh_load_list_view, null);
        mRefreshView.getHintView().setLoadingText(getResources().getString(R.string.loading_remind_list));
        mRefreshView.getHintView().setFailedText(getResources().getString(R.string.load_remind_list_failed));
        mRefreshView.getHintView().setEmptyText(R.string.remind_empty_hint);
        mRefreshView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mRefreshView.setDividerHeight(1);
        mRefreshView.setOnRefreshStartListener((ZrcListView.OnRefreshStartListener) this);
        mRefreshView.setOnAllDataLoadedProvider((ZrcListView.OnAllDataLoadedProvider) this);
        mRefreshView.setOnLoadMoreStartListener((ZrcListView.OnLoadMoreStartListener) this);
        mRefreshView.setLoadMoreEnabled(true);
        mRefreshView.setHeaderEnabled(false);

        mAdapter = new RemindListAdapter(this);
        // Seeds the list from the cache before the first network load.
        mResult = Cache.getRemindList();
        mAdapter.setResult(mResult);
        mRefreshView.setAdapter(mAdapter);

        ((ZrcAdapterView) mRefreshView).setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // The size check ignores taps outside the current data; the null check covers the
                // case where nothing has loaded.
                if(mResult != null && mResult.getDataList().size() > position) {
                    checkTopicAndEntry(mResult.getDataList().get(position));
                    // Started alongside the topic check; the two requests are independent and may
                    // finish in either order.
                    markRead(mResult, position);
                }
            }
        });

        ((ZrcAdapterView) mRefreshView).setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(ZrcListView parent, View view, int position, long id) {
                if(mResult != null && mResult.getDataList().size() > position) {
                    RemindListResult.Data data = mResult.getDataList().get(position);
                    showOptionDialog(data);
                }
                // Returning true reports the long press as handled even when the position is out
                // of range.
                return true;
            }
        });

        setContentView(mRefreshView);

    }

    private void showOptionDialog(final RemindListResult.Data data) {
        TextListDialog<Object> dialog = new TextListDialog<Object>(this,
                new OnValueSelectListener<Object>() {
                    @Override
                    public void onValueSelected(@SuppressWarnings("rawtypes") Dialog dialog,
                            PopupWindow target, int position, String label, String value, long index, Object extra) {
                        // Positions follow the order of the remind_option array: 0 deletes, 1
                        // stops reminding, and any other choice does nothing.
                        if(position == 0) {
                            deleteRemind(data);
                        } else if(position == 1) {
                            noLongerRemind(data);
                        }
                    }
                });

        dialog.hideTitle();
        dialog.getController().setTextColor(getResources().getColor(R.color.standard_txt_thin_gray));
        dialog.getController().setItems(getResources().getStringArray(R.array.remind_option));
        dialog.show();
    }

    /**
     * Fetches the topic before opening anything. Official topics and family topics use different
     * APIs. For an official topic, a failed fetch opens DeletedTopicActivity and a successful
     * fetch opens nothing.
     */
    public void checkTopicAndEntry(final RemindListResult.Data data) {
    	if(data.getTopicType() == TopicType.OFFICIAL_TOPIC){
    		OfficialTopicAPI.getOfficialTopicInfo(data.getTopicId()).execute(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult _result) {
                }

                @Override
                public void onRequestFailure(BaseResult _result) {
    				Intent intent = new Intent(RemindActivity.this,DeletedTopicActivity.class);
                	startActivity(intent);
                }
            });
    	}
    	else{
    		FamilyAPI.getTopicInfo(data.getTopicId()).execute(new RequestCallback() {
    			@Override
                public void onRequestSuccess(BaseResult _result) {
                    // The cast relies on the family topic request returning a TopicInfoResult.
                    TopicInfoResult result = (TopicInfoResult) _result;
                    // A topic without a title has been deleted
                    if(result.getData().getTitle() != null){
            			Intent intent = new Intent(RemindActivity.this, FamilyCommentsActivity.class);
                    	// The comments screen gets the reminder's own content as its title, not
                    	// the title that was just fetched.
                    	intent.putExtra("topic_id", data.getTopicId());
                    	intent.putExtra("topic_title", data.getContent());
                    	RemindActivity.this.startActivity(intent);
                    }
                    else{
                    	Intent intent = new Intent(RemindActivity.this,DeletedTopicActivity.class);
                    	RemindActivity.this.startActivity(intent);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult _result) {
                	// On a failed fetch the user stays on the list and only a toast is shown.
                	PromptUtils.showToast(R.string.get_topic_info_fail);
                }
            });
    	}
    }

    /**
     * Uses the reminder's own id, not its topic id. The counter drops only if the item was unread
     * when the call succeeds: a count of 2 becomes 1 after the first tap and stays 1 after a
     * second tap on the same reminder.
     */
    private void markRead(final RemindListResult listResult, int number) {
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            return;
        }
        final RemindListResult.Data data = listResult.getDataList().get(number);
        UserSystemAPI.readRemind(token, data.getId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (!data.isAlreadyRead()) {
                    Cache.setNewRemindMsgCount(Cache.getNewRemindMsgCount() - 1);
                }
                // Marked only after the unread check above, so that check still sees the old
                // state.
                data.markRead();
                Cache.setRemindList(listResult);
                mAdapter.setResult(listResult);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // A failed read leaves the data unchanged and only redraws.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void deleteRemind(final RemindListResult.Data data) {
        // With no access token the delete is skipped silently.
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            return;
        }

        UserSystemAPI.deleteRemind(token, data.getId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // A deleted unread reminder no longer counts as new
                if(!data.isAlreadyRead()) {
                    Cache.setNewRemindMsgCount(Cache.getNewRemindMsgCount() - 1);
                }
                // Remove, cache and redraw happen only after the server confirms the delete.
                mResult.getDataList().remove(data);
                Cache.setRemindList(mResult);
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
     * Sends the stop request for this reminder. Both callbacks are empty, so the list, the cache
     * and the counter stay as they are and no prompt is shown, whatever the outcome.
     */
    private void noLongerRemind(final RemindListResult.Data data) {
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            return;
        }

        UserSystemAPI.stopRemind(token, data.getId()).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {

            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen returns, for example after coming back from the comments
        // screen.
        mRefreshView.refresh();
    }

    /**
     * isRefresh true reloads from scratch and replaces mResult; false fetches the page after
     * mResult and appends. A missing token ends the matching operation as failed.
     */
    private void requestRemindList(final boolean isRefresh) {
        String token = UserUtils.getAccessToken();
        if(StringUtils.isEmpty(token)) {
            loadDataDownFail(isRefresh);
            return;
        }
        // A refresh passes null, so the page is computed as if nothing were loaded.
        final int page = ResultUtils.getNextPage(isRefresh ? null : mResult, SIZE);
        UserSystemAPI.getRemindList(token, page).execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult _result) {
                RemindListResult result = (RemindListResult) _result;
                // Page and size come from this request, not from the response.
                result.setPage(page);
                result.setSize(SIZE);
                // Takes the end-of-data flag from this page alone, before the merge.
                checkIfAllDataLoaded(result);

                // Null on a refresh makes the new page replace the old list; on load-more the page
                // is combined with mResult.
                mResult = (RemindListResult) ResultUtils.combineResult(isRefresh ? null : mResult, result);
                Cache.setRemindList(mResult);
                mAdapter.setResult(mResult);
                mAdapter.notifyDataSetChanged();
                // Ends the operation that started this request, so the view leaves its loading
                // state.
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
     * Puts the view into the failure state of whichever operation was in progress.
     */
    private void loadDataDownFail(boolean isRefresh) {
        if(isRefresh) {
            mRefreshView.setRefreshFail();
        } else {
            mRefreshView.setLoadMoreFail();
        }
    }

    private void checkIfAllDataLoaded(RemindListResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }

    @Override
    public void onLoadMoreStart() {
        requestRemindList(false);
    }

    @Override
    public void onRefreshStart() {
        requestRemindList(true);
    }
}
