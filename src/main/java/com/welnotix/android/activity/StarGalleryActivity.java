/*
 * Shows a star's photos as a swipeable full-screen gallery, using one ImageView per photo in the
 * total count taken from the StarPhotoListResult passed in the intent. When a page is selected,
 * its bitmap comes from the shared image cache or is loaded asynchronously. If that page lies
 * beyond the loaded data list, the next batch is requested and merged into the result first. The
 * index, title, time and praise labels follow mCurrentPage, a tap on a photo slides the top and
 * bottom bars away or back, and the save button writes the cached bitmap to disk on a background
 * task. Bitmaps are cleared from the views on stop and evicted from the memory cache on destroy.
 */
package com.welnotix.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.PraiseHelper;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.zoomview.HackyViewPager;
import com.welnotix.android.widget.common.zoomview.ZoomViewAttacher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StarGalleryActivity extends BaseActivity {

    /**
     * Keys for the intent extras; the star id is read under the literal key "star_id" instead.
     */
    public static final String INTENT_STAR_PHOTO_LIST = "star_photo_list";
    public static final String INTENT_PAGE_INDEX = "page_index";
    private static final String PNG = "png";
    private static final String JPG = "jpg";
    /**
     * Integer division gives 5 / 2 = 2, so the current page and two pages on each side keep their
     * bitmaps.
     */
    private static final int CACHE_WINDOW = 5;

    private View mNavigatorLayout;
    private View mBottomLayout;
    private TextView mPhotoDescribeTextView;
    private TextView mPhotoTakeTimeTextView;
    private TextView mPraiseTextView;
    private TextView mPhotoIndexTextView;
    private HackyViewPager mViewPager;
    private View mProgressBar;


    private long mStarId;
    /**
     * Stays -1 when nobody is logged in; it is the user key passed to PraiseHelper.
     */
    private long mUserId = -1;
    /**
     * getCount is the total number of photos and can exceed the size of getDataList, which grows
     * as fetched pages are merged in.
     */
    private StarPhotoListResult mStarPhotoListResult;
    /**
     * Holds one view per photo in getCount, all created in initViewPager; a pager position indexes
     * straight into this list.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Flipped by each photo tap; it picks the direction of the bar animations.
     */
    private boolean mIsFullScreen = false;
    private int mCurrentPage = 0;
    /**
     * Page number of the fetch in flight, or 0 when none; it stops the same page from being
     * requested twice.
     */
    private int mRequestingPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(UserUtils.isLoggedIn()){
            mUserId = UserUtils.getUserInfo().getData().getId();
        }
        mStarPhotoListResult = (StarPhotoListResult) getIntent().getSerializableExtra(INTENT_STAR_PHOTO_LIST);
        mStarId = getIntent().getLongExtra("star_id", 0);
        // The layout must be set before initViewPager and initLabels, because both look up views
        // by id.
        setContentView(R.layout.layout_star_gallery);
        initViewPager();
        initLabels();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This covers the first page shown, because initViewPager calls setCurrentItem before it
        // attaches the page listener, so onPageSelected does not fire for the start page.
        tryLoadBitmap(mViewPager.getCurrentItem());
    }

    private int getPage() {
        // Page number of the next batch in a 30-item scheme. For example, page 2 with size 30
        // gives 2 * 30 / 30 + 1 = 3. Integer division rounds down, so page 1 with size 20 gives 0
        // + 1 = 1. A null result gives 1.
        return mStarPhotoListResult != null ? mStarPhotoListResult.getPage() * mStarPhotoListResult.getSize() / 30 + 1 : 1;
    }

    private void requestMoreStarPhoto(final int index) {
      final int page = getPage();
      // Returns early while a request for the same page is pending; both callbacks reset the field
      // to 0 so a later selection can retry.
      if (page == mRequestingPage) {
          return;
      }
      mRequestingPage = page;
      PublicAPI.getStarPhotoList(mStarId, page).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                mRequestingPage = 0;
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                mRequestingPage = 0;
                StarPhotoListResult nextPage = (StarPhotoListResult) result;
                // The page number and a size of 30 are stamped on the batch so the next getPage
                // call moves past it.
                nextPage.setPage(page);
                nextPage.setSize(30);
                mStarPhotoListResult = (StarPhotoListResult) ResultUtils.combineResult(mStarPhotoListResult, nextPage);
                // Redraws the page the user is on now, which may have changed while the request
                // ran.
                updateContent(mCurrentPage);
            }
        });
    }

    private void updateContent(final int index) {
        updateLabels();
        // Clamps to the last loaded item. With 10 items and index 12, position is 9.
        final int position = Math.min(mStarPhotoListResult.getDataList().size() - 1, index);
        final ImageView imageView = mImageViews.get(position);
        final String url = mStarPhotoListResult.getDataList().get(position).getPicUrl();
        if (!StringUtils.isEmpty(url)) {
            // Looked up with Integer.MAX_VALUE bounds, the same key used by loadAsync and by
            // removeMemoryBitmap in onDestroy.
            Bitmap bitmap  = ImageCacheUtils.getCache().getBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
            // The tag lets the async callback draw only if this view still belongs to the same
            // url, so stale loads are ignored.
            imageView.setTag(url);
            if (bitmap == null) {
                mProgressBar.setVisibility(View.VISIBLE);
                final ImageCache.Callback imageCacheCallback = new ImageCache.Callback() {
                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        if (imageView.getTag().equals(url)) {
                            imageView.setImageBitmap(bitmap);
                            mProgressBar.setVisibility(View.INVISIBLE);
                            // The zoom attacher is added only once a bitmap is in place, on both
                            // the async and the cached path.
                            processPhotoEvent(imageView);
                        }
                    }
                };
                ImageCacheUtils.getCache().loadAsync(url, Integer.MAX_VALUE, Integer.MAX_VALUE, imageCacheCallback);

            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                imageView.setImageBitmap(bitmap);
                processPhotoEvent(imageView);
            }

        }
    }

    private void tryLoadBitmap(int index) {
        // An index past the loaded data asks for the next batch; otherwise the page is drawn from
        // the data it already has.
        if (index >= mStarPhotoListResult.getDataList().size()) {
            requestMoreStarPhoto(index);
        } else {
            updateContent(index);
        }
    }

    private class LocalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int index) {
            // Set before tryLoadBitmap, because updateLabels and the fetch callback both read
            // mCurrentPage.
            mCurrentPage = index;
            tryLoadBitmap(index);
            // release bitmaps of pages outside the window around the current one
            int startIndex = index - CACHE_WINDOW / 2;
            int endIndex = index + CACHE_WINDOW / 2;
            // For index 6, startIndex is 4 and endIndex is 8, so views 0 to 3 and 9 onward are
            // cleared.
            for (int i = 0; i < startIndex; ++i) {
                mImageViews.get(i).setImageDrawable(null);
            }
            for (int i = mImageViews.size() - 1; i > endIndex; --i) {
                mImageViews.get(i).setImageDrawable(null);
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    private PagerAdapter mViewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Uses the total count, so the user can swipe onto pages whose data has not been
            // fetched yet.
            return mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; its bitmap stays until onPageSelected or onStop clears it.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view built earlier for this position rather than inflating a new one.
            ImageView imageView = mImageViews.get(position);
            container.addView(imageView);
            return imageView;
        }
    };

    private void initViewPager() {
        // The number of views is fixed here, from the count at creation.
        int imageViewNum = mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0;
        for (int i = 0; i < imageViewNum; ++i) {
            mImageViews.add((ImageView) View.inflate(this, R.layout.layout_gallery_photo, null));
        }
        mViewPager = (HackyViewPager) findViewById(R.id.id_gallery_pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The start page is set before the listener is attached; onResume handles loading it.
        mViewPager.setCurrentItem(getIntent().getIntExtra(INTENT_PAGE_INDEX, 0));
        mViewPager.setOnPageChangeListener(new LocalPageChangeListener());
    }

    private void initLabels() {
        mNavigatorLayout = findViewById(R.id.id_gallery_navigator);
        mProgressBar = findViewById(R.id.id_photo_loading_progress);
        mBottomLayout = findViewById(R.id.id_gallery_bottom_layout);
        mPhotoDescribeTextView = (TextView) findViewById(R.id.id_gallery_describe);
        mPhotoTakeTimeTextView = (TextView) findViewById(R.id.id_gallery_time);
        mPraiseTextView = (TextView) findViewById(R.id.id_gallery_praise);
        mPhotoIndexTextView = (TextView) findViewById(R.id.id_gallery_top_right_btn);
        findViewById(R.id.id_gallery_top_left_btn).setOnClickListener(mOnClickListener);
        findViewById(R.id.id_gallery_save).setOnClickListener(mOnClickListener);
        // Read from the same extra as the pager's start item, so the first labels match the page
        // shown.
        mCurrentPage = getIntent().getIntExtra(INTENT_PAGE_INDEX, 0);
        updateLabels();
    }

    private void processPhotoEvent(ImageView imageView) {
        // Each call wraps the view in a new ZoomViewAttacher, whose tap toggles mIsFullScreen and
        // animates the bars.
        new ZoomViewAttacher(imageView).setOnPhotoTapListener(new ZoomViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap() {
                mIsFullScreen = !mIsFullScreen;
                togglePopupLabels();
            }
        });
    }


    private void togglePopupLabels() {
        // Going full screen shifts the top bar up by its own height out of view; leaving it shifts
        // the bar from that offset back to 0.
        TranslateAnimation topAnimation = mIsFullScreen ? AnimationUtils.createSingleAxisTranslateAnimation(0, 0, -mNavigatorLayout.getHeight(), 300, true)
                : AnimationUtils.createSingleAxisTranslateAnimation(0, -mNavigatorLayout.getHeight(), 0, 300, true);
        mNavigatorLayout.startAnimation(topAnimation);
        // The bottom bar mirrors the top bar, moving down by its own height and back.
        TranslateAnimation bottomAnimation = mIsFullScreen ? AnimationUtils.createSingleAxisTranslateAnimation(0, 0, mBottomLayout.getHeight(), 300, true) :
                AnimationUtils.createSingleAxisTranslateAnimation(0, mBottomLayout.getHeight(), 0, 300, true);
        mBottomLayout.startAnimation(bottomAnimation);
    }
    
    private void updateLabels() {
        // Shows a one-based index over the total count; for example, page 0 of 40 passes 1 and 40
        // to the format string.
        mPhotoIndexTextView.setText(getString(R.string.photo_index, mCurrentPage + 1, mStarPhotoListResult != null ? mStarPhotoListResult.getCount() : 0));
        // Details are filled in only when the current photo's data is loaded; otherwise the
        // previous texts remain.
        if(mCurrentPage < mStarPhotoListResult.getDataList().size()){
            final StarPhotoListResult.Data data = mStarPhotoListResult.getDataList().get(mCurrentPage);
            mPhotoDescribeTextView.setText(data.getTitle());
            mPhotoTakeTimeTextView.setText(DateUtils.formatMillis(data.getTimestamp(), 0, "."));
            mPraiseTextView.setSelected(PraiseHelper.isPraised(mUserId, data.getShortUrl()));
            mPraiseTextView.setText(""+data.getPraise());
            // A fresh listener is set on each update, bound to the data of the photo shown now.
            mPraiseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UserUtils.isLoggedIn()){
                        // A tap on an already selected (praised) label does nothing.
                        if(!v.isSelected()){
                            if(UserUtils.hasAccessToken()){
                                // The count and the selected state change locally before the request
                                // is sent. The stored praised mark and the praise notification are
                                // issued only when the request succeeds.
                                v.setSelected(true);
                                mPraiseTextView.setText(""+(data.getPraise()+1));
                                data.setPraise(data.getPraise()+1);
                                PraiseHelper.playPraiseAnimation(StarGalleryActivity.this, v);
                                UserSystemAPI.praisePhoto(UserUtils.getAccessToken(), data.getShortUrl()).enqueue(new RequestCallback<BaseResult>() {
                                    @Override
                                    public void onRequestSuccess(BaseResult result) {
                                        PraiseHelper.markPraised(mUserId, data.getShortUrl());
                                        DataChangeNotification.getInstance().issue(IssueKey.ISSUE_PHOTO_PRAISE,data.getShortUrl());
                                    }
                                    @Override
                                    public void onRequestFailure(BaseResult baseResult) {
                                        // On failure the local count is rolled back, and
                                        // updateLabels redraws the count and selection from the
                                        // data and PraiseHelper.
                                        data.setPraise(data.getPraise()-1);
                                        updateLabels();
                                    }
                                });
                            }
                        }
                    }else{
                        PromptUtils.showToast(R.string.login_please);
                    }
                }
            });
        }
    }
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_gallery_save:
                {
                    if(UserUtils.isLoggedIn()){
                        // Saving needs the current photo's data to be loaded; otherwise a failure
                        // toast is shown.
                        if(mCurrentPage >= 0 && mCurrentPage < mStarPhotoListResult.getDataList().size()){
                            String url = mStarPhotoListResult.getDataList().get(mCurrentPage).getPicUrl();
                            // The name runs from the last "/" to the end when a "." follows that
                            // slash. So ".../abc.jpg" gives "/abc.jpg", and the leading slash
                            // joins it onto the save path.
                            int slashIndex = url.lastIndexOf("/");
                            String fileName = slashIndex >= 0 && url.lastIndexOf(".") > slashIndex ? url.substring(slashIndex) : "";
                            // With no usable name, such as a url with no "." after its last slash,
                            // the name is built from the current time plus the url's extension, or
                            // "jpg" when it has none.
                            if (StringUtils.isEmpty(fileName)) {
                                String extention = FileUtils.getExtension(url);
                                if (StringUtils.isEmpty(extention)) {
                                    extention = JPG;
                                }
                                fileName = DateUtils.formatNow("") + "." + extention;
                            }
                            String path = ShowConfig.getSavePath() + fileName;
                            // An existing file is never overwritten; the user is told the photo is
                            // already saved.
                            if (FileUtils.exists(path)) {
                                PromptUtils.showToast(R.string.photo_already_saved);
                            } else {
                                // The url and path arrive in doInBackground as params[0] and
                                // params[1].
                                new SaveBitmapTask().execute(url, path);
                            }
                        }else{
                            PromptUtils.showToast(R.string.job_failed);
                        }
                    }else{
                        PromptUtils.showToast(R.string.login_please);
                    }
                    break;
                }
                case R.id.id_gallery_top_left_btn:
                {
                    finish();
                    break;
                }
            }
        }
    };

    private class SaveBitmapTask  extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String path = params[1];
            // Runs off the main thread and reads only the cache, with the same bounds used for
            // display; a photo not in the cache gives null and a failure toast.
            Bitmap bitmap  = ImageCacheUtils.getCache().getBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if(bitmap != null){
                String extension = FileUtils.getExtension(path);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // An extension of "png" selects PNG; any other extension is written as JPEG, both
                // at quality 100.
                bitmap.compress(extension.equals(PNG) ?Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                if (FileUtils.saveStream(bais, path)) {
                    return path;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // A null path means the bitmap was missing or the write failed.
            PromptUtils.showLongToast(path == null ? getString(R.string.photo_save_fail) :
                    getString(R.string.photo_save_success, path));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every view is cleared when the activity stops; onResume reloads only the current page.
        for (ImageView imageView : mImageViews) {
            imageView.setImageDrawable(null);
        }
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mStarPhotoListResult != null){
            // Each loaded photo's bitmap is evicted from the memory cache with the same bounds it
            // was loaded with.
            for (StarPhotoListResult.Data data : mStarPhotoListResult.getDataList()) {
                ImageCacheUtils.getCache().removeMemoryBitmap(data.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
        }
        System.gc();
    }

}
