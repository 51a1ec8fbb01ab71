/*
 * Fills a topic detail view from the server. The passed title shows at once, and then a topic
 * request fills in the title, author picture, level, nickname, time and content with emoticons. A
 * missing topic shows a toast and closes the hosting activity. Results that arrive while the view
 * lacks window focus are dropped.
 */
package com.welnotix.android.widget.family;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.TopicInfoResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TopicInfoView extends LinearLayout {

    public TopicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void loadTopic(final String topicId, final String title) {
        // Both the id and the title are required; if either is empty the failure toast is shown
        // and no request is sent.
        if (StringUtils.isEmpty(topicId) || StringUtils.isEmpty(title)) {
            PromptUtils.showToast(R.string.get_topic_info_fail);
        } else {
            ((TextView) findViewById(R.id.title)).setText(title);

            FamilyAPI.requestTopicInfo(topicId).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    PromptUtils.showToast(R.string.get_topic_info_fail);
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    final TopicInfoResult topicInfoResult = (TopicInfoResult) result;
                    // A result that arrives while the window is not focused, for example after the
                    // user has left the screen, is ignored entirely, deleted-topic check included.
                    if (hasWindowFocus()) {
                        // A null result, null data or an empty title are all treated as a deleted
                        // topic, and the activity is finished only when the view's context is one.
                        if (topicInfoResult == null || topicInfoResult.getData() == null || StringUtils.isEmpty(topicInfoResult.getData().getTitle())) {
                            PromptUtils.showToast("话题已删除！");
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).finish();
                            }
                        } else {
                            ((TextView) findViewById(R.id.title)).setText(topicInfoResult.getData().getTitle());
                            ImageView picView = (ImageView) findViewById(R.id.pic);
                            // The picture is requested at 40 dp square, with a default drawable
                            // passed in case it does not load.
                            int avatarSize = DisplayUtils.dpToPx(40);
                            ImageUtils.loadImage(picView, topicInfoResult.getData().getPic(), avatarSize, avatarSize, R.drawable.default_user_bg);
                            // The level is computed from total coins spent rather than read from a
                            // level field; it is narrowed to int for the span, which draws it at
                            // 14 dp.
                            long userLevel = LevelUtils.userLevelOf(topicInfoResult.getData().getFinance().getCoinSpendTotal()).getLevel();
                            TextView userLevelView = (TextView) findViewById(R.id.user_level);
                            LevelSpanUtils.setLevelText(getContext(), userLevelView, (int) userLevel, DisplayUtils.dpToPx(14));
                            ((TextView) findViewById(R.id.nickname)).setText(topicInfoResult.getData().getNickName());
                            TextView timeView = (TextView) findViewById(R.id.time);
                            long timeStamp = topicInfoResult.getData().getTimeStamp();
                            // The timestamp is read as milliseconds since the epoch and printed as
                            // month-day hour:minute in the device's default time zone, with no
                            // year.
                            Date date = new Date(timeStamp);
                            timeView.setText(new SimpleDateFormat("MM-dd HH:mm").format(date));
                            TextView contentView = (TextView) findViewById(R.id.content);
                            String str = topicInfoResult.getData().getContent();
                            // The builder's full length is passed to the emoticon call, and the
                            // text is set on the view only after that call has run over the
                            // builder.
                            SpannableStringBuilder spb = new SpannableStringBuilder(str);
                            EmoticonUtils.loadEmoticon(getContext(), contentView, spb, spb.length(), 0xFF404040);
                            contentView.setText(spb);
                        }
                    }
                }
            });
        }
    }
}
