/*
 * Shows the recently viewed stars from recentStarResult as RecyclerView rows, one per user. When a
 * header view is set it takes position 0, and user rows start at position 1. Each row shows the
 * nickname, room title, cover, live-state label with icon, and a short time text. A tap builds a
 * StarRoomInfo and opens the room. For a live room in the new room style, it first stores the
 * adapter position and a copy of roomList in MobileLiveActivity's static fields. A long press
 * follows or unfollows the star when logged in, and otherwise raises a please-login notice.
 */
package com.welnotix.android.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.RemoveFavoriteStarDialog;

import java.util.ArrayList;

public class RecentlyStarListNewAdapter extends BaseRecyclerViewAdapter {
    /**
     * Source of the rows; while it is null the adapter reports zero data items.
     */
    public RecentlyViewStarListResult recentStarResult;
    /**
     * Handed to MobileLiveActivity when a live room is tapped; it is filled separately from
     * recentStarResult, so callers must keep the two in step.
     */
    public ArrayList<RoomListResult.Data> roomList = new ArrayList<RoomListResult.Data>();

    @Override
    public final int getDataCount() {
        // Counts users only, so the header is not included here.
        return recentStarResult == null ? 0 : recentStarResult.getUsers().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binds only data positions: with a header they are 1..getDataCount(), without one they
        // are 0..getDataCount()-1. Example: a header and 3 users bind positions 1, 2 and 3 to
        // users 0, 1 and 2, and position 0 is skipped.
        if (position < getItemCount() && (headerView != null ? position <= getDataCount() :
                position < getDataCount()) && (headerView == null || position > 0)) {
            // Subtracts one when a header exists so position 1 maps to the first user.
            final RecentlyViewStarListResult.User user = (RecentlyViewStarListResult.User) recentStarResult.getUsers().get(headerView != null ? position - 1 : position);
            if (holder instanceof HistoryViewHolder) {
                final HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
                // Hides the separator when the position equals the last user index, and shows it
                // otherwise, because recycled holders may keep the old visibility.
                if (position == recentStarResult.getUsers().size() - 1) {
                    historyHolder.divider.setVisibility(View.GONE);
                } else {
                    historyHolder.divider.setVisibility(View.VISIBLE);
                }

                historyHolder.nickName.setText(user.getNickName());

                historyHolder.roomTitle.setText(user.getTitle());
                // Mobile-type rooms take their cover from the app picture URL and other rooms from
                // the cover URL; both use the room cover size and fall back to img_room_def.
                if (user.getLiveType() == RoomType.MOBILE.getValue()) {
                    ImageUtils.loadImage(historyHolder.starCover, user.getAppPicUrl(),
                            ShowConfig.getRoomCoverWidth(), ShowConfig.getRoomCoverHeight(), R.drawable.img_room_def);
                    ImageCacheUtils.getCache().loadAsync(user.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), new ImageCache.Callback() {
                        @Override
                        public void onBitmapLoaded(String url, Bitmap bitmap) {
                        }
                    });
                } else {
                    ImageUtils.loadImage(historyHolder.starCover, user.getCoverUrl(),
                            ShowConfig.getRoomCoverWidth(), ShowConfig.getRoomCoverHeight(), R.drawable.img_room_def);
                }

                // The label text, its color and its icon below all switch on the same getIsLive
                // flag.
                historyHolder.liveState.setText(user.getIsLive() ? "正在直播" : "正在休息");

                historyHolder.liveState.setTextColor(user.getIsLive() ? historyHolder.liveState.getResources().getColor(R.color.color_mobile_gift_send) :
                        historyHolder.liveState.getResources().getColor(R.color.color_history_live_state_rest));

                Drawable drawable = historyHolder.liveState.getResources().getDrawable(user.getIsLive() ? R.drawable.icon_live_state_living
                        : R.drawable.icon_live_state_rest);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its intrinsic size first; otherwise the icon would have empty bounds and not
                // show.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                historyHolder.liveState.setCompoundDrawables(drawable, null, null, null);
                // The text is built from both the live flag and the user's timestamp.
                historyHolder.time.setText(FollowedStarUtils.formatLiveStatusShort(user.getIsLive(), user.getTimestamp()));

                historyHolder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only user fields are copied; the zeros, empty string and null are fixed
                        // values that this list always passes.
                        StarRoomInfo info = new StarRoomInfo(user.getIsLive(), user.getRoomId(), user.getStarId(), user.getPicUrl(), user.getCoverUrl(), user.getNickName(), 0, 0, "", user.getRealVisitorCount(), user.getLevel(), user.getFollowers(), 0, user.getLiveType(), null);

                        // A new list is made on each tap so MobileLiveActivity gets its own copy
                        // of roomList, together with the tapped adapter position as its index.
                        if (user.getIsLive() && LiveCommonData.isNewRoomStyle()) {
                            MobileLiveActivity.sRoomIndex = position;
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(roomList);
                        }

                        ShowUtils.openRoom(historyHolder.root.getContext(), info);
                    }
                });

                historyHolder.root.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        // When logged in, an already followed star gets the remove prompt and any
                        // other star is followed through the ADD_FAV_STAR command.
                        if (UserUtils.isLoggedIn()) {
                            if (FollowedStarUtils.isFollowedStar(user.getStarId())) {
                                RemoveFavoriteStarDialog.showRemoveFavoriteStarPrompt(historyHolder.root.getContext(),
                                        user.getNickName(), user.getStarId());
                            } else {
                                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, historyHolder.root.getContext(), user.getStarId(), user.getNickName(), user.getPicUrl(), user.getCoverUrl(), user.getRealVisitorCount(), user.getFollowers(), user.getIsLive(), new Finance()));
                            }
                        } else {
                            DataChangeNotification.getInstance().notifyIssue(IssueKey.PLEASE_LOGIN);
                        }

                        // Returning true consumes the long press, so the tap listener does not
                        // also fire.
                        return true;
                    }

                });
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_room_item, parent, false);

        return new HistoryViewHolder(itemView);
    }

    /**
     * Looks up the row's child views once when the holder is created; the cast of the root
     * requires the inflated layout's top view to be a RelativeLayout.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        public TextView nickName;
        public TextView time;
        public TextView liveState;
        public TextView roomTitle;
        public RoundImageView starCover;
        public View divider;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView;

            nickName = (TextView) itemView.findViewById(R.id.star_nick_name);
            time = (TextView) itemView.findViewById(R.id.time);
            liveState = (TextView) itemView.findViewById(R.id.live_state);
            roomTitle = (TextView) itemView.findViewById(R.id.room_title);
            starCover = (RoundImageView) itemView.findViewById(R.id.star_cover);
            divider = itemView.findViewById(R.id.line);
        }
    }
}
