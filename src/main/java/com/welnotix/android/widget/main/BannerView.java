/*
 * A rounded carousel of banner images that scrolls horizontally and automatically, with one dot
 * indicator per page. loadBanners uses the cached BannerResult while its expiry plus one hour has
 * not passed; otherwise it requests the main banners and caches the reply. showBanners counts the
 * banners that have a picture URL and loads each bitmap either from the image cache or
 * asynchronously. addBannerItem collects the loaded items and, once all of them are in, sorts them
 * by order and adds one ImageView each. A single tap opens a web page or a room and logs
 * analytics. While attached, the view reloads or drops its images on LOAD_IMAGE and CLEAR_IMAGE,
 * and it reposts every touch as ISSUE_DRAG_IN_PLAZA_LISTVIEW.
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.analytics.sdk.agent.core.EventTracker;
import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.HorizonScrollableViewGroup;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BannerView extends RoundRelativeLayout implements OnDataChangeObserver,
		HorizonScrollableViewGroup.OnPageChangeListener {

	private HorizonScrollableViewGroup scrollGroup;

	private boolean initialized = false;

	private LinearLayout indicatorLayout;

	/**
	 * This flag is private and static, is shared by all instances, and is only read in this class.
	 */
	private static boolean autoLoad = true;
	private List<BannerItem> items;
	
	/**
	 * Set by initViews to a third of the screen width; onDataChanged passes it as the target
	 * height when it cancels or reloads images, and uses 120dp when it is zero.
	 */
	private int itemWidth = 0;

	public BannerView(Context context) {
		super(context);
		initViews();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Marks only the child at pageIndex as selected; an index outside the range leaves every dot
	 * unselected.
	 */
	private static void updateIndicator(LinearLayout indicatorLayout,
			int pageIndex) {
		int count = indicatorLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			indicatorLayout.getChildAt(i).setSelected(pageIndex == i);
		}
	}

	/**
	 * Runs only when the result has data and the scroll group has no pages yet, so repeated loads
	 * do not add banners twice.
	 */
	private void showBanners(final BannerResult result) {
		if (result.getDataList().size() > 0
				&& (scrollGroup == null || scrollGroup.getChildCount() == 0)) {

			items = new ArrayList<BannerView.BannerItem>(result.getDataList()
					.size());
			indicatorLayout.removeAllViews();
			// pictureCount is the number of items addBannerItem waits for; banners without a
			// picture URL get neither a page nor a dot.
			int withPicture = 0;
			for (Banner b : result.getDataList()) {
				if (!StringUtils.isEmpty(b.getPicUrl())) {
					withPicture++;
				}
			}
			final int pictureCount = withPicture;
			for (int i = 0; i < result.getDataList().size(); i++) {
				final Banner banner = result.getDataList().get(i);
				if (!StringUtils.isEmpty(banner.getPicUrl())) {
					// 优先加载本地，如果本地有缓存，取出来即可用
					Bitmap bitmap = ImageCacheUtils
							.getCache()
							.loadCachedBitmap(
									banner.getPicUrl(),
									banner.getPicUrl(),
									DisplayUtils.getScreenWidth(),
									DisplayUtils.dpToPx(120));
					if (bitmap == null) { // 缓存没有命中，需要从服务器上获取

						// Async results can arrive in any order, which is fine because
						// addBannerItem sorts by order once the last one is in.
						ImageCacheUtils.getCache().loadAsync(
								banner.getPicUrl(),
								DisplayUtils.getScreenWidth(),
								DisplayUtils.dpToPx(120),
								new ImageCache.Callback() {

									@Override
									public void onBitmapLoaded(String uri,
											Bitmap bitmap) {
										addBannerItem(new BannerItem(banner,
												bitmap), pictureCount);
									}

								});

					} else {
						addBannerItem(new BannerItem(banner, bitmap), pictureCount);
					}

					// Each pictured banner gets a 4dp dot with 4dp margins; updateIndicator
					// selects the first dot afterwards.
					ImageView indicator = new ImageView(getContext());
					indicator
							.setBackgroundResource(R.drawable.shape_banner_indicator_bg);
					indicator.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
							DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
					indicatorParams.leftMargin = DisplayUtils.dpToPx(4);
					indicatorParams.rightMargin = DisplayUtils.dpToPx(4);
					indicatorParams.bottomMargin = DisplayUtils.dpToPx(4);
					indicatorLayout.addView(indicator, indicatorParams);
				}
			}
			updateIndicator(indicatorLayout, 0);
		}
	}

	/**
	 * Stores the item and builds pages only when the count reaches totalSize; with 3 pictured
	 * banners, the first two calls just store their items and the third sorts all three by
	 * ascending order and adds three views.
	 */
	final private void addBannerItem(BannerItem item, int totalSize) {
		items.add(item);
		if (items != null && items.size() == totalSize) {
			Collections.sort(items, new Comparator<Object>() {

				@Override
				public int compare(Object lhs, Object rhs) {
					BannerItem l = (BannerItem) lhs;
					BannerItem r = (BannerItem) rhs;
					return l.getOrder() > r.getOrder() ? 1 : -1;
				}
			});
			for (int i = 0; i < items.size(); i++) {
				final Banner banner = items.get(i).getBanner();
				Bitmap bitmap = items.get(i).getBitmap();
				if (!initialized) {
					initViews();
				}
				// 如果增加滑动支持，需要给滚动的viewgroup添加事件监听，只有单击时才会执行点击事件
				ImageView view = new ImageView(this.getContext());
				// The picture URL is kept in the tag so onDataChanged can cancel or reload the
				// image for this page.
				view.setTag(banner.getPicUrl());
				view.setClickable(true);
				final GestureDetector detector = new GestureDetector(
						getContext(),
						new GestureDetector.SimpleOnGestureListener() {
							public boolean onSingleTapUp(MotionEvent e) {
								// Goto type 0 opens BannerActivity with the click URL and title
								// when the URL is not empty; type 1 parses the goto value as a
								// room id and opens that room, and a value that is not a number is
								// ignored.
								if (banner.getGotoType() == 0) {
									if (!StringUtils.isEmpty(banner
											.getClickUrl())) {
										Intent i = new Intent(getContext(),
												BannerActivity.class);
										i.putExtra("click_url",
												banner.getClickUrl());
										i.putExtra("title", banner.getTitle());
										getContext().startActivity(i);
									}
								} else if (banner.getGotoType() == 1) {
									try {
										@SuppressWarnings("deprecation")
										long roomId = Integer
												.valueOf(banner.getGotoVale());
										StarRoomInfo info = new StarRoomInfo(
												true, roomId, roomId, null, "",
												null, 0, 0, "", 0, 0, 0, 0,
												banner.getType(), null);
										ShowUtils.openRoom(getContext(), info);
									} catch (NumberFormatException ignored) {
									}
								}

								MobclickAgent.onEvent(getContext(), "Banner广告点击");
								// The analytics event carries the banner id and title, and adds
								// the user id only when it is positive.
								try {
									JSONObject params = new JSONObject();
									if(UserUtils.getCuteNum()>0){
									   params.put("user_memeid",String.valueOf(UserUtils.getCuteNum()));
									}
									params.put("positionId", banner.getId());
									params.put("bannerName", banner.getTitle());
									EventTracker.getInstance(BaseApplication.getAppContext()).trackEvent("click_banner", params);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								
								return super.onSingleTapUp(e);
							}
						});
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The detector's return value becomes the touch listener's result.
						return detector.onTouchEvent(event);
					}
				});
				// A null bitmap, such as one from a failed async load, falls back to the default
				// room image.
				if (bitmap == null) {
					view.setImageResource(R.drawable.img_room_def);
				} else {
					view.setImageBitmap(bitmap);
				}
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
						.dpToPx(120)));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setBackgroundColor(getResources().getColor(R.color.transparent));
				scrollGroup.addView(view);
				// Auto-scroll is restarted after each page is added.
				scrollGroup.startAutoScroll();
			}
		}
	}

	/**
	 * Called from both constructors; it sets 4dp rounded corners and adds a full-width scroll
	 * group and a bottom-centred indicator row.
	 */
	private void initViews() {
		getDelegate().setCorners(4);
		initialized = true;
		scrollGroup = new HorizonScrollableViewGroup(getContext());
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				-1, -2);
		addView(scrollGroup, lParams);
		scrollGroup.setPageChangeListener(this);
		scrollGroup.useSlowScroll();

		itemWidth =  DisplayUtils.getScreenWidth() / 3;
		
		indicatorLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				-2, -2);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(indicatorLayout, rlParams);
		updateIndicator(indicatorLayout, 0);
	}

	public final void loadBanners() {
		if (autoLoad && (scrollGroup == null || scrollGroup.getChildCount() == 0)) {

			if (Cache.contains(ObjectCacheID.BANNER)
					&& Cache.getExpiry(ObjectCacheID.BANNER) + 3600000 >= System.currentTimeMillis()) {
				BannerResult result = Cache.getBanner();
				showBanners(result);
			} else {
				PublicAPI.getBanners(BannerType.MAIN).execute(
						new RequestCallback() {
							@Override
							public void onRequestFailure(final BaseResult result) {
							}

							@Override
							public void onRequestSuccess(final BaseResult result) {
								BannerResult bRlt = (BannerResult) result;
								Cache.setBanner(bRlt);
								showBanners(bRlt);
							}
						});
			}
		}
	}

	@Override
	public final void onPageSelected(int index) {
		updateIndicator(indicatorLayout, index);
	}

	final class BannerItem {
		private Banner banner;
		private Bitmap bitmap;

		public BannerItem(Banner banner, Bitmap bitmap) {
			this.banner = banner;
			this.bitmap = bitmap;
		}

		public final int getOrder() {
			return this.banner.getOrder();
		}

		public final Banner getBanner() {
			return banner;
		}

		public final Bitmap getBitmap() {
			return bitmap;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is posted to observers before normal dispatch, whatever its outcome.
		DataChangeNotification.getInstance().notifyDataChanged(
				IssueKey.ISSUE_DRAG_IN_PLAZA_LISTVIEW, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered here and unregistered in onDetachedFromWindow, so notifications reach the
		// view only while it is attached.
		DataChangeNotification.getInstance().register(IssueKey.LOAD_IMAGE, this);
		DataChangeNotification.getInstance().register(IssueKey.CLEAR_IMAGE, this);
	}

	@Override
	public void onDataChanged(IssueKey eventType, Object param) {
		// CLEAR_IMAGE takes precedence; load is true only for LOAD_IMAGE.
		boolean clear = IssueKey.CLEAR_IMAGE.equals(eventType);
		boolean load = !clear && IssueKey.LOAD_IMAGE.equals(eventType);

		if (clear) {
			if (scrollGroup != null) {
				int count = scrollGroup.getChildCount();
				for (int i = 0; i < count; i++) {
					ImageView image = (ImageView) scrollGroup.getChildAt(i);
					image.setImageDrawable(null);
					Object tagUri = image.getTag();
					if (tagUri != null) {
						// Pending loads are cancelled with the same URL and sizes that the reload
						// path requests, so the requests match.
						ImageCacheUtils.getCache().cancelLoad(tagUri.toString(),
								DisplayUtils.getScreenWidth(),
								itemWidth == 0 ? DisplayUtils.dpToPx(120) : itemWidth);
					}
				}
			}
			
		} else if (load) {
			if (scrollGroup != null) {
				int count = scrollGroup.getChildCount();
				for (int i = 0; i < count; i++) {
					ImageView image = (ImageView) scrollGroup.getChildAt(i);
					Object tagUri = image.getTag();
					if (tagUri != null) {
						ImageUtils.loadImage(image, tagUri.toString(), DisplayUtils.getScreenWidth(), 
								itemWidth == 0 ? DisplayUtils.dpToPx(120) : itemWidth,
										R.drawable.transparent);
					}
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DataChangeNotification.getInstance().unregister(this);
	}

}
