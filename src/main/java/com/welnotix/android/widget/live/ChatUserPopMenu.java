/*
 * Shows a bottom sheet about a user picked in a live-room chat, and sends the sheet's buttons to
 * chat, gift, friend, moderation, report and profile actions. showUser is the entry point. It
 * rejects a logged-out viewer, a missing audience list and the viewer selecting themself. It then
 * stores the target in the user field, fills what it can at once, starts two requests whose
 * callbacks later fill archive details and a badge row, and shows the sheet. onClick reads the
 * stored user and its user type, so it relies on showUser having run first; most clicks end by
 * closing the sheet.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.AccuseActivity;
import com.welnotix.android.activity.StarZoneActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.KickOutUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.ShutUpUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.KickDialog;
import com.welnotix.android.widget.dialog.ShutUpDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天的弹出menu
 */
public final class ChatUserPopMenu extends BaseDialog implements View.OnClickListener {
    /**
     * True when the target is already a friend. It is chosen in showUser and makes the
     * send_message button open a conversation instead of posting an add-friend request.
     */
    private boolean friend;
    /**
     * Relation of the target to the room star, as returned by AudienceUtils.getAudienceRelation
     * with the audience list. Value 4 selects the star layout (star picture, star level, follower
     * count, report button) here and in the badge callback.
     */
    int userType;
    private TextView nameView;
    /**
     * Target of the sheet, set only after showUser's checks pass. It is null until then, and the
     * private_chat branch returns early in that case.
     */
    ChatUserInfo user;
    /**
     * Context passed to the constructor, used to start activities and read resources and strings.
     */
    Context context;
    /**
     * The ID and rank views are looked up in showUser before the archive request starts, so its
     * callback can fill them later.
     */
    TextView idView;
    TextView rankView;

