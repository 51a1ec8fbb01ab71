/*
 * Link span that, when tapped, sends an add-friend command for its user id through the shared
 * command center, drawn in a fixed colour with a serif face.
 */
package com.welnotix.android.widget.friend;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

/**
* <p>送出好友申请的连接</p>
*/
public class SendFriendApplySpan extends ClickableSpan{
	
	private int color;
	private long userId;
	
	public SendFriendApplySpan(int color, long userId) {
		this.color = color;
		this.userId = userId;
	}
	
	@Override
	public void onClick(View widget) {
		// Ids of zero or below send no command.
		if(userId>0){
			CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND,userId,""));
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Without a super call, ClickableSpan's link colour and underline are not applied.
		ds.setColor(color);
		ds.setTypeface(Typeface.SERIF);
		ds.setShadowLayer(10, 1,  1, 0xffffffff);
	};

	
}
