/*
 * Builds a bottom-anchored action sheet in code: one TextView per string with 1px dividers between
 * them, then a separate cancel row, all added to root_layout. setItems also stretches the window
 * to the display width and anchors it to the bottom, so this happens only once non-empty items are
 * set. A tap on any row, cancel included, goes to the context if it implements
 * OnDialogItemSelectedListener, then dismisses the dialog. show() does nothing until items exist.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

import java.util.List;

public class BottomPopupListDialog extends BaseDialog implements
View.OnClickListener {
	/**
	 * Computed once when the class loads.
	 */
	private static final int ITEM_HEIGHT = DisplayUtils.dpToPx(43);
	public interface OnDialogItemSelectedListener {
		public void onItemSelected(View view);
	}

	private Context context;

	public BottomPopupListDialog(Context context) {
		super(context, R.layout.layout_bottom_popup_list_dialog);
		this.context = context;

		// Null returns early, so nothing is built until setItems is called with content.
		setItems(null);
	}

	private List<String> items;

	public final void setItems(List<String> items) {
		this.items = items;

		// A null or empty list leaves earlier rows and window settings untouched.
		if (this.items == null || this.items.size() <= 0) {
			return;
		}

		final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root_layout);

		// Clears old rows so that calling setItems again replaces them instead of appending.
		rootLinearLayout.removeAllViews();

		LinearLayout.LayoutParams lineLayoutParams = null;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		int size = this.items.size();
		for (int i = 0; i < size; ++i) {
			if (i > 0) {
				final TextView lineTextView;

				lineTextView = new TextView(context);
				// A single params object is shared by every divider.
				if (lineLayoutParams == null) {
					lineLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
				}
				lineTextView.setLayoutParams(lineLayoutParams);
				lineTextView.setBackgroundColor(Color.parseColor("#16262626"));
				rootLinearLayout.addView(lineTextView);
			}

			final TextView textView = new TextView(context);
			textView.setText(this.items.get(i));
			textView.setLayoutParams(layoutParams);
			// Background follows position: a single row is fully rounded; with three rows, the
			// first gets rounded top, the second the plain background and the third rounded
			// bottom.
			textView.setBackgroundResource((size == 1) ? R.drawable.selector_round_gray_bg
					: ((i == 0) ? R.drawable.selector_round_top_gray_bg
							: ((i == size - 1) ? R.drawable.selector_round_bottom_gray_bg
									: R.drawable.selector_gray_bg)));
			textView.setTextSize(14);
			textView.setTextColor(Color.parseColor("#cc262626"));
			textView.setGravity(Gravity.CENTER);

			textView.setOnClickListener(this);
			rootLinearLayout.addView(textView);
		}

		{
			// Cancel row with 4dp above and 10dp below, always added after the items.
			final TextView textView;
			final LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);

			marginLayoutParams.setMargins(0, DisplayUtils.dpToPx(4), 0,
					DisplayUtils.dpToPx(10));

			textView = new TextView(context);
			textView.setLayoutParams(marginLayoutParams);
			textView.setBackgroundResource(R.drawable.selector_round_gray_bg);
			textView.setText("取消");
			textView.setTextSize(14);
			textView.setTextColor(Color.parseColor("#34bf49"));
			textView.setGravity(Gravity.CENTER);

			textView.setOnClickListener(this);
			rootLinearLayout.addView(textView);
		}

		// The context is cast to Activity to read the display width, so this dialog needs an
		// Activity context.
		final WindowManager windowManager = ((Activity) context)
				.getWindowManager();
		final Window window = getWindow(); // 得到对话框窗口
		final WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = windowManager.getDefaultDisplay().getWidth();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setAttributes(wl);
		window.setWindowAnimations(R.style.AnimationDialog);
	}

	@Override
	public void onClick(View v) {
		// The listener receives the tapped TextView, so it can tell rows apart by their text;
		// cancel reaches it too.
		if (context instanceof OnDialogItemSelectedListener
				&& v instanceof TextView) {
			((OnDialogItemSelectedListener) context).onItemSelected(v);
		}
		dismiss();
	}

	@Override
	public void show() {
		// Prevents an empty sheet from being shown.
		if (items == null || items.size() <= 0) {
			return;
		}
		super.show();
	}
}
