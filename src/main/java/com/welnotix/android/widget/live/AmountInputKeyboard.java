/*
 * Shows a popup numeric keypad that edits a whole-number amount and reports it when confirmed. The
 * constructor inflates the layout and wires the OK button, while KeyboardAdapter builds twelve
 * grid cells whose digit and delete buttons send their clicks back to onClick. onClick edits the
 * text in valueView directly, so that text is the only state: setValue seeds it, and the OK key
 * parses it, passes it to the listener and closes the popup.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;

public class AmountInputKeyboard extends PopupWindow implements View.OnClickListener {

	public interface OnKeyboardDoneListener {
		void onDone(int value);
	}

	private TextView valueView;

	private GridView keyboardGrid;

	private KeyboardAdapter keyboardAdapter;

	private View okButton;

	private Context context;

	public AmountInputKeyboard(Context context) {
		super(context);
		this.context = context;
		View rootView = View.inflate(context, R.layout.layout_amount_keyboard, null);
		setContentView(rootView);
		setFocusable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// close it, and the transparent colour keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setOutsideTouchable(true);
		valueView = (TextView) rootView.findViewById(R.id.input_value_view);
		okButton = rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		keyboardGrid = (GridView) rootView.findViewById(R.id.keyboard_grid_view);
		keyboardAdapter = new KeyboardAdapter();
		keyboardGrid.setAdapter(keyboardAdapter);
	}

	public final void setValue(int value) {
		valueView.setText(String.valueOf(value));
	}

	private OnKeyboardDoneListener doneListener;

	public final void setOnKeyboardDoneListener(OnKeyboardDoneListener listener) {
		doneListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Digit keys are told apart by the Integer tag set in getView, not by id, since every
		// digit cell shares the key_button id.
		final int id = v.getId();
		if (id == R.id.key_button) {
			String oldValue = valueView.getText().toString();
			Object tag = v.getTag();
			if (tag != null && tag instanceof Integer) {
				int value = (Integer) tag;
				// A leading 0 is dropped before appending, so showing "0" and then pressing 5
				// gives "5", not "05".
				if (oldValue.startsWith("0")) {
					oldValue = "";
				}
				oldValue = oldValue + value;
				valueView.setText(oldValue);
			}
		} else if (id == R.id.del_button) {
			String oldValue = valueView.getText().toString();
			if (!TextUtils.isEmpty(oldValue) && (oldValue.length() > 0)) {
				oldValue = oldValue.substring(0, oldValue.length()-1);
				valueView.setText(oldValue);
			}
		} else if (id == R.id.ok_button) {
			if (doneListener != null) {
				int value = 0;
				try {
					// Empty text left after deleting every digit fails to parse, as do digits
					// beyond the int range, and in both cases the listener gets 0.
					value = Integer.parseInt(valueView.getText().toString());
				} catch (Exception e) {
				}
				doneListener.onDone(value);
			}
			// The popup closes on OK even when no listener is set.
			dismiss();
		}
	}

	private class KeyboardAdapter extends SimpleBaseAdapter {

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {
			if (view == null) {
				view = View.inflate(context, R.layout.layout_amount_keyboard_item, null);
			}
			// Grid cells are recycled, so both buttons are hidden and rewired on every call before
			// the one for this position is shown.
			Button keyButton = (Button) view.findViewById(R.id.key_button);
			ImageView delButton = (ImageView) view.findViewById(R.id.del_button);
			keyButton.setOnClickListener(AmountInputKeyboard.this);
			keyButton.setVisibility(View.INVISIBLE);
			delButton.setOnClickListener(AmountInputKeyboard.this);
			delButton.setVisibility(View.INVISIBLE);
			// Positions 0 to 8 show digits 1 to 9, position 9 stays blank, position 10 is 0 and
			// position 11 is the delete key.
			if ((i >= 0) && (i <= 8)) {
				keyButton.setText("" + (i + 1));
				keyButton.setTag(i + 1);
				keyButton.setVisibility(View.VISIBLE);
			} else if (i == 9) {//隐藏空按钮
				
			} else if (i == 10) {
				keyButton.setText("0");
				keyButton.setTag(0);
				keyButton.setVisibility(View.VISIBLE);
			} else {
				delButton.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

}
