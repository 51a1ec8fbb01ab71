package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.HistoryWonderGift;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.widget.common.RoundImageView;

/**
 * 历届奇迹礼物：每行一个礼物，下面是收礼最多的主播。
 */
public class WonderGiftAdapter extends BaseListAdapter {

    private final Context context;

    public WonderGiftAdapter(Context context) {
        this.context = context;
    }

    /** 可以为 null（没有缓存时）；不通知刷新。 */
    public final void setData(HistoryWonderGiftResult data) {
        setResult(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wonder_rank_list_item, null);
        }
        HistoryWonderGift item = (HistoryWonderGift) getItem(position);
        if (item.getGift() != null) {
            ((TextView) convertView.findViewById(R.id.rank_gift_name)).setText(item.getGift().getName());
            ImageUtils.loadImage((ImageView) convertView.findViewById(R.id.rank_gift_icon), item.getGift().getPicUrl(), 0);
        } else {
            ((TextView) convertView.findViewById(R.id.rank_gift_name)).setText("");
            ((ImageView) convertView.findViewById(R.id.rank_gift_icon)).setImageDrawable(null);
        }
        View starLayout = convertView.findViewById(R.id.star_layout_01);
        HistoryWonderGift.WonderStar star = item.getStar();
        starLayout.setVisibility(star == null ? View.INVISIBLE : View.VISIBLE);
        if (star != null) {
            ((TextView) starLayout.findViewById(R.id.star_name)).setText(star.getNickName());
            ((TextView) starLayout.findViewById(R.id.star_gift_count)).setText(String.valueOf(star.getCount()));
            ImageUtils.loadImage((RoundImageView) starLayout.findViewById(R.id.star_head), star.getPic(), R.drawable.default_user_bg);
        }
        return convertView;
    }
}
