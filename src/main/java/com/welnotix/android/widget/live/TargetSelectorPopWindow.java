/*
 * Popup list that lets a user in a live room pick who to address: a fixed "all" row on top, then
 * one row per audience member. The constructor snapshots the shared audience list into targets,
 * which both the adapter renders and the click handler indexes, so the two agree until refreshList
 * takes a new snapshot. A click reports the choice to the select listener and then dismisses the
 * window, and every dismiss also notifies the dismiss listener. showAtAnchor measures the content
 * and places it centred above a given view.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class TargetSelectorPopWindow extends PopupWindow {

    private View contentView;
    private Context context;

    /**
     * Reads targets and showAllOption from the outer class, so row count and row content follow
     * them directly.
     */
    private TargetListAdapter adapter = new TargetListAdapter();
    private List<To> targets = new ArrayList<To>();
    private OnTargetSelectListener selectListener;
    private OnWindowDismissListener dismissListener;
    private RoomType roomType;
    /**
     * When true, row 0 is the "all" option and member rows shift down by one; the constructor sets
     * it true after wiring the list, and no shown code changes it afterwards.
     */
    private boolean showAllOption;

    public TargetSelectorPopWindow(Context context, OnTargetSelectListener selectListener, OnWindowDismissListener dismissListener, RoomType roomType) {
        super(context);
        this.context = context;
        this.roomType = roomType;
        contentView = View.inflate(context, R.layout.layout_target_user_selector, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        this.selectListener = selectListener;
        this.dismissListener = dismissListener;

        ListView listView = (ListView) contentView.findViewById(R.id.id_content_listview);
        listView.setAdapter(adapter);

        List<To> audienceList = LiveCommonData.getAudienceList();
        // A null audience list leaves targets empty, so only the "all" row shows.
        if (audienceList != null) {
            targets.clear();
            targets.addAll(audienceList);
        }

        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 reports a freshly built To rather than a member, which is how the "all"
                // choice reaches the listener.
                if (showAllOption) {
                    if (position == 0) {
                        To memberInfo = new To();

                        TargetSelectorPopWindow.this.selectListener.onTargetSelected(memberInfo);

                    } else {
                        // 只有明星房间才开放私聊，否则就一定是发给所有人
                        if (roomType == RoomType.STAR) {
                            // Clicks look up the snapshot in targets, which the rows show. The
                            // size check keeps position - 1 in range: with 3 members,
                            // rows 1 to 3 map to indices 0 to 2, and any higher row is ignored.
                            List<To> audienceList = targets;
                            if (audienceList.size() >= position) {
                                To selectedItem = audienceList.get(position - 1);
                                TargetSelectorPopWindow.this.selectListener.onTargetSelected(selectedItem);
                            }
                        }
                    }
                } else {
                    // 只有明星房间才开放私聊，否则就一定是发给所有人
                    if (roomType == RoomType.STAR) {
                        List<To> audienceList = targets;
                        if (audienceList.size() > position) {
                            To selectedItem = audienceList.get(position);
                            TargetSelectorPopWindow.this.selectListener.onTargetSelected(selectedItem);
                        }
                    }
                }
                // Runs after every click, whether or not a target was reported, so in a non-star
                // room a member row only closes the window.
                TargetSelectorPopWindow.this.dismiss();
            }
        });
        showAllOption = true;
    }

    /**
     * Takes a new snapshot of the room's audience list for the rows.
     */
    public final void refreshList() {
        // Clearing first means a null audience list leaves just the "all" row; the rows otherwise
        // keep the constructor's snapshot.
        targets.clear();
        List<To> audienceList = LiveCommonData.getAudienceList();
        if (audienceList != null) {
            targets.addAll(audienceList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The listener is called before the window closes, on every dismiss including the click
        // handler's, so dismissListener must not be null.
        dismissListener.onDismissed();
        super.dismiss();
    }

    public final void showAtAnchor(View anchor) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
        // Measuring with AT_MOST screen bounds gives the content's size before it is shown, which
        // the offsets below need.
        contentView.measure(widthMeasureSpec, heightMeasureSpec);

        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int anchorWidth = anchor.getMeasuredWidth();
        int anchorHeight = anchor.getMeasuredHeight();

        // Centres the popup over the anchor and lifts it from the anchor's bottom to sit just
        // above it: a 200x300 popup over a 100x40 anchor gets xOffset -50 and yOffset -340. The
        // anchor's measured size is read, so it must already be laid out.
        int xOffset = (anchorWidth - width) / 2;
        int yOffset = -(height + anchorHeight);

        try {
            showAsDropDown(anchor, xOffset, yOffset);
        } catch (RuntimeException ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String logSbr = "选择发言对象窗口崩溃再次发生（InputChannel)>>\n" + sw.toString();
            MobclickAgent.reportError(context, logSbr);
        }
    }

    private class TargetListAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            int count = targets.size();
            if (showAllOption) {
                count += 1;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(contentView.getContext(), R.layout.layout_target_select_list_item, null);
            }
            // Row 0 shows the "all" label; other rows show the member's nickname and carry the
            // member as the view's tag, using the click handler's index mapping: position 3 reads
            // targets.get(2).
            if (showAllOption && position == 0) {
                TextView textView = (TextView) view.findViewById(R.id.txt);
                textView.setText(contentView.getContext().getString(R.string.all_person));
            } else {
                To memberInfo = targets.get(showAllOption ? position - 1 : position);
                TextView textView = (TextView) view.findViewById(R.id.txt);
                textView.setText(memberInfo.getNickName());
                view.setTag(memberInfo);
            }
            return view;
        }
    }

    public interface OnTargetSelectListener {
        void onTargetSelected(To target);
    }

    public interface OnWindowDismissListener {
        void onDismissed();
    }
}
