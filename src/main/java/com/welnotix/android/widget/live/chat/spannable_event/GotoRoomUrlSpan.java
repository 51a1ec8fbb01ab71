/*
 * A clickable text span that opens LiveActivity for a room on tap and draws its text with the
 * paint's existing color and no underline.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.welnotix.android.activity.LiveActivity;

public class GotoRoomUrlSpan extends URLSpan {

	private Context context;
	private long roomId;
	private int roomType;

	@Override
	public void onClick(View widget) {
		if (context != null) {
			// Navigation happens only when roomId is not -1 and roomType is 0; any other tap does
			// nothing.
			if (roomId != -1 && roomType == 0) {
				Intent liveIntent = new Intent(context, LiveActivity.class);
				liveIntent.putExtra("room_id", roomId);
				context.startActivity(liveIntent);
			}
		}
	}

	protected GotoRoomUrlSpan() {
		super((String) null);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super is not called, so ClickableSpan's default link color and underline are never
		// applied.
		ds.setUnderlineText(false);
	}
}
