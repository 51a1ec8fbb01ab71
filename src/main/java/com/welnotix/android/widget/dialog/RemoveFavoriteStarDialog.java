/*
 * Static helper that shows an unfollow prompt for a star; confirming shows a toast and runs
 * DEL_FAV_STAR for the given id. Its own static showing flag, separate from
 * RemoveFavoriteRoomDialog's, ignores further calls until the current prompt is dismissed.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

public class RemoveFavoriteStarDialog {
	/**
	 * Set once show() returns and cleared by the dismiss listener.
	 */
	private static boolean showing;

	public static void showRemoveFavoriteStarPrompt(Context context,
			String nickName, final long starId) {
		if (showing) {
			return;
		}
		final StandardDialog dialog = new StandardDialog(context);
		String str = context.getString(R.string.cancel_star_prompt);
		// The nickname goes on its own line and is bolded, because the span runs from the end of
		// the prompt text to the end of the string.
		SpannableString spannableString = new SpannableString(str + "\n"
				+ nickName);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), str.length(),
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog.setMainContentText(spannableString);
		dialog.setConfirmText(context.getString(R.string.unfollow));
		dialog.setCancelText(context.getString(R.string.maintain_follow));
		dialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The toast comes before the command; no cancel listener is set here.
				PromptUtils.showToast(R.string.unfollow);
				CommandCenter.getInstance().execute(
						new Command(CommandID.DEL_FAV_STAR, starId));
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showing = false;
			}
		});

		dialog.show();
		showing = true;
	}
}
