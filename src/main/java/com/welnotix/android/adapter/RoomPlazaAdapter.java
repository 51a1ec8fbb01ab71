/*
 * Builds the home plaza list for a RecyclerView by flattening several room lists from a PlazaData
 * into one position-keyed map of section headers and room entries. setPlazaData must run before
 * binding: it rebuilds the map section by section through addSection, which also stamps each room
 * with a section label. getItemViewType and onCreateViewHolder give headers their own title
 * holder, while onBindViewHolder fills headers and passes room tiles to bindRoomViewHolder. The
 * label stamped on each room later decides, on click, which list goes into the live activity's
 * shared static room list and which section title goes with the room that is opened.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.StarListActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广场适配器
 */
public class RoomPlazaAdapter extends BaseRecyclerViewAdapter {

    /**
     * Last data passed to setPlazaData. The click handlers read its lists again when a room is
     * tapped, so they see the lists held by this object.
     */
    private PlazaData plazaData;
    /**
     * Maps adapter position to item, where each value is either a TitlesAttr header or a
     * RoomListResult.Data room. Keys run from 1 up to lastPosition with no gaps, because
     * addSection always pre-increments lastPosition before each put.
     */
    private SparseArray<Object> itemsByPosition = new SparseArray<>();
    /**
     * Last key written into itemsByPosition; reset to 0 before each rebuild so the first header
     * lands at key 1.
     */
    private int lastPosition;

    /**
     * Section labels stored on each room through setLabel in addSection. The click handler in
     * bindRoomViewHolder switches on them to pick the room list, tracking channel and section
     * title. labelTopRoom marks only the single top room placed at the head of the hot-recommend
     * section.
     */
    private final int labelHotRecommend = 1;
    private final int labelUserRecommend = 2;
    private final int labelMobile = 3;
    private final int labelNewStar = 4;
    private final int labelTopRoom = 5;
    private final int labelAll = 6;
    private final int labelFreeGift = 7;

    private Context context;

    public RoomPlazaAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored and the previous map stays in place. Otherwise this sets the
     * inherited ownerId to the id of yesterday's star, or -1 when any link in that chain is null,
     * and then rebuilds the map from scratch. The addSection calls fix the on-screen order: hot
     * recommend, new stars, mobile, user recommend, free gift, then all rooms, which differs from
     * the declaration order of the TitlesAttr constants.
     */
    public final void setPlazaData(PlazaData plazaData) {
        if(null != plazaData) {
            this.plazaData = plazaData;
            if (plazaData != null && plazaData.getYesterdayWonderData() != null && plazaData.getYesterdayWonderData().getStar() != null) {
                this.ownerId = plazaData.getYesterdayWonderData().getStar().getId();
            } else {
                this.ownerId = -1;
            }

            // Both must be reset before the addSection calls; without this, new keys would
            // continue after the old ones and stale entries would stay in the map.
            itemsByPosition.clear();
            lastPosition = 0;
            /**
             * 添加推荐列表
             */
            addSection(this.plazaData.getRecommandRoomList(), TitlesAttr.titleType0, labelHotRecommend);
            /**
             * 添加新人推荐列表
             */
            addSection(this.plazaData.getNewStarRecommandRoomList(), TitlesAttr.titleType3, labelNewStar);

            /**
             * 添加手机直播列表
             */
            addSection(this.plazaData.getMobileRoomList(), TitlesAttr.titleType1, labelMobile);

            /**
             * 添加推荐用户列表
             */
            addSection(this.plazaData.getUserRecommList(), TitlesAttr.titleType2, labelUserRecommend);
            /**
             * 添加免费礼物列表
             */
            addSection(this.plazaData.getFreeGiftRoomList(), TitlesAttr.titleType5, labelFreeGift);
            /**
             * 添加所有热播房间
             */
            addSection(this.plazaData.getAllRoomList(), TitlesAttr.titleType4, labelAll);

        }
    }

