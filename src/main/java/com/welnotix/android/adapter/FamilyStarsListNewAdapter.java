/*
 * Binds family star entries into a `RecyclerView` through `BaseRecyclerViewAdapter`, which
 * supplies `dataResult`, `headerView`, the item counts and the image sizes. `onBindViewHolder`
 * fills a data row with the star's avatar, live status, name and level. A tap opens the star's
 * room; a long press follows or unfollows the star, or, when logged out, sends a `PLEASE_LOGIN`
 * notification. After every bind, data row or not, control passes on to the base class.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class FamilyStarsListNewAdapter extends BaseRecyclerViewAdapter {

    private Context context;

    public FamilyStarsListNewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_family_star_list_item, parent, false);
        return new FamilyStarViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions outside the data rows are left unbound here. With a header and 3 stars,
        // position 0 is the header, positions 1 to 3 are stars, and position 0 or anything above 3
        // is skipped. Without a header, only positions 0 to 2 are bound.
        if (position >= getItemCount() ||
                (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) {
        } else {
            // Skip the header row when indexing into the data list
            int dataPosition = headerView != null ? position - 1 : position;
            // `dataPosition` already removes the header offset, so position 1 with a header reads
            // star index 0.
            final FamilyStarViewHolder holder = (FamilyStarViewHolder) viewHolder;
            final FamilyStar star = ((FamilyStarListResult) dataResult).getDataList().get(dataPosition);
            // The divider is hidden only under the last star and shown on every other row, which
            // also resets it on recycled rows.
            if (dataPosition == dataResult.getDataList().size() - 1) {
                holder.outerLineView.setVisibility(View.GONE);
            } else {
                holder.outerLineView.setVisibility(View.VISIBLE);
            }
            // A null star leaves the row's views and listeners as they were.
            if (star != null) {
                StarItemHolder starItemHolder = holder.getStarItemHolder();
                //头像
                ImageUtils.loadImage(starItemHolder.cover, star.getPicUrl(), avatarSize, imageSize, R.drawable.default_user_bg);
                // The subtitle text comes from the live flag and timestamp through
                // `FollowedStarUtils.formatLiveStatus`.
                starItemHolder.subText.setText(FollowedStarUtils.formatLiveStatus(star.isLive(), star.getTimestamp()));
                if (star.isLive()) {
                    holder.liveView.setVisibility(View.VISIBLE);
                } else {
                    holder.liveView.setVisibility(View.INVISIBLE);
                }
                //用户姓名
                starItemHolder.titleText.setText(star.getNickName());

                // The level is derived from the star's finance data and then drawn as a level
                // label 15dp in size.
                int level = (int) LevelUtils.beanLevelOf(star.getFinance()).getLevel();
                LevelSpanUtils.setLevelTextDefault(context, starItemHolder.levelText, level, DisplayUtils.dpToPx(15), 10);

                // Gets its context from the holder rather than the adapter field, and opens the
                // room of the star bound at this moment.
                starItemHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowUtils.openFamilyStarRoom(holder.getContext(), star);
                    }
                });

                starItemHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (UserUtils.isLoggedIn()) {
                            // Follow state is looked up by `getXyStarId()`, but the add command is
                            // sent with `getId()` together with the star's name, images, counts,
                            // live flag and finance.
                            if (FollowedStarUtils.isFollowedStar(star.getXyStarId())) {
                                RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(holder.getContext(), star.getNickName(), star.getXyStarId(), RoomType.STAR);
                            } else {
                                PromptUtils.showToast(R.string.follow_fav);
                                CommandCenter.getInstance().sendCommand(new Command(
                                        CommandID.ADD_FAV_STAR,
                                        holder.getContext(), star.getId(),
                                        star.getNickName(), star.getPicUrl(), star
                                        .getCoverUrl(),
                                        star.getRealVisitorCount(),
                                        star.getFollowers(), star.isLive(), star.getFinance()));
                            }
                        } else {
                            // When logged out, nothing is shown directly; a `PLEASE_LOGIN`
                            // data-change notification is posted for whatever listens for it.
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLEASE_LOGIN);
                        }
                        return true;
                    }
                });
            }
        }
        // Runs for every position, including the header and skipped ones, so work done by the base
        // class always happens.
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * Adds the live marker and the bottom divider to the shared `StarItemHolder`, which holds the
     * avatar, text and level views.
     */
    class FamilyStarViewHolder extends UltimateRecyclerviewViewHolder {
        private StarItemHolder starItemHolder;
        View liveView;
        View outerLineView;

        FamilyStarViewHolder(View view) {
            super(view);
            starItemHolder = new StarItemHolder(view);
            liveView = view.findViewById(R.id.id_live_view);
            outerLineView = view.findViewById(R.id.outer_line);
        }

        final StarItemHolder getStarItemHolder() {
            return starItemHolder;
        }
    }
}
