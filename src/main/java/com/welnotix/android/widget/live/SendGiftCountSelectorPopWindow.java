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
import com.welnotix.android.framework.utils.DisplayUtils;

/**
 * Popup of the gift panel listing the usual gift counts. The last row ("other") reports 0, which
 * makes the send bar open the amount keyboard.
 */
public class SendGiftCountSelectorPopWindow extends PopupWindow {

    private static final int[] COUNTS = {1314, 520, 188, 99, 66, 30, 10, 1, 0};

    private View contentView;
    private OnSendGiftCountSelectListener listener;
    private int currentCount;
    private CountListAdapter adapter = new CountListAdapter();

    public SendGiftCountSelectorPopWindow(Context context, OnSendGiftCountSelectListener listener) {
        super(context);
        this.listener = listener;
        contentView = View.inflate(context, R.layout.layout_target_user_selector, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.id_content_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendGiftCountSelectorPopWindow.this.listener.onSendGiftCountSelected(COUNTS[position]);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        listener.onSendGiftCountDismiss();
        super.dismiss();
    }

    /**
     * Shows the list above the anchor, with the given width; currentCount is marked in the list.
     */
    public final void showAtAnchor(View anchor, int width, int currentCount) {
        this.currentCount = currentCount;
        adapter.notifyDataSetChanged();
        setWidth(width);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), View.MeasureSpec.AT_MOST);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        int xOffset = (anchor.getMeasuredWidth() - width) / 2;
        int yOffset = -(height + anchor.getMeasuredHeight());
        showAsDropDown(anchor, xOffset, yOffset);
    }

    private class CountListAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            return COUNTS.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(contentView.getContext(), R.layout.layout_target_select_list_item, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.txt);
            int count = COUNTS[position];
            textView.setText(count > 0 ? String.valueOf(count) : "其他");
            view.setSelected(count > 0 && count == currentCount);
            return view;
        }
    }

    public interface OnSendGiftCountSelectListener {
        /**
         * @param count the chosen count, or 0 for a count typed by the user
         */
        void onSendGiftCountSelected(int count);

        void onSendGiftCountDismiss();
    }
}
