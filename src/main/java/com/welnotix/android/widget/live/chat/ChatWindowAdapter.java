/*
 * Turns each chat payload into styled text for one list row. getView first checks the
 * ChatItemModel for cached lines. If there are none, it picks a formatter class by the payload's
 * runtime type and stores the resulting SpannableStringBuilder array back on the model, so later
 * calls reuse it. The non-null lines are joined into one builder, and GIF spans in certain line
 * slots are pointed at the row's current TextView. The text is then set with a link-aware movement
 * method. The item list is shared with ChatWindow, which changes it and calls
 * notifyDataSetChanged.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.GodOfWealth;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel;
import com.welnotix.android.widget.live.chat.spannable_string.AddBoxAdminString;
import com.welnotix.android.widget.live.chat.spannable_string.DelBoxAdminString;
import com.welnotix.android.widget.live.chat.spannable_string.EntryRoomString;
import com.welnotix.android.widget.live.chat.spannable_string.FestivalMessageString;
import com.welnotix.android.widget.live.chat.spannable_string.FlopGameString;
import com.welnotix.android.widget.live.chat.spannable_string.GodOfWealthAwardString;
import com.welnotix.android.widget.live.chat.spannable_string.GuardBuyString;
import com.welnotix.android.widget.live.chat.spannable_string.InfoString;
import com.welnotix.android.widget.live.chat.spannable_string.LevelUpgradeMessageString;
import com.welnotix.android.widget.live.chat.spannable_string.PrivateMessageFromStarToUserString;
import com.welnotix.android.widget.live.chat.spannable_string.RedPacketDrawSuccessString;
import com.welnotix.android.widget.live.chat.spannable_string.RedPacketSendNotifyString;
import com.welnotix.android.widget.live.chat.spannable_string.RoomKickString;
import com.welnotix.android.widget.live.chat.spannable_string.SendFeatherString;
import com.welnotix.android.widget.live.chat.spannable_string.SendFortuneString;
import com.welnotix.android.widget.live.chat.spannable_string.SendGiftForPkString;
import com.welnotix.android.widget.live.chat.spannable_string.SendGiftString;
import com.welnotix.android.widget.live.chat.spannable_string.ShootWinString;
import com.welnotix.android.widget.live.chat.spannable_string.ShutUpString;
import com.welnotix.android.widget.live.chat.spannable_string.ShutupRoomString;
import com.welnotix.android.widget.live.chat.spannable_string.SlotWinString;
import com.welnotix.android.widget.live.chat.spannable_string.SocketRouteSwitchString;
import com.welnotix.android.widget.live.chat.spannable_string.SongAgreeString;
import com.welnotix.android.widget.live.chat.spannable_string.SongRefuseString;
import com.welnotix.android.widget.live.chat.spannable_string.SystemNoticeString;
import com.welnotix.android.widget.live.chat.spannable_string.TreasureAwardString;
import com.welnotix.android.widget.live.chat.spannable_string.TreasureNotifyString;
import com.welnotix.android.widget.live.chat.spannable_string.UserMessageString;

import java.util.List;

import pl.droidsonroids.gif.GifSpan;

public class ChatWindowAdapter extends SimpleBaseAdapter
{
	/**
	 * Keeps the one TextView of an inflated row, so recycled rows can skip the findViewById
	 * lookup.
	 */
	class ViewHolder
	{
		public TextView textView;
	}

	private Context context;
	/**
	 * Set by setItems; until then getCount treats the adapter as empty.
	 */
	private List<ChatItemModel> items;
	private boolean nickVisible;
	/**
	 * Passed to the formatters that take a rich-text flag; it starts true, and no shown code
	 * changes it.
	 */
	private boolean richText = true;

	public ChatWindowAdapter(Context context)
	{
		this.context = context;
		richText = true;
	}

	public final void setItems(List<ChatItemModel> items)
	{
		this.items = items;
	}

	public final void setNickVisible(boolean nickVisible)
	{
		this.nickVisible = nickVisible;
	}

	@Override
	public int getCount()
	{
		// Returns 0 before setItems has been called, so the list draws no rows instead of failing
		// on a null list.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
            // New rows are inflated without a parent and get a fresh holder stored in the tag;
            // recycled rows read the holder back from the tag in the else branch.
            convertView = View.inflate(context, R.layout.layout_message_list_item_1, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.id_message_fromnick_pre);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

        TextView textView = holder.textView;

        SpannableStringBuilder[] lines;

        ChatItemModel item = this.items.get(position);
        Object msg = item.getPayload();
        // Lines are built once per item and cached on the model, so a row scrolled back into view
        // reuses its spans instead of formatting the payload again.
        lines = item.getLines();

        if (lines == null) {
            // The first matching instanceof check picks the formatter. Some formatters take the
            // row's TextView and the rich-text flag, while others take only the payload.
            if (msg instanceof Message.EnterRoomModel) {
                lines = new EntryRoomString((Message.EnterRoomModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.ShutUpModel) {
                lines = new ShutUpString((Message.ShutUpModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.KickModel) {
                lines = new RoomKickString((Message.KickModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.SongAgreeModel) {
                lines = new SongAgreeString((Message.SongAgreeModel) msg).getBuilders();
            } else if (msg instanceof Message.SongRefuseModel) {
                lines = new SongRefuseString((Message.SongRefuseModel) msg).getBuilders();
            } else if (msg instanceof Message.SystemNoticeModel) {
                lines = new SystemNoticeString((Message.SystemNoticeModel) msg, textView).getBuilders();
            } else if (msg instanceof Message.FortuneModel) {
                lines = new SendFortuneString((Message.FortuneModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.SendGiftModel) {
                lines = new SendGiftString((Message.SendGiftModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.GuardBuyModel) {
                lines = new GuardBuyString((Message.GuardBuyModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.ReceiveModel) {
                lines = new UserMessageString((Message.ReceiveModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof UserTypeInfo) {
                lines = new LevelUpgradeMessageString((UserTypeInfo) msg, textView, richText).getBuilders();
            } else if (msg instanceof GodOfWealth.AwardUser) {
                lines = new GodOfWealthAwardString((GodOfWealth.AwardUser) msg).getBuilders();
            } else if (msg instanceof SlotWinResult.Data) {
                lines = new SlotWinString((SlotWinResult.Data) msg).getBuilders();
            } else if (msg instanceof ShootGameWinResult.Data) {
                lines = new ShootWinString((ShootGameWinResult.Data) msg).getBuilders();
            } else if (msg instanceof Message.SendFeatherModel) {
                lines = new SendFeatherString((Message.SendFeatherModel) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.TreasureNotifyModel) {
                lines = new TreasureNotifyString((Message.TreasureNotifyModel) msg, textView).getBuilders();
            } else if (msg instanceof Message.TreasureRoomModel.Data) {
                lines = new TreasureAwardString((Message.TreasureRoomModel.Data) msg, textView).getBuilders();
            } else if (msg instanceof PublicInformResult.Data) {
                lines = new InfoString((PublicInformResult.Data) msg).getBuilders();
            } else if (msg instanceof Message.PrivateMessageFromStarToUser) {
                lines = new PrivateMessageFromStarToUserString((Message.PrivateMessageFromStarToUser) msg).getBuilders();
            } else if (msg instanceof Message.SocketRouteSwitch) {
                lines = new SocketRouteSwitchString((Message.SocketRouteSwitch) msg).getBuilders();
            } else if (msg instanceof String) {
                lines = new InfoString((String) msg, textView).getBuilders();
            } else if (msg instanceof Message.DrawRedPacketSuccessMessage) {
                lines = new RedPacketDrawSuccessString((Message.DrawRedPacketSuccessMessage) msg).getBuilders();
            } else if (msg instanceof Message.SendRedPacketFromSomeoneMessage) {
                lines = new RedPacketSendNotifyString((Message.SendRedPacketFromSomeoneMessage) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.RedPacketGiftInfo) {
                lines = new RedPacketSendNotifyString((Message.RedPacketGiftInfo) msg, textView, richText).getBuilders();
            } else if (msg instanceof Message.SendGiftForPKMessage) {
                lines = new SendGiftForPkString((Message.SendGiftForPKMessage) msg).getBuilders();
            } else if (msg instanceof Message.ManagerAddModel) {
                lines = new AddBoxAdminString((Message.ManagerAddModel) msg).getBuilders();
            } else if (msg instanceof Message.ManagerDelModel) {
                lines = new DelBoxAdminString((Message.ManagerDelModel) msg).getBuilders();
            } else if (msg instanceof CardWinResult.Data) {
                lines = new FlopGameString((CardWinResult.Data) msg).getBuilders();
            }
            else if (msg instanceof Message.ShareAwards)
            {
                // A ShareAwards payload is reduced to the message string of its data before
                // formatting.
                String message = ((Message.ShareAwards)msg).getData().getMessage();
                lines =new InfoString(message).getBuilders();
            }
            else if (msg instanceof Message.ShutupRoom || msg instanceof RoomStarResult.ShutUp) {
                lines = new ShutupRoomString(msg, textView, richText).getBuilders();
            }
            else if (msg instanceof Message.LiveFestivalMessage)
            {
                // Festival messages, awards and flashes all share FestivalMessageString.
                lines =new FestivalMessageString(msg,textView).getBuilders();
            }
            else if (msg instanceof Message.LiveFestivalAward.UserAward)
            {
                lines = new FestivalMessageString(msg,textView).getBuilders();
            }
            else if (msg instanceof Message.LiveFestivalFlash)
            {
                lines = new FestivalMessageString(msg,textView).getBuilders();
            }
            // If no branch matched, lines is still null here. It is stored as null, so the type
            // checks run again on the next bind, and the text-setting block below is skipped.
            item.setLines(lines);
        }

		if (lines != null)
		{
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// Null slots are skipped, so a formatter may leave gaps in its array; the remaining
			// lines are joined in index order into one text.
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i] != null)
				{
					// Only slots 0, 1, 5 and 8 are scanned for GifSpan instances, and each span
					// found gets the TextView of the row being bound now. Cached lines outlive the
					// row they were first built for, so this ties the spans to whichever recycled
					// view now shows them.
					if (i == 0 || i == 8 || i == 1 || i == 5) //add gif
					{
						GifSpan[] spans = lines[i].getSpans(0, lines[i].length(), GifSpan.class);
						if (spans != null)
					    {
					    	for (GifSpan span : spans)
					    	{
					    		span.updateView(holder.textView);
					    	}
					    }
					}
					builder.append(lines[i]);
				}
			}
			try
			{
				holder.textView.setText(builder, TextView.BufferType.SPANNABLE);
				// The link movement method lets clickable spans inside the text receive taps.
				holder.textView.setMovementMethod(LinkMovementClickMethod.getInstance());
				// The builder is local to this call, and it is emptied only after it has been
				// passed to setText.
				builder.clearSpans();
				builder.clear();
			}
			catch (Exception e)
			{
				// A failure only logs the exception message; the row is still returned, holding
				// whatever text it had.
				LogUtils.debug("error", e.getMessage());
			}
		}
		return convertView;
	}

}
