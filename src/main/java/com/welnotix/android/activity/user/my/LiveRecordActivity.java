/*
 * Shows the logged-in user's live-streaming totals for the current month on two swipeable pages,
 * each built from the same item layout with its own caption. A row of dots below them marks the
 * current page. Shared day and hour figures sit outside the pager. The activity is its own request
 * callback: each onResume fetches the figures again, so they are current whenever the screen
 * returns to the foreground. Success fills the views and failure resets them all to "0".
 */
package com.welnotix.android.activity.user.my;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Acting as the RequestCallback lets both request outcomes write straight into the page views held
 * as fields.
 */
public class LiveRecordActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, RequestCallback<LiveRecordActivity.VcResult> {
    /**
     * Only a scratch reference while the dots are built; after onCreate it holds the last dot.
     */
    private ImageView imageView;
    /**
     * One dot per page, in page order; onPageSelected reaches the same views through
     * mIndicatorView's children.
     */
    private ImageView[] imageViews;
    private ViewPager viewPager;

    /**
     * Kept as fields so the request callbacks can write into each page's total_vc view after
     * inflation.
     */
    private View mItemView1;
    private View mItemView2;

    private LinearLayout mIndicatorView;

    private ArrayList<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_layout);
        setIsDetectInputMethodEvent(false);

        LayoutInflater inflater = getLayoutInflater();

        // 初始化分页
        pageViews = new ArrayList<>();
        mItemView1 = inflater.inflate(R.layout.live_record_item, null);
        mItemView2 = inflater.inflate(R.layout.live_record_item, null);

        ((TextView) mItemView1.findViewById(R.id.hint_layer)).setText("当月累计（维C）");
        ((TextView) mItemView2.findViewById(R.id.hint_layer)).setText("当月累计（么么哒）");

        // 将要分页显示的View装入数组中
        pageViews.add(mItemView1);
        pageViews.add(mItemView2);

        // Sized after both pages are added, so the dot count always equals the page count.
        imageViews = new ImageView[pageViews.size()];

        viewPager = (ViewPager) findViewById(R.id.live_record_pages);
        mIndicatorView = (LinearLayout) findViewById(R.id.id_indicator_view);

        // 将点点加入到ViewGroup中
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(this);

            // Each dot is 6dp square with 3dp margins on both sides, leaving a 6dp gap between
            // neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(6));
            params.leftMargin = DisplayUtils.dpToPx(3);
            params.rightMargin = DisplayUtils.dpToPx(3);
            imageView.setLayoutParams(params);

            imageViews[i] = imageView;
            // The pager opens on page 0, so only the first dot starts white.
            if (i == 0) {
                // 默认选中第一张图片
                imageViews[i].setBackgroundResource(R.drawable.shape_round_live_record_dot_white);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.shape_round_live_record_dot_grey);
            }

            mIndicatorView.addView(imageViews[i]);
        }

        // 设置数据
        viewPager.setAdapter(new ViewPagerAdapter<>(pageViews));
        // 设置监听，主要是设置点点的背景
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the figures are fetched again each time the
        // user comes back.
        initViews();
    }

    /**
     * 方法描述：相关数据初始化
     */
    private void initViews() {
        // Nothing is requested when logged out, which leaves whatever the views already show.
        if (UserUtils.isLoggedIn()) {
            // The access token goes in as a path segment after /user/live_total, and the two
            // month-time values bound the range.
            new GetMethodRequest<>(VcResult.class, APIConfig.getApiHost(), "/user/live_total")
                    .appendPath(UserUtils.getAccessToken())
                    .addParam("stime", TimeUtils.getMonthTime(true))
                    .addParam("etime", TimeUtils.getMonthTime(false))
                    .execute(this);
        }
    }

    /**
     * Gson maps the response's "data" object onto Data through the SerializedName keys. earned
     * fills page one, meme_total page two, and day and second fill the shared views.
     */
    public class VcResult extends BaseResult {

        @SerializedName("data")
        private Data mData;

        public Data getData() {
            return mData;
        }

        public class Data implements Serializable {
            @SerializedName("earned")
            private int earned;

            @SerializedName("meme_total")
            private long memeTotal;

            @SerializedName("second")
            private int seconds;
            @SerializedName("day")
            private int days;

            public final int getEarned() {
                return earned;
            }

            public final int getSeconds() {
                return seconds;
            }

            public final int getDays() {
                return days;
            }

            public final long getMemeTotal() {
                return memeTotal;
            }

        }
    }

    @Override
    public void onRequestSuccess(VcResult vcResult) {
        if (vcResult.getData() != null) {
            ((TextView) mItemView1.findViewById(R.id.total_vc)).setText(StringUtils.formatNumber(vcResult.getData().getEarned()));
            ((TextView) mItemView2.findViewById(R.id.total_vc)).setText(StringUtils.formatNumber(vcResult.getData().getMemeTotal()));
            ((TextView) findViewById(R.id.valid_days)).setText(StringUtils.formatNumber(vcResult.getData().getDays()));

            // Always gives two decimals, so 5400 seconds becomes 1.50 hours, and 0 seconds becomes
            // 0.00.
            DecimalFormat df = new DecimalFormat("##0.00");
            ((TextView) findViewById(R.id.valid_hours)).setText(df.format(vcResult.getData().getSeconds() / 3600.0));
        }
    }

    /**
     * Any failure shows "0" in all four figures rather than keeping older values.
     */
    @Override
    public void onRequestFailure(VcResult result) {
        ((TextView) mItemView1.findViewById(R.id.total_vc)).setText("0");
        ((TextView) mItemView2.findViewById(R.id.total_vc)).setText("0");
        ((TextView) findViewById(R.id.valid_days)).setText("0");
        ((TextView) findViewById(R.id.valid_hours)).setText("0");
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Greys every dot first, then whitens only the selected one, so exactly one dot is
        // highlighted.
        for (int i = 0; i < pageViews.size(); i++) {
            mIndicatorView.getChildAt(i).setBackgroundResource(R.drawable.shape_round_live_record_dot_grey);
            if (position == i) {
                mIndicatorView.getChildAt(i).setBackgroundResource(R.drawable.shape_round_live_record_dot_white);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
