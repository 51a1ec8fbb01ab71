/*
 * Spreads public chat messages over three scrolling marquee rows in strict rotation. Each row is a
 * MarqueeLayout that calls back into onChildViewBuild to build or refill a row view for a message:
 * background colour by sender level, avatar, filtered content with emoticons, and an optional
 * "@nickname " prefix. Messages are taken only while LiveCommonData says the marquee is shown, and
 * all rows are emptied on resume and when the room's star switches.
 */
package com.welnotix.android.fragment.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 描述：文字跑马灯
 */
public class TextMarqueeFragment extends BaseFragment implements OnDataChangeObserver,
        MarqueeLayout.OnChildViewBuildListener {

    // 滚动速度
    private static final int SCROLL_SPEED = 90;
    private MarqueeLayout mMarqueeLayoutOne;
    private MarqueeLayout mMarqueeLayoutTwo;
    private MarqueeLayout mMarqueeLayoutThree;
    /**
     * Index of the row that gets the next message; stays in 0..2.
     */
    private int mMarqueeCount;
    /**
     * Width and height passed to ImageUtils.loadImage for each avatar, both from 20 dp.
     */
    private int mWidth;
    private int mHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are removed together in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground starts all three rows empty; the isAdded guard skips this
        // when the fragment is not attached.
        if (isAdded()) {
            this.mMarqueeLayoutOne.clear();
            this.mMarqueeLayoutTwo.clear();
            this.mMarqueeLayoutThree.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_text_marquee, null);

        this.mMarqueeLayoutOne = (MarqueeLayout) fragmentView
                .findViewById(R.id.layout_text_marquee_one);
        // Each row is initialised and set scrolling, then given this fragment as the builder of
        // its row views.
        this.mMarqueeLayoutOne.init();
        this.mMarqueeLayoutOne.startScroll();
        this.mMarqueeLayoutOne.setOnChildViewBuildListener(this);
        this.mMarqueeLayoutTwo = (MarqueeLayout) fragmentView.findViewById(R.id.layout_text_marquee_two);
        this.mMarqueeLayoutTwo.init();
        this.mMarqueeLayoutTwo.startScroll();
        this.mMarqueeLayoutTwo.setOnChildViewBuildListener(this);
        this.mMarqueeLayoutThree = (MarqueeLayout) fragmentView.findViewById(R.id.layout_text_marquee_three);
        this.mMarqueeLayoutThree.init();
        this.mMarqueeLayoutThree.startScroll();
        this.mMarqueeLayoutThree.setOnChildViewBuildListener(this);

        this.mWidth = DisplayUtils.dpToPx(20);
        this.mHeight = DisplayUtils.dpToPx(20);

        return fragmentView;
    }

    @Override
    public View onChildViewBuild(Object reciveEntity, View view) {
        if (view == null) {
            view = View.inflate(this.getActivity(), R.layout.tv_marquee, null);
        }
        if (reciveEntity instanceof Message.ReceiveModel) {
            Message.ReceiveModel receiveModel = (Message.ReceiveModel) reciveEntity;
            RoundImageView roundImageView = (RoundImageView) view.findViewById(R.id.user_avatar_iv);
            TextView userSpeechTV = (TextView) view.findViewById(R.id.user_speech_tv);

            // Level bands: below 11 gray, 11 to 16 gold, 17 to 20 green, 21 and up coppery; a
            // level 17 sender gets green.
            if (receiveModel.getLevel() < 11) {
                view.setBackgroundResource(R.drawable.shape_textmarquee_gray_bg);
            } else if (receiveModel.getLevel() >= 11 && receiveModel.getLevel() < 17) {
                view.setBackgroundResource(R.drawable.shape_textmarquee_gold_bg);
            } else if (receiveModel.getLevel() >= 17 && receiveModel.getLevel() < 21) {
                view.setBackgroundResource(R.drawable.shape_textmarquee_green_bg);
            } else if (receiveModel.getLevel() >= 21) {
                view.setBackgroundResource(R.drawable.shape_textmarquee_coppery_bg);
            }
            ImageUtils.loadImage(roundImageView, receiveModel.getFrom().getPic(), this.mWidth, this.mHeight, R.drawable
                    .default_user_bg);
            userSpeechTV.setTextColor(Color.WHITE);
            // Content is filtered by the sender's VIP type, level and star status before emoticons
            // are loaded.
            SpannableStringBuilder spanableInfo = new SpannableStringBuilder(EmoticonUtils.filterByVipLevel(receiveModel
                    .getContent(), receiveModel.getFrom().getVipType(), receiveModel.getFrom().getMVip(),
                    receiveModel.getLevel(), receiveModel.getFrom().isCurrRoomStar()));
            Context context = userSpeechTV.getContext();
            // The length is taken before any "@nickname " prefix is inserted below.
            int len = spanableInfo.length();
            EmoticonUtils.loadEmoticon(context, userSpeechTV, spanableInfo, len, Color.WHITE);
            // Only a recipient with a non-empty nickname gets the prefix; for nickname "Ann" the
            // prefix "@Ann " spans characters 0 to 5 and is coloured white.
            if (receiveModel.getTo() != null && !StringUtils.isEmpty(receiveModel.getTo().getNickName())) {
                String toPrefix = "@" + receiveModel.getTo().getNickName() + " ";
                spanableInfo.insert(0, toPrefix);
                spanableInfo.setSpan(new ForegroundColorSpan(Color.WHITE), 0, toPrefix.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            userSpeechTV.setText(spanableInfo);
        }
        return view;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE.equals(key) && LiveCommonData.isShowTextMarquee()) {
            // Rotation example: messages one to four go to rows one, two, three, then one again.
            if (this.mMarqueeCount == 0) {
                this.mMarqueeLayoutOne.addMessage(value);
            } else if (this.mMarqueeCount == 1) {
                this.mMarqueeLayoutTwo.addMessage(value);
            } else if (this.mMarqueeCount == 2) {
                this.mMarqueeLayoutThree.addMessage(value);
            }
            this.mMarqueeCount++;
            // Wraps 3 back to 0, so the counter never leaves 0..2.
            this.mMarqueeCount %= 3;
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            this.mMarqueeLayoutOne.clear();
            this.mMarqueeLayoutTwo.clear();
            this.mMarqueeLayoutThree.clear();
        }
    }
}
