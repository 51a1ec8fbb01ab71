/*
 * Shows a room's current guard list, with a name, level badge and guard value in each row.
 * setGuardListResult pulls the guard list out of a GuardListResult, and getDataCount reports its
 * size. onBindViewHolder skips the header slot and fills one row per Guard. Unlike the ranking
 * adapters, this one extends UltimateRecyclerViewAdapter directly and supplies its own header
 * holder. When a header sits in a staggered grid, that header holder measures an item layout once
 * and caches the height. Tapping a row passes the Guard itself to the user popup menu.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

public class MobileLiveGuardListAdapter extends UltimateRecyclerViewAdapter {
    private final int iconSize = DisplayUtils.dpToPx(14);
    Context context;
    /**
     * When positive, this layout is inflated and measured once while the header holder is created.
     */
    protected int itemLayoutId;
    /**
     * Zero until the first measurement, and that zero value is what allows the measurement to run
     * a single time.
     */
    private int measuredHeight;

    /**
     * Null until a result with data arrives; getDataCount treats null as empty.
     */
    List<Guard> guards;

    public MobileLiveGuardListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null result or null data leaves the previous list in place rather than clearing it.
     */
    public final void setGuardListResult(GuardListResult guardListResult) {
        if (guardListResult != null && guardListResult.getData() != null) {
            guards = guardListResult.getData().getCurrentGuardList();
        }
    }

    @Override
    public final int getDataCount() {
        return guards != null ? guards.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder createStaggeredViewHolder(View view) {
        return null;
    }

    /**
     * Measures only when a layout id is set, no height is cached yet and the header is laid out by
     * a StaggeredGridLayoutManager. The row is inflated detached and measured with unspecified
     * specs to get its natural height.
     */
    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        if (itemLayoutId > 0 && measuredHeight == 0 && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            View itemView = View.inflate(view.getContext(), itemLayoutId, null);
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredHeight = itemView.getMeasuredHeight();
        }
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_audience_list_item, parent, false));
    }

    @Override
    public final long getHeaderId() {
        return -1;
    }

    /**
     * With a header and 4 guards, positions 1 to 4 are bound; position 0 and any position past the
     * data return early.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // only data rows are bound; the header slot (when present) is skipped
        if (position >= getItemCount()
                || (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) {
            return;
        }

        position = (headerView != null) ? position - 1 : position;


        ViewHolder holder = (ViewHolder) viewHolder;
        // After the header shift, the position is a direct index into guards.
        final Guard guard = guards.get(position);

        ImageUtils.loadImage(holder.avatarImage, guard.getPic(), R.drawable.default_user_bg);
        holder.nameText.setText(guard.getNickName());
        // The level is derived from the guard's finance and narrowed from long to int for the
        // badge helper.
        long currentLevel = LevelUtils.userLevelOf(guard.getFinance()).getLevel();
        LevelSpanUtils.setLevelText(context, holder.levelText, (int) currentLevel, DisplayUtils.dpToPx(14));
        // A fixed label is joined to the formatted current cost.
        holder.valueText.setText("守护值："+ StringUtils.formatNumber(guard.getCurrentCost()));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener per bind captures the current guard, and no id check is applied
                // before opening the panel.
                new MobileChatUserPopMenu(context).showOperatePanel(guard);
            }
        });
    }


    /**
     * Reuses the audience row layout, showing the guard value view and hiding the id view once at
     * creation.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private View rootView;
        private ImageView avatarImage;
        private TextView levelText, nameText, idText;
        public TextView valueText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            valueText = (TextView) itemView.findViewById(R.id.id_item_guard_value);
            valueText.setVisibility(View.VISIBLE);
            avatarImage = (ImageView) itemView.findViewById(R.id.star_rank_head);
            levelText = (TextView) itemView.findViewById(R.id.user_rank_level);
            nameText = (TextView) itemView.findViewById(R.id.star_rank_name);
            idText = (TextView) itemView.findViewById(R.id.star_rank_id);
            idText.setVisibility(View.GONE);
        }
    }

}
