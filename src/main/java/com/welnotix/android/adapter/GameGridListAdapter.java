/*
 * Binds a list of game entries to grid cells, one cell per entry. getView inflates one of two cell
 * layouts on first use and caches its child views in a ViewHolder kept as the cell's tag. On every
 * bind it also passes that holder to the entry itself. Each bind fills the name and a background
 * image chosen from the small picture, then the full picture, then a default drawable. Where the
 * layout has them, it also fills an online player count and an optional tag label.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GameUtils;

import java.util.List;

public class GameGridListAdapter extends BaseAdapter {


    private Context context;

    /**
     * May be null; getCount then reports zero and getItem returns null.
     */
    private List<GameUtils.GameItemInfo> items;
    private View.OnClickListener clickListener;

    /**
     * Read only when a new cell is inflated, to choose between the mobile and the standard grid
     * layout.
     */
    private boolean mobileLayout;

    public GameGridListAdapter(Context context, List<GameUtils.GameItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getItem(int pos) {
        return getGameItem(pos);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an entry's id changes when the list is reordered.
        return position;
    }

    private GameUtils.GameItemInfo getGameItem(int pos) {
        return items != null ? items.get(pos) : null;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        GameUtils.GameItemInfo item = getGameItem(position);
        if (convertView == null) {
            if (mobileLayout) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.game_mobile_grid_list_item, null);
            }else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.game_grid_list_item, null);
            }

            holder = new ViewHolder();
            holder.downloadLayout = (RelativeLayout) convertView
                    .findViewById(R.id.id_download_layout);
            holder.downloadProgress = (ProgressBar) convertView
                    .findViewById(R.id.id_download_progress);
            holder.background = (RelativeLayout) convertView
                    .findViewById(R.id.id_game_item_background);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.id_game_item_name);
            holder.downloadState = convertView
                    .findViewById(R.id.id_download_state);
            holder.downloadLayout.setVisibility(View.INVISIBLE);
            holder.clickItem = convertView.findViewById(R.id.id_click_game_item);

            holder.playerCountView = (TextView)convertView.findViewById(R.id.player_count);
            holder.tagView = (TextView)convertView.findViewById(R.id.id_game_item_tag);

            // Lets the entry reach the views of the cell that currently shows it. The reuse branch
            // repeats this because a recycled holder now belongs to a different entry.
            item.setViewHolder(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            item.setViewHolder(holder);
            // 默认不显示下载进度
            holder.downloadLayout.setVisibility(View.INVISIBLE);
        }

        // Prefers the small picture and falls back to the full picture when it is empty. If both
        // are empty, the default game image is used below.
        String imgUrl = item.getSmallPicUrl();
        if (StringUtils.isEmpty(imgUrl)) {
            imgUrl = item.getPicUrl();
        }

        holder.nameView.setText(item.getName());

        // Both views are looked up in either layout but only filled when found, so a layout
        // without them still binds.
        if(null != holder.playerCountView && null != holder.tagView){
            String count = context.getResources().getString(R.string.game_center_player_online, item.getPlayerCount());

            holder.playerCountView.setText(count);

            // An empty tag hides the label with GONE so it takes no space. Otherwise the label is
            // made visible, which also undoes a GONE left by the cell's previous entry.
            if(!StringUtils.isEmpty(item.getTag())){
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(item.getTag());
            }else{
                holder.tagView.setVisibility(View.GONE);
            }
        }


        if (TextUtils.isEmpty(imgUrl)) {
            holder.background.setBackgroundResource(R.drawable.img_game_default);
        } else {
            ImageUtils.loadBackground(holder.background, imgUrl);
        }

        // The clicked view's tag carries the entry, so one shared listener can tell which game was
        // tapped.
        if(holder != null && clickListener != null){
            holder.clickItem.setTag(getGameItem(position));
            holder.clickItem.setOnClickListener(clickListener);
        }

        return convertView;
    }

    /**
     * Holds a cell's child views so each bind skips findViewById; playerCountView and tagView may
     * be null.
     */
    public class ViewHolder {
        public RelativeLayout background;
        public TextView nameView;
        public View downloadState;
        public RelativeLayout downloadLayout;
        public ProgressBar downloadProgress;
        public View clickItem;

        public TextView playerCountView;
        public TextView tagView;
    }
}
