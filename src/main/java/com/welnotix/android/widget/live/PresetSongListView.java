/*
 * A pull-to-refresh list of the preset songs in a song list identified by a long id. setSongListId
 * must be called before a refresh. onRefreshStart requests the preset songs for that id; success
 * replaces the adapter's result and redraws, and failure marks the refresh as failed.
 * refreshDelayWithoutData refreshes only when there is no result yet or the result has no items.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;

import com.welnotix.android.R;
import com.welnotix.android.adapter.PresetSongListAdapter;
import com.welnotix.android.cloudapi.SongOrderAPI;
import com.welnotix.android.cloudapi.result.PresetSongsResult;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * 预设歌曲列表
 */
public class PresetSongListView extends ZrcListView implements RefreshDelayWithoutData, ZrcListView.OnRefreshStartListener {

    private PresetSongListAdapter adapter;
    /**
     * 0 until setSongListId is called. Each request uses the value current when the refresh
     * starts.
     */
    private long songListId;

    public PresetSongListView(Context context) {
        super(context);
        initView();
    }

    public PresetSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        this.setCacheColorHint(0);

        this.setDivider(getResources().getDrawable(R.drawable.img_2pix_line));
        this.setDividerHeight(2);
        this.setFadingEdgeLength(0);
        this.setVerticalScrollBarEnabled(false);

        this.getHintView().setNoDataTextRes(R.string.preset_song_list_null_hint);
        // The view handles its own refresh start, so refresh() leads straight to onRefreshStart.
        this.setOnRefreshStartListener(this);

        adapter = new PresetSongListAdapter(getContext());
        this.setAdapter(adapter);

    }

    public final void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    @Override
    public void refreshDelayWithoutData() {
        // Refreshes when no result is loaded yet or the loaded list has zero items. For example,
        // the first call after inflation always refreshes, and a filled list is left alone.
        if (adapter.getListResult() == null || adapter.getListResult().getDataList().size() == 0) {
            refresh();
        }
    }

    @Override
    public void onRefreshStart() {
        // Every refresh sends a new request for the current songListId.
        SongOrderAPI.getPresetSongs(songListId).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // A failure marks the refresh as failed and keeps the adapter's previous result.
                setRefreshFail();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                PresetSongsResult result = (PresetSongsResult) baseResult;
                // setRefreshSuccess() runs first. The whole adapter result is then replaced, not merged.
                setRefreshSuccess();

                adapter.setResult(result);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
