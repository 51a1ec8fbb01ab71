/*
 * Lists preset songs in a ListView from the base class's result, read as a PresetSongsResult of
 * song names, and numbers rows from 1. Tapping a row's request button publishes that song name
 * under SONG_ORDER_REQUEST through DataChangeNotification.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.PresetSongsResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;

public class PresetSongListAdapter extends BaseListAdapter {

    private Context context;

    public PresetSongListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context,
                    R.layout.layout_star_provide_song_list_item,
                    null);
        }

        ((TextView) convertView.findViewById(R.id.song_index)).setText(String.valueOf(position + 1));
        final String songName = ((PresetSongsResult) result).getDataList().get(position);
        ((TextView) convertView.findViewById(R.id.song_name)).setText(songName);
        // The listener is replaced on each bind and captures this row's songName, so a recycled
        // row sends the song it now shows.
        convertView.findViewById(R.id.query_song).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataChangeNotification.getInstance().notifyObserver(IssueKey.SONG_ORDER_REQUEST, songName);
            }
        });
        return convertView;
    }
}
