/*
 * Base for the list adapters. It keeps a DataListResult whose size gives the data count, creates
 * room rows with a shared layout, and binds room data into them. In a staggered grid,
 * createStaggeredViewHolder measures the header layout once. While binding, the row at the header
 * position grows by that height, and certain view types are made to span every column.
 * bindRoomViewHolder is the shared path for filling a room card: it sets tags, hints, title, cover
 * image and a long-press follow action.
 */
package com.welnotix.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public abstract class BaseRecyclerViewAdapter extends UltimateRecyclerViewAdapter {
    protected BaseResult result;
    public static final int avatarSize = DisplayUtils.dpToPx(40);
    public static final int imageSize = DisplayUtils.dpToPx(40);
    private final int spanType = 7;
    /**
     * One week in milliseconds, 604,800,000, which still fits in int arithmetic before widening to
     * long.
     */
    private final long weekMillis = 1000 * 60 * 60 * 24 * 7;
    /**
     * Age of the room most recently bound, assigned inside the condition in bindRoomViewHolder.
     */
    private long newStarAge;
    /**
     * Compared with each room's id to pick the wonder tag ahead of the week and new star tags.
     */
    protected long ownerId;
    /**
     * Header layout to measure; a value of 0 or less skips measuring.
     */
    protected int headerLayoutId;
    /**
     * Height of a normal staggered row, captured at the first bind of the header position and
     * reused for every other row.
     */
    private int baseHeight;
    /**
     * Measured header height; it stays 0 until createStaggeredViewHolder measures it, and while 0
     * no row height is changed.
     */
    private int headerHeight;
    protected DataListResult dataResult;

    public void setDataResult(DataListResult result) {
        this.dataResult = result;
    }

    public DataListResult getDataResult() {
        return dataResult;
    }

    @Override
    public int getDataCount() {
        // Null data gives 0 rows.
        return dataResult == null ? 0 : dataResult.getDataList().size();
    }

    @Override
    public final long getHeaderId() {
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public final RecyclerView.ViewHolder createStaggeredViewHolder(View view) {
        // Measures only once. A width spec of 0 (unspecified mode, size 0) and an unspecified
        // height give the header's natural height.
        if (headerLayoutId > 0 && headerHeight == 0 && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            View headerView = View.inflate(view.getContext(), headerLayoutId, null);
            headerView.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = headerView.getMeasuredHeight();
        }
        return new UltimateRecyclerviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only staggered-grid rows are adjusted; other layout managers keep the item's own layout.
        if (holder.itemView != null && holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            // For type 0 rows, the header position gets baseHeight plus headerHeight, so 300px
            // plus 120px gives 420px. Other positions are reset to baseHeight, so a recycled row
            // does not keep the extra height.
            if (headerHeight > 0 && holder.getItemViewType() == 0) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if (isHeaderPosition(position)) {
                    // Read before the first change, so baseHeight holds the layout's own height
                    // rather than an enlarged one.
                    if (baseHeight == 0) {
                        baseHeight = layoutParams.height;
                    }
                    layoutParams.height = baseHeight + headerHeight;
                } else {
                    layoutParams.height = baseHeight;
                }
                holder.itemView.setLayoutParams(layoutParams);

            } else if (holder.getItemViewType() == 1
                    || holder.getItemViewType() == 2
                    || holder.getItemViewType() == 6
                    || holder.getItemViewType() == 9) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder viewHolder;
        // On OutOfMemoryError, the image memory cache and Cache are cleared and a collection is
        // requested, then inflation is tried once more. A second failure is not caught.
        try {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_universal_room_item, parent, false));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_universal_room_item, parent, false));
        }
        return viewHolder;
    }

    class ViewHolder extends UltimateRecyclerviewViewHolder {
        private RoomViewHolder roomHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Wraps the item view in the RoomViewHolder that bindRoomViewHolder fills.
            roomHolder = new RoomViewHolder(itemView);

        }

        public final RoomViewHolder getRoomHolder() {
            return roomHolder;
        }

        /**
         * Hides the star, head and qmeng tags, so nothing carries over from the room this holder
         * showed before.
         */
        public final void reset() {
            roomHolder.setStarHeadTagVisibility(View.GONE);
            roomHolder.setStarTagVisibility(View.GONE);
            roomHolder.setQmengTagVisibility(View.GONE);
            // Clears the activated state that applySelectMode sets.
            itemView.setActivated(false);
        }

        /**
         * Marks the row as one to pick from (select mode), so its selector shows the pick state.
         */
        public final void applySelectMode() {
            itemView.setActivated(true);
        }
    }

    protected void bindRoomViewHolder(final UltimateRecyclerviewViewHolder ultimateRecyclerViewHolder, RoomViewHolder roomViewHolder, final RoomListResult.Data data, boolean starHead, boolean needOuter) {
        // All tags are hidden first, so a recycled card shows only the tag chosen below.
        roomViewHolder.setStarHeadTagVisibility(View.GONE);
        roomViewHolder.setStarTagVisibility(View.GONE);
        roomViewHolder.setQmengTagVisibility(View.GONE);
        // Order of precedence: star head, then the wonder tag for ownerId, then the week star when
        // a gift week exists, then the new star. At most one star tag is set.
        if (starHead) {
            roomViewHolder.setStarHeadTagVisibility(View.VISIBLE);
        } else if (ownerId == data.getId()) {
            roomViewHolder.setStarTag(R.drawable.icon_wonder_star, ultimateRecyclerViewHolder.getResources().getString(R.string.text_wonder_tag));
        } else if (data.getStar().getGiftWeek() != null) {
            roomViewHolder.setStarTag(R.drawable.icon_week_star, ultimateRecyclerViewHolder.getResources().getString(R.string.text_week_star));
        } else if ((newStarAge = System.currentTimeMillis() - data.getFoundTime()) > 0 && newStarAge < weekMillis) {
            roomViewHolder.setStarTag(R.drawable.icon_new_star, ultimateRecyclerViewHolder.getResources().getString(R.string.text_new_star));
        } else {
            roomViewHolder.setStarTagVisibility(View.GONE);
        }
        if (data.getmDeviceInfo() != null && data.ismQmengPenPenStatus()) {
            roomViewHolder.setQmengTagVisibility(View.VISIBLE);
        }

        roomViewHolder.setRightHint(data.getIsLive(), data.getFormatFakeVisitorCount());
        roomViewHolder.setOuterContent(needOuter, data);
        // Live rooms show their title; other rooms show a fixed text.
        if (data.getIsLive()) {
            roomViewHolder.setInnerContent("", data.getTitle());
        } else {
            roomViewHolder.setInnerContent("", "休息中");
        }
        final int size = ShowConfig.getCoverImageSize();
        // Mobile rooms use the app cover URL and other room types the regular cover URL; both load
        // square at ShowConfig's cover size.
        ImageUtils.loadImage(roomViewHolder.getImageView(), data.getLiveType() != RoomType.MOBILE.getValue() ? data.getCoverUrl() : data.getAppCoverUrl(), size, size, R.drawable.img_room_def);
        // The long press is consumed by returning true. A guest sees a toast and a PLEASE_LOGIN
        // notification.
        roomViewHolder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    // A logged-in user gets a remove prompt for an already followed star;
                    // otherwise an ADD_FAV_STAR command runs with a new Finance. The follow check
                    // uses the XY star id, while the command passes the room's own id.
                    if (FollowedStarUtils.isFollowedStar(data.getXyStarId())) {
                        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(ultimateRecyclerViewHolder.getContext(),
                                data.getNickName(),
                                data.getXyStarId(),
                                RoomType.STAR);
                    } else {
                        CommandCenter.getInstance()
                                .execute(new Command(CommandID.ADD_FAV_STAR,
                                        ultimateRecyclerViewHolder.getContext(),
                                        data.getId(),
                                        data.getNickName(),
                                        data.getPicUrl(),
                                        data.getCoverUrl(),
                                        data.getRealVisitorCount(),
                                        data.getFollowers(),
                                        data.getIsLive(),
                                        new Finance()));
                    }
                } else {
                    PromptUtils.showToast("请先登录再关注主播！");
                    DataChangeNotification.getInstance().notifyIssue(IssueKey.PLEASE_LOGIN);
                }
                return true;
            }
        });

    }
}
