/*
 * Renders a TextListControler's rows on demand, reading texts, ids, icons and style from the
 * controller at each bind. Single-choice lists get a different row layout without icons. A row
 * whose label equals one fixed string shows a badge driven by GameUtils.hasNewGames().
 */
package com.welnotix.android.widget.text_list_dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.utils.GameUtils;

public class TextListAdapter extends SimpleBaseAdapter {
	private TextListControler controller;

	public TextListAdapter(TextListControler controller) {
		this.controller = controller;
	}

	@Override
	public int getCount() {
		int[] textIds = controller.getTextIds();
		String[] texts = controller.getTexts();
		// Example: texts of length 3 give 3 rows even if textIds holds 5; with neither set, the
		// list is empty.
		return texts != null ? texts.length : textIds != null ? textIds.length : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int[] textIds = controller.getTextIds();
		String[] texts = controller.getTexts();
		int[] imageIds = controller.getImageIds();
		ListView listView = controller.getListView();

		// The layout is chosen only when a view is inflated, so recycled views keep the layout for
		// the choice mode that was active when they were created.
		if (view == null) {
			view = View.inflate(listView.getContext(),
					listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE ? R.layout.layout_list_single_choice_item
							: R.layout.layout_text_list_item, null);
		}

		if (controller.getItemBackgroundRes() != 0) {
			view.setBackgroundResource(controller.getItemBackgroundRes());
		}

		if (texts != null){
			((TextView) view.findViewById(R.id.txt)).setText(texts[position]);
			// The badge view may be absent from the row layout, hence the null checks. Every other
			// label hides the badge so that a recycled row cannot keep a stale one.
			if(texts[position].equals("游戏中心")){
				//设置游戏是否要显示new
				if(view.findViewById(R.id.id_new_layout)!=null){
					if(GameUtils.hasNewGames()){
						view.findViewById(R.id.id_new_layout).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
					}
				}
			}else{
				if(view.findViewById(R.id.id_new_layout)!=null){
					view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
				}
			}
		}else if (textIds != null){
			((TextView) view.findViewById(R.id.txt)).setText(textIds[position]);

			// The resolved string is compared, so the badge rule matches the same label whether it
			// came from texts or from a resource id.
			String value = view.findViewById(R.id.txt).getContext().getResources().getString(textIds[position]);

			if(value.equals("游戏中心")){
				//设置游戏是否要显示new
				if(view.findViewById(R.id.id_new_layout)!=null){
					if(GameUtils.hasNewGames()){
						view.findViewById(R.id.id_new_layout).setVisibility(View.VISIBLE);
					}else{
						view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
					}
				}
			}else{
				if(view.findViewById(R.id.id_new_layout)!=null){
					view.findViewById(R.id.id_new_layout).setVisibility(View.GONE);
				}
			}
		}
		if (controller.getTextSize() != 0) {
			((TextView) view.findViewById(R.id.txt)).setTextSize(controller.getTextSize());
		}
		if (controller.getTextColor() != 0) {
			((TextView) view.findViewById(R.id.txt)).setTextColor(controller.getTextColor());
		}
		// A colour state list, when set, overrides the plain colour applied just above.
		if (controller.getTextColorList() != null) {
			((TextView) view.findViewById(R.id.txt)).setTextColor(controller.getTextColorList());
		}
		// In single-choice mode the icon stays hidden even when icons are set; the null check
		// covers layouts that have no image view.
		if (imageIds != null && listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(imageIds[position]);
		} else {
			View img = view.findViewById(R.id.img);
			if (img != null)
				img.setVisibility(View.GONE);
		}
		return view;
	}

}
