/*
 * Search screen built from an action-bar edit text, a header with search history and tag
 * categories, a two-column grid of at most six recommended rooms, and a result view. Every text
 * change runs a search at once. A number other than 0 or -1 is searched as a room id and anything
 * else as a keyword; empty text hides the results. Recommendations come from cached plaza data or
 * from PublicAPI, chosen by an AppUtils flag, and categories come from the tag list. The current
 * keyword is saved to Cache when an ISSUE_SEARCH_HISTORY_SAVE notification arrives, and history is
 * reread on every onResume.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.activity.user.my.MyTagStarsActivity;
import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SearchHistoryRecordResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.TagListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.welnotix.android.widget.search.SearchCustomActionBar;
import com.welnotix.android.widget.search.SearchHistoryView;
import com.welnotix.android.widget.search.SearchNewResultView;
import com.welnotix.android.widget.search.SearchRecommendCategoryView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity implements OnDataChangeObserver, SearchCustomActionBar.SearchListener {

    public static final String INTENT_KEY_ROOM_TYPE = "intent_key_room_type";
    public static final String TAG = "SearchActivity";

    private SearchNewResultView mResultView;
    private SearchCustomActionBar mSearchActionBar;
    private EditText mSearchText;

    private View mHeaderView;
    private SearchHistoryView mSearchHistoryView; // 历史搜索
    private SearchRecommendCategoryView mSearchRecommendCategoryView; // 分类推荐

    private UltimateRecyclerView mRecyclerView; // 搜索推荐的数据
    private RoomListNewAdapter mAdapter;

    /**
     * Category items shared with the category view; cleared and rebuilt on each successful
     * tag-list response.
     */
    private List<SearchRecommendCategoryView.CategoryItem> list = new ArrayList<SearchRecommendCategoryView.CategoryItem>();
    private TextView mRecommendRoomsTitle;

    /**
     * 广场推荐取前6个
     */
    private int mRoomsCount = 6;

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // The handlers are named by string, so renaming onAddFavStarSuccess or onDelFavStarSuccess
        // means changing these names as well.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        InputMethodUtils.addSoftInputDetector(this);

        /************** Header数据 **************/
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.search_activity_header, null);

        mSearchRecommendCategoryView = (SearchRecommendCategoryView) mHeaderView.findViewById(R.id.id_recomm_category_view);
        mSearchRecommendCategoryView.setOnItemClickListener(new SearchRecommendCategoryView.OnItemClickListener() {
            @Override
            public void onItemClick(SearchRecommendCategoryView.CategoryItem item) {
                // Navigation happens first; the "search_label" analytics event carrying the
                // category name is sent afterwards, and any exception from building or tracking it
                // is only printed.
                gotoCategoryActivity(item);
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("type",item.getName());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("search_label",properties);
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mSearchHistoryView = (SearchHistoryView) mHeaderView.findViewById(R.id.id_history_search);
        mSearchHistoryView.setOnHistorySearchItemClickListener(new SearchHistoryView.OnHistorySearchItemClickListener() {
            @Override
            public void onHistoryItemClick(String item) {
                // setText fires afterTextChanged, so the history word is searched at once; the
                // cursor is put at the end and the keyboard shown for further editing.
                mSearchText.setText(item);
                mSearchText.setSelection(item.length());
                InputMethodUtils.showSoftInput(mSearchText);
            }
        });

        mRecommendRoomsTitle = (TextView) mHeaderView.findViewById(R.id.recomm_title);
        /************** HeaderView和RecyclerView区域 **************/

        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.recommend_gird);
        mRecyclerView.setHasFixedSize(false);
        mAdapter = new RoomListNewAdapter();

        // Two-column grid; the header holding history and categories is attached before the
        // adapter is set.
        mRecyclerView.setLayoutManager(new BasicGridLayoutManager(this, 2, mAdapter));
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dpToPx(12), true));
        mRecyclerView.setHeaderView(mHeaderView);
        mRecyclerView.setAdapter(mAdapter);

        // Set before recommendations load; onResume, which runs after onCreate, overwrites it with
        // the search-result label.
        SensorsConfig.channelName = SensorsConfig.VideoChannelType.SEARCH_RECOMMENDATION.getLabel();
        doSearchRecommend();

        /************** Result区域 **************/
        mResultView = (SearchNewResultView) findViewById(R.id.result);

        mSearchActionBar = new SearchCustomActionBar(this);
        // Registers this activity as the action bar's SearchListener; execSearch here only hides
        // the keyboard.
        mSearchActionBar.searchListener = this;
        this.getActionBarController().setCustomView(mSearchActionBar);
        this.getActionBarController().showCustomPage();
        mSearchText = mSearchActionBar.getEditText();
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: empty text makes the result view INVISIBLE, keeping its
                // layout space, while any other text searches with isHit false, so the keyboard
                // stays up.
                String key = mSearchText.getText().toString();
                if (StringUtils.isEmpty(key)) {
                    mResultView.setVisibility(View.INVISIBLE);
                } else {
                    search(key, false);
                }
            }
        });

        //初始化搜索配置
        getSearchCategoryConfig();

        // Registered for history-save notifications only; removed again in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEARCH_HISTORY_SAVE, this);
    }

    public void doSearchRecommend() {
        // With the flag off, recommendations come from cached plaza data with no network call;
        // with it on, they are requested from PublicAPI.
        if (!AppUtils.isDaguanRecommendDisplayed()) {
            PlazaData plazaData = Cache.getPlazaData();
            if (plazaData != null && plazaData.getRecommandRoomList().size() > 0) {
                mRecommendRoomsTitle.setVisibility(View.VISIBLE);
                if (plazaData.getRecommandRoomList().size() > mRoomsCount) {
                    // Copied so that trimming leaves the cached plaza list unchanged.
                    List<RoomListResult.Data> dataList = new ArrayList(plazaData.getRecommandRoomList());
                    // Removes from the end until mRoomsCount remain, e.g. 10 rooms gives 10 - 6 =
                    // 4 passes and keeps the first six.
                    for (int i = 0, size = dataList.size() - mRoomsCount; i < size; i++) {
                        dataList.remove(dataList.size() - 1);
                    }
                    setData(dataList);
                } else {
                    setData(plazaData.getRecommandRoomList());
                }
            } else {
                // Missing or empty plaza data hides the title but leaves the grid's current data
                // in place.
                mRecommendRoomsTitle.setVisibility(View.GONE);
            }
        } else {
            // mRoomsCount is passed among the request arguments; on failure or an empty result
            // only the title is hidden.
            PublicAPI.getDataGrandRoomList(UserUtils.getUserId(), 0, 0, mRoomsCount, 0).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    mRecommendRoomsTitle.setVisibility(View.GONE);
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    RoomListResult roomListResult = (RoomListResult) result;
                    if (roomListResult != null && roomListResult.getDataList().size() > 0) {
                        mRecommendRoomsTitle.setVisibility(View.VISIBLE);
                        setData(roomListResult.getDataList());
                    } else {
                        mRecommendRoomsTitle.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Wraps the list in a fresh RoomListResult and replaces the adapter's data wholesale rather
     * than appending.
     */
    public void setData(List<RoomListResult.Data> dataList) {
        RoomListResult result = new RoomListResult();
        result.setDataList(dataList);
        mAdapter.setDataResult(result);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        SensorsConfig.channelName = SensorsConfig.VideoChannelType.SEARCH_RESULT.getLabel();
        // Rereading history on every resume makes words saved while this screen was hidden appear.
        getSearchHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key.equals(IssueKey.ISSUE_SEARCH_HISTORY_SAVE)) {
            String keyword = mSearchText.getText().toString();
            if (keyword.length() > 0) {
                SearchHistoryRecordResult history = Cache.getSearchHistoryWord();
                if (history != null) {
                    SearchHistoryRecordResult.Data data = new SearchHistoryRecordResult.Data();
                    data.setKey(keyword);
                    // Duplicates are found through contains, so the check depends on how Data
                    // compares; a new word is appended at the end.
                    if (!history.getDataList().contains(data)) {
                        history.getDataList().add(data);
                        Cache.setSearchHistoryWord(history);
                    }
                } else {
                    // With no stored history yet, a new record holding just this keyword is
                    // created and stored.
                    SearchHistoryRecordResult data = new SearchHistoryRecordResult();
                    SearchHistoryRecordResult.Data item = new SearchHistoryRecordResult.Data();
                    item.setKey(keyword);
                    data.getDataList().add(item);
                    Cache.setSearchHistoryWord(data);
                }
            }
        }
    }

    private void getSearchHistory() {
        SearchHistoryRecordResult history;
        history = Cache.getSearchHistoryWord();
        // Hides the history view when no record or no list is stored.
        if (history == null || history.getDataList() == null) {
            mSearchHistoryView.setVisibility(View.GONE);
            return;
        }
        List<SearchHistoryRecordResult.Data> items = history.getDataList();
        List<String> finalItems = new ArrayList<String>();
        // Keeps only the keys, in stored order.
        for (SearchHistoryRecordResult.Data item : items) {
            finalItems.add(item.getKey());
        }

        mSearchHistoryView.setHistoryItems(finalItems);

        // An empty stored list is hidden the same way as a missing one.
        if (finalItems.size() > 0) {
            mSearchHistoryView.setVisibility(View.VISIBLE);
        } else {
            mSearchHistoryView.setVisibility(View.GONE);
        }
    }

    private void gotoCategoryActivity(SearchRecommendCategoryView.CategoryItem item) {
        // Status picks the target: 2 opens MyTagStarsActivity with the name as "search_tag"; -1
        // opens HomePublicActivity with intent_id 4 and category_type true; any status not listed
        // does nothing.
        if (item.getStatus() == 2) { // 跳转到标签行为
            Intent intent = new Intent(this, MyTagStarsActivity.class);
            intent.putExtra("search_tag", item.getName());
            startActivity(intent);
        } else if (item.getStatus() == -1) { // 跳转到广场
            Intent intent = new Intent(this, HomePublicActivity.class);
            intent.putExtra("intent_id", 4);
            intent.putExtra("category_type", true);
            startActivity(intent);
        } else if (item.getStatus() == 0) { // 跳转到H5详情
            // The item's icon URL is used as the page address and is opened only when non-empty.
            if (!StringUtils.isEmpty(item.getIconUrl())) {
                Intent intent = new Intent(this, BannerActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("click_url", item.getIconUrl());
                startActivity(intent);
            }

        } else if (item.getStatus() == 1) { // 跳转到直播间
            // For status 1 the icon URL field holds the room id; a value that does not parse as a
            // long is silently ignored.
            String roomId = item.getIconUrl();
            try {
                enterLiveRoom(Long.parseLong(roomId));
            } catch (NumberFormatException e) {
            }
        }
    }

    private void getSearchCategoryConfig() {
        // A failed request is ignored, leaving the category list as it was.
        PublicAPI.getTagList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                TagListResult data = (TagListResult) result;
                list.clear();
                List<TagListResult.Data> dataList = data.getData();

                // Each tag becomes a category with its id and name, a status set by resetStatus,
                // and a sort order equal to its 0-based position in the response.
                for (int i = 0; i < dataList.size(); i++) {
                    TagListResult.Data item = dataList.get(i);
                    SearchRecommendCategoryView.CategoryItem temp = new SearchRecommendCategoryView.CategoryItem();
                    temp.setCategoryId(item.getId());
                    temp.setName(item.getName());
                    temp.resetStatus();
                    temp.setSortOrder(i);
                    list.add(temp);
                }

                // The shared list is handed to the view and shown expanded.
                mSearchRecommendCategoryView.setCategories(list);
                mSearchRecommendCategoryView.setExpanded(true);
            }
        });
    }

    protected void enterLiveRoom(long roomId) {
        // Only the room id, placed in two positions, is meaningful here; the other fields are
        // empty strings, nulls and zeros, and ShowUtils decides whether to open MobileLiveActivity
        // or show a prompt.
        StarRoomInfo info = new StarRoomInfo(true, roomId, roomId, null, "", null, 0, 0, "", 0, 0, 0, 0, 0, null);
        ShowUtils.showLiveOrPrompt(this, info, MobileLiveActivity.class);
    }

    @Override
    public void execSearch() {
        // Searching already runs on every text change, so confirming only hides the keyboard.
        InputMethodUtils.hideSoftInput(this);
    }

    private void search(String key, boolean isHit) {
        // Clears the previous results before the new search.
        mResultView.hideResults();
        long roomId = getRoomId(key);
        // Room-id path only when parsing gives neither -1 nor 0: "12345" searches room 12345,
        // while "abc" (parse fails, -1), "0" and "-1" all search as keywords.
        if (roomId != -1 && roomId != 0) {
            mResultView.search(Long.valueOf(roomId), Enums.SearchType.ROOM_TYPE);
        } else {
            mResultView.search(key, Enums.SearchType.KEY_TYPE);
        }
        // The only caller in this class passes false, so the keyboard is hidden only by
        // execSearch.
        if (isHit) {
            InputMethodUtils.hideSoftInput(this);
        }
        mResultView.setVisibility(View.VISIBLE);
    }

    private long getRoomId(String key) {
        // Returns the parsed long, or -1 for any text Long.parseLong rejects, including values
        // beyond the long range.
        long ret = -1;

        try {
            ret = Long.parseLong(key);
        } catch (Exception e) {
            return ret;
        }

        return ret;
    }

    /**
     * 添加关注观星成功。
     */
    public void onAddFavStarSuccess(Long starId) {
        mResultView.refreshAdapter();
    }

    /**
     * 删除关注观星成功。
     */
    public void onDelFavStarSuccess(Long starId) {
        mResultView.refreshAdapter();
    }


}
