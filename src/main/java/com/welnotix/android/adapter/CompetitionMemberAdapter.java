package com.welnotix.android.adapter;

import android.content.Context;

import com.welnotix.android.cloudapi.result.RoomListResult;

import java.util.List;

/**
 * 参赛主播列表：每行一个参赛主播的房间封面，点击进入房间。
 */
public class CompetitionMemberAdapter extends RoomListAdapter {

    public CompetitionMemberAdapter(Context context, List<RoomListResult.Data> memberList) {
        super(context, memberList);
    }
}
