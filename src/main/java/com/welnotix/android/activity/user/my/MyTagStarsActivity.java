/*
 * Shows a two-column, paged grid of room entries that match up to three tags. The tags come from
 * the launch intent's search extra, or from the cached favourite list of a logged-in user. When no
 * tags are known, three are drawn at random from the server's full tag list. onRefresh picks the
 * source, requestRoomList fetches pages through PublicAPI.searchTagStars using a static offset,
 * and combineResult merges each page into the adapter's current result. Login, logout, the edit
 * screen's result and the list's refresh and load-more callbacks all reload mFavTags, redraw the
 * tag chips with fillTags, and request the list again.
 */
package com.welnotix.android.activity.user.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.MyTagStarsAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.TagListResult;
import com.welnotix.android.cloudapi.result.TagStarsResult;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.TagPromptDialog;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MyTagStarsActivity extends BaseSlideClosableActivity implements
        View.OnClickListener, PullRefreshLayout.OnRefreshListener,
        OnSlidingUpListener, RefreshDelayWithoutData, Updatable,
        UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Intent extra key; a non-empty value becomes the only tag and the title, and hides both the
     * edit button and the chip row.
     */
    public static final String EXTRA_SEARCH_TAG = "search_tag";
    private static final int REQUEST_CODE_EDIT_TAGS = 967;
    /**
     * Number of chip slots; both id arrays below hold exactly this many ids and are indexed by
     * slot position in fillTag.
     */
    private static final int MAX_FAV_TAG_NUM = 3;
    /**
     * Page size; offset moves forward by this on each load-more and moves back by it when that
     * request fails.
     */
    private static final int PAGE_LIMIT = 20;
    private static final int[] mEmptyTagResIds = new int[] { R.id.empty_tag_1, R.id.empty_tag_2, R.id.empty_tag_3};
    private static final int[] mFilledTagResIds = new int[] { R.id.filled_tag_1, R.id.filled_tag_2, R.id.filled_tag_3};

    private UltimateRecyclerView mUltimateRecyclerView;
    private MyTagStarsAdapter mMobileAdapter;
    private TagPromptDialog mPromptDialog;
    private boolean mIsAllDataLoaded;
    /**
     * Static, so every instance of this activity shares one offset; each refresh request resets it
     * to 0.
     */
    private static int offset = 0;

    private String mSearchTag;
    private View mTipView;

    //当前用户拥有的标签
    private List<String> mFavTags = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tag_stars);
        hideActionBar();

        findViewById(R.id.img_back_view).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.id_title_text);
        textView.setText(getResources().getString(R.string.my_fav_tags));
        TextView editButton = (TextView) findViewById(R.id.id_action_view);
        editButton.setText("管理标签");
        editButton.setOnClickListener(this);
        editButton.setVisibility(View.VISIBLE);

        mTipView = findViewById(R.id.random_tags_tip);
        mTipView.setOnClickListener(this);

        // Search mode takes priority over the user's own favourites in both onCreate and
        // onRefresh.
        mSearchTag = getIntent().getStringExtra(EXTRA_SEARCH_TAG);
        if(mSearchTag != null && !mSearchTag.equals("")) {
            mFavTags.clear();
            mFavTags.add(mSearchTag);
            textView.setText(mSearchTag);
            editButton.setVisibility(View.GONE);
            findViewById(R.id.fav_tags_layout).setVisibility(View.GONE);
        }
        else if(UserUtils.isLoggedIn()) {
            // The cache may return null, which is replaced by an empty list so the later size and
            // isEmpty calls cannot fail; an empty list also shows the tip that tags are picked at
            // random.
            mFavTags = Cache.getFavTagList();
            if (mFavTags == null) {
                mFavTags = new ArrayList<String>();
            }
            if(mFavTags.isEmpty()) {
                mTipView.setVisibility(View.VISIBLE);
            }
        } else {
            // Logged-out users get a prompt, and mFavTags stays empty, so the first refresh
            // requests random tags.
            mPromptDialog = new TagPromptDialog(this);
            mPromptDialog.show();
        }

        fillTags();

        this.mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mMobileAdapter = new MyTagStarsAdapter();
        // Two columns per row; the adapter is passed in as well as set on the view below.
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(this, 2, mMobileAdapter));
        mUltimateRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(12), false));
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mMobileAdapter);

        mUltimateRecyclerView.setOnRefreshListener((PullRefreshLayout.OnRefreshListener) this);
        mUltimateRecyclerView.setOnLoadMoreListener((UltimateRecyclerView.OnLoadMoreListener) this);
        mUltimateRecyclerView.autoRefresh();
    }

    /**
     * Slot i shows tag i when it exists and an empty placeholder otherwise; with one tag, slot 0
     * is filled and slots 1 and 2 are empty, and tags past the third are never shown.
     */
    private void fillTags() {
        for(int i = 0; i < MAX_FAV_TAG_NUM; ++i) {
            if(i < mFavTags.size()) {
                fillTag(i, true, mFavTags.get(i));
            }
            else {
                fillTag(i, false, null);
            }
        }
    }

    /**
     * pos must be in 0..MAX_FAV_TAG_NUM-1 to index the id arrays; both the filled and the empty
     * view get this activity as click listener, so either one opens the editor.
     */
    private void fillTag(int pos, boolean hasData, String text) {
        View emptyTagView = findViewById(mEmptyTagResIds[pos]);
        RoundTextView roundTextView = (RoundTextView) findViewById(mFilledTagResIds[pos]);
        if(hasData) {
            emptyTagView.setVisibility(View.GONE);
            roundTextView.setVisibility(View.VISIBLE);
            roundTextView.setText((text == null) ? "" : text);
            roundTextView.setOnClickListener(this);
        }
        else {
            roundTextView.setVisibility(View.GONE);
            emptyTagView.setVisibility(View.VISIBLE);
            emptyTagView.setOnClickListener(this);
        }

    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are looked up by method name, so renaming onLogout or onLoginFinish breaks this
        // registration.
        CommandMapBuilder.of(this, map)
                .register(CommandID.LOGOUT, "onLogout")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    /**
     * Only a successful login reloads the tags and closes the prompt; other result codes leave the
     * screen as it is.
     */
    public void onLoginFinish(CommonResult commonResult) {
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            mFavTags = Cache.getFavTagList();
            if (mFavTags == null) {
                mFavTags = new ArrayList<String>();
            }
            fillTags();
            update();
            if(mPromptDialog != null && mPromptDialog.isShowing()) {
                mPromptDialog.dismiss();
            }
        }
    }

    /**
     * mFavTags is left untouched here, so the logged-out branch of onRefresh requests nothing if
     * tags are already present.
     */
    public void onLogout() {
        update();

        if (mPromptDialog == null) {
            mPromptDialog = new TagPromptDialog(this);
        }

        if(!mPromptDialog.isShowing()) {
            mPromptDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Skipped entirely while a page is loading, so two requests never overlap and the shared
        // offset is not reset in the middle of a load-more.
        if(!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isLoading()) {
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setLoadMoreEnabled(true);
            if(mSearchTag != null && !mSearchTag.equals("")) {
                requestRoomList(true);
            }
            else if(UserUtils.isLoggedIn()) {
                // A logged-in user with no favourites gets random tags; requestAllTags then fills
                // the chips and loads the first page itself.
                if(mFavTags.isEmpty()) {
                    requestAllTags();
                } else {
                    requestRoomList(true);
                }
            }
            else {
                // When logged out, a request is made only if no tags are held yet; otherwise the
                // grid keeps its current contents.
                if(mFavTags.isEmpty()) {
                    requestAllTags();
                }
            }
        }

    }

    @Override
    public void slidingUp() {
        if (mUltimateRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Clears any loading state, then retries a refresh only if the grid is still empty and no
        // refresh is running.
        mUltimateRecyclerView.stopLoading();
        if(mMobileAdapter.getDataCount() == 0 && !mUltimateRecyclerView.isRefreshing()){
            onRefresh();
        }
    }

    @Override
    public void update() {
        // Does not interrupt a refresh that is already running.
        if(!mUltimateRecyclerView.isRefreshing()){
            onRefresh();
        }
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Uses the same loading guards as onRefresh; requestRoomList(false) advances offset to the
        // next page.
        if(!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isLoading()){
            requestRoomList(false);
        }
    }

    /**
     * Joins the tags with commas, e.g. ["a","b","c"] gives "a,b,c"; an empty list gives an empty
     * string.
     */
    private String formatTags() {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < mFavTags.size(); ++i) {
            if(i != 0) {
                builder.append(",");
            }
            builder.append(mFavTags.get(i));
        }
        return builder.toString();
    }

    private void setListResult(TagStarsResult dataResult) {
        mMobileAdapter.setDataResult(dataResult);
        mMobileAdapter.notifyDataSetChanged();
    }

    private void requestRoomList(final boolean isRefresh) {
        PromptUtils.dismissLoading();

        // With no tags, the grid is cleared with a null result and no request is sent.
        if(mFavTags == null || mFavTags.isEmpty()) {
            mUltimateRecyclerView.stopLoading();
            setListResult(null);
            return;
        }

        // startLoading runs before enqueue, so the isLoading guards reject further requests until
        // a callback calls stopLoading.
        if (!mUltimateRecyclerView.isLoading()) {
            mUltimateRecyclerView.startLoading();
            mUltimateRecyclerView.hideEmptyView();

            // A refresh asks from 0; each load-more asks from the next page, e.g. 0, then 20, then
            // 40.
            if(isRefresh) {
                offset = 0;
            } else {
                offset += PAGE_LIMIT;
            }

            PublicAPI.searchTagStars(formatTags(), offset).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    // On a failed refresh the failed result replaces the list; on a failed
                    // load-more the offset is stepped back (40 back to 20), so the next load-more
                    // asks for the same page again.
                    TagStarsResult dataResult = (TagStarsResult) result;
                    PromptUtils.dismissLoading();
                    mUltimateRecyclerView.stopLoading();
                    if (isRefresh) {
                        setListResult(dataResult);
                    } else {
                        offset -= PAGE_LIMIT;
                    }
                    AppUtils.handleResultCode(dataResult.getCode());
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    TagStarsResult dataResult = (TagStarsResult) result;
                    // The server's all-loaded flag hides the load-more footer and shows the
                    // no-more marker.
                    mIsAllDataLoaded = dataResult.isAllDataLoaded();
                    mMobileAdapter.setShowLoadMore(!mIsAllDataLoaded);
                    if (mIsAllDataLoaded) {
                        mUltimateRecyclerView.showNoMore();
                    }
                    // A refresh passes null, so the new page is used alone; a load-more appends it
                    // to the result the adapter already holds.
                    dataResult = combineResult(isRefresh ? null
                            : (TagStarsResult) mMobileAdapter.getDataResult(),
                            dataResult);
                    setListResult(dataResult);
                    mUltimateRecyclerView.stopLoading();
                }
            });
        }
    }

    /**
     * When both results are non-null, entries of the second list that are equal (by equals) to
     * entries of the first are removed from the first, then the second list is appended; the newer
     * page therefore wins and no entry appears twice. result1's list is changed in place. If only
     * one result is non-null, that one is returned; if both are null, null is returned.
     */
    private TagStarsResult combineResult(TagStarsResult result1, TagStarsResult result2) {
        TagStarsResult result = null;
        if (result1 == null && result2 == null) {
            result = null;
        } else if (result1 != null && result2 != null) {
            List<RoomListResult.Data> dataList1 = result1.getDataList();
            List<RoomListResult.Data> dataList2 = result2.getDataList();
            dataList1.removeAll(dataList2);
            dataList1.addAll(dataList2);
            result1.setDataList(dataList1);
            result = result1;
        } else if (result1 != null) {
            result = result1;
        } else {
            result = result2;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Every chip, empty or filled, and the manage button lead to editTags; the tip only hides
        // itself.
        switch (v.getId()) {
            case R.id.img_back_view: {
                finish();
                break;
            }
            case R.id.empty_tag_1:
            case R.id.filled_tag_1:
            case R.id.empty_tag_2:
            case R.id.filled_tag_2:
            case R.id.empty_tag_3:
            case R.id.filled_tag_3:
            case R.id.id_action_view: {
                editTags();
                break;
            }
            case R.id.random_tags_tip: {
                v.setVisibility(View.GONE);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The edit screen is opened only for logged-in users; others get the login prompt, which is
     * created on first use.
     */
    private void editTags() {
        if(UserUtils.isLoggedIn()) {
            mTipView.setVisibility(View.GONE);
            Intent intent = new Intent(this, MyTagEditActivity.class);
            startActivityForResult(intent, REQUEST_CODE_EDIT_TAGS);
        }
        else {
            if(mPromptDialog == null) {
                mPromptDialog = new TagPromptDialog(this);
            }
            mPromptDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the tag reload and the super call run only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_TAGS) {
                // The edit screen's changes are read back from the cache, then the chips are
                // redrawn and the list is refreshed from the first page.
                mFavTags = Cache.getFavTagList();
                if (mFavTags == null) {
                    mFavTags = new ArrayList<String>();
                }
                fillTags();
                onRefresh();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a prompt that is still open so it does not outlive the activity.
        if(mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
        }
    }

    /**
     * Fetches every tag name and picks random ones; on failure the loading prompt is closed and
     * mFavTags stays empty, so the grid is not changed.
     */
    private void requestAllTags() {
        if (!PromptUtils.isLoadingShowing()) {
            PromptUtils.showLoading(this, com.welnotix.android.R.string.posting_data);
        }
        PublicAPI.getTagList().enqueue(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.dismissLoading();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                TagListResult dataResult = (TagListResult) baseResult;
                PromptUtils.dismissLoading();
                List<String> tagList = new ArrayList<String>();
                for(TagListResult.Data data : dataResult.getData()) {
                    tagList.add(data.getName());
                }
                // randomTags replaces mFavTags; if the server returns no tags, the list stays
                // empty and requestRoomList clears the grid.
                randomTags(tagList);

                MyTagStarsActivity.this.fillTags();
                MyTagStarsActivity.this.requestRoomList(true);
            }
        });
    }

    /**
     * Picks min(MAX_FAV_TAG_NUM, total) distinct tags by random index, e.g. a total of 2 yields
     * both tags in random order. The result is not written to the cache, so it lasts only for this
     * screen.
     */
    private void randomTags(List<String> tagList) {
        if(tagList == null || tagList.isEmpty()) {
            return;
        }

        mFavTags = new ArrayList<String>();

        Random random = new Random();
        int total = tagList.size();
        int randomNum = MAX_FAV_TAG_NUM; //随机的个数
        if(total < MAX_FAV_TAG_NUM) { //总数少于要求的个数,就随机总数个
            randomNum = total;
        }

        Set<Integer> selectedIndexes = new HashSet<Integer>();
        int index;
        for(int i = 0; i < randomNum; ++i) {
            index = random.nextInt(total);
            // Draws again until an unused index appears; this always ends because randomNum never
            // exceeds total.
            while (selectedIndexes.contains(index)) {
                index = random.nextInt(total);
            }
            selectedIndexes.add(index);
            mFavTags.add(tagList.get(index));
        }
    }
}
