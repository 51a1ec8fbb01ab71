/*
 * Pages between the audience list at index 0 and the fan rank list at index 1; setupPages must run
 * before the other page methods, which use those views. It installs its own PageChange listener
 * and keeps any listener set from outside as a delegate. On each selection it refreshes the chosen
 * page, sets the audience list's force refresh, broadcasts FANS_PAGE_CHANGE and then forwards the
 * event. It also answers notifications that switch pages or add a friend.
 */
package com.welnotix.android.widget.live.center;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.widget.dialog.StandardInputDialog;
import com.welnotix.android.widget.common.NestedViewPager;

import java.util.ArrayList;
import java.util.List;

public class FansListViewPager extends NestedViewPager implements OnDataChangeObserver, StandardInputDialog.OnInputConfirmListener {

    private FansRankListView rankList;

    private AudienceListView audienceList;

    /**
     * Set from outside through the overridden setOnPageChangeListener, but never handed to the
     * superclass; PageChange forwards each event to it.
     */
    private ViewPager.OnPageChangeListener changeListener;

    private long targetUserId;

    /**
     * Last value from updateAudienceVisible; it is applied again as force refresh whenever page 0
     * is selected.
     */
    private boolean audienceVisible;

    public FansListViewPager(Context context) {
        super(context);
    }

    public FansListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setupPages(long id) {
        rankList = new FansRankListView(getContext());
        rankList.setStarId(id);
        audienceList = new AudienceListView(getContext());

        List<View> pages = new ArrayList<>();
        pages.add(audienceList);
        pages.add(rankList);

        this.setAdapter(new ViewPagerAdapter<View>(pages));
        // Calls the superclass directly, because this class's own override only stores the
        // listener and would not register PageChange.
        super.setOnPageChangeListener(new PageChange());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().registerObserver(IssueKey.CLICK_TO_SWITCH_FANS, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.CLICK_TO_ADD_FRIEND, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * 更新观众列表是否显示,控制轮询请求
     *
     * @param isShow
     */
    public final void updateAudienceVisible(boolean isShow){
        audienceVisible = isShow;
        if(audienceList != null) {
            // Force refresh is on only when the list is shown and page 0 is current; shown while
            // on the rank page gives false.
            audienceList.setForceRefresh(isShow && getCurrentItem() == 0);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.changeListener = listener;
    }

    public final void refreshCurrentPage() {
        if (getCurrentItem() == 0) {
            audienceList.refreshDelayWithoutData();
        } else if (getCurrentItem() == 1) {
            rankList.refreshDelayWithoutData();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.CLICK_TO_SWITCH_FANS.equals(key)) {
            int index = (Integer) value;

            if (index != this.getCurrentItem()) {
                this.setCurrentItem(index);
            }
        } else if (IssueKey.CLICK_TO_ADD_FRIEND.equals(key)) {
            ChatUserInfo user = (ChatUserInfo) value;
            if (user != null) {
                targetUserId = user.getId();
                // Confirms straight away with an empty message, using the id stored just before.
                onInputConfirm("");
            }
        }
    }

    @Override
    public void onInputConfirm(String input) {
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND, targetUserId, input));
    }

    private class PageChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (changeListener != null) {
                changeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int index) {
            // Selecting the audience page refreshes it and restores force refresh from
            // audienceVisible; selecting the rank page turns it off, so polls no longer replace
            // the hidden list.
            if (index == 0) {
                audienceList.refreshDelayWithoutData();
                audienceList.setForceRefresh(audienceVisible);
            } else if (index == 1) {
                rankList.refreshDelayWithoutData();
                audienceList.setForceRefresh(false);
            }

            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.FANS_PAGE_CHANGE, index);
            if (changeListener != null) {
                changeListener.onPageSelected(index);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            if (changeListener != null) {
                changeListener.onPageScrollStateChanged(i);
            }
        }
    }
}
