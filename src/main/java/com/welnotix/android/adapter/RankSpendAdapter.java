package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.RankSpendResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.RoundImageView;

/**
 * 直播间粉丝消费排行：名次、头像、昵称和消费的金币。
 */
public class RankSpendAdapter extends BaseListAdapter {

    private final Context context;

    public RankSpendAdapter(Context context) {
        this.context = context;
    }

    /** 不通知刷新，由调用者刷新列表。 */
    public final void setData(RankSpendResult data) {
        setResult(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mobile_live_fans_rank_list_item, null);
        }
        RankSpendResult.Data item = (RankSpendResult.Data) getItem(position);
        ((TextView) convertView.findViewById(R.id.order)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.star_rank_name)).setText(item.getNickName());
        ((TextView) convertView.findViewById(R.id.star_coin)).setText(item.getCoinSpend() + context.getString(R.string.star_money));
        ImageUtils.loadImage((RoundImageView) convertView.findViewById(R.id.star_rank_head), item.getPicUrl(), R.drawable.default_user_bg);
        return convertView;
    }
}
