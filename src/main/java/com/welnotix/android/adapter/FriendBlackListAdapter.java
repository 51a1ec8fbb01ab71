/*
 * Lists blocked users through a BaseAdapter and lets the user unblock each one. The adapter draws
 * from a BlackListResult given through setBlackListResult, which does not refresh the view itself,
 * so callers call notifyDataSetChanged after it. Each row's remove button asks for confirmation in
 * a dialog and then calls FriendAPI.removeBlackList. On success it removes that user from the same
 * list and redraws.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class FriendBlackListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-visible and null until set. getCount reports zero while it or its data is null, so
     * no row is requested before a result arrives.
     */
    BlackListResult blackListResult;

    public FriendBlackListAdapter(Context context) {
        this.context = context;
    }

    public final void setBlackListResult(BlackListResult blackListResult) {
        this.blackListResult = blackListResult;
    }

    @Override
    public int getCount() {
        return blackListResult != null && blackListResult.getData() != null ? blackListResult.getData().getUserList().size() : 0;
    }

    /**
     * No item lookup or stable ids are offered; getView reads rows straight from the user list by
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        // Reuses the recycled row when one is supplied, so each view property below is set again
        // on every call.
        if (view == null) {
            view = View.inflate(context, R.layout.friend_blacklist_item, null);
        }

        final BlackListResult.User user = (BlackListResult.User) blackListResult.getData().getUserList().get(position);

        View viewById = view.findViewById(R.id.id_bottom_divider);
        // Hides the divider under the last row only; INVISIBLE keeps the divider's space, so every
        // row keeps the same height.
        viewById.setVisibility(position != getCount() - 1 ? View.VISIBLE : View.INVISIBLE);

        ImageView imgHead = (ImageView) view.findViewById(R.id.img_friend_blacklist_head);
        ImageUtils.loadImage(imgHead, user.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);

        TextView txtName = (TextView) view.findViewById(R.id.txt_friend_blacklist_name);
        txtName.setText(user.getNickName());

        View btnRemove = view.findViewById(R.id.btn_remove_friend_blacklist);
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandardDialog standardDialog = new StandardDialog(context);
                standardDialog.setMainContentText(R.string.im_apply_remove_black_title);
                standardDialog.setConfirmText(R.string.ok);
                standardDialog.setConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Holds the user object, not the position, so the success callback acts on
                        // this person even if rows shifted in the meantime.
                        FriendAPI.removeBlackList(UserUtils.getAccessToken(), user.getId()).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // Removes the row's user wherever it now sits. The size check guards
                                // only against an empty list.
                                if (blackListResult.getData().getUserList().size() > 0) {
                                    blackListResult.getData().getUserList().remove(user);
                                }
                                // Redraws even when nothing was removed.
                                notifyDataSetChanged();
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
                standardDialog.show();
            }
        });

        return view;
    }
}
