/*
 * Builds and serves the pages of a gift picker from cached data. loadPages rebuilds everything
 * from Cache: first a single page holding the whole mobile gift list (category -3), then the bag
 * gifts (category -1) split into pages of 8, or one empty bag page if no bag gift has a count. It
 * records each category's gift count in pageCounts, installs a GiftPagerAdapter over the page
 * list, and restores the category and gift last saved in Preferences. The getters all forward to
 * the page at the current position and return a default when there are no pages. onMeasure forces
 * a computed height that depends on sendType.
 */
package com.welnotix.android.widget.live.gift.mobile;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.adapter.GiftPagerAdapter;
import com.welnotix.android.cloudapi.data.BagGift;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.live.gift.OnGiftTypeSwitchedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileGiftViewPager extends ViewPager {

    /**
     * The same list is handed to the adapter, so its order defines the pager positions.
     */
    private List<NestedMobileGiftPage> pages;
    private OnGiftTypeSwitchedListener listener;
    /**
     * Passed to each page as its column setting; the value 2 also makes onMeasure use a near
     * full-screen height.
     */
    private int sendType;
    /**
     * Stored on pages through setRoomId when they are built, and read back by getCurrentGiftId.
     */
    private long categoryId;

    public MobileGiftViewPager(Context context) {
        super(context);
        initPager();
    }

    public MobileGiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /**
     * Map< 分类ID, 该分类下礼物数量 >
     */
    private HashMap<Long, Integer> pageCounts;

    /**
     * 根据id取出分类所在的位置，找不到时为0
     */
    private int indexOfCategory(long userId) {
        // A linear scan that returns the first page with that category, which is the first page
        // when a category spans several pages. An unknown id also yields 0.
        int size = getPageCount();
        for (int i = 0; i < size; i++) {
            if (getPage(i).getUserId() == userId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 加载礼物分页
     */
    public final void loadPages() {
        // 手机礼物列表为空时不加载
        if (Cache.getMobileGiftList() == null || pages == null) {
            return;
        }

        // pageCounts is not cleared, but both of its keys, -3 and -1, are overwritten on every
        // call.
        pages.clear();

        // Pass 0 builds the mobile page and pass 1 builds the bag pages, so the mobile page comes
        // first whenever it exists.
        for (int i = 0; i < 2; i++) {
            List<BagGift> bagGifts = null;
            if (i == 1) {
                if (Cache.getBagGiftList() != null) {
                    BagGiftResult.Data mData = Cache.getBagGiftList().getData();
                    if (Cache.getGiftList() != null) {
                        List<GiftListResult.Gift> giftLists = Cache.getGiftList().getData().getGiftList();
                        if (mData != null && mData.getBagMap() != null) {
                            bagGifts = new ArrayList<BagGift>();
                            for (Map.Entry<Long, Integer> value : mData.getBagMap().entrySet()) {
                                long giftNum = value.getValue();
                                // Only bag entries with a positive count are kept, and each is
                                // matched to the gift list by id. An entry with no matching gift
                                // is skipped, and the order follows the bag map's iteration order.
                                if (giftNum > 0) {
                                    for (final GiftListResult.Gift gift : giftLists) {
                                        if (gift.getId() == Long.parseLong(value.getKey().toString())) {
                                            BagGift bagGift = new BagGift(gift);
                                            bagGift.setNum(giftNum);
                                            bagGifts.add(bagGift);
                                            break;
                                        }
                                    }
                                }
                            }
                            // An empty result is turned into null so that the branch building an
                            // empty bag page runs instead.
                            if (bagGifts.size() <= 0) {
                                bagGifts = null;
                            }
                        }
                    }
                }

                // pageCounts stores the number of gifts for the bag category, not the number of
                // pages; getPageCount converts it. For 19 gifts this loop makes pages of 8, 8 and
                // 3 with indexes 0, 1 and 2.
                if (bagGifts != null) {
                    // 分页大小
                    int size = 8;
                    // 获得礼物个数
                    pageCounts.put(-1L, bagGifts.size());

                    // 不足一页的礼物缓存
                    List<MobileGiftListResult.MobileGift> giftList = null;
                    int count = 0;
                    for (final BagGift bagGift : bagGifts) {
                        // 添加背包礼物
                        if (giftList == null) {
                            giftList = new ArrayList<MobileGiftListResult.MobileGift>();
                        }
                        MobileGiftListResult.MobileGift mobileGift = new MobileGiftListResult.MobileGift();
                        mobileGift.setId(bagGift.getId());
                        mobileGift.setPicUrl(bagGift.getPicUrl());
                        mobileGift.setCoinPrice(bagGift.getCoinPrice());
                        mobileGift.setNumInBag(bagGift.getNum());
                        mobileGift.setGiftName(bagGift.getName());

                        giftList.add(mobileGift);
                        // 足一页凑齐数组
                        if (giftList.size() >= size) {
                            // 创建一页礼物
                            NestedMobileGiftPage newPager = (NestedMobileGiftPage) View.inflate(getContext(), R.layout.mobile_nested_gift_page, null);
                            newPager.setInBag();
                            newPager.setRoomId(categoryId);
                            newPager.setColumns(sendType);
                            pages.add(newPager);
                            newPager.setGiftList(giftList);
                            newPager.setUserId(-1);
                            // 设置页面位置
                            newPager.setPageIndex(count);
                            // 清空缓冲区
                            giftList = null;
                            // count counts full pages, so the trailing partial page gets the
                            // number of full pages before it as its index, as each full page does.
                            count += 1;
                        }
                    }

                    // 不足一页礼物处理
                    if (giftList != null && giftList.size() > 0) {
                        // 创建一页礼物
                        NestedMobileGiftPage newPager = (NestedMobileGiftPage) View.inflate(getContext(), R.layout.mobile_nested_gift_page, null);
                        newPager.setInBag();
                        newPager.setGiftList(giftList);
                        newPager.setRoomId(categoryId);
                        newPager.setColumns(sendType);
                        newPager.setUserId(-1);
                        // 设置页面位置
                        newPager.setPageIndex(count);
                        pages.add(newPager);
                    }
                } else {
                    // With no bag gifts an empty page is still added, so the bag tab exists; it is
                    // marked as bag with category -1 and an empty gift list.
                    pageCounts.put(-1L, 0);
                    // 创建一页礼物
                    NestedMobileGiftPage newPager = (NestedMobileGiftPage) View.inflate(getContext(), R.layout.mobile_nested_gift_page, null);
                    newPager.setInBag();
                    newPager.setUserId(-1);
                    pages.add(newPager);
                    newPager.setGiftList(null);
                }

            } else {
                // 获得手机礼物
                List<MobileGiftListResult.MobileGift> mobileList = Cache.getMobileGiftList().getData()
                        .getMobileList();
                // A fixed count of 8 makes getPageCount(-3) equal 1, matching the single page that
                // holds the whole mobile list.
                pageCounts.put(-3L, 8);
                // 添加已有的分页
                if (mobileList != null && mobileList.size() > 0) {
                    NestedMobileGiftPage newPager = (NestedMobileGiftPage) View.inflate(getContext(), R.layout.mobile_nested_gift_page, null);
                    newPager.setGiftList(mobileList);
                    newPager.setRoomId(categoryId);
                    newPager.setColumns(sendType);
                    newPager.setUserId(-3);
                    pages.add(newPager);
                }
            }
        }

        setAdapter(new GiftPagerAdapter<NestedMobileGiftPage>(pages));

        // Both preferences default to 0, which the check below treats as having no saved
        // selection.
        long userId = Preferences.getLongPref("send_mobile_category_id", 0);
        long giftId = Preferences.getLongPref("send_mobile_gift_id", 0);

        // 分类在ViewPager中的位置
        int index = indexOfCategory(userId);
        // 分类所占页数
        int count = getPageCount(userId);
        // If the category is found but no page in its range selects the gift, the position stays
        // at the category's first page.
        int giftPosition = index;
        // Only the pages that belong to the saved category are tried, and the first page that
        // accepts the gift wins.
        for (int i = index; i < index + count; i++) {
            // 默认gift_id为0，若存在gift_id则置选中
            if (getPage(i).selectGift(giftId)) {
                giftPosition = i;
                break;
            }
        }
        // Without a saved category or gift, or with an out-of-range result, the pager falls back
        // to the first page.
        if (userId == 0 || giftId <= 0 || giftPosition < 0 || giftPosition >= pages.size()) {
            giftPosition = 0;
        }
        // The page list is never empty here, because pass 1 always adds at least one bag page.
        setCurrentItem(giftPosition, true);
        // Selection is applied again on the chosen page; after a fallback to page 0 the gift may
        // not be there, and the result is ignored.
        pages.get(giftPosition).selectGift(giftId);
    }

    private void initPager() {
        pages = new ArrayList<NestedMobileGiftPage>();
        pageCounts = new HashMap<Long, Integer>();
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onGiftPageSwitched(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public final NestedMobileGiftPage getPage(int index) {
        if (pages.size() > index) {
            return pages.get(index);
        } else {
            return null;
        }
    }

    public final int getPageCount() {
        return pages.size();
    }

    /**
     * 取出该分类所占页数
     */
    public final int getPageCount(long userId) {
        // A missing or non-Integer entry counts as 0 gifts.
        Object obj = pageCounts.get(userId);
        int pages = 0;
        if (obj != null && obj instanceof Integer) {
            pages = (Integer) obj;
        }
        // Ceiling division by 8: 19 gifts give (27 - 1) / 8 = 3 pages, 8 give 1, and 0 give 0.
        pages += 8;
        return (pages - 1) / 8;
    }

    public final long getCurrentGiftId() {
        if (pages.size() > 0) {
            // Returns the value the current page got from setRoomId, which loadPages fills with
            // categoryId; the empty bag page is never given one.
            return pages.get(getCurrentItem()).getRoomId();
        } else {
            return 0;
        }
    }

    public final boolean isCurrentBagGift() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).isInBag();
        } else {
            return false;
        }
    }

    public final boolean containsGift(long id) {
        if (pages.size() > 0) {
            // Only the page at the current position is checked, not every page.
            return pages.get(getCurrentItem()).isRedPacketGift(id);
        } else {
            return false;
        }
    }

    public final long getCurrentCategoryId() {
        if (pages.size() > 0) {
            // Returns -3 for the mobile page or -1 for bag pages, as set by loadPages.
            return pages.get(getCurrentItem()).getUserId();
        } else {
            return 0;
        }
    }

    public final View getCurrentView() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedView();
        } else {
            return null;
        }
    }

    public final MobileGiftListResult.MobileGift getCurrentGift() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedGift();
        } else {
            return null;
        }
    }

    public final GiftListResult.Gift getCurrentGiftInfo() {
        if (pages.size() > 0) {
            return pages.get(getCurrentItem()).getRedPacketGift();
        } else {
            return null;
        }
    }

    public final void setListener(OnGiftTypeSwitchedListener listener) {
        this.listener = listener;
    }

    public final void setSendType(int type) {
        this.sendType = type;
    }

    public final void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    private int pageHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computed once: four square cells with five 10dp gaps across the screen, two rows of
        // cells, two more gaps and 6dp. For example, with a 1080 px width and 10dp = 30 px, each
        // cell is 232 px and the height is 464 + 60 + 18 = 542 px.
        if (pageHeight == 0) {
            int imgWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10) * 5) / 4;
            pageHeight = ((int) (imgWidth / 1f)) * 2 + 2 * DisplayUtils.dpToPx(10) + DisplayUtils.dpToPx(6);
        }
        int height = pageHeight;
        // sendType 2 replaces the grid height with the screen height minus 134dp plus half the
        // status bar height.
        if (sendType == 2) {
            height = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(134) + DisplayUtils.getStatusBarHeight() / 2;
        }
        // The height is forced EXACTLY whatever the parent asks for, while the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
