/*
 * Shows one star's photos in a two-column waterfall list, with a praise button per photo and
 * paging through a pull-up footer. onCreate reads the star id and, when logged in, the viewer's
 * id, sets up the views, requests page 1 and registers for photo-praise notifications.
 * onLoadMoreStarted fetches the page given by getPage and merges it into mStarPhotoListResult, the
 * single list that the adapter, the gallery launch, onDataChanged and onDestroy all read. onStop
 * drops image drawables from visible rows and onStart rebinds them, while onDestroy unregisters
 * the observer and evicts cached bitmaps at the two sizes getView asks for.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.PraiseHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.dragpulllist.DragRefreshPullLoadView;
import com.welnotix.android.widget.waterfall.MultiColumnListView;

public class StarPhotoWallActivity extends BaseSlideClosableActivity implements OnDataChangeObserver, DragRefreshPullLoadView.DataProvider, DragRefreshPullLoadView.OnPullLoadListener {
    public static final String INTENT_STAR_ID = "star_id";
    /**
     * Default for both ids; mUserId keeps it when no user is logged in, and mStarId keeps it when
     * the intent has no star id.
     */
    private static final int INVALID_USER_ID = -1;

    private StarPhotoListResult mStarPhotoListResult;
    private long mUserId = INVALID_USER_ID;

    private long mStarId = INVALID_USER_ID;

    /**
     * Pixels taken from the screen width before splitting it into two columns.
     */
    private static final int PHOTO_PADDING_SIZE = 48;
    /**
     * Height-to-width ratio for even positions; PHOTO_SMALL_RATIO is used for odd ones, which
     * gives the staggered look.
     */
    private static final float PHOTO_BIG_RATION = 1.021f;
    private static final float PHOTO_SMALL_RATIO = 1.225f;

    private int mScreenWidth;
    private DragRefreshPullLoadView mDragPullView;
    private MultiColumnListView mStaggeredGridView;

    /**
     * Copied from each successful response and returned by isAllLoaded, which the pull view asks
     * before loading more.
     */
    private boolean mIsAllLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While logged out mUserId stays at INVALID_USER_ID, and praise marks are looked up under
        // that id.
        if (UserUtils.isLoggedIn()) {
            this.mUserId = UserUtils.getUserInfo().getData().getId();
        }

        this.mStarId = this.getIntent().getLongExtra(INTENT_STAR_ID, INVALID_USER_ID);
        setContentView(R.layout.activity_star_photo_wall);
        initViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width must be known before any row is bound, since getView sizes every image
        // from it.
        this.mScreenWidth = dm.widthPixels;

        requestStarPhotos();

        // Paired with the removeObserver call in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PHOTO_PRAISE, this);
    }

    private void initViews() {
        this.mDragPullView = (DragRefreshPullLoadView) findViewById(R.id.star_album_drag_pull_view);
        // The footer starts in the all-loaded state; footer refresh is enabled and header refresh
        // disabled below, so paging only goes forward.
        this.mDragPullView.showAllLoaded();
        mStaggeredGridView = (MultiColumnListView) findViewById(R.id.photo_list);
        mStaggeredGridView.setAdapter(mGridAdapter);
        mStaggeredGridView.setEmptyText(getString(R.string.no_photo_wall));
        mStaggeredGridView.setEmptyDrawable(getResources().getDrawable(R.drawable.img_no_star_photo));
        mStaggeredGridView.initEmptyView();
        mDragPullView.enableFooterRefresh();
        mDragPullView.disableHeaderRefresh();
        this.mDragPullView.setOnPullLoadListener(this);
        this.mDragPullView.setDataProvider(this);
        // The loading flag stays on until the first request ends, on success or failure.
        mStaggeredGridView.setLoading(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinds rows so images cleared in onStop load again.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the image of each visible row that has an album image view, so its bitmap is no
        // longer held while stopped.
        int count = this.mStaggeredGridView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (this.mStaggeredGridView.getChildAt(i).findViewById(R.id.id_album_img) != null) {
                ((ImageView) this.mStaggeredGridView.getChildAt(i).findViewById(R.id.id_album_img)).setImageDrawable(null);
            }

        }
        System.gc();
    }

    /**
     * Always requests page 1 and replaces any earlier list rather than merging.
     */
    private void requestStarPhotos() {
        PublicAPI.getStarPhotoList(mStarId, 1).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the no-data state is shown and the spinners end; the list stays as it
                // was.
                mDragPullView.setShowNoData(true);
                mDragPullView.finishRefresh();
                mStaggeredGridView.setLoading(false);
                mGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                StarPhotoListResult photoList = (StarPhotoListResult) result;
                mStarPhotoListResult = photoList;
                // Page 1 and size 30 are stamped so getPage later yields page 2.
                mStarPhotoListResult.setPage(1);
                mStarPhotoListResult.setSize(30);
                mIsAllLoaded = mStarPhotoListResult.isAllDataLoaded();
                mDragPullView.setShowNoData(false);
                mDragPullView.finishRefresh();
                mStaggeredGridView.setLoading(false);
                mGridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isAllLoaded(View view) {
        return mIsAllLoaded;
    }

    @Override
    public void onLoadMoreStarted(View view) {
        // The page is fixed before the request and stamped on the response, so the merged result
        // records the latest page for the next call.
        final int page = getPage();
        PublicAPI.getStarPhotoList(mStarId, page).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // Failure only ends the footer load; mIsAllLoaded and the list are unchanged, so
                // the next pull-up asks for the same page.
                mDragPullView.setShowNoData(true);
                mDragPullView.finishLoadMore();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                StarPhotoListResult photoList = (StarPhotoListResult) result;
                photoList.setPage(page);
                photoList.setSize(30);
                mIsAllLoaded = photoList.isAllDataLoaded();
                // The new page is combined with the pages already held in mStarPhotoListResult.
                mStarPhotoListResult = (StarPhotoListResult) ResultUtils.combineResult(mStarPhotoListResult, photoList);
                mDragPullView.setShowNoData(false);
                mDragPullView.finishLoadMore();
                mGridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Next page from the last stamped page and size, in pages of 30, or 1 with no result yet.
     * Example: page 2 with size 30 gives 2*30/30+1 = 3.
     */
    private int getPage() {
        return this.mStarPhotoListResult != null ? this.mStarPhotoListResult.getPage() * this.mStarPhotoListResult.getSize() / 30 + 1 : 1;
    }


    private BaseAdapter mGridAdapter = new SimpleBaseAdapter() {
        @Override
        public int getCount() {
            // Zero until the first successful response, so getView is not called before
            // mStarPhotoListResult exists.
            return mStarPhotoListResult != null ? mStarPhotoListResult.getDataList().size() : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(StarPhotoWallActivity.this, R.layout.layout_album_grid_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            final StarPhotoListResult.Data photo = mStarPhotoListResult.getDataList().get(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // The gallery gets the clicked position and the whole list, so it can open at that
            // photo.
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StarPhotoWallActivity.this, StarGalleryActivity.class);
                    intent.putExtra("page_index", position);
                    intent.putExtra("star_photo_list", mStarPhotoListResult);
                    intent.putExtra(INTENT_STAR_ID, mStarId);
                    startActivity(intent);
                }
            });
            // Example: a 1080-pixel screen gives (1080-48)/2 = 516 wide, 526 high at even
            // positions (516*1.021 truncated) and 632 at odd ones (516*1.225 truncated).
            int width = (mScreenWidth - PHOTO_PADDING_SIZE) / 2;
            int height = 0;
            if (position % 2 == 0) {
                height = (int) (width * PHOTO_BIG_RATION);
            } else {
                height = (int) (width * PHOTO_SMALL_RATIO);
            }
            holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // Loads at the exact row size; onDestroy evicts cache entries by the same URL, width
            // and height.
            ImageUtils.loadImage(holder.photoImage, photo.getPicUrl(), width, height, R.drawable.img_default_star_bg);
            holder.titleView.setText(photo.getTitle());
            // Selected state and label come from the locally stored praise mark, keyed by viewer
            // id and the photo's short URL.
            boolean praise = PraiseHelper.isPraised(mUserId, photo.getShortUrl());
            holder.praiseButton.setSelected(praise);
            holder.praiseButton.setText(praise ? "\u5df2\u8d5e" : "");
            holder.praiseCountView.setText("" + photo.getPraise());
            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when not yet praised and an access token exists; tapping an
                    // already selected button does nothing.
                    if (!v.isSelected() && UserUtils.hasAccessToken()) {
                        v.setSelected(true);
                        holder.praiseButton.setText("\u5df2\u8d5e");
                        // Count and list entry update before the request; the local praise mark
                        // is stored on success, and a failed request rolls the count back.
                        holder.praiseCountView.setText("" + (photo.getPraise() + 1L));
                        mStarPhotoListResult.getDataList().get(position).setPraise(photo.getPraise() + 1L);
                        PraiseHelper.playPraiseAnimation(StarPhotoWallActivity.this, v);
                        UserSystemAPI.praisePhoto(UserUtils.getAccessToken(), photo.getShortUrl()).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // photo was taken from the same list position raised above, so
                                // this undoes that increment before the list is redrawn.
                                photo.setPraise(photo.getPraise() - 1L);
                                mGridAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // Recorded only on success, so a failed request leaves no local
                                // mark and the next bind shows the button unselected.
                                PraiseHelper.markPraised(mUserId, photo.getShortUrl());
                            }
                        });
                    }
                }
            });


            return convertView;
        }


        // Holds a row's views once per inflated row, stored as the row's tag in getView.
        final class ViewHolder {
            private TextView titleView;
            private TextView praiseCountView;
            private ImageView photoImage;
            private View coverView;
            private FrameLayout imageLayout;

            private TextView praiseButton;

            ViewHolder(View rootView) {
                this.titleView = (TextView) rootView.findViewById(R.id.star_photo_name);
                this.praiseCountView = (TextView) rootView.findViewById(R.id.album_praise_count);
                this.photoImage = (ImageView) rootView.findViewById(R.id.id_album_img);
                this.imageLayout = (FrameLayout) rootView.findViewById(R.id.id_album_img_layout);
                this.coverView = rootView.findViewById(R.id.id_album_cover);
                this.praiseButton = (TextView) rootView.findViewById(R.id.id_album_praise_btn);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);

        // Row heights depend on position parity, which is not kept with the data, so each URL is
        // evicted at both sizes.
        if (mStarPhotoListResult != null) {
            int width = (mScreenWidth - PHOTO_PADDING_SIZE) / 2;
            int bigHeight = (int) (width * PHOTO_BIG_RATION);
            int smallHeight = (int) (width * PHOTO_SMALL_RATIO);
            for (StarPhotoListResult.Data data : mStarPhotoListResult.getDataList()) {
                String picUrl = data.getPicUrl();
                ImageCacheUtils.getCache().removeMemoryBitmap(picUrl, width, bigHeight);
                ImageCacheUtils.getCache().removeMemoryBitmap(picUrl, width, smallHeight);
            }
        }
        System.gc();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Reacts only to photo-praise notices that carry a String short URL.
        if (IssueKey.ISSUE_PHOTO_PRAISE.equals(key) && value != null && value instanceof String) {
            String shortUrl = (String) value;
            if (TextUtils.isEmpty(shortUrl) || mStarPhotoListResult == null || mStarPhotoListResult.getDataList() == null) {
                return;
            }
            // Raises the count of the first photo with that short URL; the adapter is not notified
            // here, so the new count shows when rows are next bound.
            for (StarPhotoListResult.Data data : mStarPhotoListResult.getDataList()) {
                if (shortUrl.equals(data.getShortUrl())) {
                    data.setPraise(data.getPraise() + 1L);
                    break;
                }
            }
        }
    }
}
