/*
 * Supplies star cards to a card widget as a looping sequence: the reported item count is
 * effectively endless, and each position wraps onto the current list of stars. bindItem caches
 * views in a tag-held ViewHolder, optionally loads the avatar and cover images, rebuilds tag
 * labels and wires a tap that opens that star's room. When the new room style is on, the tap first
 * fills MobileLiveActivity's static room list from all stars and sets its static index.
 * getCardRect gives the card's bounds inset by paddings.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.MemeStarResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.meme_star_card.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MemeStarContentAdapter extends CardAdapter {

    Context context;
    List<MemeStarResult.Data> stars;
    private boolean loadImages = false;

    public MemeStarContentAdapter(Context context) {
        stars = new ArrayList<>();
        this.context = context;
    }

    /**
     * A null result keeps the current stars. Otherwise the list is replaced, not merged, and no
     * redraw is triggered here.
     */
    public final void updateData(MemeStarResult result) {
        if (result != null) {
            stars = result.getDataList();
        }
    }

    /**
     * While false, binding leaves the avatar and cover views as they are and refreshes only text,
     * tags and the click handler.
     */
    public final void setLoadImages(boolean isload) {
        this.loadImages = isload;
    }

    @Override
    public final int getItemCount() {
        // Integer.MAX_VALUE makes the cards loop without an end; an empty or null list reports
        // zero.
        return stars == null || stars.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public final void bindItem(View view, int pos) {

        ViewHolder holder;
        Object tag = view.getTag();
        if (tag != null) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        if (stars.size() > 0) {
            // Wraps the endless position onto the list: with 5 stars, position 12 shows star 12 %
            // 5 = 2.
            int dataPos = pos % stars.size();
            if (dataPos < stars.size()) {
                MemeStarResult.Data data = stars.get(dataPos);
                String coverImgUrl = data.getStar().getCover();
                final long starId = data.getId();

                if(loadImages){
                    // Each image is requested at a square size taken from the holder's pixel
                    // dimensions, with a default drawable resource passed alongside.
                    ImageUtils.loadImage(holder.headImage, data.getPic(), holder.headSize, holder.headSize, R.drawable.default_user_bg);
                    ImageUtils.loadImage(holder.coverImage, coverImgUrl, holder.coverHeight, holder.coverHeight, R.drawable.default_mobile_show_img);
                }

                String tagStr = data.getStar().getTags();
                if(holder.tagLayout != null){
                    // Old tag labels are removed first so a reused card does not collect the
                    // previous star's tags.
                    holder.tagLayout.removeAllViews();
                }
                if(!StringUtils.isEmpty(tagStr)){
                    // The tag string is split on commas with one label per piece: "a,b" becomes
                    // two white 11sp labels, each with an 8dp right margin.
                    String[] tags = tagStr.split(",");
                    if(holder.tagLayout != null && tags != null){
                        holder.tagLayout.removeAllViews();
                        for(int i = 0; i < tags.length; i++){
                            TextView tagView = new TextView(context);
                            tagView.setText(tags[i] + "");
                            tagView.setTextSize(11);
                            tagView.setTextColor(context.getResources().getColor(R.color.white));
                            tagView.setBackgroundResource(R.drawable.meme_star_tag_bg);
                            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lps.setMargins(0, 0, DisplayUtils.dpToPx(8), 0);
                            holder.tagLayout.addView(tagView, lps);
                        }
                    }
                }

                holder.nameView.setText(data.getName() + "");
                holder.titleView.setText(data.getStar().getSignature() + "");
                holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The star id fills both the star and room id fields of the room info.
                        StarRoomInfo roomInfo = new StarRoomInfo(true, starId, starId, null, "", null, 0, 0, "", 0, 0, 0, 0, 0, null);

                        if(LiveCommonData.isNewRoomStyle()){
                            List<RoomListResult.Data> roomList = new ArrayList<>();
                            // Reads the stars list at tap time, so it reflects any updateData call
                            // made since this card was bound. Each star becomes a live entry whose
                            // star and room ids are its id and whose picture serves as both avatar
                            // and cover.
                            for(MemeStarResult.Data data:stars){
                                RoomListResult.Data roomData = new RoomListResult.Data();
                                roomData.setIsLive(true);
                                roomData.setStarId(data.getId());
                                roomData.setRoomId(data.getId());
                                roomData.setPicUrl(data.getPic());
                                roomData.setNickName(data.getName());
                                roomData.setCoverUrl(data.getPic());
                                roomList.add(roomData);
                            }

                            // The static list is replaced before openRoom runs. The index is then
                            // set to the first entry whose id equals the tapped star; with no
                            // match, the index keeps its earlier value.
                            MobileLiveActivity.sRoomList = new ArrayList();
                            MobileLiveActivity.sRoomList.addAll(roomList);

                            for(int i = 0; i < (MobileLiveActivity.sRoomList.size()); i++){
                                if(starId == MobileLiveActivity.sRoomList.get(i).getId()){
                                    MobileLiveActivity.sRoomIndex = i;
                                    break;
                                }
                            }
                        }
                        ShowUtils.openRoom(context, roomInfo);
                    }
                });
            }
        }
    }

    @Override
    public final Rect getCardRect(View view) {
        View contentLayout = view.findViewById(R.id.card_item_content);
        View head = view.findViewById(R.id.id_meme_star_head);
        View cardLayout = view.findViewById(R.id.id_meme_star_card_layout);

        // Each side is inset from the view's bounds by paddings: a view left of 0, content padding
        // 12 and head padding 4 give a left of 16. The bottom uses the card layout's padding
        // instead of the head's.
        int left = view.getLeft() + contentLayout.getPaddingLeft() + head.getPaddingLeft();
        int right = view.getRight() - contentLayout.getPaddingRight() - head.getPaddingRight();
        int top = view.getTop() + contentLayout.getPaddingTop() + head.getPaddingTop();
        int bottom = view.getBottom() - contentLayout.getPaddingBottom() - cardLayout.getPaddingBottom();

        return new Rect(left, top, right, bottom);
    }

    class ViewHolder {
        private ImageView headImage;
        private ImageView coverImage;
        private TextView nameView;
        private TextView titleView;
        private View imageLayout;
        private LinearLayout tagLayout;
        private int headSize;
        private int coverHeight;

        public ViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.id_meme_star_head);
            coverImage = (ImageView) view.findViewById(R.id.id_meme_star_image);
            imageLayout = view.findViewById(R.id.id_meme_star_image_layout);
            nameView = (TextView) view.findViewById(R.id.id_meme_star_name);
            titleView = (TextView) view.findViewById(R.id.id_meme_star_title);
            tagLayout = (LinearLayout)view.findViewById(R.id.id_meme_star_tag);

            // Pixel sizes are computed once per holder. headSize serves as both width and height
            // of the avatar request, and coverHeight as both for the cover request.
            headSize = DisplayUtils.dpToPx(60);
            coverHeight = DisplayUtils.dpToPx(300);
        }
    }
}
