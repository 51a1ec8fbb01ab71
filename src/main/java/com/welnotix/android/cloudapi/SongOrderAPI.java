package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.OrderedSongsResult;
import com.welnotix.android.cloudapi.result.PresetSongsResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 点歌API客户端: the room's preset and ordered songs, and ordering a song.
 */
public final class SongOrderAPI {

    public static Request<PresetSongsResult> getPresetSongs(long songListId) {
        return new GetMethodRequest<PresetSongsResult>(PresetSongsResult.class, APIConfig.getApiHost(), "song/preset_list").addParam("song_list_id", songListId);
    }

    public static Request<OrderedSongsResult> getOrderedSongs(String songListId) {
        return new GetMethodRequest<OrderedSongsResult>(OrderedSongsResult.class, APIConfig.getApiHost(), "song/ordered_list").addParam("song_list_id", songListId);
    }

    public static Request<BaseResult> orderSong(String accessToken, String songId, String name) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "song/order").addParam("access_token", accessToken).addParam("song_id", songId).addParam("name", name);
    }

}
