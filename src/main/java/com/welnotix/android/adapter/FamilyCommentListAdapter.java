/*
 * Comment list adapter: each row shows the author's avatar, level badge, nickname and time, then
 * the comment text with emoticons. A reply gets a "reply name :" prefix in the text. When the
 * reply carries quoted content, the prefix is dropped and a separate quote block is shown instead,
 * ending in the replied-to name in a highlight colour. Data comes from the result passed to
 * setCommentResult, and refreshing the list is left to the caller.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评论列表Adapter
 */
public class FamilyCommentListAdapter extends BaseAdapter {

    private Context context;
    private TopicCommentResult commentResult;

    public FamilyCommentListAdapter(Context context) {
        this.context = context;
    }

    public final void setCommentResult(TopicCommentResult result) {
        this.commentResult = result;
    }

    public final TopicCommentResult getCommentResult() {
        return this.commentResult;
    }

    @Override
    public int getCount() {
        return commentResult == null ? 0 : commentResult.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.topic_comment_item, null);
        }

        // There is no null check on the result here; getCount returns 0 while it is unset, so the
        // list asks for no rows then.
        TopicCommentResult.Data data = commentResult.getDataList().get(position);
        ImageView picView = (ImageView) convertView.findViewById(R.id.pic);
        int w = DisplayUtils.dpToPx(40);
        ImageUtils.loadImage(picView,data.getPic(),w,w, R.drawable.default_user_bg);

        // The level shown is derived from the author's total coin spend, not stored directly.
        long level = LevelUtils.userLevelOf(data.getFinance().getCoinSpendTotal()).getLevel();
        TextView levelText = (TextView) convertView.findViewById(R.id.user_level);
        LevelSpanUtils.setLevelText(context, levelText, (int) level, DisplayUtils.dpToPx(14));

        TextView nicknameView = (TextView) convertView.findViewById(R.id.nickname);
        nicknameView.setText(data.getNickName());

        TextView timeView = (TextView) convertView.findViewById(R.id.time);
        long timestamp = data.getTimeStamp();
        Date date = new Date(timestamp);
        // Only month-day and 24-hour time are shown; the year is left out.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        timeView.setText(dateFormat.format(date));

        String replyTo = "";
        // The quote views are hidden first because a recycled row may still show the quote of an
        // earlier comment.
        convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
        convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);
        if(!StringUtils.isEmpty(data.getReplyNickName())) {
            replyTo = context.getString(R.string.reply)+" " + data.getReplyNickName() + " : ";
            // 显示被回复者引用的内容
            if(!StringUtils.isEmpty(data.getmQuoteContent())){
                // With a quote, the prefix is dropped and the name moves to the quote block. For
                // quote "hi" and name "Bob" the block reads "hi   Bob": length 8, head 8-3=5, so
                // the span colours characters 5 to 8, which is just the name.
                replyTo = "";
                String reply_content = data.getmQuoteContent() + "   " +data.getReplyNickName();
                int len = reply_content.length();
                int head = len - data.getReplyNickName().length();
                SpannableStringBuilder reply_content_str = new SpannableStringBuilder(reply_content);
                reply_content_str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.quote_person)),head, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((TextView) convertView.findViewById(R.id.quote_content)).setText(reply_content_str);
                convertView.findViewById(R.id.quote_content).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.quote_line).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.quote_content).setVisibility(View.GONE);
                convertView.findViewById(R.id.quote_line).setVisibility(View.GONE);
            }
        }

        TextView contentView = (TextView) convertView.findViewById(R.id.content);
        String contentStr = replyTo + data.getContent();

        SpannableStringBuilder spannable = new SpannableStringBuilder(contentStr);
        int length = spannable.length();
        // This opaque dark grey is passed, with the full text length, to the emoticon loader. The
        // loader works on the spannable before it is set on the view.
        int defaultColor = 0xFF404040;
        EmoticonUtils.loadEmoticon(context, contentView, spannable, length, defaultColor);
        contentView.setText(spannable);
        return convertView;
    }
}
