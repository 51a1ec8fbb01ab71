/*
 * Lists the users in a live room from an AudienceListResult, followed by one footer row that shows
 * how many visitors are not in the list. getDataCount adds one slot for that footer.
 * getItemViewType tags each position as a user row or the footer, and otherwise falls back to the
 * parent's type. onCreateViewHolder and onBindViewHolder use that tag to choose the layout and
 * holder. A user row shows role, star, manager, VIP and guard icons, a family badge, a level and a
 * name, and tapping it opens a ChatUserPopMenu for that user. setResult must supply the data
 * before rows bind.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.ChatUserPopMenu;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;

public class AudienceListAdapter extends BaseRecyclerViewAdapter {

    Context context;
    /**
     * Audience data read on every count, type lookup and bind; while it is null, getDataCount
     * returns 0, so no row is typed or bound.
     */
    AudienceListResult result;
    /**
     * View type tags for user and footer rows. getItemViewType returns them, and both
     * onCreateViewHolder and onBindViewHolder compare against them.
     */
    private final int userViewType = 6;
    private final int footerViewType = 7;

    public AudienceListAdapter(Context context) {
        this.context = context;
    }

    public final void setResult(AudienceListResult result) {
        this.result = result;
    }

    // one extra item for the visitor count footer
    @Override
    public final int getDataCount() {
        // A null result or null user list gives 0. For example, 3 users give 4.
        return result != null && result.getData().getUsers() != null ? result.getData().getUsers().size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);

        // With a header at position 0 and 3 users (count 4), positions 1 to 3 are users and 4 is
        // the footer; position 0 keeps the parent's type.
        if (headerView != null) {
            if (result != null && result.getData().getUsers() != null) {
                if (position > 0 && position < getDataCount()) {
                    type = userViewType;
                } else if (position > 0 && position == getDataCount()) {
                    type = footerViewType;
                }
            }
        } else {
            // Without a header, the same 3 users sit at positions 0 to 2 and the footer at 3, the
            // last data slot.
            if (result != null && result.getData().getUsers() != null) {
                if (position < getDataCount() - 1) {
                    type = userViewType;
                } else if (position == getDataCount() - 1) {
                    type = footerViewType;
                }
            }
        }


        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other type, such as the header, is created by the parent's onCreateViewHolder.
        if (viewType == userViewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans_rank_list_item, parent, false));
        } else if (viewType == footerViewType) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.audience_list_footer, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean isHeader = (headerView != null && position == 0);

        // Same range check as in the parent: data rows are positions 1 to getDataCount() with a
        // header, and 0 to getDataCount() - 1 without one.
        if (!isHeader && position < getItemCount() && (headerView != null ? position <= getDataCount() : position < getDataCount())) {

            if (getItemViewType(position) == userViewType) {
                // The header takes position 0, so the user index is one less when a header is
                // shown.
                int userPosition = headerView != null ? position - 1 : position;
                final ViewHolder viewHolder = (ViewHolder) holder;
                final Audience.User user = result.getData().getUsers().get(userPosition);
                final String nickName = user.getNickName();
                final long id = user.getId();
                // Each role icon is set visible or gone on every bind, so a recycled row drops the
                // icons of a previous user.
                viewHolder.operationsIcon.setVisibility(user.getRole() == UserRole.OPERATER ? View.VISIBLE : View.GONE);
                viewHolder.customerServiceIcon.setVisibility(user.getRole() == UserRole.CUSTOMER_SERVICE ? View.VISIBLE : View.GONE);
                viewHolder.proxyIcon.setVisibility(user.getRole() == UserRole.PROXY ? View.VISIBLE : View.GONE);
                long starId = LiveCommonData.getStarId();
                // The star icon marks the room's own broadcaster, matched by id against
                // LiveCommonData's star id.
                viewHolder.starIcon.setVisibility(id == starId ? View.VISIBLE : View.GONE);
                viewHolder.managerIcon.setVisibility(AudienceUtils.isUserInAudience(id, LiveCommonData.getAudienceListResult()) ? View.VISIBLE : View.GONE);
                // Any VIP type other than NONE shows the same drawable. INVISIBLE rather than GONE
                // keeps the icon's space in the row.
                if (user.getVipType() != VipType.NONE) {
                    viewHolder.vipIcon.setVisibility(View.VISIBLE);
                    viewHolder.vipIcon.setImageResource(R.drawable.img_vip_extreme);
                } else {
                    viewHolder.vipIcon.setVisibility(View.INVISIBLE);
                }
                // Tapping the VIP icon opens MemberCenterActivity using the adapter's context.
                viewHolder.vipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, MemberCenterActivity.class));
                    }
                });
                viewHolder.guardIcon.setVisibility(AudienceUtils.isGuardUser(id, LiveCommonData.getGuardListResult()) ? View.VISIBLE : View.GONE);
                int avatarSize = DisplayUtils.dpToPx(40);
                ImageUtils.loadImage(viewHolder.iconView, user.getPicUrl(), avatarSize, avatarSize, R.drawable.default_user_bg);
                Family family = user.getFamily();
                // The badge is hidden first so a recycled row never keeps another user's family,
                // then shown only for a family with a non-empty badge name.
                viewHolder.familyText.setVisibility(View.GONE);
                if (family != null && !StringUtils.isEmpty(family.getBadgeName())) {
                    viewHolder.familyText.setVisibility(View.VISIBLE);
                    // A weekSupport value of 1 picks the highlight text color and background; any
                    // other value picks the plain pair.
                    viewHolder.familyText.setTextColor(family.getWeekSupport() == 1 ? Color.parseColor("#FFC107") : Color.parseColor("#46505E"));
                    viewHolder.familyText.setBackgroundResource(family.getWeekSupport() == 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);
                    viewHolder.familyText.setText(family.getBadgeName());
                }
                // Level is derived from the user's total coin spend and drawn 14dp high.
                LevelUtils.LevelInfo levelInfo = LevelUtils.userLevelOf(user.getFinance().getCoinSpendTotal());
                int level = (int) levelInfo.getLevel();
                LevelSpanUtils.setLevelText(context, viewHolder.levelText, level, DisplayUtils.dpToPx(14));
                // The cute number replaces the id in brackets only when it is positive and differs
                // from the id.
                final boolean showCuteNum = user.getCuteNum() > 0 && user.getCuteNum() != user.getId();
                SpannableStringBuilder nameSpan = new SpannableStringBuilder(nickName + "(" + (showCuteNum ? user.getCuteNum() : user.getId()) + ")");
                if (showCuteNum) {
                    // Bolds only the number. For nickname "Ann" and cute number 888 the text is
                    // "Ann(888)", and the span runs from index 4 to 7, leaving out the closing
                    // bracket.
                    nameSpan.setSpan(new StyleSpan(Typeface.BOLD), (nickName + "(").length(), nameSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A one-character placeholder whose glyph is drawn as the cute-number icon,
                    // appended after the closing bracket.
                    SpannableStringBuilder iconSpan = new SpannableStringBuilder("i");
                    iconSpan.setSpan(new ImageSpan(context, R.drawable.icon_cute_num, ImageSpan.ALIGN_BASELINE), 0, "i".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameSpan.insert(nameSpan.length(), iconSpan);
                }

                viewHolder.nameText.setText(nameSpan);
                // The right-hand phone drawable marks users who are not on PC; passing 0 clears it
                // for PC users.
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, user.isPc() ? 0 : R.drawable.img_cell_phone_user, 0);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a ChatUserInfo from this row's user, with the level recomputed
                        // from coin spend, and passes it to a new popup menu. Nothing happens
                        // while the user list is empty.
                        if (result.getData().getUsers().size() > 0) {
                            ChatUserPopMenu chatUserPopMenu = new ChatUserPopMenu(context);
                            ChatUserInfo currentChatUser = new ChatUserInfo();
                            currentChatUser.setId(user.getId());
                            currentChatUser.setName(user.getNickName());
                            currentChatUser.setVipType(user.getVipType());
                            currentChatUser.setType(user.getType());
                            currentChatUser.setLevel(LevelUtils.userLevelOf(user.getFinance().getCoinSpendTotal()).getLevel());
                            currentChatUser.setFamily(user.getFamily());
                            currentChatUser.setUserPic(user.getPicUrl());
                            currentChatUser.setCuteNum(user.getCuteNum());
                            chatUserPopMenu.showUser(currentChatUser);
                        }
                    }
                });
            } else if (getItemViewType(position) == footerViewType) {
                FooterHolder footerHolder = (FooterHolder) holder;
                if (null != result) {
                    // Visitors are the total count minus the real count; for example, 120 and 100
                    // give 20, which is formatted into the room_visitor_count string.
                    long visitorCount = result.getData().getCount() - result.getData().getRealCount();
                    String text = context.getString(R.string.room_visitor_count, StringUtils.formatCount(visitorCount));
                    footerHolder.countText.setText(text);
                    // The text is hidden when the user list is empty, but the footer row itself
                    // still exists because getDataCount always adds it.
                    if (result.getData().getUsers().size() > 0) {
                        footerHolder.countText.setText(text);
                        footerHolder.countText.setVisibility(View.VISIBLE);
                    } else {
                        footerHolder.countText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Holds the views of layout_fans_rank_list_item, looked up once so each bind only sets values.
     */
    private class ViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView operationsIcon;
        private ImageView managerIcon;
        private ImageView proxyIcon;
        private ImageView customerServiceIcon;
        private ImageView vipIcon;
        private ImageView starIcon;
        private ImageView guardIcon;
        private TextView nameText;
        private TextView levelText;
        private TextView familyText;
        private ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.id_rank_item_icon);
            nameText = (TextView) itemView.findViewById(R.id.id_rank_user_name);
            levelText = (TextView) itemView.findViewById(R.id.id_rank_user_level);


            familyText = (TextView) itemView.findViewById(R.id.family);

            operationsIcon = (ImageView) itemView.findViewById(R.id.id_operations_personnel);
            customerServiceIcon = (ImageView) itemView.findViewById(R.id.id_customer_service);
            proxyIcon = (ImageView) itemView.findViewById(R.id.id_proxy);
            managerIcon = (ImageView) itemView.findViewById(R.id.id_manager);
            vipIcon = (ImageView) itemView.findViewById(R.id.id_vip);
            starIcon = (ImageView) itemView.findViewById(R.id.id_star);
            guardIcon = (ImageView) itemView.findViewById(R.id.id_guard);
        }
    }

    /**
     * Footer holder keeping only the visitor count text of audience_list_footer.
     */
    private class FooterHolder extends UltimateRecyclerviewViewHolder {

        private TextView countText;

        public FooterHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.visitor_count);
        }
    }
}
