/*
 * A pull-to-refresh list of the songs ordered from one song list. setSongListId must be called
 * before a refresh. onRefreshStart requests the ordered songs for that id; on success it replaces
 * the adapter's result and redraws, and on failure it marks the refresh as failed.
 * refreshDelayWithoutData starts a refresh only while the list is empty, and load-more is turned
 * off.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;

import com.welnotix.android.R;
import com.welnotix.android.adapter.OrderedSongListAdapter;
import com.welnotix.android.cloudapi.SongOrderAPI;
import com.welnotix.android.cloudapi.result.OrderedSongsResult;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * 点歌列表
 */
public class OrderedSongListView extends ZrcListView implements RefreshDelayWithoutData, ZrcListView.OnRefreshStartListener {

    private OrderedSongListAdapter adapter;
    /**
     * Null until setSongListId is called. Each request uses the value current when the refresh
     * starts.
     */
    private String songListId;

    public OrderedSongListView(Context context) {
        super(context);
        initView();
    }

    public OrderedSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // A transparent cache color hint, so the list background is not painted with a solid color
        // while scrolling.
        this.setCacheColorHint(0);
        this.setRefreshEnabled(true);


        this.setDivider(getResources().getDrawable(R.drawable.img_2pix_line));

        this.setDividerHeight(2);

        this.setFadingEdgeLength(0);
        this.setVerticalScrollBarEnabled(false);
        this.setLoadMoreEnabled(false);
        this.getHintView().setNoDataTextRes(R.string.not_has_song_requested);
        // The view is its own refresh listener, so refresh() and pull gestures both lead to
        // onRefreshStart.
        this.setOnRefreshStartListener(this);

        adapter = new OrderedSongListAdapter(getContext());
        this.setAdapter(adapter);
    }

    public final void setSongListId(String songListId) {
        this.songListId = songListId;
    }

    @Override
    public void refreshDelayWithoutData() {
        // refresh() is called only while the adapter has no rows, so an existing list is left as it is.
        if (adapter.getCount() == 0) {
            refresh();
        }
    }

    @Override
    public void onRefreshStart() {
        // Every refresh sends a new request for the current songListId.
        SongOrderAPI.getOrderedSongs(songListId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // A failure only marks the refresh as failed and keeps the rows already in the
                // adapter.
                setRefreshFail();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                OrderedSongsResult result = (OrderedSongsResult) baseResult;
                // setRefreshSuccess() runs before the new result is set, and the list is then redrawn from the
                // replaced result.
                setRefreshSuccess();
                adapter.setResult(result);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
