/*
 * Builds a two-page swipeable header for a family's details: an info page (poster, badge, founding
 * date, leader, room entry) and a notice page, with two indicator images following the selected
 * page. Child lookup and page inflation happen in onFinishInflate, and the setters dereference
 * infoPage and noticePage, so the view must come from XML inflation before any setter is called.
 * setRoomId and setFamilyBasicInfo store the room id, cover and name that the room entry's click
 * later puts into the intent for LiveActivity. setFamilyInfo fills the same display fields from a
 * FamilyInfoResult but does not update those stored room fields.
 */
package com.welnotix.android.widget.family;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 家族详情列表的Header
 *
 */
public class FamilyDetailsHeaderView extends LinearLayout {
    private ViewPager viewPager;
    
    /**
     * Inflated with a null parent so they stay detached until the pager adapter adds them. Page 0
     * is infoPage and page 1 is noticePage, which is the order the indicator logic assumes.
     */
    private View infoPage;
    private View noticePage;
    
    private ImageView indicator1;
    private ImageView indicator2;
    
    /**
     * Read when the room entry is clicked, so the intent carries whatever was set last. roomId is
     * 0 until setRoomId runs.
     */
    private long roomId;
    private String roomName;
	private String roomCover;
    
    /**
     * Neither constructor looks up children; all of that waits for onFinishInflate.
     */
    public FamilyDetailsHeaderView(Context context) {
        super(context);
    }

    public FamilyDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = (ViewPager) this.findViewById(R.id.viewpager_family_details_header);
        infoPage = inflate(getContext(),R.layout.layout_family_details_info_page, null);
        noticePage = inflate(getContext(),R.layout.family_details_notice_page, null);
        List<View> views = new ArrayList<View>(2);
        views.add(infoPage);
        views.add(noticePage);
        viewPager.setAdapter(new ViewPagerAdapter<>(views));
        // pageChangeListener is a field initializer, so it is already assigned by the time
        // onFinishInflate runs after construction.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Tapping the room entry opens LiveActivity as a family-type room, passing the id, cover
        // and name held in the fields at tap time.
        infoPage.findViewById(R.id.layout_family_room).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LiveActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("room_type",
                        RoomType.FAMILY.getValue());
                intent.putExtra("room_cover",
                		roomCover);
                intent.putExtra("room_name",
                		roomName);
                getContext().startActivity(intent);
            }
        });

        indicator1 = (ImageView)this.findViewById(R.id.img_family_details_indicator_1);
        indicator2 = (ImageView)this.findViewById(R.id.img_family_details_indicator_2);
    }

    /**
     * @param leaderName 族长昵称
     * @param badgeName 徽章
     * @param notice 公告
     * @param foundTime 创建时间
     */
    public final void setFamilyBasicInfo(String roomCover,String roomName, String leaderName, String badgeName, String notice, long foundTime) {
    	// Saves the cover and name for the room-entry click, then fills both pages. A null badge
    	// or leader name becomes empty text.
    	this.roomCover = roomCover;
  	  	this.roomName = roomName;
        ImageUtils.loadImage((ImageView) infoPage.findViewById(R.id.id_family_poster), roomCover, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
        ((TextView) infoPage.findViewById(R.id.family_details_badge_text)).setText(badgeName == null ? "" : badgeName);
        // foundTime is taken as milliseconds since the epoch and shown as yyyy-MM-dd in the
        // device's default time zone.
        Date date = new Date(foundTime);
        
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

        ((TextView) infoPage.findViewById(R.id.id_family_found_time)).setText(
                getResources().getString(R.string.family_found_time, dateformat.format(date)
                        .toString()));
        ((TextView) infoPage.findViewById(R.id.id_family_leader_name)).setText(
                getResources().getString(R.string.family_leader_nick_name, leaderName == null ? "" : leaderName));

        ((TextView) noticePage.findViewById(R.id.family_details_notice_txt))
                .setText(notice != null ? "家族公告：" + notice : "暂无公告");

    }
    
    public final void setFamilyInfo(FamilyInfoResult result) {
        // hasRoom needs a non-null result and a room id above 0. A null result hides the room tag
        // and entry, where INVISIBLE keeps their layout space, and leaves every other field as it
        // was.
        boolean hasRoom = result != null
                && result.getData().getFamilyRoom().getId() > 0;
        
        infoPage.findViewById(R.id.img_family_room_tag).setVisibility(
        		hasRoom ? View.VISIBLE : View.INVISIBLE);
        infoPage.findViewById(R.id.layout_family_room).setVisibility(
                hasRoom ? View.VISIBLE : View.INVISIBLE);

        if (result != null) {
            // Fills the same fields as setFamilyBasicInfo, with the poster from familyPic and the
            // date from the data's timestamp, but roomCover and roomName are left unchanged here.
            FamilyInfoResult.Data data = result.getData(); 
            String familyPic = data.getFamilyPic();
            long timeStamp = data.getTimeStamp();
            String leaderName = data.getBigLeader().getNickName();
            String badgeName = data.getBadgeName();
            String notice = data.getFamilyNotice();

            ImageUtils.loadImage((ImageView) infoPage.findViewById(R.id.id_family_poster),
            		familyPic, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
            
            ((TextView) infoPage.findViewById(R.id.family_details_badge_text)).setText(badgeName == null ? "" : badgeName);
            Date date = new Date(timeStamp);
            
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

            ((TextView) infoPage.findViewById(R.id.id_family_found_time)).setText(
                    getResources().getString(R.string.family_found_time, dateformat.format(date)
                            .toString()));
            ((TextView) infoPage.findViewById(R.id.id_family_leader_name)).setText(
                    getResources().getString(R.string.family_leader_nick_name, leaderName == null ? "" : leaderName));

            ((TextView) noticePage.findViewById(R.id.family_details_notice_txt))
                    .setText(notice != null ? "家族公告：" + notice : "暂无公告");

            GifImageView gifImageView = (GifImageView) infoPage.findViewById(R.id.gif_family_room_playing);
            // The playing animation appears only while the room reports itself live, whatever
            // hasRoom is. Otherwise GONE removes it from the layout entirely.
            if (data.getFamilyRoom().isLive()) {
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setImageResource(R.raw.gif_audio_playing);
            } else {
                gifImageView.setVisibility(View.GONE);
            }
        }
    }
    
    public final void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Only page selection matters here. With two pages, index 0 highlights the first indicator and
     * any other index highlights the second.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                indicator1.setImageResource(R.drawable.img_expression_point_selected);
                indicator2.setImageResource(R.drawable.img_expression_point_normal);
            } else {
                indicator1.setImageResource(R.drawable.img_expression_point_normal);
                indicator2.setImageResource(R.drawable.img_expression_point_selected);
            }
        }
    };
}
