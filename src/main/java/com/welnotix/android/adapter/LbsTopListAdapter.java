/*
 * Feeds seven fixed shortcut entries, each shown as an image, into a recycler view. The entries
 * are built once in the constructor and bound by position with per-cell margins. A tap passes the
 * entry's name to the listener supplied at construction.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LbsTopListAdapter extends UltimateRecyclerViewAdapter {

    private Context context;
    List<TopItem> topItems;
    LbsTopOnClickListener listener;

    public LbsTopListAdapter(Context context, LbsTopOnClickListener listener) {
        this.context = context;
        this.listener = listener;
        // The order here is the display order. The last entry, using the icon_lbs_more image, is
        // the one that gets the wider right margin when bound.
        topItems = new ArrayList<>();
        topItems.add(new TopItem("山东", R.drawable.icon_lbs_sd));
        topItems.add(new TopItem("辽宁", R.drawable.icon_lbs_ln));
        topItems.add(new TopItem("江苏", R.drawable.icon_lbs_js));
        topItems.add(new TopItem("安徽", R.drawable.icon_lbs_ah));
        topItems.add(new TopItem("上海", R.drawable.icon_lbs_sh));
        topItems.add(new TopItem("吉林", R.drawable.icon_lbs_jl));
        topItems.add(new TopItem("更多", R.drawable.icon_lbs_more));
    }

    @Override
    public final int getDataCount() {
        return topItems == null ? 0 : topItems.size();
    }

    @Override
    public final RecyclerView.ViewHolder createStaggeredViewHolder(View view) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_lbs_top_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final ViewHolder myViewHolder = (ViewHolder) holder;

        final TopItem topItem = topItems.get(position);

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) myViewHolder.imageView.getLayoutParams();
        // The last cell gets 8dp on both sides and every other cell 8dp left and 4dp right; with
        // seven entries, position 6 takes the first branch. The margins are set on every bind
        // because cells are recycled.
        if(position == topItems.size() - 1){
            lps.setMargins(DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(8), 0);
        }else{
            lps.setMargins(DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(4), 0);
        }
        myViewHolder.imageView.setLayoutParams(lps);

        myViewHolder.imageView.setImageResource(topItem.imageRes);
        // The handler captures this bind's position and looks the entry up again at tap time. A
        // null listener makes taps do nothing.
        myViewHolder.imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    TopItem topItem = topItems.get(position);
                    listener.onTopItemClick(topItem.name);
                }
            }
        });
    }


    @Override
    public final long getHeaderId() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses one view type, so all cells share the layout from
        // onCreateViewHolder.
        return 0;
    }

    /**
     * Pairs a display name, which is what the click listener receives, with the drawable resource
     * shown for it.
     */
    class TopItem {
        private TopItem(String name, int imgRes) {
            this.name = name;
            this.imageRes = imgRes;
        }

        String name;
        private int imageRes;
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView imageView;
        public ViewHolder(View controlView) {
            super(controlView);
            imageView = (ImageView)controlView.findViewById(R.id.id_lbs_top_img);
        }
    }

    /**
     * Receives the name of the tapped entry.
     */
    public interface LbsTopOnClickListener{
        void onTopItemClick(String name);
    }

}