    /**
     * Inflates the menu as a full-width, content-high window at the bottom of the screen with the
     * dialog animation, and routes seven buttons to onClick.
     */
    public ChatUserPopMenu(Context context) {
        super(context, R.layout.chat_user_menu, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
        getWindow().setWindowAnimations(R.style.AnimationDialog);
        findViewById(R.id.private_chat).setOnClickListener(this);
        findViewById(R.id.send_gift).setOnClickListener(this);

        findViewById(R.id.send_message).setOnClickListener(this);
        findViewById(R.id.shut_up).setOnClickListener(this);
        findViewById(R.id.kick_out).setOnClickListener(this);
        findViewById(R.id.accuse_layout).setOnClickListener(this);
        findViewById(R.id.user_head_mask).setOnClickListener(this);
    }

    /**
     * Does nothing for a user id of 0. The early returns leave the sheet hidden and the user field
     * unchanged: a logged-out viewer gets the login dialog, while a missing audience list or
     * selecting oneself shows a toast.
     */
    public final void showUser(final ChatUserInfo user) {
        long userId = user.getId();
        if (userId != 0) {
            final UserInfoResult userInfo = UserUtils.getUserInfo();
            // The guard flag is set on the passed user before the checks below, so it changes even
            // when the sheet is not shown.
            boolean isGuardStar = UserUtils.isGuardStar(LiveCommonData.getRoomId());
            user.setGuard(isGuardStar);
            if (userInfo == null){
                LoginUtils.showLoginDialog(context);
                return;
            }
            AudienceListResult audience = LiveCommonData.getAudienceListResult();
            if (audience == null){
                PromptUtils.showToast(R.string.get_admin_info);
                return;
            }
            // Compares ids rather than objects, so a separate ChatUserInfo describing the viewer
            // is still rejected.
            if (userInfo.getData().getId() == user.getId()) {
                PromptUtils.showToast(R.string.can_not_select_self);
                return;
            }

            // Stored before the requests start, because both callbacks and onClick read this field
            // rather than the parameter.
            this.user = user;
            this.friend = UserUtils.isFriend(user.getId());
            TextView text = ((TextView) findViewById(R.id.id_send_message_menu_txt));
            // Friends get the send-message label and others the add-friend label; onClick branches
            // on the same flag.
            text.setText(this.friend ? R.string.send_message_menu_name : R.string.add_friend_menu_name);
            rankView = (TextView) findViewById(R.id.money_rank);
            idView = (TextView) findViewById(R.id.chat_user_id);
            nameView = (TextView) findViewById(R.id.name);
            // Only the name is shown right away; the ID, rank, avatar and role marks wait for the
            // archive response.
            nameView.setText(user.getName());

            //这里是从服务器请求
            UserSystemAPI.getUserArchive(userId).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    PromptUtils.showToast("信息加载失败！");
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    UserArchiveResult usersResult = (UserArchiveResult) baseResult;
                    UserArchiveResult.Data usersResultData = usersResult.getData();
                    // A response without data leaves every archive-driven view as it was.
                    if (usersResultData != null) {
                        // The VIP mark is made visible first, then hidden when there is no VIP. A
                        // super VIP gets the extreme image, and any other VIP type keeps the image
                        // the view already holds.
                        findViewById(R.id.is_vip).setVisibility(View.VISIBLE);
                        if (usersResultData.getVipType() == VipType.NONE) {
                            findViewById(R.id.is_vip).setVisibility(View.GONE);
                        } else {
                            //超级vip
                            if (usersResultData.getVipType() == VipType.SUPER_VIP) {
                                ImageView imageView = (ImageView) findViewById(R.id.is_vip);
                                imageView.setImageResource(R.drawable.img_priv_vip_extreme);
                            }

                        }

                        // Computed without an audience list, unlike userType below; here it only
                        // picks which rank line to show.
                        int audienceRelation = AudienceUtils.getAudienceRelation(ChatUserPopMenu.this.user.getId(), LiveCommonData.getStarId(), null);

                        // 房管身份
                        findViewById(R.id.is_manager).setVisibility(AudienceUtils.isUserInAudience(userId, LiveCommonData.getAudienceListResult()) ? View.VISIBLE
                                : View.GONE);
                        // 运营身份
                        findViewById(R.id.is_operator).setVisibility(
                                (usersResultData.getPriv() == UserRole.OPERATER.getValue() ? View.VISIBLE : View.GONE));

                        RoundImageView userHeadPortrait = ((RoundImageView) findViewById(R.id.user_head_portrait));
                        ImageUtils.loadImage(userHeadPortrait, usersResultData.getPicUrl(), AppUtils.getViewWidthOrDefault(userHeadPortrait), AppUtils.getViewHeightOrDefault(userHeadPortrait), R.drawable.default_user_bg);
                        // A special number is shown when it is positive and differs from the real
                        // id. For example, cute number 8888 with id 123456 shows 8888 in yellow
                        // with the special-number mark. Cute number 0 shows 123456 in the
                        // secondary colour with the mark hidden.
                        boolean showCuteId = usersResultData.getCuteNum() > 0 && usersResultData.getCuteNum() != usersResultData.getId();
                        findViewById(R.id.chat_user_liang).setVisibility(
                                (showCuteId ? View.VISIBLE : View.GONE));

                        idView.setTextColor(context.getResources().getColor(showCuteId ? R.color.yellow_font_color
                                : R.color.secondary_black_text_color));
                        idView.setText(context.getString(R.string.meme_id) + ":  "
                                + String.valueOf(showCuteId ? usersResultData.getCuteNum() : usersResultData.getId()));

                        String rankText;
                        // 非主播显示财富排名，主播显示主播排名
                        if (audienceRelation != 4) {

                            // An empty rank and "-1" both count as unranked and put the fixed
                            // out-of-range text into the format in place of a number. A rank of
                            // "57" is inserted as is.
                            if (TextUtils.isEmpty(usersResultData.getmRank()) || usersResultData.getmRank().equals("-1")) {
                                rankText = String.format(context.getString(R.string.star_money_grade_formatter), "万名之外");
                            } else {
                                rankText = String.format(context.getString(R.string.star_money_grade_formatter), usersResultData.getmRank());
                            }
                        } else {
                            if (TextUtils.isEmpty(usersResultData.getBeanRank()) || usersResultData.getBeanRank().equals("-1")) {
                                rankText = String.format(context.getString(R.string.mobile_live_star_grade_formatter), "万名之外");
                            } else {
                                rankText = String.format(context.getString(R.string.mobile_live_star_grade_formatter), usersResultData.getBeanRank());
                            }
                        }
                        rankView.setText(rankText);
                    }
                }
            });

            AudienceUtils.getAudienceRelation(userInfo.getData().getId(), LiveCommonData.getStarId(), audience);
            // Unlike the callback's relation, this one is computed with the audience list. It is
            // copied onto the user so onClick can read it through user.getUserType().
            userType = AudienceUtils.getAudienceRelation(user.getId(), LiveCommonData.getStarId(), audience);
            user.setUserType(userType);
            // Kick and mute buttons appear only when the helper checks pass for this target
            // against the current audience list.
            findViewById(R.id.kick_out).setVisibility(
                    KickOutUtils.shouldKickOut(user, audience) ? View.VISIBLE : View.GONE);
            findViewById(R.id.shut_up).setVisibility(
                    ShutUpUtils.canShutUp(user, audience) ? View.VISIBLE : View.GONE);

