/*
 * Binds a list of past wonder gift records into RecyclerView rows, one record per row. setData
 * stores the result, first dropping the leading record when it has no star, and getDataCount
 * reports the list size. Each bind shows the gift icon and name, turns the yyyyMMdd record id into
 * yyyy-MM-dd, and fills three star slots and three fan slots. Slot n reads star2/star3/star4 or
 * fan2/fan3/fan4, falls back to star or fan, and is made invisible when both are null. Shown
 * amounts are each person's count times the gift's coin price, and taps open a star's room or a
 * fan's user zone.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.cloudapi.data.HistoryWonderGift;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WonderGiftStarAdapter extends BaseRecyclerViewAdapter {

    /**
     * Used for colors, strings and starting activities in the bind and click code; it is
     * package-private, so the follow click listener in this package reads it as adapter.context.
     */
    Context context;

    public WonderGiftStarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Held by reference, not copied: setData may remove its first record, and binding reads its
     * list by position. Null means no rows.
     */
    private HistoryWonderGiftResult result;

    /**
     * Only the first record is checked: when it has neither star2 nor star, it is removed from the
     * caller's own list before storing. A null result or an empty list is stored as is, and
     * getDataCount then reports 0. Example: a list of five whose first record has no star leaves
     * four rows.
     */
    public final void setData(HistoryWonderGiftResult result) {
        if (result != null && result.getDataList().size() > 0) {
            HistoryWonderGift historyWonderGift = result.getDataList().get(0);
            HistoryWonderGift.WonderStar wonderStar = historyWonderGift.getStar2(); // 现在是第一名
            if (wonderStar == null) {
                wonderStar = historyWonderGift.getStar();
            }
            if (wonderStar == null) {
                result.getDataList().remove(0);
            }
        }
        this.result = result;
    }

    @Override
    public final int getDataCount() {
        // Returns 0 until setData has been given a non-null result.
        return result != null ? result.getDataList().size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are built for it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .wonder_rank_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Returns without binding when the position lies past the item count or past the data
        // range, or when a header view is set and the position is 0, the header row. Without a
        // header the accepted range is 0 to getDataCount() - 1; with one it is 1 to
        // getDataCount().
        if (position >= getItemCount() || (headerView != null ? position > getDataCount() : position >= getDataCount())
                || (headerView != null && position <= 0)) return;
        HistoryWonderGift historyWonderGift = result.getDataList().get(position);

        ViewHolder holder = (ViewHolder) viewHolder;
        // Layout2
        int giftIconSize = DisplayUtils.dpToPx(48);
        GiftListResult.Gift gift = historyWonderGift.getGift();
        // With no gift, the icon and name are not set, and every amount below uses a price of 0.
        if (gift != null) {
            ImageUtils.loadImage(holder.giftIcon, gift.getPicUrl(), giftIconSize, giftIconSize, R.drawable.default_user_bg); // 礼物图标
            holder.giftName.setText("奇迹礼物:" + gift.getName()); // 礼物名称
        }


        // The record id is read as an eight-digit year, month and day string.
        String date = historyWonderGift.getId();
        if (date != null) {
            // One formatter does both steps: it parses with yyyyMMdd, then applyPattern switches
            // it so format writes the same date with dashes between year, month and day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                Date parse = sdf.parse(date);
                sdf.applyPattern("yyyy-MM-dd");
                date = sdf.format(parse);
            } catch (ParseException e) {
                // When parsing fails, date still holds the raw id, so the row shows it unchanged.
                e.printStackTrace();
            }
        }
        // A null id sets null text, which TextView shows as empty.
        holder.dateText.setText(date); // 日期


        // 42 dp in pixels, shared by all three star head images.
        int starHeadSize = DisplayUtils.dpToPx(42);
        // Layout3-1 获得礼物最多的为明星
        HistoryWonderGift.WonderStar firstStar = historyWonderGift.getStar2(); // 现在是第一名
        // Coin price of one gift, or 0 without a gift; each star amount is count times this.
        // Example: 3 gifts at 100 coins show 300.
        long count = gift != null ? gift.getCoinPrice() : 0;
        // The first slot falls back to star when star2 is missing. If star2, star3 and star4 are
        // all null but star is set, all three slots show that same star.
        if (firstStar == null) {
            firstStar = historyWonderGift.getStar();
        }
        if (firstStar != null) {
            // Final copy so the click listener below captures this slot's star.
            final HistoryWonderGift.WonderStar wonderStar = firstStar;
            holder.starLayout1.setVisibility(View.VISIBLE);
            // Slot 1 gets the level1 text and badge; slots 2 and 3 use the level2 and level3
            // resources.
            holder.levelText1.setText(R.string.level1_star); // 等级文字
            holder.starHeadTag1.setImageResource(R.drawable.level1_star); // 等级图标
            holder.starHead1.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.rank_text_color_ff)));
            ImageUtils.loadImage(holder.starHead1, wonderStar.getPic(), starHeadSize, starHeadSize, R.drawable.default_user_bg);// 明星头像
            holder.starHead1.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.color_wonder_queen_level)));
            holder.starName1.setText(wonderStar.getNickName()); // 明星昵称
            // The text joins the receive string, the formatted product and the unit string; the
            // product is computed as a long before formatting.
            holder.starGiftCount1.setText(context.getString(R.string.receive) + StringUtils.formatNumber((wonderStar.getCount() * count))
                    + context.getString(R.string.unit));           // 收到礼物价值
            // The level stays 0 when the star has no finance data. Otherwise it is the bean level
            // for the star's total bean count, narrowed to int for the level span.
            long beanLevel = 0;
            if (wonderStar.getFinance() != null) {
                beanLevel = LevelUtils.beanLevelOf(wonderStar.getFinance().getBeanCountTotal()).getLevel();
            }
            LevelSpanUtils.setLevelTextDefault(context, holder.starLevel1, (int) beanLevel, DisplayUtils.dpToPx(14), 10);

            // The live flag is visible only while the star is live.
            applyLiveVisibility(wonderStar, holder.starLiveFlag1);

            // A new listener is set on every bind, so a recycled row opens the star it now shows,
            // not the one it held before.
            holder.starLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds room info with the star id in both id positions, empty strings and
                    // zeros for fields this record does not hold, and the level recomputed from
                    // finance (0 when absent), then opens the room.
                    StarRoomInfo starRoomInfo = new StarRoomInfo(wonderStar.isLive(), wonderStar.getId(),
                            wonderStar.getId(), wonderStar.getPic(), "", wonderStar.getNickName(),
                            0, 0, "", 0,
                            (int) LevelUtils.beanLevelOf(wonderStar.getFinance() != null ? wonderStar
                                    .getFinance().getBeanCountTotal() : 0).getLevel(),
                            wonderStar.getFollowers(), 0, wonderStar.getLiveType(), wonderStar.getFinance());
                    ShowUtils.openRoom(context, starRoomInfo);
                }
            });
        } else {
            // INVISIBLE, not GONE, keeps this slot's space in the layout.
            holder.starLayout1.setVisibility(View.INVISIBLE);
        }

        // Layout3-2
        HistoryWonderGift.WonderStar slotStar = historyWonderGift.getStar3();   // 现在是第二名
        // The second slot reads star3 and falls back to star.
        if (slotStar == null) {
            slotStar = historyWonderGift.getStar();
        }

        if (slotStar != null) {
            final HistoryWonderGift.WonderStar wonderStar = slotStar;
            holder.starLayout2.setVisibility(View.VISIBLE);
            holder.levelText2.setText(R.string.level2_star); // 等级文字
            holder.starHeadTag2.setImageResource(R.drawable.level2_star);
            holder.starHead2.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.rank_text_color_dd)));
            ImageUtils.loadImage(holder.starHead2, wonderStar.getPic(), starHeadSize, starHeadSize, R.drawable.default_user_bg);// 明星头像
            holder.starHead2.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.color_wonder_diamond_level)));
            holder.starName2.setText(wonderStar.getNickName()); // 明星昵称
            holder.starGiftCount2.setText(context.getString(R.string.receive) + StringUtils.formatNumber((wonderStar.getCount() * count))
                    + context.getString(R.string.unit));// 收到礼物价值
            long beanLevel = 0;
            if (wonderStar.getFinance() != null) {
                beanLevel = LevelUtils.beanLevelOf(wonderStar.getFinance().getBeanCountTotal()).getLevel();
            }
            LevelSpanUtils.setLevelTextDefault(context, holder.starLevel2, (int) beanLevel, DisplayUtils.dpToPx(14), 10);

            applyLiveVisibility(wonderStar, holder.starLiveFlag2);

            holder.starLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StarRoomInfo starRoomInfo = new StarRoomInfo(wonderStar.isLive(), wonderStar.getId(),
                            wonderStar.getId(), wonderStar.getPic(), "", wonderStar.getNickName(),
                            0, 0, "", 0,
                            (int) LevelUtils.beanLevelOf(wonderStar.getFinance() != null ? wonderStar
                                    .getFinance().getBeanCountTotal() : 0).getLevel(),
                            wonderStar.getFollowers(), 0, wonderStar.getLiveType(), wonderStar.getFinance());
                    ShowUtils.openRoom(context, starRoomInfo);
                }
            });
        } else {
            holder.starLayout2.setVisibility(View.INVISIBLE);
        }

        // Layout3-3
        slotStar = historyWonderGift.getStar4(); // 现在是第三名
        // The third slot reads star4 and falls back to star.
        if (slotStar == null) {
            slotStar = historyWonderGift.getStar();
        }
        if (slotStar != null) {
            final HistoryWonderGift.WonderStar wonderStar = slotStar;
            holder.starLayout3.setVisibility(View.VISIBLE);
            holder.levelText3.setText(R.string.level3_star); // 等级文字
            holder.starHeadTag3.setImageResource(R.drawable.level3_star);
            holder.starHead3.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.rank_text_color_99)));
            ImageUtils.loadImage(holder.starHead3, wonderStar.getPic(), starHeadSize, starHeadSize, R.drawable.default_user_bg);// 明星头像
            holder.starHead3.setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.color_wonder_star_level)));
            holder.starName3.setText(wonderStar.getNickName()); // 明星昵称
            holder.starGiftCount3.setText(context.getString(R.string.receive) + StringUtils.formatNumber((wonderStar.getCount() * count))
                    + context.getString(R.string.unit)); // 收到礼物价值
            //level
            long beanLevel = 0;
            if (wonderStar.getFinance() != null) {
                beanLevel = LevelUtils.beanLevelOf(wonderStar.getFinance().getBeanCountTotal()).getLevel();
            }
            LevelSpanUtils.setLevelTextDefault(context, holder.starLevel3, (int) beanLevel, DisplayUtils.dpToPx(14), 10);


            applyLiveVisibility(wonderStar, holder.starLiveFlag3);

            holder.starLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StarRoomInfo starRoomInfo = new StarRoomInfo(wonderStar.isLive(), wonderStar.getId(),
                            wonderStar.getId(), wonderStar.getPic(), "", wonderStar.getNickName(),
                            0, 0, "", 0,
                            (int) LevelUtils.beanLevelOf(wonderStar.getFinance() != null ? wonderStar
                                    .getFinance().getBeanCountTotal() : 0).getLevel(),
                            wonderStar.getFollowers(), 0, wonderStar.getLiveType(), wonderStar.getFinance());
                    ShowUtils.openRoom(context, starRoomInfo);
                }
            });
        } else {
            holder.starLayout3.setVisibility(View.INVISIBLE);
        }

        // Layout4-1   三个显示
        int fanHeadSize = DisplayUtils.dpToPx(42);
        // Fan slots follow the same rule: fan2, fan3 and fan4, each falling back to fan. A slot
        // with neither value is hidden.
        HistoryWonderGift.WonderFan slotFan = historyWonderGift.getFan2();        // 现在是第一名
        // Same price as above, read again; each fan amount is the fan's count times it.
        count = gift != null ? gift.getCoinPrice() : 0; // 礼物价钱
        // The first fan slot falls back to fan when fan2 is missing.
        if (slotFan == null) {
            slotFan = historyWonderGift.getFan();
        }
        if (slotFan != null) {
            // slotFan is reassigned for the later slots, so the listener needs this final copy;
            // the binding lines below read slotFan, which still points at the same fan here.
            final HistoryWonderGift.WonderFan wonderFan = slotFan;
            holder.userLayout1.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(holder.userHead1, slotFan.getPic(), fanHeadSize, fanHeadSize, R.drawable.default_user_bg); // 粉丝头像
            holder.userName1.setText(slotFan.getNickName());   // 粉丝昵称
            // The text joins the contribution string, the formatted count times price, and the
            // unit string.
            holder.userGiftCount1.setText(context.getString(R.string.contribution) + StringUtils.formatNumber((slotFan.getCount() * count))
                    + context.getString(R.string.unit));    // 送出礼物价值
            //level
            long fanLevel = 0;
            if (slotFan.getFinance() != null) {
                // The fan level comes from total coins spent, through the user level table rather
                // than the bean level used for stars; it stays 0 without finance data.
                fanLevel = LevelUtils.userLevelOf(slotFan.getFinance().getCoinSpendTotal()).getLevel();
            }
            // Draws the level and pins it to the bottom edge of the name view.
            bindLevelView(holder.userLevel1, holder.userName1, (int) fanLevel);

            // A tap opens UserZoneActivity with the fan's name, id and picture URL as extras.
            holder.userLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserZoneActivity.class);
                    intent.putExtra("from_user_name", wonderFan.getNickName());
                    intent.putExtra("from_user_id", wonderFan.getId());
                    intent.putExtra("from_user_pic_url", wonderFan.getPic());
                    context.startActivity(intent);
                }
            });
        } else {
            // The slot stays in the layout but shows nothing.
            holder.userLayout1.setVisibility(View.INVISIBLE);
        }


        // Layout4-2
        slotFan = historyWonderGift.getFan3();        // 现在是第二名
        // The second fan slot reads fan3 and falls back to fan.
        if (slotFan == null) {
            slotFan = historyWonderGift.getFan();
        }
        if (slotFan != null) {
            final HistoryWonderGift.WonderFan wonderFan = slotFan;
            holder.userLayout2.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(holder.userHead2, slotFan.getPic(), fanHeadSize, fanHeadSize, R.drawable.default_user_bg); // 粉丝头像
            holder.userName2.setText(slotFan.getNickName());   // 粉丝昵称
            holder.userGiftCount2.setText(context.getString(R.string.contribution) + StringUtils.formatNumber(slotFan.getCount() * count)
                    + context.getString(R.string.unit));// 送出礼物价值
            //level
            long fanLevel = 0;
            if (slotFan.getFinance() != null) {
                fanLevel = LevelUtils.userLevelOf(slotFan.getFinance().getCoinSpendTotal()).getLevel();
            }
            bindLevelView(holder.userLevel2, holder.userName2, (int) fanLevel);

            holder.userLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserZoneActivity.class);
                    intent.putExtra("from_user_name", wonderFan.getNickName());
                    intent.putExtra("from_user_id", wonderFan.getId());
                    intent.putExtra("from_user_pic_url", wonderFan.getPic());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.userLayout2.setVisibility(View.INVISIBLE);
        }

        // Layout4-3
        slotFan = historyWonderGift.getFan4();        // 现在是第三名
        // The third fan slot reads fan4 and falls back to fan.
        if (slotFan == null) {
            slotFan = historyWonderGift.getFan();
        }
        if (slotFan != null) {
            final HistoryWonderGift.WonderFan wonderFan = slotFan;
            holder.userLayout3.setVisibility(View.VISIBLE);
            ImageUtils.loadImage(holder.userHead3, slotFan.getPic(), fanHeadSize, fanHeadSize, R.drawable.default_user_bg); // 粉丝头像
            holder.userName3.setText(slotFan.getNickName());   // 粉丝昵称
            holder.userGiftCount3.setText(context.getString(R.string.contribution) + StringUtils.formatNumber(slotFan.getCount() * count)
                    + context.getString(R.string.unit));// 送出礼物价值
            //level
            long fanLevel = 0;
            if (slotFan.getFinance() != null) {
                fanLevel = LevelUtils.userLevelOf(slotFan.getFinance().getCoinSpendTotal()).getLevel();
            }
            bindLevelView(holder.userLevel3, holder.userName3, (int) fanLevel);

            holder.userLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserZoneActivity.class);
                    intent.putExtra("from_user_name", wonderFan.getNickName());
                    intent.putExtra("from_user_id", wonderFan.getId());
                    intent.putExtra("from_user_pic_url", wonderFan.getPic());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.userLayout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示新界面主播是否在直播的图标
     */
    private static void applyLiveVisibility(HistoryWonderGift.WonderStar wonderStar, View imageView) {
        // INVISIBLE rather than GONE, so the flag's space stays reserved while the star is
        // offline.
        if (wonderStar.isLive()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Caches each view of a row once, when the holder is created, so binding only sets data and
     * listeners.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {

        private ImageView giftIcon;

        private TextView giftName;

        private TextView dateText;

        private TextView levelText1;

        private TextView levelText2;

        private TextView levelText3;

        private View starLayout1;
        private RoundImageView starHead1;
        private ImageView starHeadTag1;
        private TextView starName1;
        private TextView starGiftCount1;
        private View starLiveFlag1;
        private TextView starLevel1;

        private View starLayout2;
        private RoundImageView starHead2;
        private ImageView starHeadTag2;
        private TextView starName2;
        private TextView starGiftCount2;
        private View starLiveFlag2;
        private TextView starLevel2;

        private View starLayout3;
        private RoundImageView starHead3;
        private ImageView starHeadTag3;
        private TextView starName3;
        private TextView starGiftCount3;
        private View starLiveFlag3;
        private TextView starLevel3;

        private View userLayout1;
        private ImageView userHead1;
        private TextView userName1;
        private TextView userGiftCount1;
        private TextView userLevel1;

        private View userLayout2;
        private ImageView userHead2;
        private TextView userName2;
        private TextView userGiftCount2;
        private TextView userLevel2;

        private View userLayout3;
        private ImageView userHead3;
        private TextView userName3;
        private TextView userGiftCount3;
        private TextView userLevel3;

        public ViewHolder(View itemView) {
            super(itemView);

            // Gift, date and the three level labels have their own ids and are found directly on
            // the row.
            giftIcon = (ImageView) itemView
                    .findViewById(R.id.rank_gift_icon);
            giftName = (TextView) itemView
                    .findViewById(R.id.rank_gift_name);
            dateText = (TextView) itemView
                    .findViewById(R.id.date);
            levelText1 = (TextView) itemView
                    .findViewById(R.id.level_text_view_01);
            levelText2 = (TextView) itemView
                    .findViewById(R.id.level_text_view_02);
            levelText3 = (TextView) itemView
                    .findViewById(R.id.level_text_view_03);

            // Each star slot reuses the same child ids, so children are found inside their own
            // slot container; the same lookup on itemView would return the first slot's child each
            // time.
            starLayout1 = (View) itemView.findViewById(R.id.star_layout_01);
            starHead1 = (RoundImageView) starLayout1.findViewById(R.id.star_head);
            starHeadTag1 = (ImageView) starLayout1.findViewById(R.id.star_head_tag);
            starName1 = (TextView) starLayout1.findViewById(R.id.star_name);
            starGiftCount1 = (TextView) starLayout1.findViewById(R.id.star_gift_count);
            starLiveFlag1 = (View) starLayout1.findViewById(R.id.id_live_flag);
            starLevel1 = (TextView) starLayout1.findViewById(R.id.star_level);

            starLayout2 = (View) itemView.findViewById(R.id.star_layout_02);
            starHead2 = (RoundImageView) starLayout2.findViewById(R.id.star_head);
            starHeadTag2 = (ImageView) starLayout2.findViewById(R.id.star_head_tag);
            starName2 = (TextView) starLayout2.findViewById(R.id.star_name);
            starGiftCount2 = (TextView) starLayout2.findViewById(R.id.star_gift_count);
            starLiveFlag2 = (View) starLayout2.findViewById(R.id.id_live_flag);
            starLevel2 = (TextView) starLayout2.findViewById(R.id.star_level);

            starLayout3 = (View) itemView.findViewById(R.id.star_layout_03);
            starHead3 = (RoundImageView) starLayout3.findViewById(R.id.star_head);
            starHeadTag3 = (ImageView) starLayout3.findViewById(R.id.star_head_tag);
            starName3 = (TextView) starLayout3.findViewById(R.id.star_name);
            starGiftCount3 = (TextView) starLayout3.findViewById(R.id.star_gift_count);
            starLiveFlag3 = (View) starLayout3.findViewById(R.id.id_live_flag);
            starLevel3 = (TextView) starLayout3.findViewById(R.id.star_level);

            // Fan slots use the same per-container lookup with the user_* ids.
            userLayout1 = (View) itemView.findViewById(R.id.user_layout_01);
            userHead1 = (ImageView) userLayout1.findViewById(R.id.user_head);
            userName1 = (TextView) userLayout1.findViewById(R.id.user_name);
            userGiftCount1 = (TextView) userLayout1.findViewById(R.id.user_gift_count);
            userLevel1 = (TextView) userLayout1.findViewById(R.id.user_level);

            userLayout2 = (View) itemView.findViewById(R.id.user_layout_02);
            userHead2 = (ImageView) userLayout2.findViewById(R.id.user_head);
            userName2 = (TextView) userLayout2.findViewById(R.id.user_name);
            userGiftCount2 = (TextView) userLayout2.findViewById(R.id.user_gift_count);
            userLevel2 = (TextView) userLayout2.findViewById(R.id.user_level);

            userLayout3 = (View) itemView.findViewById(R.id.user_layout_03);
            userHead3 = (ImageView) userLayout3.findViewById(R.id.user_head);
            userName3 = (TextView) userLayout3.findViewById(R.id.user_name);
            userGiftCount3 = (TextView) userLayout3.findViewById(R.id.user_gift_count);
            userLevel3 = (TextView) userLayout3.findViewById(R.id.user_level);

        }

    }

    /**
     * Draws the level span at 14 dp, then adds an ALIGN_BOTTOM rule against the name view so the
     * level lines up with the name. The level view's params must be RelativeLayout params, or the
     * cast throws, and the name view needs an id for the rule to resolve. The rule is added to the
     * existing params object, and setLayoutParams makes the change take effect.
     */
    private void bindLevelView(final TextView v, final TextView nameView, final int level) {
        LevelSpanUtils.setLevelText(context, v, level, DisplayUtils
                .dpToPx(14));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, nameView
                .getId());
        v.setLayoutParams(layoutParams);
    }

}