    /**
     * Appends one section: a header entry followed by its rooms. The whole section, header
     * included, is skipped when the list is null or has fewer than two rooms. The tile count is
     * trimmed to an even number by dropping the list's last room when needed, and the
     * hot-recommend section may take the first top room as an extra leading tile that counts
     * toward that parity.
     */
    private void addSection(List<RoomListResult.Data> datas, Object titleType, int label) {
        if (datas != null && datas.size() > 1) { //房间实际显示
            itemsByPosition.put(++lastPosition, titleType);

            boolean takeRecommend = false;
            // Only the first top room is used. With 5 recommended rooms and a top room, 1 + 5 = 6
            // is even and all 5 are kept; with 4 recommended rooms the sum 5 is odd, so only 3 are
            // kept, giving 4 tiles.
            if (label == labelHotRecommend && plazaData.getTopRoomList().size() > 0) {
                takeRecommend = true;
                RoomListResult.Data data = (RoomListResult.Data) plazaData.getTopRoomList().get(0);
                // This label makes onBindViewHolder bind the tile with outer content, and makes
                // the click handler treat it as part of the hot section.
                data.setLabel(labelTopRoom);
                itemsByPosition.put(++lastPosition, data);
            }
            int takeRoom = takeRecommend ? 1 : 0;
            int index = 0;
            // True when the tile total would be odd; the loop then stops one short and drops the
            // list's last room. Without a top room, 3 rooms give an odd total, so 2 are shown.
            boolean noTake = (takeRoom + datas.size()) % 2 != 0;

            while (index < datas.size() - (noTake ? 1 : 0)) { //不足偶数不显示
                // setLabel changes the room object held in plazaData's list, so this label is also
                // what the click handler reads later.
                datas.get(index).setLabel(label);
                itemsByPosition.put(++lastPosition, datas.get(index));
                ++index;
            }
        }
    }

    /**
     * Counts the header and room entries from the map, plus the inherited dataResult list when one
     * is set.
     */
    @Override
    public final int getDataCount() {
        if(dataResult == null) {
            return itemsByPosition.size();
        } else {
            return dataResult.getDataList().size() + itemsByPosition.size();
        }
    }

    /**
     * Header entries get view type 9, which onCreateViewHolder matches to build a
     * RecTitleViewHolder. Other positions keep the base type, except that a List entry under base
     * type 0 becomes 6.
     */
    @Override
    public int getItemViewType(int position) {

        int type = super.getItemViewType(position);
        Object item = itemsByPosition.get(position);

        if (type == 0 && item != null && item instanceof List) {
            type = 6;
        } else if (item instanceof TitlesAttr) {
            type = 9;
        }
        return type;
    }

    /**
     * Per-section header settings: display title, whether the more button is shown, the room type
     * passed to the target screen, and the screen opened from the more button. A null target, as
     * for the all-rooms section, means no click listener is set on the more button.
     */
    enum TitlesAttr {
        titleType0("热门推荐", false, RoomListType.RECOMMEND, StarListActivity.class),
        titleType1("人气手机直播", true, RoomListType.MOBILE_STAR, HomePublicActivity.class),
        titleType2("贵宾推荐", true, RoomListType.RECOMMEND_STAR, StarListActivity.class),
        titleType3("优秀新人", true, RoomListType.NEW_STAR_RECOMMEND, StarListActivity.class),
        titleType4("正在热播", false, RoomListType.ALL, null),
        titleType5("人气女神", true, RoomListType.FREE_GIFT, StarListActivity.class)
        ;

        TitlesAttr(String title, boolean showMore, RoomListType roomType, Class targetActivity) {
            this.title = title;
            this.showMore = showMore;
            this.roomType = roomType;
            this.targetActivity = targetActivity;
        }

        private String title;
        private boolean showMore;
        RoomListType roomType;
        Class targetActivity;
    }

