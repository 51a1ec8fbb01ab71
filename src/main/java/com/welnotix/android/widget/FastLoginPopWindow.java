/*
 * Shows a drop-down list of remembered logins read from Cache, each row with an avatar, a nickname
 * and a delete button. update reloads the list from Cache, and rows appear only after it is
 * called, since loginList starts null. Tapping a row passes its LoginInfo to the select listener
 * and closes the window. Deleting asks for confirmation, removes the entry, writes the list back
 * to Cache, and closes the window once the list is empty. Every dismiss first notifies the dismiss
 * listener.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

import java.util.List;

public class FastLoginPopWindow extends PopupWindow{

    private ListView loginListView;

    SimpleBaseAdapter loginAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            // loginList stays null until update runs, and the list then shows no rows.
            if (loginList != null) {
                return loginList.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(loginListView.getContext(), R.layout.popup_fast_login_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Captured as final so this row's delete action removes this entry even after the row
            // view is reused for another position.
            final LoginInfo info = loginList.get(position);

            ImageUtils.loadImage(viewHolder.headImage, info.getUserInfoResult().getData().getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            viewHolder.nameText.setText(info.getUserInfoResult().getData().getNickName());

            // The listener is replaced on each bind, because a recycled row may have shown another
            // entry.
            viewHolder.clearImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StandardDialog dialog = new StandardDialog(context);
                    dialog.setMainContentText("您确定删除账号（" + info.getUserInfoResult().getData().getNickName() + "）的记录吗？");
                    dialog.setConfirmText(R.string.delete);
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by object rather than position, then saves the shortened
                            // list as the cached one.
                            loginList.remove(info);
                            Cache.setLoginInfos(loginList);
                            // An empty list closes the window instead of showing an empty
                            // drop-down.
                            if (loginAdapter.getCount() == 0) {
                                dismiss();
                            } else {
                                loginAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dialog.show();
                }
            });



            return convertView;
        }
    };

    List<LoginInfo> loginList;

    private OnItemSelectListener itemSelectListener;
    private OnWindowDismissListener dismissListener;

    private Context context;

    /**
     * Width starts as fill-parent, but showBelow resets it to the screen width minus both
     * horizontal screen margins.
     */
    public FastLoginPopWindow(Context context, final OnItemSelectListener itemSelectListener, OnWindowDismissListener dismissListener) {
        super(context);
        this.context = context;
        loginListView = (ListView) View.inflate(context, R.layout.list_view, null);
        setContentView(loginListView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Focusable so the window gets key events such as back, while INPUT_METHOD_NOT_NEEDED
        // keeps it independent of the soft keyboard.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        // A transparent but non-null background lets outside touches dismiss the window on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        this.itemSelectListener = itemSelectListener;
        this.dismissListener = dismissListener;
        loginListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is checked against the current list before reading it, and the window
                // closes whether or not a listener was called.
                if (loginList != null && loginList.size() > position) {
                    LoginInfo info = loginList.get(position);
                    if (info != null && itemSelectListener != null) {
                        itemSelectListener.onItemSelect(info);
                    }
                }
                dismiss();
            }
        });

        loginListView.setAdapter(loginAdapter);
    }

    public interface OnItemSelectListener {
        void onItemSelect(LoginInfo info);
    }

    public interface OnWindowDismissListener {
        void onWindowDismiss();
    }

    @Override
    public void update() {
        // Replaces PopupWindow's own update without calling it: this only reloads the cached
        // logins and redraws the rows.
        loginList = Cache.getLoginInfos();
        loginAdapter.notifyDataSetChanged();
    }

    private class ViewHolder {

        private ImageView headImage;
        private TextView nameText;
        private ImageView clearImage;

        public ViewHolder(View convertView) {
            headImage = (ImageView) convertView.findViewById(R.id.img_fast_login_item_head);
            nameText = (TextView) convertView.findViewById(R.id.txt_fast_login_name);
            clearImage = (ImageView) convertView.findViewById(R.id.img_clear_fast_login_item);
        }

    }

    @Override
    public void dismiss() {
        // The listener runs before the window closes, on every dismiss including row taps, outside
        // touches and deleting the last entry.
        dismissListener.onWindowDismiss();
        super.dismiss();
    }

    public final void showBelow(View anchor) {
        // Width is recomputed on each show, leaving a screen margin on both sides, before dropping
        // down flush under the anchor.
        this.setWidth(DisplayUtils.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.screen_margin_horizontal) * 2);
        showAsDropDown(anchor, 0, 0);
    }
}
