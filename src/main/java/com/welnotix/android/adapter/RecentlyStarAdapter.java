package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.common.RoundImageView;

/**
 * 最近看过的主播：头像、昵称、房间标题、直播状态和时间。
 */
public class RecentlyStarAdapter extends SimpleListAdapter {

    private final Context context;
    private RecentlyViewStarListResult result;

    public RecentlyStarAdapter(Context context) {
        this.context = context;
    }

    /** 不通知刷新，由调用者刷新列表。 */
    public final void setResult(RecentlyViewStarListResult result) {
        this.result = result;
    }

    public final RecentlyViewStarListResult getResult() {
        return result;
    }

    @Override
    public int getCount() {
        return result == null || result.getUsers() == null ? 0 : result.getUsers().size();
    }

    @Override
    public Object getItem(int position) {
        return result.getUsers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return result.getUsers().get(position).getStarId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.single_row_room_item, null);
        }
        RecentlyViewStarListResult.User user = result.getUsers().get(position);
        ((TextView) convertView.findViewById(R.id.star_nick_name)).setText(user.getNickName());
        ((TextView) convertView.findViewById(R.id.room_title)).setText(user.getTitle());
        ((TextView) convertView.findViewById(R.id.live_state)).setText(user.getIsLive() ? "正在直播" : "正在休息");
        ((TextView) convertView.findViewById(R.id.time)).setText(FollowedStarUtils.formatLiveStatusShort(user.getIsLive(), user.getTimestamp()));
        ImageUtils.loadImage((RoundImageView) convertView.findViewById(R.id.star_cover), user.getPicUrl(), R.drawable.default_user_bg);
        // 最后一行不画分隔线。
        convertView.findViewById(R.id.line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