    /**
     * Type 9 comes only from getItemViewType for TitlesAttr entries; every other type is created
     * by the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 9) {
            viewHolder = new RecTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_plaza_item_title,
                    parent, false));
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The base adapter binds first, and this method then overlays the plaza items. Positions
        // past the map's size return early; because map keys start at 1, a position equal to the
        // size still maps to the last entry.
        super.onBindViewHolder(holder, position);

        if (position > itemsByPosition.size()) {
            return;
        }
        Object item = null;
        item = itemsByPosition.get(position);
        /**
         * 绑定标题
         */
        if (item instanceof TitlesAttr) {
            if (holder instanceof RecTitleViewHolder) {
                final RecTitleViewHolder titleHolder = (RecTitleViewHolder) holder;
                final TitlesAttr attr = (TitlesAttr) item;

                titleHolder.title.setText(attr.title);
                // Decorations are hidden first because holders are recycled: a header that showed
                // the more button could otherwise keep it when rebound to a section without one.
                titleHolder.moreButton.setVisibility(View.INVISIBLE);
                titleHolder.replaceIcon.setVisibility(View.INVISIBLE);
                titleHolder.tagBackground.setVisibility(View.INVISIBLE);

                // The free-gift title comes from the gift config. It is fetched on the first bind
                // that finds freeGiftTitle empty and cached in that field, and an empty config
                // title leaves the enum's title in place.
                if (attr.equals(TitlesAttr.titleType5)) {
                    if (StringUtils.isEmpty(freeGiftTitle)) {
                        freeGiftTitle = GiftUtils.getFreeGiftConfig().getGiftTitle();
                    }
                    if (!StringUtils.isEmpty(freeGiftTitle)) {
                        titleHolder.title.setText(freeGiftTitle);
                    }
                }

                /**
                 * 显示更多
                 */
                if (attr.showMore) {
                    titleHolder.moreButton.setVisibility(View.VISIBLE);
                    titleHolder.moreButton.setText("更多");
                    titleHolder.tagBackground.setVisibility(View.VISIBLE);
                    // Assumes the more button sits in a RelativeLayout; the 20dp right margin is
                    // applied on every bind of a header with showMore.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleHolder.moreButton.getLayoutParams();
                    lp.setMargins(0, 0, DisplayUtils.dpToPx(20), 0);
                    titleHolder.moreButton.setLayoutParams(lp);
                }
                if (attr.targetActivity != null) {
                    // The hot-recommend header only sends the tracking event with its default
                    // label. The mobile header passes intent_id 1, while the VIP, new-star and
                    // free-gift headers pass their room type, and the free-gift header also passes
                    // the cached title as intent_star_tag.
                    titleHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String more = SensorsConfig.HomePageType.HOT_Replace.getLabel();
                            if (!attr.equals(TitlesAttr.titleType0)) {
                                if (attr.equals(TitlesAttr.titleType1)) {
                                    Intent intent = new Intent(titleHolder.getContext(), attr.targetActivity);
                                    intent.putExtra("intent_id", 1);
                                    titleHolder.getContext().startActivity(intent);
                                    more = SensorsConfig.HomePageType.HOT_MoreMobile.getLabel();
                                } else if (attr.equals(TitlesAttr.titleType2)) {
                                    Intent intent = new Intent(titleHolder.getContext(), attr.targetActivity);
                                    if (attr.roomType != null) {
                                        intent.putExtra("intent_room_type", attr.roomType);
                                    }
                                    titleHolder.getContext().startActivity(intent);
                                    more = SensorsConfig.HomePageType.HOT_MoreVipRecommend.getLabel();
                                } else if (attr.equals(TitlesAttr.titleType3)) {
                                    Intent intent = new Intent(titleHolder.getContext(), attr.targetActivity);
                                    if (attr.roomType != null) {
                                        intent.putExtra("intent_room_type", attr.roomType);
                                    }
                                    titleHolder.getContext().startActivity(intent);
                                    more = SensorsConfig.HomePageType.HOT_MoreFreshman.getLabel();
                                } else if (attr.equals(TitlesAttr.titleType5)) {
                                    Intent intent = new Intent(titleHolder.getContext(), attr.targetActivity);
                                    if (attr.roomType != null) {
                                        intent.putExtra("intent_room_type", attr.roomType);
                                    }
                                    intent.putExtra("intent_room_type", attr.roomType);
                                    intent.putExtra("intent_star_tag", freeGiftTitle);
                                    titleHolder.getContext().startActivity(intent);
                                    more = SensorsConfig.HomePageType.HOT_FreeGift.getLabel();
                                }
                            }


                            // Tracking runs after any screen has been started. A failure while
                            // building the JSON or sending the event is printed and swallowed, so
                            // the click still completes.
                            try {
                                JSONObject object = new JSONObject();
                                object.put("type", more);
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", object);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Clearing the listener keeps a recycled holder from firing the handler of the
                    // section it showed before.
                    titleHolder.moreButton.setOnClickListener(null);
                }

            }

        } else if (item instanceof RoomListResult.Data) {
            /**
             * 绑定房间
             */
            BaseRecyclerViewAdapter.ViewHolder viewHolder = (BaseRecyclerViewAdapter.ViewHolder) holder;
            // Reset runs before binding so state from the holder's previous room does not carry
            // over. Only the top room tile is bound with outer content, and every room tile shows
            // sub text.
            viewHolder.reset();
            RoomListResult.Data room = (RoomListResult.Data) item;

            if (room.getLabel() == labelTopRoom) { //热门推荐第一个坑位
                bindRoomViewHolder(viewHolder, ((BaseRecyclerViewAdapter.ViewHolder) holder).getRoomHolder(), room, true, true);
            } else {
                bindRoomViewHolder(viewHolder, ((BaseRecyclerViewAdapter.ViewHolder) holder).getRoomHolder(), room, false, true);
            }
        }


    }

    /**
     * Free-gift section title from the gift config. Header binding fills it lazily, and both the
     * more-button handler and the room click handler read it. It stays null until a free-gift
     * header has been bound.
     */
    String freeGiftTitle;

    /**
     * Holds the four views of the plaza title layout; onBindViewHolder sets their text and
     * visibility on each bind.
     */
    class RecTitleViewHolder extends UltimateRecyclerviewViewHolder {

