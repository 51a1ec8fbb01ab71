/*
 * Lists expiring recharge notices in a dialog and keeps the list current while it is open. The
 * constructor wraps the caller's list in an adapter and registers the dialog for
 * IM_USER_RECHARGE_MSG. onDataChanged appends each incoming message to that same list, and dismiss
 * removes the observer. show() displays the dialog only when the top activity is a
 * MobileLiveActivity. Tapping a row calls the optional item listener, opens ConversationActivity
 * for that user and closes the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.IM;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.ModifyFitCenterImageRoundView;

import java.util.List;
import java.util.Locale;

/**
 * 通知贵族充值过期的对话框
 */
public class UserRechargeNotifyDlg extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    private ListView rechargeListView;
    private UserRechargeListAdapter adapter;
    private TextView closeButton;
    /**
     * The same list object is handed to the adapter, so additions made here or by the caller
     * appear after notifyDataSetChanged.
     */
    private java.util.List<IM.UserRechargeNotifyMessage.Data> messages;

    public interface OnItemClickListener {
        void onItemClick();
    }

    private OnItemClickListener itemClickListener;

    public final void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public UserRechargeNotifyDlg(Context context, java.util.List<IM.UserRechargeNotifyMessage.Data> list) {
        super(context, R.layout.user_recharge_notify);
        this.messages = list;
        adapter = new UserRechargeListAdapter(context, messages);
        rechargeListView = (ListView) findViewById(R.id.recharge_user_list);
        closeButton = (TextView) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        rechargeListView.setAdapter(adapter);
        // Registration happens at construction, not in show(), so messages are still appended when
        // show() declines to display; dismiss is where it ends.
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_USER_RECHARGE_MSG, this);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Redraws the rows and closes the dialog once the list is empty, for example after a caller
     * removes the last notice.
     */
    public final void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (messages.size() == 0) {
                this.dismiss();
            }
        }
    }

    @Override
    public void show() {
        // With another activity on top, the call does nothing, and the dialog stays registered as
        // an observer until dismiss runs.
        if (ActivityManager.getInstance().getTopActivity() instanceof MobileLiveActivity) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the observer here covers every exit path: the close button, a row tap and
        // refreshList on an empty list.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Other keys and null values are ignored; for this key the value is cast to Data.
        if (IssueKey.IM_USER_RECHARGE_MSG.equals(key) && value != null) {
            IM.UserRechargeNotifyMessage.Data msg = (IM.UserRechargeNotifyMessage.Data) value;
            // Messages are not checked for duplicates, so a notice delivered twice is listed
            // twice.
            messages.add(msg);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads directly from the dialog's shared list and reuses row views through ViewHolder.
     */
    private class UserRechargeListAdapter extends SimpleBaseAdapter {
        private Context context;
        private java.util.List<IM.UserRechargeNotifyMessage.Data> data;

        public UserRechargeListAdapter(Context cx, java.util.List<IM.UserRechargeNotifyMessage.Data> list) {
            this.data = list;
            this.context = cx;
        }

        @Override
        public long getItemId(int pos) {

            return super.getItemId(pos);
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            return this.data.get(pos);
        }

        private class ViewHolder {
            public ModifyFitCenterImageRoundView avatarView;
            public TextView nickNameView;
            public TextView remainTimeView;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.user_recharge_list_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ModifyFitCenterImageRoundView) view.findViewById(R.id.head_logo);
                holder.nickNameView = (TextView) view.findViewById(R.id.user_nick_name);
                holder.remainTimeView = (TextView) view.findViewById(R.id.remain_time);
                view.setTag(holder);
                // The listener is attached once per inflated row and is reused across positions,
                // so it reads the row's current message from the nickname view's tag set during
                // binding below.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick();
                        }
                        IM.UserRechargeNotifyMessage.Data data = (IM.UserRechargeNotifyMessage.Data) v.findViewById(R.id.user_nick_name).getTag();
                        final Intent intent = new Intent(context, ConversationActivity.class);
                        intent.putExtra("from_user_name", data.getNickName());
                        intent.putExtra("from_user_id", data.getUserID());
                        intent.putExtra("from_user_pic_url", data.getPic());
                        intent.putExtra("from_user_role_type", 2);
                        intent.putExtra("star_from_leida", true);
                        // track_id is sent only while the notice is flagged new. Clearing the flag
                        // before starting the activity means a later tap on the same notice omits
                        // it.
                        if (data.isNewFlag()) {
                            intent.putExtra("track_id", 1000L);
                        }
                        data.setNewFlag(false);
                        context.startActivity(intent);
                        UserRechargeNotifyDlg.this.dismiss();
                    }
                });

            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {
                IM.UserRechargeNotifyMessage.Data message = (IM.UserRechargeNotifyMessage.Data) getItem(pos);
                if (message != null) {
                    ImageUtils.loadImage(holder.avatarView, message.getPic(), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(30), R.drawable.default_user_bg);
                    holder.nickNameView.setText(message.getNickName());
                    StringBuilder sb = new StringBuilder(context.getString(R.string.remainstr));
                    // The value is split as seconds into mm:ss, so 125 gives 02:05. Minutes are
                    // not capped at 59, so 3725 gives 62:05.
                    long expiredTime = message.getExpiresedTime();
                    long minutes = expiredTime / 60;
                    long seconds = expiredTime % 60;
                    // Locale.ENGLISH keeps ASCII digits whatever the device locale.
                    sb.append(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
                    holder.remainTimeView.setText(sb);
                    // The tag is refreshed on every bind, so a reused row opens the message it now
                    // shows.
                    holder.nickNameView.setTag(message);
                }
            }

            return view;
        }
    }
}
