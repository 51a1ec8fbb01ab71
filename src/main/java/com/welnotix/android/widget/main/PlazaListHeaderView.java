/*
 * Builds the top header of a live-room plaza list: a banner, a strip of match cards and four
 * recommended-room sections (hot, new star, mobile, family), each with a title row. The
 * constructors call initView, which inflates the layout, finds each section, wraps the room areas
 * in their view holders and wires the "more" tag of each title to a list activity. bindData then
 * fills every section from a PlazaData, hiding any section whose list is too short. bindData sets
 * wonderStarId before binding the room sections, and the shared bindRoomItem reads it to choose
 * each card's tag. Each room click also stores the card's tag text as the global statistics title
 * through setStatisticsTitle.
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FamilyRoomViews;
import com.welnotix.android.adapter.MobileRoomViews;
import com.welnotix.android.adapter.NewStarRoomViews;
import com.welnotix.android.adapter.RecommendStarRoomViews;
import com.welnotix.android.adapter.RoomItemViews;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.CompetitionMemberListActivity;
import com.welnotix.android.activity.StarListActivity;
import com.welnotix.android.activity.family.FamilyRoomListActivity;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.MatchData;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.data.TagConfig;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.RoomListResult.Data;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class PlazaListHeaderView extends LinearLayout {
	/**
	 * Id of yesterday's wonder star, set by bindData before any room is bound (-1 when the data
	 * lacks it) and compared with each room id in bindRoomItem; it stays 0 until the first
	 * bindData.
	 */
	private long wonderStarId;
	/**
	 * Scratch value for bindRoomItem only: the time in milliseconds since the room's found time,
	 * overwritten on each card that reaches the new-star check.
	 */
	private long foundElapsedMillis;
    private final int pageSize = 7;
    private Context context;

    private PlazaData plazaData;
    private MobileRoomViews mobileRoomViews;
    private RecommendStarRoomViews recommendStarViews;
    private NewStarRoomViews newStarRoomViews;
    private FamilyRoomViews familyRoomViews;


    private List<RoomListResult.Data> recommendRoomList;
    private List<RoomListResult.Data> mobileRoomList;
    private List<RoomListResult.Data> newStarRoomList;
    private List<FamilyRoom> familyRoomList;
    /**
     * Read once from Cache when the view is built; bindData takes the family section size from its
     * "index_family_room_size" entry and hides that section when the map is null.
     */
    private Map<String, String> configMap = Cache.getPropertiesList();

    private BannerView bannerView;
    private LinearLayout matchListLayout;
    private View recommendStarTitle, recommendStarRoom;
    private View recommendMobileTitle, recommendMobileRoom;
    private View recommendFamilyTitle, recommendFamilyRoom;
    private View recommendNewStarTitle, recommendNewStarRoom;
    private View hotRoomTitle;

    public PlazaListHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PlazaListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Inflating with this view as the root attaches the layout's children here, so the following
     * findViewById calls resolve; every field used by bindData is assigned here, so it must finish
     * first.
     */
    @SuppressWarnings("deprecation")
    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_plaza_list_header_view, this);

        bannerView = (BannerView) findViewById(R.id.banner_view);
        matchListLayout = (LinearLayout) findViewById(R.id.match_list_layout);
        recommendStarTitle = findViewById(R.id.recommend_star_room_title);
        recommendStarRoom = findViewById(R.id.recommend_star_room);

        recommendMobileTitle = findViewById(R.id.recommend_mobile_room_title);
        recommendMobileRoom = findViewById(R.id.recommend_mobile_room);

        recommendFamilyTitle = findViewById(R.id.recommend_family_room_title);
        recommendFamilyRoom = findViewById(R.id.recommend_family_room);

        recommendNewStarTitle = findViewById(R.id.recommend_new_star_room_title);
        recommendNewStarRoom = findViewById(R.id.recommend_new_star_room);

        hotRoomTitle = findViewById(R.id.hot_room_title);

        mobileRoomViews = new MobileRoomViews(recommendMobileRoom);
        recommendStarViews = new RecommendStarRoomViews(recommendStarRoom);
        familyRoomViews = new FamilyRoomViews(recommendFamilyRoom);
        newStarRoomViews = new NewStarRoomViews(recommendNewStarRoom);

        // The hot, mobile and new-star titles all open StarListActivity and differ only in the
        // RoomListType passed as "intent_room_type".
        setupTitle(recommendStarTitle, "热门推荐", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlazaListHeaderView.this.context, StarListActivity.class);
                intent.putExtra("intent_room_type", RoomListType.RECOMMEND);
                PlazaListHeaderView.this.context.startActivity(intent);
            }
        });

        setupTitle(recommendFamilyTitle, "推荐家族房", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlazaListHeaderView.this.context, FamilyRoomListActivity.class);
                PlazaListHeaderView.this.context.startActivity(intent);
                // Besides opening the family room list, this click logs an analytics event through
                // MobclickAgent.
                MobclickAgent.onEvent(
                        PlazaListHeaderView.this.context,
                        "直播大厅跳转家族房列表",
                        "直播大厅跳转小窝大厅");
            }
        });

        setupTitle(recommendMobileTitle, context.getString(R.string.outdoor_living), true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlazaListHeaderView.this.context, StarListActivity.class);
                intent.putExtra("intent_room_type", RoomListType.MOBILE_STAR);
                PlazaListHeaderView.this.context.startActivity(intent);
            }
        });

        setupTitle(recommendNewStarTitle, "优秀新人", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlazaListHeaderView.this.context, StarListActivity.class);
                intent.putExtra("intent_room_type", RoomListType.NEW_STAR_RECOMMEND);
                PlazaListHeaderView.this.context.startActivity(intent);
            }
        });

        // The "正在热播" title shows no tag and gets no click listener; bindData only makes it
        // visible.
        setupTitle(hotRoomTitle, "正在热播", false, null);
    }

    /**
     * Each title view must contain txt_plaza_title_name and show_tag_title. A hidden tag uses
     * INVISIBLE, not GONE, so it keeps its space, and the listener goes on the tag view, not on
     * the whole title row.
     */
    private static void setupTitle(View v, String titleStr, boolean showTag, OnClickListener onClickListener) {
        TextView txtTitle = (TextView) v.findViewById(R.id.txt_plaza_title_name);
        txtTitle.setText(titleStr);
        View showTagTitle = v.findViewById(R.id.show_tag_title);
        showTagTitle.setVisibility(showTag ? View.VISIBLE : View.INVISIBLE);
        if (null != onClickListener) {
            showTagTitle.setOnClickListener(onClickListener);
        }
    }

    /**
     * Fills one reusable room card. A radio above 0 selects the mobile style: that ratio, the app
     * cover URL and no position logging on click. A radio of 0 uses ratio 1.36, the cover URL, an
     * enlarged cover for the head room and logs the recommend position. isNewStarRecommand shows
     * the visitor count together with the name.
     */
    private void bindRoomItem(final RoomItemViews roomItemViews, final RoomListResult.Data data,
    		final String title, boolean isHeadRoom, boolean isNewStarRecommand, float radio) {
        // Cards are reused on each bindData, and an earlier binding may have set the tag GONE, so
        // both views are made visible before the tag is chosen.
        roomItemViews.getItemView().setVisibility(View.VISIBLE);
        roomItemViews.getTagView().setVisibility(View.VISIBLE);

        // The size is reset to 10 first so a 12 set for a head room does not carry over when the
        // card is rebound as a plain room.
        roomItemViews.getTagView().setTextSize(10f);

        // Tag priority: head room first, then the server's TagConfig, then the wonder star, then a
        // weekly gift star, then a room found within the last week; otherwise the tag is hidden.
        if (isHeadRoom) {
            roomItemViews.getTagView().setTextSize(12f);
            roomItemViews.getTagView().setText(R.string.text_head_tag);
            roomItemViews.getTagView().getDelegate().setBackgroundColor(context.getResources().getColor(R.color.color_head_tag));
        } else {
            TagConfig tagConfig = data.getShowTag();
            if (tagConfig != null) {
            	roomItemViews.getTagView().setText(tagConfig.getTagName());
            	// The TagConfig color must be a string Color.parseColor accepts, such as
            	// "#RRGGBB", or that call throws IllegalArgumentException.
            	roomItemViews.getTagView().getDelegate().setBackgroundColor(Color.parseColor(tagConfig.getColor()));
            } else {
                if (wonderStarId == data.getId()) {
                	roomItemViews.getTagView().setText(R.string.text_wonder_tag);
                	roomItemViews.getTagView().getDelegate().setBackgroundColor(context.getResources().getColor(R
                            .color.color_wonder_tag));
                } else if (data.getStar().getGiftWeek() != null) {
                	roomItemViews.getTagView().setText(R.string.text_week_star);
                	roomItemViews.getTagView().getDelegate().setBackgroundColor(context.getResources().getColor(R
                            .color.color_week_star));
                } else {
                	// Example: a found time 3 days ago gives an elapsed time of 3 days, which is
                	// above 0 and below WEEK_IN_MILLIS, so the new tag is shown; a found time in
                	// the future gives a negative value and the tag is hidden.
                	foundElapsedMillis = System.currentTimeMillis() - data.getFoundTime();
                    if (foundElapsedMillis > 0 && foundElapsedMillis < DateUtils.WEEK_IN_MILLIS) {
                    	roomItemViews.getTagView().setText(R.string.text_new_star);
                    	roomItemViews.getTagView().getDelegate().setBackgroundColor(context.getResources().getColor(R
                                .color.color_new_star));
                    } else {
                    	// The tag is hidden and its text cleared so no earlier tag text remains.
                    	roomItemViews.getTagView().setText("");
                    	roomItemViews.getTagView().setVisibility(View.GONE);
                    }
                }
            }
        }

        // When logged in, a long press shows the removal dialog for an already followed star
        // (keyed by xyStarId) or else issues ADD_FAV_STAR with the room's id and details. It
        // returns true, which consumes the event so the click listener does not also fire.
        roomItemViews.getItemView().setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    if (FollowedStarUtils.isFollowedStar(data.getXyStarId())) {
                        RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, data.getNickName(), data.getXyStarId(), RoomType.STAR);
                    } else {
                        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR,
                                context, data.getId(), data.getNickName(), data
                                .getPicUrl(), data.getCoverUrl(), data
                                .getRealVisitorCount(), data.getFollowers(), data.getIsLive(), new Finance()
                        ));
                    }
                } else {
                    PromptUtils.showToast("请先登录再关注主播！");
                    // When logged out, a toast is shown and PLEASE_LOGIN is broadcast so
                    // registered observers can react.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLEASE_LOGIN);
                }
                return true;
            }
        });

        roomItemViews.setLive(data.getIsLive());
        roomItemViews.setVisitorCount(data.getFormatFakeVisitorCount());

        if (isNewStarRecommand) {
            roomItemViews.setNameAndVisitorCount(data.getNickName(), data.getFormatFakeVisitorCount());
        } else {
            roomItemViews.setNickName(data.getNickName());
        }

        // Mobile-style branch, used only by the mobile section with radio 0.75.
        if (radio > 0) {
            roomItemViews.setRatio(radio);
            ImageCacheUtils.getCache().loadAsync(data.getPicUrl(), DisplayUtils.dpToPx(40),
                    DisplayUtils.dpToPx(40), new ImageCache.Callback() {
                        @Override
                        public void onBitmapLoaded(String url, Bitmap bitmap) {
                        }
                    });
            ImageUtils.loadImage(roomItemViews.getCoverView(), data.getAppCoverUrl(), ShowConfig.getCoverImageWidth(),
            		ShowConfig.getCoverImageHeight(), R.drawable.img_room_def);
            roomItemViews.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowUtils.openRoomFromList(context, data, title);
                    // The tag text is read when the click happens, so a card whose tag was hidden
                    // records an empty title.
                    setStatisticsTitle(roomItemViews.getTagView().getText().toString());


                }
            });

        } else {
            // Branch for the hot and new-star sections, which pass radio 0.
            roomItemViews.setRatio(1.36f);
            int width = ShowConfig.getCoverImageWidth();
            int height = ShowConfig.getCoverImageHeight();

            if (isHeadRoom) {
                // The head room gets a larger cover: on a 1080-pixel-wide screen the width is 720
                // and the height 720 * 3 / 4 = 540.
                width = DisplayUtils.getScreenWidth() * 2 / 3;
                height = width * 3 / 4;
            }

            ImageUtils.loadImage(roomItemViews.getCoverView(), data.getCoverUrl(), width, height, R.drawable.img_room_def);

            roomItemViews.getItemView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowUtils.openRoomFromList(context, data, title);
                    // The position is logged only when the clicked room is in the current
                    // recommend list; indexOf + 1 makes it 1-based, so the third room logs "3".
                    // Both contains and indexOf use Data's equals.
                    if (plazaData != null) {
                        List<Data> mRecommandRoomList = plazaData.getRecommandRoomList();
                        if (mRecommandRoomList != null && mRecommandRoomList.contains(data)) {
                            int key = mRecommandRoomList.indexOf(data) + 1;
                            MobclickAgent.onEvent(
                                    context,
                                    "首页_推荐位点击",
                                    String.valueOf(key));
                        }
                    }
                    setStatisticsTitle(roomItemViews.getTagView().getText().toString());


                }
            });
        }
    }

    /**
     * Writes into the static SensorsConfig.videoClassify, which is shared by the whole app; null
     * is stored as an empty string.
     */
    public static void setStatisticsTitle(String title) {
        if (title == null) {
            SensorsConfig.videoClassify = "";
        } else {
            SensorsConfig.videoClassify = title;
        }
    }

    /**
     * With null data, this only shows the hot title and loads banners; every section keeps its
     * earlier state. Sections are bound in order: recommend, new star, mobile, family, then
     * matches.
     */
    public final void bindData(PlazaData plazaData) {

        hotRoomTitle.setVisibility(View.VISIBLE);

        bannerView.loadBanners();

        if (plazaData != null) {
            this.plazaData = plazaData;

            // -1 is used whenever the wonder data or its star is missing.
            wonderStarId = plazaData == null ||
                    plazaData.getYesterdayWonderData() == null ||
                    plazaData.getYesterdayWonderData().getStar() == null ?
                    -1 : plazaData.getYesterdayWonderData().getStar()
                    .getId();

            recommendRoomList = this.plazaData.getRecommandRoomList();
            // The section needs at least 9 rooms and binds only the first 9, the first as the
            // enlarged head room. Example: 12 rooms bind 9 cards; 8 rooms hide the whole section.
            if (recommendRoomList == null || recommendRoomList.size() < 9) {
                recommendStarTitle.setVisibility(View.GONE);
                recommendStarRoom.setVisibility(View.GONE);
            } else {
                recommendStarTitle.setVisibility(View.VISIBLE);
                recommendStarRoom.setVisibility(View.VISIBLE);

                int i = 0;
                for (Data item : recommendRoomList) {
                    switch (i) {
                        case 0: {
                            bindRoomItem(recommendStarViews.first, item, "推荐主播", true, false,0);//第一个放大
                            break;
                        }
                        case 1: {
                            bindRoomItem(recommendStarViews.second, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 2: {
                            bindRoomItem(recommendStarViews.third, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 3: {
                            bindRoomItem(recommendStarViews.fourth, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 4: {
                            bindRoomItem(recommendStarViews.fifth, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 5: {
                            bindRoomItem(recommendStarViews.sixth, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 6: {
                            bindRoomItem(recommendStarViews.seventh, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 7: {
                            bindRoomItem(recommendStarViews.eighth, item, "推荐主播", false, false,0);
                            break;
                        }
                        case 8: {
                            bindRoomItem(recommendStarViews.ninth, item, "推荐主播", false, false,0);
                            break;
                        }
                        default: {

                            break;
                        }
                    }
                    ++i;

                    // The loop stops after the ninth room, so the default branch is never reached.
                    if (i >= 9) {
                        break;
                    }
                }
            }

            newStarRoomList = this.plazaData.getNewStarRecommandRoomList();
            // At least 4 rooms are needed; the default branch fills the fourth card, and the loop
            // stops after 4.
            if (newStarRoomList == null || newStarRoomList.size() < 4) {
                recommendNewStarTitle.setVisibility(View.GONE);
                recommendNewStarRoom.setVisibility(View.GONE);
            } else {
                recommendNewStarTitle.setVisibility(View.VISIBLE);
                recommendNewStarRoom.setVisibility(View.VISIBLE);

                int i = 0;
                for (Data item : newStarRoomList) {
                    switch (i) {
                        case 0: {
                            bindRoomItem(newStarRoomViews.first, item, "优秀新人", false, true, 0);
                            break;
                        }
                        case 1: {
                            bindRoomItem(newStarRoomViews.second, item,"优秀新人", false, true, 0);
                            break;
                        }
                        case 2: {
                            bindRoomItem(newStarRoomViews.third, item,"优秀新人",false, true,0);
                            break;
                        }
                        default: {
                            bindRoomItem(newStarRoomViews.fourth, item,"优秀新人", false, true,0);
                            break;
                        }
                    }

                    ++i;

                    if (i >= 4) {
                        break;
                    }
                }
            }


            mobileRoomList = this.plazaData.getMobileRoomList();
            // At least 3 rooms are needed; radio 0.75 sends each card through the mobile-style
            // branch of bindRoomItem, titled with the mobile_living string.
            if (mobileRoomList == null || mobileRoomList.size() < 3) {
                recommendMobileTitle.setVisibility(View.GONE);
                recommendMobileRoom.setVisibility(View.GONE);
            } else {
                recommendMobileTitle.setVisibility(View.VISIBLE);
                recommendMobileRoom.setVisibility(View.VISIBLE);

                String title = getResources().getString(R.string.mobile_living);
                
                int i = 0;
                for (Data item : mobileRoomList) {
                    switch (i) {
                        case 0: {
                            bindRoomItem(mobileRoomViews.getFirst(), item, title, false, true, 0.75f);
                            break;
                        }
                        case 1: {
                            bindRoomItem(mobileRoomViews.getSecond(), item, title, false, true, 0.75f);
                            break;
                        }
                        default: {
                            bindRoomItem(mobileRoomViews.getThird(), item, title, false, true, 0.75f);
                            break;
                        }
                    }

                    ++i;

                    if (i >= 3) {
                        break;
                    }
                }
            }

            familyRoomList = this.plazaData.getFamilyRoomList();
            // Needs the config map and at least 3 family rooms. All three slots are first cleared
            // with null, so slots beyond the configured count stay empty. The count is capped at
            // 3: config "2" binds slots 0 and 1 and leaves slot 2 null. Without the config entry,
            // the slots keep their previous content.
            if (configMap == null || familyRoomList == null || familyRoomList.size() < 3) {
                recommendFamilyTitle.setVisibility(View.GONE);
                recommendFamilyRoom.setVisibility(View.GONE);
            } else {
                recommendFamilyTitle.setVisibility(View.VISIBLE);
                recommendFamilyRoom.setVisibility(View.VISIBLE);
                String familyCount = configMap.get("index_family_room_size");
                if (familyCount != null) {
                    int familyRoomCount = Integer.valueOf(familyCount);
                    for (int i = 0; i < 3; i++) {
                        familyRoomViews.bindRoom(i, null);
                    }
                    familyRoomCount = familyRoomCount >= 3 ? 3 : familyRoomCount;
                    for (int i = 0; i < familyRoomCount; i++) {
                        familyRoomViews.bindRoom(i, familyRoomList.size() > i ? familyRoomList.get(i) : null);
                    }
                }
            }


            //绑定顶部比赛信息
            matchListLayout.removeAllViews();
            // The earlier removeAllViews keeps a rebind from adding duplicate cards; the strip
            // needs at least 4 matches and otherwise is hidden.
            if(plazaData.getMatchDataList().size() < 4){
                matchListLayout.setVisibility(GONE);
            }else{
                List<MatchData> matchDataList = plazaData.getMatchDataList();
                int pading20 = DisplayUtils.dpToPx(12);
                int pading10 = DisplayUtils.dpToPx(12);
                int pading5 = DisplayUtils.dpToPx(8);
                float ratio = 3.3f;
                // Sized for about 3.3 visible cards. Example at density 3 on a 1080-pixel screen:
                // dpToPx(12) = 36 and dpToPx(8) = 24, so (1080 - 36 - 72) / 3.3 = 294 after
                // truncation, and cellWidthBetween = 294 - 72 = 222.
                int cellWidth = (int) ((DisplayUtils.getScreenWidth() - pading20 - pading5  * 3) / ratio);
                int cellWidthBetween = cellWidth - pading10 *2;

                int leng = matchDataList.size();

                ViewGroup.LayoutParams lp = matchListLayout.getLayoutParams();
                // The strip's height is one full cellWidth, while each card's height is the
                // smaller cellWidthBetween.
                lp.height = cellWidth;
                matchListLayout.setLayoutParams(lp);

                for(int i =0 ; i< leng; i++){
                    final MatchData matchData = matchDataList.get(i);
                    final View itemLayout = inflate(context,R.layout.layout_top_match_item,null);
                    matchListLayout.addView(itemLayout);
                    ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image_view);
                    TextView textView = (TextView) itemLayout.findViewById(R.id.title_view);
                    ImageUtils.loadImage(imageView, matchData.getPicUrl(), cellWidth, cellWidth, R.drawable.img_room_def);
                    String title = "火热报名";
                    // Process values 1 to 4 map to the four labels; any other value keeps the
                    // first label.
                    if (matchData.getProcess() == 1) {
                        title = "火热报名";
                    }else if (matchData.getProcess() == 2) {
                        title = "正在比赛";
                    } else if (matchData.getProcess() == 3) {
                        title = "已结束";
                    } else if(matchData.getProcess() == 4){
                        title = "已关闭";
                    }

                    textView.setText(title);
                    // The tag carries the match to the click handler, which reads its title, id
                    // and link from it.
                    itemLayout.setTag(matchData);
                    itemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MatchData match = (MatchData) v.getTag();
                            // Process 2 opens CompetitionMemberListActivity with the title, match
                            // id and link. Every other process opens BannerActivity with the link
                            // and title.
                            if (matchData.getProcess() == 2) {
                                Intent intent  = new Intent(getContext(), CompetitionMemberListActivity.class);
                                intent.putExtra("title",match.getTitle());
                                intent.putExtra("id",match.getMatchId());
                                intent.putExtra("click_url",match.getLinkUrl());
                                getContext().startActivity(intent);
                            }else {
                                final Intent intent = new Intent(getContext(),BannerActivity.class);
                                intent.putExtra("click_url", match.getLinkUrl());
                                intent.putExtra("title", match.getTitle());
                                getContext().startActivity(intent);
                            }
                        }
                    });

                    // The cast holds because a view inflated with a null root and then added to
                    // the LinearLayout strip gets that layout's default LinearLayout.LayoutParams.
                    LayoutParams itemLp = (LayoutParams) itemLayout.getLayoutParams();
                    itemLp.width = cellWidth;
                    itemLp.height = cellWidthBetween;
                    // The first card gets the outer left margin, the last gets a gap plus the
                    // outer right margin, and the rest get only the gap. With at least 4 cards,
                    // the first and last cards are always different views.
                    if (i == 0) {
                        itemLp.leftMargin = pading20;
                    } else if (i == leng-1) {
                        itemLp.leftMargin = pading5;
                        itemLp.rightMargin = pading20;
                    } else {
                        itemLp.leftMargin = pading5;
                    }
                    itemLayout.setLayoutParams(itemLp);
                }

                matchListLayout.setVisibility(VISIBLE);
            }
        }
    }
}