            // The star's picture comes from room data. Any other target gets its audience pictures
            // applied and sends a data-card view event to Sensors Analytics; an exception while
            // building or sending the event is only printed.
            if (userType == 4) {
                user.setUserPic(LiveCommonData.getStarPicUrl());
            } else {
                LiveUtils.applyAudiencePics(user);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_DATA_CARD_CHECK.getLabel());
                    SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (userType == 4) {
                TextView levelSpan = (TextView) findViewById(R.id.star_level_gif);
                LevelSpanUtils.setLevelTextDefault(context, levelSpan, LiveCommonData.getStarLevel(), DisplayUtils.dpToPx(14), 10);
                findViewById(R.id.accuse_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.follow_star_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.star_level_gif).setVisibility(View.VISIBLE);
                findViewById(R.id.user_level_gif).setVisibility(View.GONE);
                TextView followerTextView = (TextView) findViewById(R.id.follow_star_tv);
                // The follower count falls back to "0" when any step of the room-star chain
                // throws, such as a null result or data object.
                String fans = "0";
                try {
                    fans = LiveCommonData.getRoomStarResult().getData().getUser().getFollowersCount() + "";
                } catch (Exception e) {
                }
                followerTextView.setText(String.format(context.getString(R.string.star_followers_formatter),fans));
            } else {
                findViewById(R.id.star_level_gif).setVisibility(View.GONE);
                findViewById(R.id.user_level_gif).setVisibility(View.VISIBLE);
                // Non-star targets show their own level, cast to int, at 14dp and hide the report
                // button and follower line.
                LevelSpanUtils.setLevelText(getContext(), (TextView) findViewById(R.id.user_level_gif),
                        (int) user.getLevel(), DisplayUtils.dpToPx(14));
                findViewById(R.id.accuse_layout).setVisibility(View.GONE);
                findViewById(R.id.follow_star_tv).setVisibility(View.GONE);
            }
            // The try covers the badge request and show(). A RuntimeException there is reported to
            // Umeng with its stack trace instead of crashing, and the sheet may then stay hidden.
            try {
                UserSystemAPI.getUserBadge(user.getId()).enqueue(new RequestCallback() {
                    // Failure is ignored, so badges from an earlier showUser stay in the row.
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        UserBadgeResult userBadgeResult = (UserBadgeResult) baseResult;
                        if (userBadgeResult == null) {
                            return;
                        }
                        List<UserBadgeResult.Data> dataList = userBadgeResult.getDataList();
                        // The badge area opens the badge page for the stored user. It sends user
                        // type 2 for relation 4, otherwise the user's own type.
                        findViewById(R.id.id_chat_user_badge_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, UserBadgeActivity.class);
                                intent.putExtra("user_id", ChatUserPopMenu.this.user.getId());
                                intent.putExtra("is_myself", true);
                                int type = ChatUserPopMenu.this.user.getType();
                                intent.putExtra("user_type", userType == 4 ? 2 : type);
                                context.startActivity(intent);
                            }
                        });


                        TableRow badgeRow = (TableRow) findViewById(R.id.id_chat_user_badge_row);
                        // Clearing first stops badges from a previous response piling up when the
                        // same sheet is reused.
                        badgeRow.removeAllViews();