        private TextView title;
        private TextView moreButton;
        private View tagBackground;
        private View replaceIcon;

        public RecTitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_plaza_title_name);
            moreButton = (TextView) itemView.findViewById(R.id.show_tag_title);
            tagBackground = (View) itemView.findViewById(R.id.tag_bg_img);
            replaceIcon = (View) itemView.findViewById(R.id.replace_icon);
        }
    }

    public interface OnClickReplaceCallBack {
    }

    /**
     * Lets the base class bind the tile, then sets the tile's click listener. On click, the room's
     * stamped label selects which plazaData list, channel name and section title go with it. For a
     * live room with the new room style on, that list is copied into MobileLiveActivity's static
     * list, so the live screen can page through the section.
     */
    @Override
    public final void bindRoomViewHolder(final UltimateRecyclerviewViewHolder holder, final RoomViewHolder roomViewHolder, final RoomListResult.Data data, boolean isOuterContent, boolean isShowSubText) {

        super.bindRoomViewHolder(holder, roomViewHolder, data, isOuterContent, isShowSubText);


        roomViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<RoomListResult.Data> sRoomList = new ArrayList<RoomListResult.Data>();
                // The star tag comes from the holder's tag view and may be null when no tag string
                // was stored.
                SensorsConfig.setDistinctId(roomViewHolder.getStarTag());

                int label = data.getLabel();
                String tag = TitlesAttr.titleType0.title;
                // The hot section's list is the top rooms followed by the recommended rooms,
                // matching the screen where the top room leads. The full lists are used, so rooms
                // trimmed from display for parity still appear in the list handed on.
                if (label == labelTopRoom || label == labelHotRecommend) {
                    if (data != null) {
                        SensorsConfig.channelName = SensorsConfig.VideoChannelType.MEME_RECOMMEND.getLabel();
                    }

                    tag = TitlesAttr.titleType0.title;
                    sRoomList.addAll(plazaData.getTopRoomList());
                    sRoomList.addAll(plazaData.getRecommandRoomList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            // Sets the index of the first room with the same id; if none matches,
                            // sRoomIndex keeps its earlier value. For example, tapping the second
                            // recommended room when there is one top room gives index 2.
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                } else if (label == labelMobile) {
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.MOBILE_STAR_HOT.getLabel();
                    sRoomList.addAll(plazaData.getMobileRoomList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    tag = TitlesAttr.titleType1.title;
                } else if (label == labelUserRecommend) {
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.GUEST_STAR.getLabel();
                    sRoomList.addAll(plazaData.getUserRecommList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    tag = TitlesAttr.titleType2.title;
                } else if (label == labelNewStar) {
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.ROOM_NEW_STAR.getLabel();
                    sRoomList.addAll(plazaData.getNewStarRecommandRoomList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    tag = TitlesAttr.titleType3.title;
                } else if (label == labelAll) {
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.MEME_LIVE.getLabel();
                    sRoomList.addAll(plazaData.getAllRoomList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    tag = TitlesAttr.titleType4.title;
                } else if (label == labelFreeGift) {
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.FREE_GIFT.getLabel();
                    sRoomList.addAll(plazaData.getFreeGiftRoomList());

                    if (LiveCommonData.isNewRoomStyle()) {
                        if (data.getIsLive()){
                            MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
                            MobileLiveActivity.sRoomList.addAll(sRoomList);
                            for (int i = 0; i < MobileLiveActivity.sRoomList.size(); i++) {
                                if (data.getId() == MobileLiveActivity.sRoomList.get(i).getId()) {
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    tag = TitlesAttr.titleType5.title;
                    // Uses the config title cached when the free-gift header was bound, otherwise
                    // the enum title.
                    if (!StringUtils.isEmpty(freeGiftTitle)) {
                        tag = freeGiftTitle;
                    }
                }

                /**
                 * 推荐位点击
                 */
                if (!(holder instanceof BaseRecyclerViewAdapter.ViewHolder)) { //默认类型的不是推荐位
                    // This Umeng event is sent only when the holder is not a
                    // BaseRecyclerViewAdapter.ViewHolder and the room is in the recommended list.
                    // The value is the 1-based list position, so the third recommended room sends
                    // 3.
                    if (null != plazaData) {
                        List<RoomListResult.Data> recommandRoomList = plazaData.getRecommandRoomList();
                        if (recommandRoomList != null && recommandRoomList.contains(data)) { //确定是房间推荐
                            int position = recommandRoomList.indexOf(data) + 1;
                            MobclickAgent.onEvent(holder.getContext(), "首页_推荐位点击", String.valueOf(position));
                        }
                    }
                }
                /** 打开房间*/
                ShowUtils.openRoomFromList(holder.getContext(), data, tag);
            }
        });
    }

}
