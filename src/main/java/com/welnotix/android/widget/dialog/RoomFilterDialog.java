/*
 * Bottom sheet that lists filter options, marks the current one and ends with a cancel row.
 * Callers set options and selectedIndex before showing it. onCreate then builds the list with
 * SelectAdapter, which reads those fields on every bind. Tapping an entry dismisses the sheet and
 * reports its position and text to the RoomListFilter listener. Entries whose text contains a
 * fixed marker string are used as format templates, filled with the stored last_province.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.dropdown.RoomListFilter;

public class RoomFilterDialog extends BaseDialog {

	/**
	 * Receives -1, the tapped position and that option's text.
	 */
	private RoomListFilter.OnSelectChangeListener selectListener;

	private ListView listView;

	private Context context;

	/**
	 * A null array is treated as an empty list by getCount.
	 */
	private CharSequence[] options;

	/**
	 * The row at this position gets the tag and the selected text state; tapping it again is
	 * ignored unless it is also defaultIndex.
	 */
	private int selectedIndex;

	/**
	 * Stays -1 unless the caller passes a position. A tap on this position always dismisses and
	 * notifies, even when that row is already selected.
	 */
	private int defaultIndex = -1;

	private String location;

	private LayoutInflater inflater;

	/**
	 * The context must be an Activity; its window manager supplies the full display width for the
	 * sheet.
	 */
	public RoomFilterDialog(Context context,RoomListFilter.OnSelectChangeListener selectListener,int defaultIndex) {
		super(context,R.layout.layout_pay_select_view);
		this.context = context;
		this.selectListener = selectListener;
		this.defaultIndex = defaultIndex;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager manager = ((Activity)this.context).getWindowManager();
		Window window = this.getWindow();
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.width = manager.getDefaultDisplay().getWidth();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setAttributes(lay);
		window.setWindowAnimations(R.style.AnimationDialog);
	}

	/**
	 * 设置数据源
	 */
	public final void setOptions(CharSequence[] options) {
		this.options = options;
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * 设置当前所在位置
     */
	public final void setLocation(String location) {
		this.location = location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's top panel is hidden, so the sheet shows only the list and its cancel
		// footer.
		getWindow().findViewById(R.id.topPanel).setVisibility(View.GONE);
		listView = (ListView)getWindow().findViewById(R.id.select_list_view);
		listView.setFadingEdgeLength(0);
		listView.setDivider(context.getResources().getDrawable(R.drawable.list_view_line_divider));
		listView.setDividerHeight(1);
		listView.setSelector(R.color.transparent);
		listView.setVerticalScrollBarEnabled(false);
		listView.setHeaderDividersEnabled(false);
		// The footer reuses the item layout with its own color and text, and it only dismisses. It
		// is not counted by getCount, so adapter positions stay within the options array.
		View footerView = inflater.inflate(R.layout.room_filter_select_item,null);
		((TextView)footerView.findViewById(R.id.select_text)).setTextColor(getContext().getResources().getColor(R.color.sliding_tab_live));
		((TextView)footerView.findViewById(R.id.select_text)).setText("取消");
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(new SelectAdapter());
	}


	private class SelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return options == null ? 0 : options.length;
		}

		@Override
		public Object getItem(int position) {
			// Throws if options is null, but getCount then returns 0, so the list never asks.
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // hands its holder back.
            if (convertView == null) {
				holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.room_filter_select_item,null);
				holder.bindViews(convertView);
				convertView.setTag(holder);
            }
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			String location = "";
			String resText = String.valueOf(getItem(position));
			// The row is enabled again on every bind, because a recycled row may have been
			// disabled earlier for a missing location.
			holder.layer.setEnabled(true);
			// Two suffix characters are stripped from the stored province, and the rest fills the
			// option's format placeholder. An empty result shows the GPS hint instead and disables
			// the row.
			if(resText.contains("同城")){
				location = Preferences.getStringPref("last_province","");
				location = location.replace("省","").replace("市","");
				if (!StringUtils.isEmpty(location)){
					holder.textView.setText(String.format(resText, location));
				}else{
					holder.textView.setText("无法获取位置，请开启GPS");
					holder.layer.setEnabled(false);
				}
			}else {
				holder.textView.setText(resText);
			}
			holder.layer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with selectedIndex 2 and defaultIndex -1, tapping row 2 does
					// nothing, while tapping row 0 dismisses and reports position 0. With
					// defaultIndex 2, tapping row 2 also reports.
					if(selectedIndex != position || defaultIndex == position) {
						RoomFilterDialog.this.dismiss();
						// The chosen sort entry goes to the filter's listener (type -1: no type change).
						if (selectListener != null) {
							selectListener.onSelectChanged(-1, position, options[position].toString());
						}
					}
				}
			});
			// INVISIBLE, unlike GONE, keeps the tag's space in rows that are not selected.
			holder.tagView.setVisibility(selectedIndex == position?View.VISIBLE:View.INVISIBLE);
			holder.textView.setSelected(selectedIndex == position?true:false);
            return convertView;
        }
    }

	/**
	 * Holds a row's three child views so getView does not look them up again on each bind.
	 */
	private class ViewHolder{
		private View layer;
		private IFontTextView tagView;
		private TextView textView;

		public final void bindViews(View view) {
			layer = view.findViewById(R.id.filter_layer);
			tagView = (IFontTextView)view.findViewById(R.id.select_tag);
			textView = (TextView)view.findViewById(R.id.select_text);
		}
	}

}
