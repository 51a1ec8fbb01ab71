/*
 * Shows the user's friends sorted by pinyin, with a letter header above the first friend of each
 * initial. setData sorts the incoming list by pinyinInitial and then by the whole pinyin, copies
 * it into the adapter's own list and refreshes the view. getView decides whether to show a header
 * by comparing each row's initial with the previous row's, which relies on that sort order. It
 * also binds the avatar, name, level badge and role icon. pinyinInitial maps a pinyin to an
 * uppercase ASCII letter, or to "#" for anything else.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.FriendListResult.User;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFriendListAdapter extends BaseAdapter
{

    /**
     * Created empty in the constructor and only ever cleared and refilled, so getCount never sees
     * null.
     */
    private List<User> users;
    private Context context;

    public MyFriendListAdapter(Context context)
    {
        super();
        this.context = context;
        users = new ArrayList<User>();
    }

    /**
     * 功能描述：设置数据源
     */
    public final void setData(FriendListResult result)
    {
        // A null result or an empty list clears the rows; the adapter is notified in either case.
        if (result == null || result.getData().getUsersList().isEmpty())
        {
            users.clear();
        }
        else
        {
            final List<User> data = result.getData().getUsersList();
            // Initials compare as strings, and "#" sorts before every uppercase letter, so friends
            // without a letter initial come first; within one initial, the full pinyin is compared
            // ignoring case. For example, "bob", "Alice" and "3d" become "3d", "Alice", "bob".
            Collections.sort(data, new Comparator() {
                @Override
                public int compare(Object o, Object o2) {
                    final int byInitial = pinyinInitial(((User) o).getPinyin())
                            .compareTo(pinyinInitial(((User) o2).getPinyin()));
                    if (byInitial != 0) {
                        return byInitial;
                    }
                    return ((User) o).getPinyin().compareToIgnoreCase(((User) o2).getPinyin());
                }
            });
            // Clearing before addAll makes a refresh replace the old rows rather than append to
            // them.
            users.clear();
            users.addAll(data);
        }
        this.notifyDataSetChanged();
    }

    class ViewHolder
    {
        private TextView initialView;
        private View initialGapView;
        private View dividerView;
        private ImageView avatarView;
        private TextView nameView;
        private ImageView roleView;
        private TextView levelView;

        /**
         * Looks up each child view once when a row is inflated; the holder then lives in the
         * view's tag.
         */
        public final void bindViews(final View v)
        {
            this.avatarView = (ImageView) v.findViewById(R.id.id_friend_head_img);
            this.nameView = (TextView) v.findViewById(R.id.id_friend_name_txt);
            this.initialView = (TextView) v.findViewById(R.id.alpha);
            this.dividerView = v.findViewById(R.id.id_divider_line_1);
            this.initialGapView = v.findViewById(R.id.alpha_1);
            this.levelView = (TextView) v.findViewById(R.id.img_friend_list_level);
            this.roleView = (ImageView) v.findViewById(R.id.img_friend_list_role);
        }
    }

    @Override
    public int getCount()
    {
        return users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return users.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder viewHolder = null;
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_friends_list_item_view, null);
            viewHolder.bindViews(view);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)view.getTag();
        }
        final int avatarWidth = DisplayUtils.dpToPx(40);
        final int avatarHeight = DisplayUtils.dpToPx(40);
        final User user = users.get(position);
        ImageUtils.loadImage(viewHolder.avatarView, user.getPic(),avatarWidth, avatarHeight, R.drawable.default_user_bg);
        // The nickname is parsed as HTML, so markup in it is rendered rather than shown literally.
        viewHolder.nameView.setText(Html.fromHtml(user.getNickName()));
        // show the initial header when the initial differs from the previous entry
        boolean newPara;
        // The first row always starts a section; a later row starts one only when its initial
        // differs from the row above. For example, "bob" after "Alice" compares "B" with "A" and
        // shows a "B" header.
        if (position == 0)
        {
            newPara = true;
        }
        else if (position < 0)
        {
            newPara = false;
        }
        else
        {
            final User u1 = users.get(position);
            final User u2 = users.get(position - 1);
            if (u1 == null || u2 == null)
            {
                newPara = false;
            }
            else
            {
                final String p1 = pinyinInitial(u1.getPinyin());
                final String p2 = pinyinInitial(u2.getPinyin());
                if (p2 == null || p1 == null)
                {
                    newPara = false;
                }
                else if (!p1.equals(p2))
                {
                    newPara = true;
                }
                else
                {
                    newPara = false;
                }
            }
        }
        // A header row hides its divider with INVISIBLE, which keeps the divider's space; a plain
        // row hides the header with GONE and shows the divider.
        if (newPara)
        {
            viewHolder.initialView.setVisibility(View.VISIBLE);
            viewHolder.initialView.setText(pinyinInitial(user.getPinyin()));
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.initialView.setVisibility(View.GONE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // The level is derived from the friend's finance data through userLevelOf.
        int level = (int) LevelUtils.userLevelOf(user.getFinance()).getLevel();
        LevelSpanUtils.setLevelText(context, viewHolder.levelView, level, DisplayUtils.dpToPx(14));
        // Roles without their own icon get a transparent image, so a recycled row never keeps the
        // previous friend's icon.
        if(user.getRole()== UserRole.STAR){
            viewHolder.roleView.setImageResource(R.drawable.img_star);
        }else if(user.getRole()== UserRole.PROXY){
            viewHolder.roleView.setImageResource(R.drawable.img_proxy);
        }else if(user.getRole()==UserRole.OPERATER){
            viewHolder.roleView.setImageResource(R.drawable.img_operations_personnel);
        }else if(user.getRole()==UserRole.CUSTOMER_SERVICE){
            viewHolder.roleView.setImageResource(R.drawable.img_customer_service);
        }else{
            viewHolder.roleView.setImageResource(R.drawable.transparent);
        }
        return view;
    }

    /**
     * Trims the pinyin and keeps its first character only if it is an ASCII letter, upper-cased;
     * null, blank or non-letter input gives "#". For example, " zhang" gives "Z" and "3abc" gives
     * "#".
     */
    private static String pinyinInitial(String pinyin) {
        String initial = "#";
        if (pinyin != null && pinyin.trim().length() != 0) {
            final char firstChar = pinyin.trim().substring(0, 1).charAt(0);
            final Pattern letterPattern = Pattern.compile("^[A-Za-z]+$");
            final Matcher matcher = letterPattern.matcher(String.valueOf(firstChar));
            initial = (matcher.matches() ? String.valueOf(firstChar)
                    .toUpperCase() : "#");
        }
        return initial;
    }
}
