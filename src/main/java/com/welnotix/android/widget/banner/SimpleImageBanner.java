/*
 * Renders each Banner in the data source as a full-width image page and turns a tap on that page
 * into navigation plus analytics. getItemView builds an ImageView at a 640:360 aspect and loads
 * the banner picture or a gray placeholder. It attaches a GestureDetector whose
 * BannerOnGestureListener holds that page's Banner. On a single tap the listener picks a
 * destination from the banner's goto type, then logs the click to two analytics services. The
 * Banner object is shared state: its clicked flag limits the ad click report to one per object.
 */
package com.welnotix.android.widget.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.BannerUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SimpleImageBanner extends BaseIndicatorBanner<Banner,
        SimpleImageBanner> {

    /**
     * Gray fill used in place of the picture when a banner has no picture URL; one instance is
     * created and set on every such item view.
     */
    private ColorDrawable placeholderDrawable;

    /**
     * Kept so getItemView can build its views with the same context given to the constructor.
     */
    private Context context;

    public SimpleImageBanner(Context context) {
        this(context, null, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        placeholderDrawable = new ColorDrawable(Color.parseColor("#555555"));
    }

    protected boolean autoPlay;
    protected boolean showIndicator;

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public final void onBannerChanged() {
    }

    @Override
    public final View getItemView(int position) {
        ImageView imageView = new ImageView(context);
        // position indexes the inherited data list directly, so it must lie in 0..size-1 or get
        // throws IndexOutOfBoundsException.
        final Banner banner = dataSource.getDataList().get(position);
        // 根据屏幕比例设置高度
        int width = displayMetrics.widthPixels;

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height keeps a 640:360 ratio to the screen width: for a 1080 px wide screen, 1080 * 360
        // / 640 = 607.5, truncated to 607 px.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 360 * 1.0f / 640)));
        String url = banner.getPicUrl();
        if (!TextUtils.isEmpty(url)) {
            // The loader is asked for the configured image size, with img_room_def passed as its
            // default drawable.
            ImageUtils.loadImage(imageView, url, ShowConfig.getImageWidth(), ShowConfig.getImageHeight(), R.drawable.img_room_def);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }

        //点击手势
        final GestureDetector gestureDetector = new GestureDetector(context, new BannerOnGestureListener(banner));
        // The listener hands every event to the detector and returns its answer, so onDown
        // returning true is what keeps the rest of the gesture coming to this view.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        return imageView;
    }

    /**
     * One listener per page, bound to that page's Banner; it records where a press started so the
     * ad click report can carry both down and up coordinates.
     */
    private class BannerOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private Banner banner;
        private int downX;
        private int downY;

        BannerOnGestureListener(Banner banner) {
            this.banner = banner;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            downX = (int) e.getX();
            downY = (int) e.getY();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            {
                // gotoType 0 opens the click URL in BannerActivity, 1 opens a room, 3 opens a game
                // list; any other value navigates nowhere but still reaches the analytics below.
                if (banner.getGotoType() == 0) {
                    if (!StringUtils.isEmpty(banner.getClickUrl())) {
                        String clickUrl = banner.getClickUrl();
                        if (!StringUtils.isEmpty(clickUrl) || banner.getType() != BannerType.IFLYTEK_AD.getValue()) {
                            //迅飞广告必须判断点击上报，仅上报一次
                            if (banner.getType() == BannerType.IFLYTEK_AD.getValue()) {
                                // The clicked flag lives on the Banner, so the report goes out at
                                // most once per Banner object however often it is tapped, and is
                                // skipped when no report URL is set.
                                if (!banner.isClicked() && banner.getIftClickUrl() != null) {
                                    banner.setClicked(true);
                                    // Coordinates are sent in the order down x, down y, up x, up
                                    // y, truncated to whole pixels.
                                    BannerUtils.reportClicks(banner.getIftClickUrl(), new int[]{downX,
                                            downY,
                                            (int) e.getX(),
                                            (int) e.getY()});
                                }
                            }

                            Intent intent = new Intent(getContext(), BannerActivity.class);

                            intent.putExtra("click_url", clickUrl);
                            intent.putExtra("title", banner.getTitle());
                            getContext().startActivity(intent);
                        }
                    }
                } else if (banner.getGotoType() == 1) {
                    try {
                        String gotoVale = banner.getGotoVale();
                        // Integer.valueOf accepts only values in int range, so non-numeric or
                        // larger values throw NumberFormatException and the tap opens nothing; the
                        // parsed id fills both user id slots of the room info.
                        long userid = Integer.valueOf(gotoVale);
                        StarRoomInfo roomInfo = new StarRoomInfo(true,
                                userid, userid, null, "", null, 0, 0, "", 0, 0, 0, 0, banner.getType(), null);
                        ShowUtils.openRoom(getContext(), roomInfo);
                    } catch (NumberFormatException e1) {
                        // 非数字的跳转值直接忽略
                    }
                } else if (banner.getGotoType() == 3) {
                    String gotoVale = banner.getGotoVale();
                    if (gotoVale != null && gotoVale.startsWith("gameid=")) {
                        int pos = gotoVale.indexOf("gameid=");
                        if (pos != -1) {
                            // The 7 skips the length of "gameid=": for "gameid=42", pos is 0 and
                            // the substring is "42", which must pass isNumeric before the game
                            // list opens.
                            String gameid = gotoVale.substring(pos + 7);
                            if (gameid != null && StringUtils.isNumeric(gameid)) {
                                Intent intent = new Intent(getContext(),
                                        GameGridListActivity.class);
                                intent.putExtra("gameid", gameid);
                                intent.putExtra("title", banner.getTitle());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                }

                // Both analytics calls run after every tap, whichever branch ran above and even
                // when it opened nothing.
                MobclickAgent.onEvent(getContext(), "Banner广告点击");
                try {
                    JSONObject callResult = new JSONObject();
                    // The user id is attached only when UserUtils reports a positive id.
                    if (UserUtils.getUserId() > 0) {
                        callResult.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                    }
                    callResult.put("positionId", banner.getId());
                    callResult.put("bannerName", banner.getTitle());
                    // IFLYTEK_AD banners are tracked under a separate event name from all other
                    // banner types.
                    if(BannerType.IFLYTEK_AD.getValue() == banner.getType()){
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance())
                                .track("click_iflytek_banner", callResult);
                    }else{
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance())
                                .track("click_banner", callResult);
                    }
                } catch (Exception e1) {
                    // A JSON or tracking failure is only printed, so it cannot undo or block the
                    // navigation started above.
                    e1.printStackTrace();
                }
            }
            // The false result is what the detector passes back for the up event of a tap, and
            // onTouch returns it in turn.
            return false;
        }
    }

}
