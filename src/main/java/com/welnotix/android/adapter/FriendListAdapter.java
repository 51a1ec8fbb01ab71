/*
 * Shows the user's friends in a RecyclerView as one list built from two user lists, with the
 * primary list first and the secondary list after it. getDataCount adds the two sizes.
 * onBindViewHolder steps past an optional header and then maps the position into one list or the
 * other. Each row shows avatar, nickname and level, and a tap opens ConversationActivity with the
 * friend's name, id, picture URL and role value. setUsers swaps both lists without notifying, so
 * callers refresh the adapter after calling it.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

public class FriendListAdapter extends UltimateRecyclerViewAdapter {
    private Context context;
    /**
     * Both lists must be non-null, because getDataCount and onBindViewHolder call size on them
     * without checks.
     */
    private List<FriendListResult.User> primaryUsers;
    private List<FriendListResult.User> secondaryUsers;
    /**
     * Layout measured once to find an item height for staggered grids; a value of zero or less
     * turns the measuring off.
     */
    protected int measureLayoutRes;
    /**
     * Cached result of that measure. Zero means not yet measured, so the measuring runs at most
     * until a nonzero height is found.
     */
    private int measuredHeight;

    /**
     * Wraps a StarItemHolder and shows the row's outer line once, when the holder is created.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {

        private StarItemHolder itemHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            itemHolder = new StarItemHolder(itemView);

            View outerLine = itemView.findViewById(R.id.outer_line);
            outerLine.setVisibility(View.VISIBLE);
        }

        public final StarItemHolder getItemHolder() {
            return itemHolder;
        }
    }

    public FriendListAdapter(Context context, List<FriendListResult.User> primaryUsers,
                             List<FriendListResult.User> secondaryUsers) {
        this.context = context;
        this.primaryUsers = primaryUsers;
        this.secondaryUsers = secondaryUsers;
    }

    public final void setUsers(List<FriendListResult.User> primaryUsers, List<FriendListResult.User> secondaryUsers) {
        this.primaryUsers = primaryUsers;
        this.secondaryUsers = secondaryUsers;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_universal_line_item, parent, false));
    }

    @Override
    public final long getHeaderId() {
        // Returns -1 for the header id and a null header holder, so this adapter supplies no
        // header holder of its own.
        return -1;
    }

    @Override
    public final int getDataCount() {
        return primaryUsers.size() + secondaryUsers.size();
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createStaggeredViewHolder(View itemView) {

        // Measures only for a StaggeredGridLayoutManager item, and only while measuredHeight is
        // still zero. The width spec 0 is UNSPECIFIED with size 0, and the height is unspecified
        // too, so the view reports its natural height.
        if (measureLayoutRes > 0 && measuredHeight == 0) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                View view = View.inflate(itemView.getContext(), measureLayoutRes, null);
                view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                measuredHeight = view.getMeasuredHeight();
            }
        }

        return new UltimateRecyclerviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binds only data rows. With a header, position 0 is the header and data sits at 1 through
        // getDataCount().
        if (position >= getItemCount() || (headerView != null ? position > getDataCount() : position >= getDataCount()) || (headerView != null && position <= 0)) {
            return;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        final Context context = holder.getContext();
        StarItemHolder itemHolder = holder.getItemHolder();
        position = (headerView != null ? position - 1 : position);
        FriendListResult.User user;
        // Example with two primary users, three secondary users and no header: position 1 reads
        // primaryUsers[1], and position 3 reads secondaryUsers[3 - 2], which is secondaryUsers[1].
        if (position < primaryUsers.size()) {
            user = primaryUsers.get(position);
        } else {
            user = secondaryUsers.get(position - primaryUsers.size());
        }
        // These values are copied into finals at bind time, so a tap opens the conversation for
        // the user shown now, even if the lists change later.
        final String fromUserNick = user.getNickName();
        final long userId = user.getId();
        final String url = user.getPic();
        final int role = user.getRole().getValue();

        // Hides the unread badge, time and subtitle on every bind, so a recycled row never keeps
        // them.
        itemHolder.unreadBadge.setVisibility(View.GONE);
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.subText.setVisibility(View.GONE);
        ImageUtils.loadImage(itemHolder.cover, user.getPic(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
        itemHolder.titleText.setText(user.getNickName());
        // Stars take their level from total beans and show the mic icon; others take it from coins
        // spent and hide the icon. The flag is INVISIBLE in both cases, so it still holds its
        // space.
        if (user.getRole() == UserRole.STAR) {
            int level = (int) LevelUtils.beanLevelOf(user.getFinance().getBeanCountTotal()).getLevel();
            LevelSpanUtils.setLevelTextDefault(context, itemHolder.levelText, level, DisplayUtils.dpToPx(14), 10);
            itemHolder.micIcon.setVisibility(View.VISIBLE);
            itemHolder.liveFlag.setVisibility(View.INVISIBLE);
            itemHolder.timeText.setVisibility(View.GONE);
        } else {
            int level = (int) LevelUtils.userLevelOf(user.getFinance().getCoinSpendTotal()).getLevel();
            LevelSpanUtils.setLevelText(context, itemHolder.levelText, level, DisplayUtils.dpToPx(14));
            itemHolder.micIcon.setVisibility(View.GONE);
            itemHolder.liveFlag.setVisibility(View.INVISIBLE);
        }
        // Passes the friend under these string keys, with the role as the int returned by
        // getValue.
        itemHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationActivity.class);
                intent.putExtra("from_user_name", fromUserNick);
                intent.putExtra("from_user_id", userId);
                intent.putExtra("from_user_pic_url", url);
                intent.putExtra("from_user_role_type", role);
                context.startActivity(intent);
            }
        });
    }
}
