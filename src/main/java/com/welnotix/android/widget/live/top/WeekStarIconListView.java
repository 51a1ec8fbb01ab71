/*
 * Lists the gifts of the week, by name and icon, for star rooms in a list view that does not react
 * to touches. The adapter is built from LiveCommonData's week gift ids in two cases: when star
 * info arrives through the notification registered while attached, or on the first
 * refreshVisibility call in a star room. In any other room the list is GONE.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.utils.GiftUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekStarIconListView extends ListView implements OnDataChangeObserver {
    public WeekStarIconListView(Context context) {
        super(context);
        // Disabled in both constructors so rows cannot be selected.
        setEnabled(false);
    }

    public WeekStarIconListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().register(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().unregister(this);
    }

    /**
     * Builds one row per gift id from getGiftWeek. A null array gives an empty list, and ids with
     * no matching gift are skipped. The keys "name" and "pic_url" must match the from-array in
     * LocalAdapter.
     */
    private static List buildStarInfoList() {
        List list = new ArrayList();
        long[] giftId = LiveCommonData.getGiftWeek();
        if (giftId != null) {
            for (int i = 0; i < giftId.length; i++) {
                if (GiftUtils.getGiftById(giftId[i]) != null) {
                    Map item = new HashMap();
                    item.put("name", GiftUtils.getGiftById(giftId[i]).getName());
                    item.put("pic_url", GiftUtils.getGiftById(giftId[i]).getPicUrl());
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 使点击操作不了该控件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // super still runs its own handling, but returning false reports the touch as not
        // consumed.
        return false;
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // A new adapter re-reads the week gift ids each time, so the list follows the latest
            // star info.
            this.setAdapter(new LocalAdapter());
        }
    }


    public final void refreshVisibility() {
        if(LiveCommonData.isStarRoom()){
            setVisibility(VISIBLE);
            // Creates the adapter only once here; later rebuilds come from onDataChanged.
            if(getAdapter() == null) {
                this.setAdapter(new LocalAdapter());
            }
        }else{
            setVisibility(GONE);
        }
    }

    /**
     * Binds "name" to the gift text view and "pic_url" to the gift image view of each row.
     */
    private final class LocalAdapter extends SimpleAdapter{

        LocalAdapter() {
            super(getContext(), buildStarInfoList(), R.layout.layout_live_week_star_item, new String[]{"name", "pic_url"},
                    new int[]{R.id.id_live_week_star_gift, R.id.id_live_week_star_gift_pic});
        }

        @Override
        public final void setViewImage(ImageView v, String url) {
            ImageUtils.loadImage(v, url, DisplayUtils.dpToPx(40),DisplayUtils.dpToPx(40),R.drawable.img_star_feather);
        }
    }
}
