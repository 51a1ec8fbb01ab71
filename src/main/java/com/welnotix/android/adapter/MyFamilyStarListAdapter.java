/*
 * Lays out a flat list of family-star rooms two per row, so adapter position p covers entries p*2
 * and p*2+1 of the list result. getCount derives the row count from the result set through
 * setListResult. getView binds the left cell, and the right cell when one exists, through
 * bindStar. bindStar re-reads the cached plaza data to pick a badge, wires a click to open the
 * room and a long press to follow, unfollow or ask for login, then fills in the name and live
 * viewer count. setListResult must be given a FamilyStarListResult before rows are drawn, since
 * getView reads listResult without a null check.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

import java.util.List;

public class MyFamilyStarListAdapter extends BaseListAdapter {

    /**
     * Set only through setListResult; while it is null, getCount reports zero rows, so getView is
     * not reached.
     */
    private FamilyStarListResult listResult;
    private List<FamilyStar> dataList;
    private Context context;
    /**
     * Scratch fields overwritten on every getView and bindStar call; they carry nothing from one
     * row to the next.
     */
    private FamilyStar firstStar, secondStar;
    private PlazaData plazaData;
    private RoomGroupLayout roomGroupLayout;
    private long wonderStarId;

    public MyFamilyStarListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final void setListResult(DataListResult data) {
        // The cast throws ClassCastException for any other DataListResult subtype.
        this.listResult = (FamilyStarListResult) data;
    }

    @Override
    public final DataListResult getListResult() {
        return this.listResult;
    }

    @Override
    public int getCount() {
        int dataSize = 0;

        if (listResult != null) {
            // two stars per row
            dataSize = listResult.getDataList().size();
            // Rounds the pair count up: 5 stars give 5/2 + 5%2 = 2 + 1 = 3 rows, and the last row
            // holds one star.
            dataSize = dataSize / 2 + dataSize % 2;
        }

        return dataSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = View.inflate(context, R.layout.layout_family_star_room_list_item, null);

            // The holder is stored as the view's tag so a recycled row skips the view lookups;
            // this local shadows the field of the same name, which is reloaded from the tag below.
            RoomGroupLayout roomGroupLayout = new RoomGroupLayout(view);
            view.setTag(roomGroupLayout);
        }

        final int PADDING = context.getResources().getDimensionPixelSize(R.dimen.small_margin);
        // Only the first row gets top padding, while every row gets bottom padding, which is what
        // spaces the rows apart.
        view.setPadding(PADDING, position == 0 ? PADDING : 0, PADDING, PADDING);
        dataList = listResult.getDataList();
        firstStar = dataList.get(position * 2);

        // With 5 stars, row 2 reads index 4 and finds no index 5, so secondStar is null.
        if (dataList.size() > (position * 2 + 1)) {
            secondStar = dataList.get(position * 2 + 1);
        } else {
            secondStar = null;
        }

        roomGroupLayout = (RoomGroupLayout) view.getTag();

        bindStar(roomGroupLayout.getLeftSubView(), firstStar);

        if (secondStar != null) {
            roomGroupLayout.getRightSubView().getRootView().setVisibility(View.VISIBLE);
            bindStar(roomGroupLayout.getRightSubView(), secondStar);
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space in the layout; both branches
            // set visibility because a recycled row may have shown a right star before.
            roomGroupLayout.getRightSubView().getRootView().setVisibility(View.INVISIBLE);
        }

        // Set in both branches because rows are recycled, and a former first row would otherwise
        // keep its gap.
        if (position == 0) {
            view.findViewById(R.id.first_item_gap_1).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.first_item_gap_1).setVisibility(View.GONE);
        }

        return view;
    }

    private void bindStar(RoomSubView subView, final FamilyStar star) {
        ImageUtils.loadImage(subView.getImageView(), star.getCoverUrl(), ShowConfig.getCoverImageWidth(), ShowConfig.getCoverImageHeight(), R.drawable.img_room_def);

        // Re-read from the cache for each star; wonderStarId falls back to -1 when the plaza data,
        // its yesterday data or that data's star is missing.
        plazaData = Cache.getPlazaData();

        if (plazaData != null && plazaData.getYesterdayWonderData() != null && plazaData.getYesterdayWonderData().getStar() != null) {
            wonderStarId = plazaData.getYesterdayWonderData().getStar().getId();
        } else {
            wonderStarId = -1L;
        }

        // Cleared first so a recycled cell drops the badge of its previous star; the wonder badge
        // takes precedence over the new-star badge.
        subView.setStarTagVisibility(View.GONE);

        if (wonderStarId == star.getId()) {
            subView.setStarTag(R.drawable.icon_wonder_star, this.context.getResources().getString(R.string.text_wonder_tag));
        } else {
            // Age in milliseconds since the star was found, tested against 7*24*60*60*1000 =
            // 604,800,000 ms, which fits in an int. A star found 3 days ago (259,200,000 ms) gets
            // the new badge, while a found time in the future gives a negative age and no badge.
            long foundTime = System.currentTimeMillis() - star.getFoundTime();

            if (foundTime > 0 && foundTime < 7 * 24 * 60 * 60 * 1000) {
                subView.setStarTag(R.drawable.icon_new_star, this.context.getResources().getString(R.string.text_new_star));
            } else {
                subView.setStarTagVisibility(View.GONE);
            }
        }

        // Listeners are replaced on every bind, so a recycled cell never keeps the previous star's
        // handlers.
        subView.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowUtils.openFamilyStarRoom(context, star);
            }
        });

        subView.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true at the end consumes the long press, so the plain click that opens
                // the room does not also fire.
                if (UserUtils.isLoggedIn()) {
                    // A star that is not yet followed gets a toast and an ADD_FAV_STAR command
                    // carrying its details through the command center; an already followed star
                    // opens the removal prompt.
                    if (!FollowedStarUtils.isFollowedStar(star.getXyStarId())) {
                        PromptUtils.showToast(R.string.follow_fav);
                        CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_STAR, context, star.getId(), star.getNickName(), star.getPicUrl(), star.getCoverUrl(), star.getRealVisitorCount(), star.getFollowers(), star.isLive(), star.getFinance()));
                    } else {
                        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, star.getNickName(), star.getXyStarId(), RoomType.STAR);
                    }
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLEASE_LOGIN);
                }

                return true;
            }
        });

        RelativeLayout group = (RelativeLayout) subView.getRootView().findViewById(R.id.outer_content_view);
        TextView outerMsgText = (TextView) group.findViewById(R.id.id_outer_msg_text);
        outerMsgText.setText(star.getNickName());

        // Live stars show the formatted fake visitor count, followed by a fixed suffix, in the
        // right hint; non-live stars hide both the inner message and the hint.
        if (star.isLive()) {
            RoundTextView rightHint = (RoundTextView) subView.getRootView().findViewById(R.id.id_right_hint);
            rightHint.setText(StringUtils.formatCount(star.getFakeVisitorCount()) + "人在看");
            rightHint.setVisibility(View.VISIBLE);
        } else {
            TextView innerMsgText = (TextView) subView.getRootView().findViewById(R.id.id_inner_msg_text);
            innerMsgText.setVisibility(View.GONE);
            RoundTextView rightHint = (RoundTextView) subView.getRootView().findViewById(R.id.id_right_hint);
            rightHint.setVisibility(View.GONE);
        }
    }

}
