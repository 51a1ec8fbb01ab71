package com.welnotix.android.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;

import java.util.List;

/**
 * Plaza banner that also carries iFlytek ads: the ad's source mark is shown in the ad logo view
 * while an ad is on screen, and each ad's impression links are fired once, the first time it is
 * shown while the banner has focus.
 */
public class CompatibleIFlyImageBanner extends SimpleImageBanner {

    private TextView mAdLogoView;
    private boolean mTitleAnimationEnabled = true;
    private boolean mHasFocus = true;

    public CompatibleIFlyImageBanner(Context context) {
        this(context, null, 0);
    }

    public CompatibleIFlyImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatibleIFlyImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCurrentAd(true);
            }
        });
    }

    public final void setAdLogoView(TextView adLogoView) {
        this.mAdLogoView = adLogoView;
        showCurrentAd(false);
    }

    /**
     * With it on, the ad logo fades in whenever an ad page is shown.
     */
    public final void setTitleAnimationEnabled(boolean enabled) {
        this.mTitleAnimationEnabled = enabled;
    }

    /**
     * Impressions are only reported while the banner has focus; gaining it reports the ad on
     * screen if it has not been reported yet.
     */
    public final void setHasFocus(boolean hasFocus) {
        this.mHasFocus = hasFocus;
        if (hasFocus) {
            reportImpression(getCurrentBanner());
        }
    }

    @Override
    public SimpleImageBanner setSource(com.welnotix.android.cloudapi.result.DataListResult<Banner> source) {
        SimpleImageBanner banner = super.setSource(source);
        showCurrentAd(false);
        return banner;
    }

    private Banner getCurrentBanner() {
        if (dataSource == null || currentPosition < 0 || currentPosition >= dataSource.getDataList().size()) {
            return null;
        }
        return dataSource.getDataList().get(currentPosition);
    }

    private void showCurrentAd(boolean animate) {
        Banner banner = getCurrentBanner();
        if (mAdLogoView != null) {
            if (banner != null && banner.getType() == BannerType.IFLYTEK_AD.getValue()
                    && !TextUtils.isEmpty(banner.getAdSourceMark())) {
                mAdLogoView.setText(banner.getAdSourceMark());
                mAdLogoView.setVisibility(View.VISIBLE);
                if (animate && mTitleAnimationEnabled) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(300);
                    mAdLogoView.startAnimation(fadeIn);
                }
            } else {
                mAdLogoView.setVisibility(View.GONE);
            }
        }
        if (mHasFocus) {
            reportImpression(banner);
        }
    }

    /**
     * Fires each impression link of an iFlytek ad once per Banner object, with a null callback.
     */
    private static void reportImpression(Banner banner) {
        if (banner == null || banner.getType() != BannerType.IFLYTEK_AD.getValue() || !banner.isNewAd()) {
            return;
        }
        banner.setNewAd(false);
        List<String> links = banner.getImprUrl();
        if (links != null) {
            for (String link : links) {
                if (!TextUtils.isEmpty(link)) {
                    new GetMethodRequest<>(BaseResult.class, link).enqueue((RequestCallback) null);
                }
            }
        }
    }
}
