/*
 * Displays a live room's audience as a RecyclerView list of user rows, followed by a footer with
 * the number of extra visitors while the list is incomplete. setAudienceList stores the result
 * that getDataCount, getItemViewType and onBindViewHolder all read. An optional header view from
 * the base adapter shifts every row down one position. Each user row shows an avatar, nickname, id
 * and a level derived from total coin spend, and clicking the row opens a user pop menu.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class MobileLiveAudienceListAdapter extends BaseRecyclerViewAdapter {

    private final int TYPE_USER = 6;
    private final int TYPE_FOOTER = 7;
    private final int iconSize = DisplayUtils.dpToPx(14);
    /**
     * When true, no footer slot is counted and the last row is a user row.
     */
    private boolean isListComplete = false;
    private AudienceListResult audienceList;
    Context context;

    public MobileLiveAudienceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the data and the completion flag but sends no change notification, so the shown
     * rows change only after the adapter is notified elsewhere.
     */
    public final void setAudienceList(AudienceListResult audienceList, boolean isListComplete) {
        this.audienceList = audienceList;
        this.isListComplete = isListComplete;
    }

    @Override
    public final int getDataCount() {
        // A null result, a null user list or an empty list all count as zero rows, so no footer
        // appears when there are no users.
        if (audienceList == null || audienceList.getData().getUsers() == null || audienceList.getData().getUsers().size() <= 0) {
            return 0;
        }
        // An incomplete list reserves one extra slot for the footer; for example, 3 users give a
        // count of 4 when incomplete and 3 when complete.
        return isListComplete ? audienceList.getData().getUsers().size() : audienceList.getData().getUsers().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // The last item is the visitor-count footer unless the list is complete
        if (headerView != null) {
            // With a header at position 0, users occupy positions 1 to getDataCount()-1, and the
            // slot at getDataCount() is the last row.
            if (audienceList != null && audienceList.getData().getUsers() != null && position > 0 && position < getDataCount()) {
                type = TYPE_USER;
            } else if (audienceList != null && audienceList.getData().getUsers() != null && position > 0 && position == getDataCount()) {
                type = isListComplete ? TYPE_USER : TYPE_FOOTER;
            }
        } else if (audienceList != null && audienceList.getData().getUsers() != null && position < getDataCount() - 1) {
            type = TYPE_USER;
        } else if (audienceList != null && audienceList.getData().getUsers() != null && position == getDataCount() - 1) {
            type = isListComplete ? TYPE_USER : TYPE_FOOTER;
        }
        // Positions that match none of these cases, such as the header, keep the base adapter's
        // type.
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == TYPE_USER){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_audience_list_item, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_live_audience_list_footer, parent, false));
        }
        // Other view types, such as the header, are created by the base adapter.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position >= getItemCount()) {
            return;
        }
        // These guards skip positions beyond the data rows, as well as the header slot, which the
        // base adapter handles.
        if (headerView != null ? position > getDataCount() : position >= getDataCount()) {
            return;
        }
        if (headerView != null && position <= 0) {
            return;
        }
        if (getItemViewType(position) == TYPE_USER) {
            // Subtracting one when a header is present maps the adapter position to the index in
            // the user list.
            final int userPosition = headerView == null ? position : position - 1;
            final ViewHolder starViewHolder = (ViewHolder) holder;
            final Audience.User user = audienceList.getData().getUsers().get(userPosition);
            ImageUtils.loadImage(starViewHolder.avatarView, user.getPicUrl(), R.drawable.default_user_bg);
            starViewHolder.nameView.setText(user.getNickName());
            starViewHolder.idView.setText("（"+user.getId()+"）");
            // The level comes from the user's total coin spend and is rendered as a span in the
            // level view.
            long value = LevelUtils.userLevelOf(user.getFinance().getCoinSpendTotal()).getLevel();
            LevelSpanUtils.setLevelText(context, starViewHolder.levelView, (int) value, DisplayUtils.dpToPx(14));
            starViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobileChatUserPopMenu mobileChatUserPopMenu = new MobileChatUserPopMenu(context);
                    mobileChatUserPopMenu.showOperatePanel(user);
                }
            });
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            FooterHolder footerHolder = (FooterHolder) holder;
            if (audienceList != null) {
                // Visitors are the difference between the total count and the real count; for
                // example, a count of 120 and a realCount of 80 show 40.
                long visitorCount = audienceList.getData().getCount() - audienceList.getData().getRealCount();
                String countStr = String.format(BaseApplication.getInstance().getString(R.string.room_visitor_count), StringUtils.formatNumber(visitorCount));
                // The footer text is hidden when the user list is empty.
                if (audienceList.getData().getUsers().size() > 0) {
                    footerHolder.countView.setText(countStr);
                    footerHolder.countView.setVisibility(View.VISIBLE);
                } else {
                    footerHolder.countView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the views of one user row, looked up once when the row is inflated.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {

        private View itemView;
        private ImageView avatarView;
        private TextView levelView, nameView, idView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.star_rank_head);
            levelView = (TextView) itemView.findViewById(R.id.user_rank_level);
            nameView = (TextView) itemView.findViewById(R.id.star_rank_name);
            idView = (TextView) itemView.findViewById(R.id.star_rank_id);
        }
    }

    /**
     * Holds the visitor-count text view of the footer row.
     */
    private class FooterHolder extends UltimateRecyclerviewViewHolder {
        private TextView countView;

        public FooterHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.visitor_count);
        }
    }
}
