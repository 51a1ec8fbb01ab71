/*
 * Pages the gift picker. rebuildPages turns the cached gift list, red packet and bell lists,
 * recently used gifts and bag contents into NestedGiftPage views. Each page holds at most
 * giftsPerPage gifts and carries a type id: -2 for recent, a category id, or -1 for the bag. Pages
 * run recent first, then each category in list order, then the bag, and categoryCounts keeps gift
 * totals so getPageCountFor can measure a category's span when the pager reopens the last sent
 * gift. refreshBagPages refills bag pages in place when their count still fits, and otherwise
 * rebuilds everything. onMeasure fixes the height to two rows of gift cells.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.GiftUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftViewPager extends ViewPager {
    /**
     * Gift totals keyed by type id; an id missing from the map counts as zero pages.
     */
    private HashMap<Long, Integer> categoryCounts;

    /**
     * Pages in adapter order, so a position in this list is the pager position.
     */
    private List<NestedGiftPage> pages;

    private OnGiftTypeSwitchedListener switchListener;

    /**
     * Height computed on the first measure and reused afterwards; 0 means it has not been computed
     * yet.
     */
    private int measuredHeight = 0;
    private ViewPagerAdapter adapter;



    /**
     * These are static, so every instance shares them, and initialize overwrites them.
     */
    public static int giftsPerPage = 8;

    /**
     * Cells per row, used to size the cell width in onMeasure.
     */
    private static int columns = 4;

    /**
     * Cell width-to-height ratio: cell height is the width divided by this.
     */
    private static float scale = 0.849f;

    /**
     * Extra spacing, in dp, added to the measured height.
     */
    private static int divide = 12;
    /**
     * Ids of the red packet gifts from the latest merge that added any; the list is replaced only
     * then.
     */
    private List<Long> redPacketIdList;
    /**
     * Bag gift count from the last rebuild; refreshBagPages compares against it to decide whether
     * the existing bag pages still fit.
     */
    private int mBagGiftListSize = 0;

    public GiftViewPager(final Context context) {
        super(context);
        initialize();
    }

    public GiftViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Sets the shared layout values from the flag before building, because rebuildPages splits
     * gifts by giftsPerPage. pages and categoryCounts must exist before rebuildPages runs.
     */
    private void initialize() {

        if (LiveCommonData.isGroupNameFlag()) {
            giftsPerPage = 10;
            columns = 5;
            scale = 1.0f;
            divide = 4;

        }
        else {
            giftsPerPage = 8;
            columns = 4;
            scale = 0.849f;
            divide = 12;
        }
        pages = new ArrayList<NestedGiftPage>();
        categoryCounts = new HashMap<Long, Integer>();

        // Forwards each selected pager position to the listener as a page switch.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (switchListener != null) {
                    switchListener.onGiftPageSwitched(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rebuildPages();
    }

    public final void setOnGiftTypeSwitchedListener(final OnGiftTypeSwitchedListener listener) {
        this.switchListener = listener;
    }

    /**
     * Without the gift cache it returns and leaves the current pages in place. Otherwise it clears
     * pages and rebuilds them, the adapter and the selection from the caches.
     */
    public final void rebuildPages() {
        if(GiftUtils.getGiftListCache() == null){
            return;
        }
        if(pages == null){
            return;
        }
        pages.clear();
        List<GiftListResult.Category> categoryList = GiftUtils.getGiftListCache().getData().getCategoryList();

        final int categoryCount = categoryList != null ? categoryList.size() : 0;

        // 最近使用 + N个分类 + 背包
        final int pageCount = categoryCount + 2;

        // The category of the first red packet decides which category receives the red packets; 0
        // means none.
        long redPacketCategoryId = 0;
        List<RedPacketListResult.Gift> redPacketList = null;

        if (GiftUtils.getRedPacketListCache() != null) {
            redPacketList = GiftUtils.getRedPacketListCache().getListData();

            if (redPacketList != null && redPacketList.size() > 0) {
                redPacketCategoryId = redPacketList.get(0).getCategoryId();
            }
        }

        // Same rule for bell gifts: the first bell gift's category receives them all.
        long bellGiftCategroyId = 0;
        List bellGiftList = null;

        if (GiftUtils.getBellGiftListCache() != null) {
            bellGiftList = GiftUtils.getBellGiftListCache().getListData();

            if (bellGiftList != null && bellGiftList.size() > 0) {
                bellGiftCategroyId = ((BellGiftListResult.Gift) bellGiftList.get(0)).getCategoryId();
            }
        }
        for (int i = 0; i < pageCount; ++i) {
            // The recently used list always gets exactly one page, however long it is.
            if (i == 0) {
                final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                ArrayList<GiftListResult.Gift> recentlyGifts = GiftUtils.getMergedGiftList();
                if (recentlyGifts != null) {
                    categoryCounts.put(-2L, recentlyGifts.size());
                }

                page.setGiftList(recentlyGifts);
                page.setCurrentTypeId(-2L);
                page.setCurrentPage(0);
                page.setEmptyText(getContext().getString(R.string.latest_gift_list_empty));

                pages.add(page);
            }
            else if (i == (pageCount - 1)) {
                List<BagGift> gifts = null;
                List<BagGift> result = null;
                if (GiftUtils.getBagGiftCache() != null) {
                    gifts = buildBagGifts(GiftUtils.getBagGiftCache().getData());
                }

                // The bag list combines owned gifts with the free gift when the flag is set; null
                // means an empty bag.
                result = appendFreeGift(gifts);
                if (result != null) {
                    categoryCounts.put(-1L, result.size());
                    mBagGiftListSize = result.size();
                    int pageIndex = 0;
                    List giftList = null;
                    // Splits the list into pages of giftsPerPage. For example, 19 gifts at 8 per
                    // page give pages 0, 1 and 2 holding 8, 8 and 3 gifts.
                    for (BagGift gift : result) {
                        if (giftList == null) {
                            giftList = new ArrayList<BagGift>();
                        }
                        giftList.add(gift);

                        if (giftList.size() >= GiftViewPager.giftsPerPage) {
                            final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);

                            pages.add(page);

                            page.setGiftList(giftList);
                            page.setCurrentTypeId(-1L);
                            page.setCurrentPage(pageIndex);

                            giftList = null;

                            ++pageIndex;
                        }
                    }

                    // Adds the leftover partial page, if there is one.
                    if (giftList != null && giftList.size() > 0) {
                        final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                        page.setGiftList(giftList);
                        page.setCurrentTypeId(-1L);
                        page.setCurrentPage(pageIndex);

                        pages.add(page);
                    }

                }
                else {
                    // An empty bag still gets one page, so the bag label always has a page to
                    // show.
                    categoryCounts.put(-1L, 0);
                    mBagGiftListSize = 0;
                    final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                    pages.add(page);
                    page.setGiftList((List) null);
                    page.setCurrentTypeId(-1L);
                }

            }
            else {
                GiftListResult.Category category = categoryList.get(i - 1);
                List<GiftListResult.Gift> result = getCategoryGifts(category);
                // Red packets go to the front of their category, ahead of its gifts in order.
                if(redPacketCategoryId > 0 && redPacketCategoryId == category.getId()){
                    result = mergeRedPacketGifts(result,redPacketList);
                }
                if(bellGiftCategroyId > 0 && bellGiftCategroyId == category.getId()){
                    // Bell gifts are added only when the category already has gifts. The whole
                    // list is then re-sorted by order, so bell gifts are placed by their order
                    // value rather than kept at the front.
                    if (result != null && result.size() > 0) {
                        if (bellGiftList != null && bellGiftList.size() > 0) {
                            Collections.sort(bellGiftList, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    BellGiftListResult.Gift larf = (BellGiftListResult.Gift) lhs;
                                    BellGiftListResult.Gift rarf = (BellGiftListResult.Gift) rhs;
                                    return larf.getOrder() - rarf.getOrder();
                                }
                            });
                            result.addAll(0,bellGiftList);
                        }
                        Collections.sort(result, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                GiftListResult.Gift larf = (GiftListResult.Gift) lhs;
                                GiftListResult.Gift rarf = (GiftListResult.Gift) rhs;
                                return larf.getOrder() - rarf.getOrder();
                            }
                        });
                    }else {
                        // With no regular gifts, the bell category is shown as empty.
                        result = null;
                    }
                }
                if (result != null) {
                    categoryCounts.put(category.getId(), result.size());
                }

                if (result != null && result.size() > 0) {
                    int pageIndex = 0;
                    List<GiftListResult.Gift> giftList = null;
                    for (GiftListResult.Gift gift : result) {
                        if (giftList == null) {
                            giftList = new ArrayList<GiftListResult.Gift>();
                        }
                        giftList.add(gift);
                        if (giftList.size() >= GiftViewPager.giftsPerPage) {
                            final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                            page.setEmptyText(getContext().getString(R.string.no_gift_for_this_category));
                            page.setGiftList(giftList);
                            page.setCurrentTypeId(category.getId());
                            page.setCurrentPage(pageIndex);

                            pages.add(page);

                            giftList = null;

                            ++pageIndex;
                        }
                    }

                    if (giftList != null && giftList.size() > 0) {
                        final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                        page.setEmptyText(getContext().getString(R.string.no_gift_for_this_category));
                        page.setGiftList(giftList);
                        page.setCurrentTypeId(category.getId());
                        page.setCurrentPage(pageIndex);

                        pages.add(page);
                    }
                }
                else {
                    // A category with no gifts gets one page showing the no-gift text.
                    final NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
                    page.setEmptyText(getContext().getString(R.string.no_gift_for_this_category));
                    page.setGiftList((List) null);
                    page.setCurrentTypeId(category.getId());
                    page.setCurrentPage(0);

                    pages.add(page);
                }
            }
        }

        adapter = new ViewPagerAdapter<NestedGiftPage>(pages);

        setAdapter(adapter);

        // Reopens where the last gift was sent by searching only the pages of the saved category
        // for the saved gift.
        final long categoryId = Preferences.getLongPref("send_category_id", 0L);
        final long giftId = Preferences.getLongPref("send_gift_id", 0L);

        // findPageIndex gives 0 when no page has the id, and getPageCountFor gives 0 for an
        // unknown id, so the search loop then does not run.
        final int start = findPageIndex(categoryId);
        final int end = start + getPageCountFor(categoryId);
        // 未找到礼物时停在该分类的第一页
        int index = start;

        for (int i = start; i < end; ++i) {
            if (getPage(i).selectGiftById(giftId)) {
                index = i;
                break;
            }
        }

        // Nothing stored, a non-positive gift id or an out-of-range index falls back to page 1,
        // which is the first category page, or the bag page when there are no categories.
        if (categoryId == 0 || giftId <= 0 || (index < 0) || (index >= pages.size())) {
            index = 1;
        }

        setCurrentItem(index, true);

        // Selects the gift on the chosen page as well, since the loop may have ended without a
        // match.
        pages.get(index).selectGiftById(giftId);
    }

    /**
     * Reads the selection from the pager's current page; returns null when there are no pages.
     */
    public final GiftListResult.Gift getCurrentGift() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedGift();
        }
        else {
            return null;
        }
    }

    public final View getCurrentView() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedView();
        }
        else {
            return null;
        }
    }

    /**
     * Linear search over the ids recorded by mergeRedPacketGifts; returns false before any merge.
     */
    public final boolean hasRedPacketGift(long id){
        if(redPacketIdList!=null){
            for (long mid:redPacketIdList) {
                if(mid == id){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Computed once: cell width = (screen width - (columns + 1) * 10dp) / columns, height =
        // width / scale, total = two rows + 20dp + 2dp + divide dp. At 1080px and 3px per dp with
        // 4 columns: (1080 - 150) / 4 = 232, 232 / 0.849 = 273, and 546 + 60 + 6 + 36 = 648.
        // Because of the cache, later changes to the static values do not affect a measured
        // instance.
        if (measuredHeight == 0) {
            int width = (DisplayUtils.getScreenWidth() - (columns + 1) * DisplayUtils.dpToPx(10)) / columns;
            int height = (int) (width / scale);

            measuredHeight = height * 2 + DisplayUtils.dpToPx(10) * 2 + DisplayUtils.dpToPx(2) + DisplayUtils.dpToPx(divide);
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }


    /**
     * Rebuilds the bag list the same way rebuildPages does. A null list, or a count different from
     * the last build, triggers a full rebuild; otherwise the existing bag pages are refilled in
     * place.
     */
    public final void refreshBagPages() {
        if (pages != null) {
            int pageSize = pages.size();
            List<BagGift> gifts = null;

            gifts = GiftUtils.getBagGiftCache() != null ? buildBagGifts(GiftUtils.getBagGiftCache().getData()) : null;

            gifts = appendFreeGift(gifts);
            if (gifts == null) {
                rebuildPages();
                return;
            }
            // Ceiling division: 10 gifts at 8 per page need 2 pages.
            int needBagPageSize = gifts.size() / giftsPerPage;

            if (gifts.size() % giftsPerPage > 0) {
                ++needBagPageSize;
            }
            int bagPageSize = 0;
            int bagStartPos = -1;
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getCurrentTypeId() == -1L) {
                    bagPageSize++;
                    if (bagStartPos < 0) {
                        bagStartPos = i;
                    }
                }
            }
            // A single bag page that is still enough is refilled in place.
            if (needBagPageSize <= 1 && bagPageSize == 1) {
                pages.get(bagStartPos).setBagGiftList(gifts);
                return;
            }
            // A changed count could need a different number of pages, so everything is rebuilt.
            if (gifts.size() != mBagGiftListSize) {
                rebuildPages();
                return;
            }
            else {
                // Bag pages come last, so they run from bagStartPos to the end. Page p takes gifts
                // from (p - bagStartPos) * giftsPerPage; for example, 10 gifts at 8 per page give
                // 0 to 7 and 8 to 9.
                for (int p = bagStartPos; p < pageSize; p++) {
                    int start = (p - bagStartPos) * giftsPerPage;
                    List<BagGift> tempList = new ArrayList<BagGift>();
                    for (int ii = start; ii < gifts.size(); ii++) {
                        tempList.add(gifts.get(ii));
                        if (tempList.size() >= giftsPerPage) {

                            break;
                        }
                    }

                    pages.get(p).setBagGiftList(tempList);
                }

            }
        }
    }

    /**
     * Ceiling of count / giftsPerPage: 19 gifts at 8 per page gives (19 + 7) / 8 = 3 pages, and an
     * unknown id gives 0.
     */
    public final int getPageCountFor(final long categoryId) {
        final Object count = categoryCounts.get(categoryId);
        return (((count != null && count instanceof Integer) ? (Integer) count : 0) + giftsPerPage - 1) / giftsPerPage;
    }

    public final int getTotalPages() {
        return pages.size();
    }


    /**
     * Returns the first page with the type id, or 0 when none matches.
     */
    private int findPageIndex(long categoryId) {
        final int size = getTotalPages();

        int result = 0;
        for (int index = 0; index < size; ++index) {
            if (getPage(index).getCurrentTypeId() == categoryId) {
                result = index;
                break;
            }
        }
        return result;
    }

    /**
     * Turns bag counts into BagGift entries by matching each positive count to a gift in the
     * cached list. Returns null when there is no gift cache, no bag map or no match.
     */
    private static List<BagGift> buildBagGifts(BagGiftResult.Data bag) {
        if (GiftUtils.getGiftListCache() == null) {
            return null;
        }

        List<GiftListResult.Gift> gifts = GiftUtils.getGiftListCache().getData().getGiftList();
        if (bag == null || bag.getBagMap() == null) {
            return null;
        }

        ArrayList<BagGift> result = new ArrayList<BagGift>();
        for (Map.Entry<Long, Integer> entry : bag.getBagMap().entrySet()) {
            long num = entry.getValue();

            if (num > 0) {
                for (GiftListResult.Gift gift : gifts) {
                    // The entry key is matched by its string form; an entry with no matching gift
                    // is skipped.
                    if (gift.getId() == Long.parseLong(entry.getKey().toString())) {
                        BagGift bagGift = new BagGift(gift);
                        bagGift.setNum(num);

                        result.add(bagGift);

                        break;
                    }
                }
            }
        }

        return result.size() > 0 ? result : null;
    }

    /**
     * Only with the flag set and a positive free count is the free gift appended to the bag with
     * that count, creating the list if needed. In every other case the list is returned unchanged.
     */
    private static List<BagGift> appendFreeGift(List<BagGift> gifts) {
        if (LiveCommonData.isGroupNameFlag()) {
            if (FreeGiftDialog.freeGiftCont > 0) {
                if (GiftUtils.getGiftListCache() != null) {
                    for (GiftListResult.Gift gift : GiftUtils.getGiftListCache().getData().getGiftList()) {
                        if (gift.getId() == FreeGiftDialog.freeGiftId) {
                            if (gifts == null) {
                                gifts = new ArrayList<BagGift>();
                            }
                            BagGift bagGift = new BagGift(gift);
                            bagGift.setNum(FreeGiftDialog.freeGiftCont);
                            gifts.add(bagGift);
                            break;
                        }
                    }
                }
                else {
                    // Without the gift list the result becomes null, even when gifts were passed
                    // in.
                    gifts = null;
                }
            }
        }
        return gifts;
    }

    /**
     * Collects the category's gifts that are for sale and available in this room, sorted by
     * ascending order; returns null when there are none.
     */
    private List<GiftListResult.Gift> getCategoryGifts(GiftListResult.Category category) {
        if (GiftUtils.getGiftListCache() == null) {
            return null;
        }

        ArrayList<GiftListResult.Gift> gifts = new ArrayList<GiftListResult.Gift>();
        for (GiftListResult.Gift gift : GiftUtils.getGiftListCache().getData().getGiftList()) {
            if (gift.getCategoryId() == category.getId() && gift.isForSale()) {
                // Room id 0 means the gift is offered in every room; any other value limits it to
                // that room.
                if (gift.getmRoomId() == 0) {
                    gifts.add(gift);
                }
                else {
                    if (gift.getmRoomId() == LiveCommonData.getRoomId()) {
                        gifts.add(gift);
                    }
                }
            }
        }
        if (gifts.size() > 0) {
            Collections.sort(gifts, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    GiftListResult.Gift larf = (GiftListResult.Gift) lhs;
                    GiftListResult.Gift rarf = (GiftListResult.Gift) rhs;
                    return larf.getOrder() - rarf.getOrder();
                }
            });
        }
        else {
            gifts = null;
        }
        return gifts;
    }

    /**
     * Returns null when index is past the end.
     */
    public final NestedGiftPage getPage(int index) {
        return pages.size() > index ? pages.get(index) : null;
    }

    /**
     * Sorts the category's gifts and the passed red packet list itself by order, then puts the red
     * packets in front and records their ids. When the category has no gifts, it returns null and
     * the red packets are not shown.
     */
    private List<GiftListResult.Gift> mergeRedPacketGifts(List<GiftListResult.Gift> gifts,
                                                          List<RedPacketListResult.Gift> redPacketList) {
        if (gifts != null && gifts.size() > 0) {
            Collections.sort(gifts, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    GiftListResult.Gift larf = (GiftListResult.Gift) lhs;
                    GiftListResult.Gift rarf = (GiftListResult.Gift) rhs;
                    return larf.getOrder() - rarf.getOrder();
                }
            });
            if (redPacketList != null && redPacketList.size() > 0) {
                Collections.sort(redPacketList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        RedPacketListResult.Gift larf = (RedPacketListResult.Gift) lhs;
                        RedPacketListResult.Gift rarf = (RedPacketListResult.Gift) rhs;
                        return larf.getOrder() - rarf.getOrder();
                    }
                });
                gifts.addAll(0, redPacketList);
                redPacketIdList = new ArrayList<>();
                for (RedPacketListResult.Gift gift : redPacketList) {
                    redPacketIdList.add(new Long(gift.getId()));
                }

            }
        }
        else {
            gifts = null;
        }
        return gifts;
    }

}