                        // Collections.sort is stable, so awarded badges move ahead of unawarded
                        // ones while each group keeps the server order. This is what lets the
                        // loops below treat the first N entries of each bucket as its N awarded
                        // badges.
                        Collections.sort(dataList, new Comparator<UserBadgeResult.Data>() {
                            @Override
                            public int compare(UserBadgeResult.Data lhs, UserBadgeResult.Data rhs) {
                                if (lhs.ismAward() && !rhs.ismAward()) {
                                    return -1;
                                } else if (rhs.ismAward() && !lhs.ismAward()) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        List<UserBadgeResult.Data> typeTwo = new ArrayList<UserBadgeResult.Data>();
                        List<UserBadgeResult.Data> mvip = new ArrayList<UserBadgeResult.Data>();
                        List<UserBadgeResult.Data> typeOne = new ArrayList<UserBadgeResult.Data>();
                        int typeTwoAwards = 0;
                        int mvipAwards = 0;
                        int typeOneAwards = 0;
                        // Each badge lands in at most one bucket: the mvip flag wins over type,
                        // then type 2, then type 1. Badges of any other type are dropped. The
                        // counters record how many awarded entries each bucket holds.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).getIsMvip()) {
                                mvip.add(dataList.get(i));
                                if (dataList.get(i).ismAward()) {
                                    mvipAwards++;
                                }
                            } else if (dataList.get(i).getType() == 2) {
                                typeTwo.add(dataList.get(i));
                                if (dataList.get(i).ismAward()) {
                                    typeTwoAwards++;
                                }
                            } else if (dataList.get(i).getType() == 1) {
                                typeOne.add(dataList.get(i));
                                if (dataList.get(i).ismAward()) {
                                    typeOneAwards++;
                                }
                            }
                        }
                        // 最多显示 6 个勋章，已获得的排在未获得的前面
                        int count = 0;
                        // A target that is neither a STAR role nor relation 4 gets awarded mvip,
                        // awarded type 1, unawarded mvip, then unawarded type 1 badges, stopping
                        // at six. Type 2 badges are never shown for such a target.
                        if (UserRole.fromValue(ChatUserPopMenu.this.user.getType()) != UserRole.STAR && userType != 4) {
                            for (int k = 0; k < mvipAwards; k++) {
                                if (count >= 6) {
                                    return;
                                }
                                addBadge(badgeRow, mvip.get(k));
                                count++;
                            }
                            for (int k = 0; k < typeOneAwards; k++) {
                                if (count >= 6) {
                                    return;
                                }
                                addBadge(badgeRow, typeOne.get(k));
                                count++;
                            }
                            for (int k = mvipAwards; k < mvip.size(); k++) {
                                if (count >= 6) {
                                    return;
                                }
                                addBadge(badgeRow, mvip.get(k));
                                count++;
                            }
                            // The last loop checks the cap in its condition instead of returning,
                            // with the same effect.
                            for (int k = typeOneAwards; k < typeOne.size() && count < 6; k++, count++) {
                                addBadge(badgeRow, typeOne.get(k));
                            }
                            return;
                        }

                        // 主播先显示主播勋章
                        for (int k = 0; k < typeTwoAwards; k++) {
                            if (count >= 6) {
                                return;
                            }
                            addBadge(badgeRow, typeTwo.get(k));
                            count++;
                        }
                        for (int k = 0; k < mvipAwards; k++) {
                            if (count >= 6) {
                                return;
                            }
                            addBadge(badgeRow, mvip.get(k));
                            count++;
                        }
                        for (int k = 0; k < typeOneAwards; k++) {
                            if (count >= 6) {
                                return;
                            }
                            addBadge(badgeRow, typeOne.get(k));
                            count++;
                        }
                        for (int k = typeTwoAwards; k < typeTwo.size(); k++) {
                            if (count >= 6) {
                                return;
                            }
                            addBadge(badgeRow, typeTwo.get(k));
                            count++;
                        }
                        for (int k = mvipAwards; k < mvip.size(); k++) {
                            if (count >= 6) {
                                return;
                            }
                            addBadge(badgeRow, mvip.get(k));
                            count++;
                        }
                        for (int k = typeOneAwards; k < typeOne.size() && count < 6; k++, count++) {
                            addBadge(badgeRow, typeOne.get(k));
                        }
                    }
                });
                // Called right after both requests are queued, so the sheet opens with the
                // immediate fields and fills in as responses arrive.
                show();
            } catch (RuntimeException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                MobclickAgent.reportError(getContext(), "弹出聊天窗口崩溃再次发生（InputChannel)>>\n" + sw.toString());
            }
        }
    }

    /**
     * Appends one 32dp square image with a 12dp gap on its right. Awarded badges load the colour
     * picture and others the grey one, each with the default badge drawable as fallback.
     */
    final void addBadge(TableRow badgeRow, UserBadgeResult.Data data) {
        int margin = DisplayUtils.dpToPx(12);
        int badgeSize = DisplayUtils.dpToPx(32);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(badgeSize, badgeSize);
        ImageView imageView = new ImageView(getContext());
        if (data.ismAward()) {
            ImageUtils.loadImage(imageView, data.getmPicUrl(), badgeSize, badgeSize, R.drawable.default_badge_img);
        } else {
            ImageUtils.loadImage(imageView, data.getmGreyPic(), badgeSize, badgeSize, R.drawable.default_badge_img);
        }
        imageView.invalidate();
        layoutParams.setMargins(0, 0, margin, 0);
        badgeRow.addView(imageView, layoutParams);
    }

    /**
     * Only delegates to BaseDialog.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.private_chat:
            // Returning here leaves the sheet open, as does trying to chat with oneself below.
            if (user == null) {
                return;
            }
            if (user.getId() == UserUtils.getUserId()) {
                PromptUtils.showToast(R.string.cant_chat_with_self);
                return;
            }
            // Posts the user under PUBLIC_MESSAGE for DataChangeNotification observers to act on.
            DataChangeNotification.getInstance().notifyChange(IssueKey.PUBLIC_MESSAGE, user);
            try {
                if (user.getUserType() != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_T0_TA.getLabel());
                    SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.send_gift:
            // Posts the user under SELECT_SEND_GIFT for observers, then sends the gift event.
            DataChangeNotification.getInstance().notifyChange(IssueKey.SELECT_SEND_GIFT, user);
            try {
                if (user.getUserType() != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_SEND_GIFT.getLabel());
                    SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case R.id.family:
            // Opens family details with id, name, creation timestamp and badge name. A user with
            // no family only closes the sheet.
            if (user.getFamily() != null) {
                Family family = user.getFamily();
                Intent intent = new Intent(getContext(), FamilyDetailsActivity.class);
    			intent.putExtra("family_id", family.getFamilyId());
    			intent.putExtra("family_name", family.getFamilyName());
    			intent.putExtra("family_create_time",
    					family.getTimeStamp());
    			intent.putExtra("family_badge_name",
    					family.getBadgeName());
    			getContext().startActivity(intent);
            }
			
			break;
        case R.id.send_message:
            // Friends go straight to a conversation with the user's name, id and picture, while
            // others are posted under CLICK_TO_ADD_FRIEND.
            if (friend) {
                Intent intent = new Intent(getContext(), ConversationActivity.class);
                intent.putExtra("from_user_name", user.getName());
                intent.putExtra("from_user_id", user.getId());
                intent.putExtra("from_user_pic_url", user.getUserPic());
                getContext().startActivity(intent);
            } else {
                DataChangeNotification.getInstance().notifyChange(IssueKey.CLICK_TO_ADD_FRIEND, user);
                try {
                    if (user.getUserType() != 4) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_ADD_FRIEND.getLabel());
                        SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.shut_up:
            // Mute and kick each open their own dialog with the target id and name, and this sheet
            // closes after showing it.
            ShutUpDialog shutUpDialog = new ShutUpDialog(getContext(), user.getId(), user.getName());
            shutUpDialog.show();
            try {
                if (user.getUserType() != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_SHUT_UP.getLabel());
                    SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.kick_out:
            KickDialog kickDialog = new KickDialog(getContext(), user.getId(), user.getName());
            kickDialog.show();
            try {
                if (user.getUserType() != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_type", "Android");
                    jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_KICKED_OUT.getLabel());
                    SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.accuse_layout:
            // Reporting needs a logged-in viewer; the target's id and name are sent under the star
            // extras.
            if (UserUtils.isLoggedIn()) {
                Intent accuseIntent = new Intent(context, AccuseActivity.class);
                accuseIntent.putExtra("star_id", user.getId());
                accuseIntent.putExtra("star_nick_name", user.getName());
                context.startActivity(accuseIntent);
            } else {
                PromptUtils.showToast(R.string.please_login);
            }
            break;
        case R.id.user_head_mask:
            // For relation 4, the star zone opens with room data from LiveCommonData rather than
            // the stored user. Other targets open the user zone, with an event sent only when the
            // viewer is not the room star.
            if (user.getUserType() == 4) {
                Intent starIntent = new Intent(getContext(), StarZoneActivity.class);
                starIntent.putExtra("is_live", LiveCommonData.isLive());
                starIntent.putExtra("room_id", LiveCommonData.getRoomId());
                starIntent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
                starIntent.putExtra("star_level", LiveCommonData.getStarLevel());
                starIntent.putExtra("star_id", LiveCommonData.getStarId());
                starIntent.putExtra("is_view_star_zone", true);
                starIntent.putExtra("is_from_live_room", true);
                getContext().startActivity(starIntent);
            } else {
                Intent intent = new Intent(getContext(), UserZoneActivity.class);
                intent.putExtra("from_user_id", user.getId());
                intent.putExtra("from_user_name", user.getName());
                intent.putExtra("from_user_pic_url", user.getUserPic());
                getContext().startActivity(intent);
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.LiveRoomDataCardType.USER_ZONE.getLabel());
                        SensorsDataAPI.sharedInstance(getContext()).track("live_room_data_card", jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            break;
        }
        dismiss();
    }
}
