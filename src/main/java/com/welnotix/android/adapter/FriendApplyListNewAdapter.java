/*
 * Shows incoming friend requests in a RecyclerView and lets the user act on each one.
 * onBindViewHolder reads the request list from the inherited dataResult, fills in avatar, level,
 * nickname and message, and turns one flag view into an approve button, an approved label or a
 * refused label, depending on the request's status. Approving and deleting call FriendAPI
 * asynchronously. Their success callbacks change the same list object the adapter draws from and
 * then call notifyDataSetChanged. A plain tap opens FriendApplyDetailsActivity with the request as
 * a serializable extra.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.FriendApplyDetailsActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.util.List;

public class FriendApplyListNewAdapter extends BaseRecyclerViewAdapter {
    /**
     * Used only to build level text; the dialogs and activity launches use the holder's context
     * instead.
     */
    private Context context;

    /**
     * Wraps a StarItemHolder and adjusts the shared line-item layout once, when the holder is
     * created, so each bind only sets what changes per request.
     */
    class ViewHolder extends UltimateRecyclerviewViewHolder {

        private StarItemHolder itemHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            itemHolder = new StarItemHolder(itemView);

            // The cast assumes subText's parent is a LinearLayout; any other parent makes it throw
            // ClassCastException when the holder is built.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemHolder.subText.getLayoutParams();
            layoutParams.leftMargin = 0;
            itemHolder.subText.setLayoutParams(layoutParams);

            View outerLine = itemView.findViewById(R.id.outer_line);
            outerLine.setVisibility(View.VISIBLE);

            // Starts the flag flat and borderless; only the status 1 branch of onBindViewHolder
            // gives it a corner radius.
            itemHolder.liveFlag.getDelegate().setCornerRadius(0);
            itemHolder.liveFlag.getDelegate().setStrokeWidth(0);
            itemHolder.liveFlag.getDelegate().setStrokeColor(0);

            // The flag stays visible on every row, since it carries either the approve button or
            // the status label.
            itemHolder.liveFlag.setVisibility(View.VISIBLE);
        }

        public final StarItemHolder getItemHolder() {
            return itemHolder;
        }
    }

    public FriendApplyListNewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_universal_line_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Skips positions outside the data rows. With a header, position 0 is the header and data
        // sits at 1 through getDataCount(); without one, at 0 through getDataCount() - 1. For
        // example, with a header and three requests, positions 1, 2 and 3 bind indexes 0, 1 and 2.
        if (position >= getItemCount() || (headerView != null ? position > getDataCount() : position >= getDataCount()) || (headerView != null && position <= 0)) {
            return;
        }

        List<FriendApplyListResult.Data> dataList = ((FriendApplyListResult) dataResult).getDataList();

        // Steps back by one when a header takes position 0. The item is held in a final so the
        // listeners below act on this request even if the list changes before they fire.
        final FriendApplyListResult.Data data = dataList.get(headerView != null ? position - 1 : position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        final StarItemHolder itemHolder = holder.getItemHolder();
        ImageUtils.loadImage(itemHolder.cover, data.getPic(), avatarSize, imageSize, R.drawable.default_user_bg);
        // Stars get a level from their total bean count, drawn with an 18dp badge. Other users get
        // one from total coins spent, drawn at 14dp.
        if (data.getPrivType() == UserRole.STAR) {
            int level = (int) LevelUtils.beanLevelOf(data.getFinance().getBeanCountTotal()).getLevel();
            LevelSpanUtils.setLevelTextDefault(context, itemHolder.levelText, level, DisplayUtils.dpToPx(18), 12);
        } else {
            int level = (int) LevelUtils.userLevelOf(data.getFinance().getCoinSpendTotal()).getLevel();
            LevelSpanUtils.setLevelText(context, itemHolder.levelText, level, DisplayUtils.dpToPx(14));
        }
        itemHolder.titleText.setText(data.getNickName());
        // Falls back to a fixed prompt text when the request has no message.
        itemHolder.subText.setText(StringUtils.isEmpty(data.getContent()) ? "请求添加你为好友!" : data.getContent());
        itemHolder.liveFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.getResources().getDimension(R.dimen.micro_text_size));
        // The cast assumes liveFlag's parent is a RelativeLayout. The branches below size the
        // flag: a fixed 68 by 28 dp button for status 1, and wrap content for statuses 2 and 3.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.liveFlag.getLayoutParams();
        // Status 1 renders a pressable approve button. For a status outside 1 to 3 no branch runs,
        // and the recycled flag keeps the text, colors, listener and size from whatever row it
        // last showed.
        if (data.getStatus() == 1) {
            itemHolder.liveFlag.setText(holder.getResources().getString(R.string.approve));
            itemHolder.liveFlag.setTextColor(holder.getResources().getColor(R.color.white));
            itemHolder.liveFlag.getDelegate().setBackgroundColor(holder.getResources().getColor(R.color.color_btn_bg));
            itemHolder.liveFlag.getDelegate().setBackgroundPressColor(holder.getResources().getColor(R.color.color_btn_pressed_bg));
            itemHolder.liveFlag.getDelegate().setCornerRadius(4);
            itemHolder.liveFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts the request for this sender. The reply arrives later on the
                    // callback, by which time this holder may be showing another item.
                    FriendAPI.acceptFriendApply(UserUtils.getAccessToken(), data.getUId()).enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showToast(R.string.im_apply_approved_hint);
                            // Asks the command center to reload the friend list, then passes the
                            // accepted request to observers of the local accept key.
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));

                            DataChangeNotification.getInstance().notifyObservers(IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG, data);
                            // dataResult may have been cleared while the call was running; in that
                            // case the row is left as it is.
                            if (dataResult != null) {
                                List<FriendApplyListResult.Data> dataList = ((FriendApplyListResult) dataResult).getDataList();
                                // Marks the item itself, since the index captured at bind time
                                // may be stale.
                                if (dataList.contains(data)) {
                                    // Status 2 makes the next bind show the approved label and
                                    // remove the click listener, so the request cannot be accepted
                                    // again from this row.
                                    data.setStatus(2);
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            int resultCode = result.getCode();
                            // The generic failure toast appears only when
                            // AppUtils.handleResultCode returns false for the server code.
                            if (!AppUtils.handleResultCode(resultCode)) {
                                PromptUtils.showToast(R.string.job_failed);
                            }
                        }
                    });
                }
            });
            layoutParams.width = DisplayUtils.dpToPx(68);
            layoutParams.height = DisplayUtils.dpToPx(28);
        } else if (data.getStatus() == 2) {
            itemHolder.liveFlag.setText(holder.getResources().getString(R.string.im_apply_approved));
            itemHolder.liveFlag.setTextColor(holder.getResources().getColor(R.color.black_color_20));
            itemHolder.liveFlag.getDelegate().setBackgroundColor(0);
            itemHolder.liveFlag.getDelegate().setBackgroundPressColor(0);
            itemHolder.liveFlag.setOnClickListener(null);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (data.getStatus() == 3) {
            itemHolder.liveFlag.setText(holder.getResources().getString(R.string.im_apply_refused));
            itemHolder.liveFlag.setTextColor(holder.getResources().getColor(R.color.black_color_20));
            itemHolder.liveFlag.getDelegate().setBackgroundColor(0);
            itemHolder.liveFlag.getDelegate().setBackgroundPressColor(0);
            itemHolder.liveFlag.setOnClickListener(null);
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        itemHolder.liveFlag.setLayoutParams(layoutParams);

        // A long press offers deletion of the request. Returning true consumes the long press,
        // so the click listener below does not fire when the finger lifts.
        itemHolder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StandardDialog standardDialog = new StandardDialog(holder.getContext());
                standardDialog.setTitle(R.string.im_apply_operate);
                standardDialog.setMainContentText(R.string.im_apply_delete_hint);
                standardDialog.setConfirmText(R.string.delete);
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Runs only after the user confirms in the dialog. The call is
                        // asynchronous, and success shows no toast; the row simply disappears from
                        // the list.
                        FriendAPI.deleteFriendApply(UserUtils.getAccessToken(), data.getUId()).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                if (dataResult != null) {
                                    List<FriendApplyListResult.Data> dataList = ((FriendApplyListResult) dataResult).getDataList();
                                    if (dataList.contains(data)) {
                                        // Removes the item itself, since the index captured at
                                        // bind time may be stale.
                                        dataList.remove(data);
                                        notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                int resultCode = result.getCode();
                                if (!AppUtils.handleResultCode(resultCode)) {
                                    PromptUtils.showToast(R.string.job_failed);
                                }
                            }
                        });
                    }
                });
                standardDialog.show();
                return true;
            }
        });
        // Opens the details screen for this request, passing it as a serializable extra under the
        // key firend_apply_info.
        itemHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.getContext(), FriendApplyDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("firend_apply_info", data);
                intent.putExtras(bundle);
                holder.getContext().startActivity(intent);
            }
        });
    }
}
