/*
 * Shows a three-column mount shop grid whose header reports how many mounts the user has out of
 * those listed. A refresh loads the mount catalogue from the network or the cache, groups the
 * items by category and counts grid rows. It then fetches server time and the user's own mounts,
 * and merges expiry times and custom names into those items. It re-sorts each category and hands
 * categories, groups and row count to the adapter. The chain runs updateMountMall,
 * requestServerTimeStampAndUpdate, requestMyMount and processMyMountResult, so the shared fields
 * it rebuilds are only valid in that order.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.MountCenterAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.MountPromptDialog;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MountCenterActivity extends BaseSlideClosableActivity implements MountCenterAdapter.Callback,
        PullRefreshLayout.OnRefreshListener {

    /**
     * Radix used to parse the server timestamp string.
     */
    private static final int HEX = 16;

    /**
     * Key in the user's cars map whose value is the id of the mount currently in use, unlike the
     * other keys, which are mount ids.
     */
    private static final String CUR_MOUNT = "curr";

    private UltimateRecyclerView mUltimateRecyclerView;
    private MountCenterAdapter mAdapter;
    private List<MountListResult.CategoriesItem> mCategoriesList;
    /**
     * Category id to its mount items, in grid order after processMyMountResult; rebuilt by every
     * updateMountMall call.
     */
    private Map<Integer, List<MountListResult.MountItem>> mMountSortMap;

    /**
     * Total adapter rows: per non-empty category one title row plus ceil(items/3), per empty
     * category two rows, later corrected for removed category-0 items.
     */
    private int mRowLine;

    private final int mColumnLine = 3;
    private TextView mMountCountText;
    private int mMountCount;
    private int haveCount = 0;
    /**
     * Server time in milliseconds; 0 means it is unknown, which disables every expiry check that
     * first tests mCurMillis != 0.
     */
    private long mCurMillis = 0;
    private long mCurMountId = -1;
    long userLevel;

    private static final int INVALID_MOUNT_ID=-1;

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // All three success commands rebuild the grid through updateMyMount, which receives the
        // mount id carried by the command.
        CommandMapBuilder.of(this, map)
                .register(CommandID.UN_SET_MOUNT_SUCCESS, "updateMyMount")
                .register(CommandID.SET_DEFAULT_MOUNT_SUCCESS, "updateMyMount")
                .register(CommandID.UN_LOCK_MOUNT_SUCCESS, "updateMyMount");
    }

    public void updateMyMount(Long mountId){
        mCurMountId = mountId;
        // Rebuilding restarts the whole fetch chain, so processMyMountResult will set mCurMountId
        // again from the fresh server data.
        updateMountMall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initViews();
    }

    private void initViews() {
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        View headerView = View.inflate(this, R.layout.layout_mount_mall_list_header_view, null);
        mMountCountText = (TextView) headerView.findViewById(R.id.id_mount_count);
        mUltimateRecyclerView.setHeaderView(headerView);
        mAdapter = new MountCenterAdapter(this);
        mUltimateRecyclerView.setLoadMoreEnabled(false);
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(this, 1, mAdapter));
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_KEEP_HEADER, UltimateRecyclerView.STARTUP_HIDE_EMPTY);
        mUltimateRecyclerView.setLoadMoreView(View.inflate(this, R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setRefreshEnabled(true);
    }

    @Override
    protected void onPrepared() {
        // Starting the pull-to-refresh animation triggers onRefresh, which begins the load chain.
        mUltimateRecyclerView.autoRefresh();
    }

    public void requestMountMall() {
        ShopAPI.getCarList().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                mUltimateRecyclerView.refreshComplete();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                MountListResult result = (MountListResult) baseResult;
                mUltimateRecyclerView.refreshComplete();
                // Caching before the rebuild matters because updateMountMall reads only from the
                // cache and returns early when the mall entry is absent.
                Cache.setMountMall(result);
                updateMountMall();
            }
        });
    }

    /**
     * Runs only after the mall result is cached and the adapter exists, since both early returns
     * skip the rebuild and the fetch chain.
     */
    public void updateMountMall() {
        if (!Cache.contains(ObjectCacheID.MOUNT_MALL)) {
            return;
        }
        if (mAdapter == null) {
            return;
        }

        mCategoriesList = Cache.getMountMall().getCategoriesList();
        MountListResult result = Cache.getMountMall();
        List<MountListResult.MountItem> mountItemList = new ArrayList<MountListResult.MountItem>();
        mountItemList.addAll(result.getNoSaleDataList());
        // Sorting by category id makes each category's items contiguous, which the grouping loop
        // below relies on to detect group boundaries.
        Collections.sort(mountItemList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                MountListResult.MountItem lMount = (MountListResult.MountItem) lhs;
                MountListResult.MountItem rMount = (MountListResult.MountItem) rhs;
                int result = 0;
                if (lMount.getCategoryId() > rMount.getCategoryId()) {
                    result = 1;
                } else if (lMount.getCategoryId() < rMount.getCategoryId()) {
                    result = -1;
                }

                return result;
            }
        });


        // Categories are put in ascending order value for the adapter; equal orders compare as 0.
        Collections.sort(mCategoriesList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                MountListResult.CategoriesItem lCategories = (MountListResult.CategoriesItem) lhs;
                MountListResult.CategoriesItem rCategories = (MountListResult.CategoriesItem) rhs;

                int result = 0;
                if (lCategories.getOrder() > rCategories.getOrder()) {
                    result = 1;
                } else if (lCategories.getOrder() < rCategories.getOrder()) {
                    result = -1;
                }

                return result;
            }
        });

        mMountSortMap = new HashMap<Integer, List<MountListResult.MountItem>>();
        mRowLine = 0;
        List<MountListResult.MountItem> mountItemList2 = new ArrayList<MountListResult.MountItem>();
        mMountCount = 0;
        int categorySize = mCategoriesList.size();
        Map<String, Integer> cateNameTemp = new HashMap<String, Integer>();
        // Category id 0 is always accepted even when it is not in the category list, so its items
        // survive the filter below.
        cateNameTemp.put("ID" + 0, 0);
        for (int categoryPosition = 0; categoryPosition < categorySize; categoryPosition++) {
            cateNameTemp.put("ID" + mCategoriesList.get(categoryPosition).getId(), 0);
        }
        List<MountListResult.MountItem> tempList2 = new ArrayList<MountListResult.MountItem>();
        for (int categoryPosition = 0; categoryPosition < mountItemList.size(); categoryPosition++) {
            MountListResult.MountItem tempItem = mountItemList.get(categoryPosition);
            // Items whose category id is neither 0 nor a listed category are collected here and
            // then dropped from the grid.
            if (!cateNameTemp.containsKey("ID" + tempItem.getCategoryId())) {
                tempList2.add(tempItem);
            }
        }
        if (tempList2.size() > 0) {
            for (int i = 0; i < tempList2.size(); i++) {
                mountItemList.remove(tempList2.get(i));
            }
            tempList2.clear();
        }
        // Walks the sorted items and flushes a group whenever the category id changes. Example:
        // ids [1,1,2] flush group 1 (2 items, 1+1 rows) at index 2, then group 2 (1 item, 1+1
        // rows) on the last index, giving 4 rows and 3 mounts.
        for (int categoryPosition = 0; categoryPosition < mountItemList.size(); categoryPosition++) {
            MountListResult.MountItem mountItem = mountItemList.get(categoryPosition);
            mountItem.setSale(true);
            int categoryGroup = 0;
            // The first item is compared against itself, so it always starts the first group.
            if (categoryPosition == 0) {
                categoryGroup = mountItemList.get(0).getCategoryId();
            } else {
                categoryGroup = mountItemList.get(categoryPosition - 1).getCategoryId();
            }
            if (mountItem.getCategoryId() == categoryGroup) {
                mountItemList2.add(mountItem);
            } else {
                mMountCount += mountItemList2.size();
                cateNameTemp.put("ID" + categoryGroup, mountItemList2.size());
                if (mountItemList2.size() > 0) {
                    // Each flushed category adds ceil(size/3) grid rows plus one title row; for 4
                    // items that is 2+1 rows.
                    mRowLine += Math.ceil(mountItemList2.size() / 3d);
                    mRowLine++;
                    mMountSortMap.put(categoryGroup, mountItemList2);
                }
                mountItemList2 = new ArrayList<MountListResult.MountItem>();
                mountItemList2.add(mountItem);
            }

            // The last item has no successor to trigger a flush, so the final group is closed
            // here.
            if (categoryPosition == mountItemList.size() - 1 && mountItemList2.size() > 0) {
                mMountCount += mountItemList2.size();
                cateNameTemp.put("ID" + mountItem.getCategoryId(), mountItemList2.size());
                mRowLine += Math.ceil(mountItemList2.size() / 3d);
                mRowLine++;
                mMountSortMap.put(mountItemList.get(categoryPosition).getCategoryId(), mountItemList2);
            }
        }

        //如果有类别无坐骑那么头部需要添加2行见下面解释
        for(int i=0;i<mCategoriesList.size();i++){
            // A category still mapped to 0 got no items, so it gets a title row and an
            // empty-placeholder row.
            if((Integer)cateNameTemp.get("ID" + mCategoriesList.get(i).getId())==0){
                //添加类别行
                mRowLine++;
                //添加空数据行
                mRowLine++;
            }
        }


        // Owned-mount data is merged only after server time is known, because expiry checks
        // compare against mCurMillis.
        requestServerTimeStampAndUpdate();

    }

    private void requestServerTimeStampAndUpdate() {
        PublicAPI.getTimeStamp().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // With no server time, every expiry comparison treats times above 0 as still
                // valid.
                mCurMillis = 0;
                requestMyMount();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                TimeStampResult result = (TimeStampResult) baseResult;
                String hexTimestamp = result.getHexTimeStamp();
                // The hex value is seconds; for example "1F" gives 31*1000 + 1000 = 32000 ms, one
                // second past the server time.
                mCurMillis = Long.parseLong(hexTimestamp, HEX) * 1000 + 1000;
                requestMyMount();
            }
        });
    }


    //查询我的坐骑列表
    private void requestMyMount() {
        String accessToken = UserUtils.getAccessToken();
        // Without an access token nothing is requested and the adapter is not updated by this
        // chain.
        if (!StringUtils.isEmpty(accessToken)) {
            ShopAPI.getUserCarInfo(accessToken).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showLongToast(getString(R.string.mount_my_list_fail));
                    // On failure the grid still shows the catalogue, with zero passed as the
                    // category-0 size.
                    updateAdapter(0);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    MyMountResult result = (MyMountResult) baseResult;
                    Cache.setMyMount(result);
                    // The result is cached either way, but the list is only rebuilt while this
                    // activity is resumed.
                    if (ActivityManager.getInstance().isResumedActivity(MountCenterActivity.this)) {
                        processMyMountResult(result);
                    }
                }
            });
        }
    }

    /**
     * Depends on mMountSortMap and mRowLine as just rebuilt by updateMountMall; running it twice
     * on the same data would subtract the category-0 row correction twice.
     */
    private void processMyMountResult(MyMountResult result) {
        if (Cache.getMountMall() == null) {
            return;
        }

        List<MountListResult.MountItem> myMountList = new ArrayList<MountListResult.MountItem>();
        HashMap<String, Long> carsHashMap = result.getData().getCars();
        HashMap<String, String> customCarHashMap = result.getData().getCustomCar();

        // The current mount id falls back to -1 when the user has no cars data or no current
        // entry.
        if (carsHashMap != null && carsHashMap.containsKey(CUR_MOUNT)) {
            mCurMountId = carsHashMap.get(CUR_MOUNT);
        } else {
            mCurMountId = INVALID_MOUNT_ID;
        }

        mAdapter.setCurMountId(mCurMountId);
        // The user's level is derived from total coins spent and is used for unlock checks in both
        // the count and the sort.
        userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();

        int noAvailableMountSize = 0;
        int removedMountSize = 0;
        mMountCount = 0;
        haveCount = 0;
        boolean isCurMount = false;
        List<MountListResult.MountItem> removeList = new ArrayList<MountListResult.MountItem>();
        for (Map.Entry<Integer, List<MountListResult.MountItem>> entry : mMountSortMap.entrySet()) {
            List<MountListResult.MountItem> mountItemList = entry.getValue();
            for (int i = 0; i < mountItemList.size(); i++) {
                MountListResult.MountItem mountItem = mountItemList.get(i);
                mMountCount++;
                //剔除失效数据
                isCurMount = false;
                // A mount the user does not own gets effective time 0, which the checks below
                // treat as not owned.
                if (carsHashMap != null && carsHashMap.containsKey(String.valueOf(mountItem.getId()))) {
                    mountItem.setEffectiveTime(carsHashMap.get(String.valueOf(mountItem.getId())));
                } else {
                    mountItem.setEffectiveTime(0);
                }

                if (customCarHashMap != null && customCarHashMap.containsKey(String.valueOf(mountItem.getId()))) {
                    mountItem.setName(customCarHashMap.get(String.valueOf(mountItem.getId())));
                }
                // Category 0 keeps only owned mounts that have not expired; removals are deferred
                // until after the loop so indexes stay valid.
                if (entry.getKey() == 0) {
                    //剔除无效数据
                    if (mountItem.getEffectiveTime() == 0 || (mCurMillis != 0 && mountItem.getEffectiveTime() < mCurMillis)) {
                        removeList.add(mountItem);
                        removedMountSize += 1;
                        mMountCount--;
                    }
                }

                //拥有坐骑个数
                if (mountItem.getId() == mCurMountId && mountItem.getEffectiveTime() > mCurMillis) {
                    isCurMount = true;
                }
                // A mount counts as had when it is unexpired, or when it is unlocked, within the
                // user's level and has effective time 0.
                if (isCurMount
                        || mountItem.getEffectiveTime() > mCurMillis
                        || (mountItem.isUnlock()
                        && userLevel >= mountItem.getUnlockLevel()
                        && mountItem.getEffectiveTime() == 0)) {
                    haveCount += 1;
                }
            }

            // Size is taken before removal so the row correction below can compare original and
            // remaining counts.
            if (entry.getKey() == 0) {
                noAvailableMountSize = mountItemList.size();
                if (removedMountSize > 0 && removeList.size() > 0) {
                    for (int i = 0; i < removeList.size(); i++) {
                        mountItemList.remove(removeList.get(i));
                    }
                    removeList.clear();
                }
            }

            //坐骑排序
            Collections.sort(mountItemList, new Comparator() {
                @Override
                public int compare(Object lValue, Object rValue) {
                    MountListResult.MountItem lhs = (MountListResult.MountItem) lValue;
                    MountListResult.MountItem rhs = (MountListResult.MountItem) rValue;
                    // An unexpired current mount always sorts first.
                    if ((lhs.getId() == mCurMountId && lhs.getEffectiveTime() > mCurMillis)
                            || (rhs.getId() == mCurMountId && rhs.getEffectiveTime() > mCurMillis)) {
                        if (lhs.getId() == rhs.getId()) {
                            return 0;
                        }
                        if (lhs.getId() != mCurMountId) {
                            return 1;
                        }
                    } else if (lhs.getEffectiveTime() > mCurMillis || rhs.getEffectiveTime() > mCurMillis) {
                        if (lhs.getEffectiveTime() == rhs.getEffectiveTime()) {
                            return 0;
                        }
                        // Among unexpired mounts, the later expiry goes first; an expired left
                        // item goes after.
                        if (lhs.getEffectiveTime() < mCurMillis
                                || (rhs.getEffectiveTime() >= mCurMillis
                                && lhs.getEffectiveTime() <= rhs.getEffectiveTime())) {
                            return 1;
                        }
                    } else if (lhs.getEffectiveTime() > 0 && lhs.isUnlock() || rhs.getEffectiveTime() > 0 && rhs.isUnlock()) {
                        // Here the left item goes after when the user's level is below its unlock
                        // level. Otherwise, if the right item is within reach and the left has a
                        // nonzero effective time, the left goes after a right item with time 0 or
                        // a smaller order. Equal order returns 0, and every other case puts the
                        // left first.
                        if (userLevel < lhs.getUnlockLevel()) {
                            return 1;
                        }
                        if (userLevel >= rhs.getUnlockLevel() && lhs.getEffectiveTime() != 0) {
                            if (rhs.getEffectiveTime() == 0 || lhs.getOrder() > rhs.getOrder()) {
                                return 1;
                            }

                            if (lhs.getOrder() >= rhs.getOrder()) {
                                return 0;
                            }
                        }
                    } else {
                        // Remaining items are ordered by ascending order value.
                        if (lhs.getOrder() > rhs.getOrder()) {
                            return 1;
                        }
                        if (lhs.getOrder() == rhs.getOrder()) {
                            return 0;
                        }
                    }
                    return -1;
                }
            });
        }

        //全部剔除时少一行，且不再显示该类别的数据
        int adapterNoAvailableSize = 0;
        // When every category-0 item was removed, its title row is dropped and the adapter is told
        // the category is empty.
        if (noAvailableMountSize != 0 && noAvailableMountSize == removedMountSize) {
            mRowLine--;
        } else {
            adapterNoAvailableSize = noAvailableMountSize;
        }
        // Swaps category-0 rows from the original count to the remaining count; for example 4
        // items with 3 removed gives -2 then +1 rows.
        mRowLine -= Math.ceil(noAvailableMountSize / 3d);
        mRowLine += Math.ceil((noAvailableMountSize - removedMountSize) / 3d);
        // Header text gets the owned count and the count of listed mounts after removals.
        mMountCountText.setText(getResources().getString(R.string.mount_list_title, haveCount, mMountCount));
        updateAdapter(adapterNoAvailableSize);
    }

    private void updateAdapter(final int noAvailableMountSize) {
        mAdapter.setData(
                mCategoriesList,
                mMountSortMap,
                mRowLine,
                mCurMillis,
                noAvailableMountSize,
                MountCenterActivity.this);
    }

    @Override
    public void onRefresh() {
        // Uses the network when nothing has been loaded yet, or when more than 600000 ms (ten
        // minutes) separate now from the mall cache's expiry value; otherwise it rebuilds from the
        // cache.
        long current = System.currentTimeMillis();
        if ((mAdapter.getDataCount() == 0 && mCategoriesList == null)||
                (current - Cache.getExpiry(ObjectCacheID.MOUNT_MALL)) > 10*60*1000) {
            requestMountMall();
        } else {
            mUltimateRecyclerView.refreshComplete();
            updateMountMall();
        }
    }


    @Override
    public void requestUnLockMount(long mountId) {
        // The unlock result comes back as UN_LOCK_MOUNT_SUCCESS, which rebuilds the grid through
        // updateMyMount.
        CommandCenter.getInstance().execute(new Command(CommandID.UN_LOCK_MOUNT, mountId));
    }

    @Override
    public void showSetDefaultDialog(final MountListResult.MountItem item) {
        MountPromptDialog dialog = new MountPromptDialog(this, item, new MountPromptDialog.OnConfirmBuyMountListener() {
            @Override
            public void onConfirm(Object object) {
                // The id is boxed as Long to match the updateMyMount(Long) handler reached through
                // SET_DEFAULT_MOUNT_SUCCESS.
                CommandCenter.getInstance().execute(new Command(CommandID.SET_DEFAULT_MOUNT, Long.valueOf(item.getId())));
            }
        });

        dialog.setPayCoinText(getSelectDialogSpan(item, R.string.set_default_mount));
        dialog.show();
    }

    @Override
    public void showUnSetDialog(final MountListResult.MountItem item) {
        MountPromptDialog dialog = new MountPromptDialog(this, item, new MountPromptDialog.OnConfirmBuyMountListener() {
            @Override
            public void onConfirm(Object object) {
                // No mount id is sent; the success command still routes to updateMyMount.
                CommandCenter.getInstance().execute(new Command(CommandID.UN_SET_MOUNT));
            }
        });

        dialog.setPayCoinText(getSelectDialogSpan(item, R.string.unset_mount));
        dialog.show();
    }

    private SpannableString getSelectDialogSpan(MountListResult.MountItem item, int resId) {
        // The resource string must contain a format slot for the mount name.
        String content = String.format(getString(resId), item.getName());
        SpannableString spannableString = new SpannableString(content);
        // Only the first occurrence of the name is colored pink, so a template that already
        // contains the same text would color that part instead.
        int start = content.indexOf(item.getName());
        int end = start + item.getName().length();
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.pink));
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
