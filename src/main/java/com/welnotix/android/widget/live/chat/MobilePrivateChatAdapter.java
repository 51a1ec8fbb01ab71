/*
 * Renders a private chat list from a caller-supplied list of raw payloads and builds each row's
 * text again on every bind, since nothing is cached. User messages, built with the
 * spannable_string UserMessageString bound to the row's text view and the host listener, and
 * private messages from star to user are the only payloads that produce text. The joined lines are
 * sized by the pending flag and set with link handling, the same way as in the public adapter.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.LinkMovementClickMethod;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;
import com.welnotix.android.widget.live.chat.spannable_string.UserMessageString;

import java.util.ArrayList;
import java.util.List;

public class MobilePrivateChatAdapter extends SimpleBaseAdapter {

    private List<Object> items;
    private List<View> views;
    private Context context;
    private MobileChatView.ChatViewCallListener callListener;

    public MobilePrivateChatAdapter(Context context) {
        this.context = context;
        views = new ArrayList<View>();
    }

    /**
     * Stores the reference. getCount returns 0 while it is null, so getView never indexes a null
     * list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setCallListener(MobileChatView.ChatViewCallListener listener) {
        this.callListener = listener;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void removeFirstView() {
        if (views.size() > 0) {
            views.remove(0);
        }
    }

    public void clearViews() {
        views.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.layout_message_list_item_3,
                    null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        SpannableStringBuilder[] texts = null;
        // Payload types other than the two below leave texts null, and the row is returned without
        // its text being set.
        Object payload = items.get(position);
        if (payload instanceof Message.ReceiveModel) {
            Message.ReceiveModel receiveModel = (Message.ReceiveModel) payload;
            UserMessageString userMessageString = new UserMessageString(receiveModel, holder.textView, callListener);
            texts = userMessageString.getBuilders();
        } else if (payload instanceof Message.PrivateMessageFromStarToUser) {
            texts = new InfoString((Message.PrivateMessageFromStarToUser) payload).getBuilders();
        }

        if (texts != null) {
            try {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Null lines are skipped. The text size follows the pending flag on each bind, the
                // transparent highlight color hides the selection highlight, and
                // LinkMovementClickMethod handles taps on the text.
                for (int i = 0; i < texts.length; i++) {
                    if(texts[i] == null) continue;
                    spannableStringBuilder.append(texts[i]);
                }
                if (LiveCommonData.isPendingFlag()) {
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.normal_text_size));
                } else {
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.small_text_size));
                }
                holder.textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
                holder.textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                holder.textView.setMovementMethod(LinkMovementClickMethod.getInstance());
                spannableStringBuilder.clearSpans();
                spannableStringBuilder.clear();
            } catch (Exception e) {
                // The error is logged and the row is returned as it stands.
                LogUtils.debug("error", e.getMessage());
            }
        }
        return view;
    }

    class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.id_live_message_text);
        }
    }

}
