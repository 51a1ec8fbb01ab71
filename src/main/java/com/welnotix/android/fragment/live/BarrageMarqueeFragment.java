/*
 * Spreads incoming barrage chat messages across three scrolling marquee rows in turn and builds
 * the view for each message. Each message notification goes to the row chosen by mMarqueeCount,
 * which then cycles through 0, 1 and 2. The rows call back into onChildViewBuild to turn a message
 * into an item showing the sender's avatar, an optional fan-group heart and styled text. All three
 * rows are cleared on every resume and whenever the live star switches, and onDataChanged relies
 * on the rows created in onCreateView.
 */
package com.welnotix.android.fragment.live;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.marquee.MarqueeLayout;
import com.welnotix.android.widget.popwindow.BarrageMenu;

/**
 * 聊天分发滚动文字的控制类
 */
public class BarrageMarqueeFragment extends BaseFragment implements OnDataChangeObserver, MarqueeLayout.OnChildViewBuildListener {

    // 滚动速度
    private static final int SCROLL_SPEED = 90;
    /**
     * Avatar size in pixels, 20dp each way, passed to the image loader. Set in onCreateView.
     */
    private int mWidth;
    private int mHeight;
    // 下一条消息投放的layout序号
    private int mMarqueeCount;
    /**
     * The three rows receive messages in round-robin order.
     */
    private MarqueeLayout mMarqueeLayoutOne;
    private MarqueeLayout mMarqueeLayoutTwo;
    private MarqueeLayout mMarqueeLayoutThree;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Listens for barrage messages and star switches. onDestroy unregisters this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts all three rows empty. isAdded skips the clearing when the fragment is
        // not attached.
        if (isAdded()) {
            mMarqueeLayoutOne.clear();
            mMarqueeLayoutTwo.clear();
            mMarqueeLayoutThree.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent because the result is returned directly as the fragment's
        // view.
        View view = inflater.inflate(R.layout.fragment_text_marquee, null);

        mMarqueeLayoutOne = (MarqueeLayout) view.findViewById(R.id.layout_text_marquee_one);
        // Each row is initialised, started and given this fragment as its item builder, so
        // onChildViewBuild serves all three rows.
        mMarqueeLayoutOne.init();
        mMarqueeLayoutOne.startScroll();
        mMarqueeLayoutOne.setOnChildViewBuildListener(this);
        mMarqueeLayoutTwo = (MarqueeLayout) view.findViewById(R.id.layout_text_marquee_two);
        mMarqueeLayoutTwo.init();
        mMarqueeLayoutTwo.startScroll();
        mMarqueeLayoutTwo.setOnChildViewBuildListener(this);
        mMarqueeLayoutThree = (MarqueeLayout) view.findViewById(R.id.layout_text_marquee_three);
        mMarqueeLayoutThree.init();
        mMarqueeLayoutThree.startScroll();
        mMarqueeLayoutThree.setOnChildViewBuildListener(this);

        mWidth = DisplayUtils.dpToPx(20);
        mHeight = DisplayUtils.dpToPx(20);
        return view;
    }

    @Override
    public View onChildViewBuild(Object object, View convertView) {

        // Reuses convertView when the row passes one back and otherwise inflates a new item.
        // Objects that are not a BarrageMessage get the view back unchanged.
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.barrage_marquee, null);
        }
        if (object instanceof Message.BarrageMessage) {
            Message.BarrageMessage test = (Message.BarrageMessage) object;
            RoundImageView avatarImageView = (RoundImageView) convertView.findViewById(R.id.user_avatar_iv);
            TextView speechText = (TextView) convertView.findViewById(R.id.user_speech_tv);
            // The sender's fan level in the current room. It chooses the heart and background tier
            // and is also passed to the emoticon filter.
            int fanLevel = LiveCommonData.getRoomFansCount(LiveCommonData.getRoomId(), (int) test.getData().getFromUser().getId());
            // Love-group barrages show the heart with tiered styling. For example, level 8 takes
            // the 6–10 branch, level 12 the 11–15 branch, and any level below 6, including 0, the
            // first branch.
            if (test.getData().getType() == BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE.getValue()) {
                ImageView barrage_heart = (ImageView) convertView.findViewById(R.id.heart_logo_lv);
                barrage_heart.setVisibility(View.VISIBLE);
                if (fanLevel < 6) {// 1-5
                    convertView.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_1_5);
                    ((ImageView) convertView.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_1_5);
                } else if (fanLevel >= 6 && fanLevel < 11) {// 6-10
                    convertView.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_6_10);
                    ((ImageView) convertView.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_6_10);
                } else if (fanLevel >= 11 && fanLevel < 16) {// 11-15
                    convertView.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_11_15);
                    ((ImageView) convertView.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_11_15);
                } else if (fanLevel >= 15) {// 16-20
                    convertView.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_16_20);
                    ((ImageView) convertView.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_16_20);
                }
            } else {
                // Other barrages get the plain dark background and a hidden heart. This reset is
                // needed because a reused convertView may still carry love-group styling.
                convertView.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.shape_textmarquee_black_p20_bg);
                ((ImageView) convertView.findViewById(R.id.heart_logo_lv)).setVisibility(View.GONE);
            }
            ImageUtils.loadImage(avatarImageView, test.getData().getFromUser().getPic(), mWidth, mHeight, R.drawable.default_user_bg);
            speechText.setTextColor(Color.WHITE);
            // The content is first filtered by the sender's VIP types, fan level and star flag.
            // Emoticons are then loaded into the builder before the mention prefix is inserted.
            SpannableStringBuilder builder = new SpannableStringBuilder(EmoticonUtils.filterByVipLevel(test.getData().getContent(), test.getData().getFromUser().getVipType(), test.getData().getFromUser().getMVip(), fanLevel,test.getData().getFromUser().isCurrRoomStar()));
            EmoticonUtils.loadEmoticon(speechText.getContext(), speechText, builder, builder.length(), -1);
            if (test.getData().getToUser() != null) {
                if (!StringUtils.isEmpty(test.getData().getToUser().getNickName())) {
                    // A non-empty recipient nickname is prefixed as "@name " and coloured white.
                    // For example, nickname abc gives "@abc ", spanning positions 0 to 5.
                    String atName = "@" + test.getData().getToUser().getNickName() + ' ';
                    builder.insert(0, atName);
                    builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, atName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            speechText.setText(builder);
        }
        return convertView;

    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Messages are routed only while the text marquee is enabled, and skipped messages do not
        // advance the counter.
        if (IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY.equals(key) && LiveCommonData.isShowTextMarquee()) {
            if (mMarqueeCount == 0) {
                mMarqueeLayoutOne.addMessage(value);
            } else if (mMarqueeCount == 1) {
                mMarqueeLayoutTwo.addMessage(value);
            } else if (mMarqueeCount == 2) {
                mMarqueeLayoutThree.addMessage(value);
            }

            // Advance, then wrap: 0→1→2→0, so each message goes to the next row.
            mMarqueeCount++;
            mMarqueeCount %= 3;
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // A star switch empties all rows so messages from the previous star stop scrolling.
            mMarqueeLayoutOne.clear();
            mMarqueeLayoutTwo.clear();
            mMarqueeLayoutThree.clear();
        }
    }

}
