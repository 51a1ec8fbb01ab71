/*
 * Builds the shared text pieces and colors used by the chat message classes that extend it, and
 * holds the per-message array of styled segments they fill. The first constructor call loads
 * dozens of localized strings and colors from the application's resources into static fields, so
 * every later instance of any subclass reuses them without touching resources again. Subclass
 * constructors run after this one, so the static values are already set when they build their
 * segments. refreshColors re-derives the two theme-dependent colors, and reset clears the loaded
 * values so the next construction loads them again.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;

/**
 *　各种消息公共数据
 *　消息字符串公共部分前缀
 */
public class CommonData {
    /**
     * Styled segments of one chat line, indexed by slot. Each subclass decides the array length
     * and which slots it fills, and unfilled slots stay null, so readers of getBuilders must skip
     * nulls.
     */
    protected SpannableStringBuilder[] builders;
    /**
     * Set to the application context on every construction, so subclasses can look up extra
     * resources in their own constructors.
     */
    protected Context context;
    /**
     * The static strings below are shared by all instances and are filled only by the first
     * construction after start-up or after reset; before that they are null.
     */
    protected static String recharge;
    protected static String present;
    protected static String unitSeparator;
    protected static String toSeparation;
    protected static String congratulate;
    /**
     * Color fields hold resolved color values, not resource ids, so they can go straight into a
     * ForegroundColorSpan; they stay 0 until loaded.
     */
    protected static int enterRoomColor;
    protected static int announcementColor;
    protected static int nicknameLinkedColor;
    protected static int normalColor;
    protected static int giftMessageColor;
    protected static String forText;
    protected static String allUsers;
    protected static int superUserNameColor;
    protected static int officialColor;
    protected static String you;
    protected static String slotWin;
    protected static String shootGameWin;
    protected static String oneFeather;
    protected static long myUserId;
    protected static String mainMic;
    protected static String subMic;
    protected static String pass;
    protected static String handle;
    protected static String take;
    protected static String off;
    protected static String onMicSuccess;
    /**
     * Guards the one-time load in the constructor; it is set true at the very end of loading and
     * back to false by reset.
     */
    private static boolean initialized = false;
    protected static String offMicSuccess;
    protected static String extend;
    protected static String second;
    protected static String changeMicMode;
    protected static String micModeQueue;
    protected static String micModeOp;
    protected static String changeMicTime;
    protected static String opened;
    protected static String closed;
    protected static String micVideo;
    protected static String micExtra;
    protected static String kickMicList;
    protected static String boxOwner;
    protected static String addBoxAdmin;
    protected static String delBoxAdmin;
    protected static String adminRole;

    /**
     * whiteColor and mobileNameColor are overwritten by refreshColors according to the room style,
     * so their plain load in the constructor only serves as a default.
     */
    protected static int whiteColor;
    protected static int mobileNameColor;
    protected static int mobileVipNameColor;
    protected static int mobileGuardNameColor;
    protected static int mobileSystemColor;
    protected static int mobileMarqueeColor;
    protected static int mobileCuteColor;
    protected static String spacing;
    protected static String privateToSeparation;
    protected static String saidSeparation;
    protected static String buySeparation;
    protected static String winSeparation;
    protected static String bySeparation;
    protected static String xTime;
    protected static String grandPrice;
    protected static String inRoom;
    protected static String shutupRoom;
    protected static String guard;
    protected static String protectStar;
    protected static String guardStar;
    protected static String walk;
    protected static String ride;
    protected static String kick;
    protected static String shutUp;
    protected static String minute;
    protected static String star;
    protected static String starAgreed;
    protected static String starRefuseOrderSong;
    protected static String orderedSong;
    protected static String show;
    protected static String showNetAddress;
    protected static String register;
    protected static String login;

    private static int counter = 0;

    /**
     * Runs before every subclass constructor body; only the first call, or the first after reset,
     * pays the cost of reading resources.
     */
    public CommonData() {
        context = BaseApplication.getInstance();
        if (!initialized) {
            congratulate = context.getString(R.string.congratulate);
            toSeparation = context.getString(R.string.to_separation);
            privateToSeparation = context.getString(R.string.private_to_separation);
            saidSeparation = context.getString(R.string.said_separation);
            buySeparation = context.getString(R.string.buy_separation);
            // Unlike the other separators, the win text is stored with one leading space added to
            // the resource value.
            winSeparation = " " + context.getString(R.string.win_separation);
            xTime = context.getString(R.string.x_time);
            grandPrice = context.getString(R.string.grand_price);
            inRoom = context.getString(R.string.in_room);
            shutupRoom = context.getString(R.string.shutup_room);
            guard = context.getString(R.string.guard);
            protectStar = context.getString(R.string.protect_star);
            guardStar = context.getString(R.string.guard_star);
            ride = context.getString(R.string.ride);
            shutUp = context.getString(R.string.shut_up);
            bySeparation = context.getString(R.string.by_separation);
            kick = context.getString(R.string.kick);
            minute = context.getString(R.string.minute);
            star = context.getString(R.string.star);
            starAgreed = context.getString(R.string.star_agreed);
            starRefuseOrderSong = context.getString(R.string.star_refuse_your_order_song);
            orderedSong = context.getString(R.string.ordered_song);
            show = context.getString(R.string.show);
            showNetAddress = context.getString(R.string.show_net_address);
            register = context.getString(R.string.register);
            login = context.getString(R.string.login);
            recharge = context.getString(R.string.recharge);
            present = context.getString(R.string.present);
            unitSeparator = context.getString(R.string.unit_with_space);
            you = context.getString(R.string.you);
            walk = context.getString(R.string.walk);
            forText = context.getString(R.string.forfor);
            allUsers = context.getString(R.string.all_users);
            slotWin = context.getString(R.string.slot_win);
            shootGameWin = context.getString(R.string.shoot_game_win);
            oneFeather = context.getString(R.string.one_feather);
            mainMic = context.getString(R.string.main_mic);
            subMic = context.getString(R.string.sub_mic);
            handle = context.getString(R.string.handle);
            pass = context.getString(R.string.pass);
            take = context.getString(R.string.take);
            off = context.getString(R.string.off);
            onMicSuccess = context.getString(R.string.on_mic_success);
            offMicSuccess = context.getString(R.string.off_mic_success);
            extend = context.getString(R.string.extend);
            second = context.getString(R.string.second);
            changeMicMode = context.getString(R.string.change_mic_mode);
            micModeQueue = context.getString(R.string.mic_mode_queue);
            micModeOp = context.getString(R.string.mic_mode_op);
            changeMicTime = context.getString(R.string.change_mic_time);
            opened = context.getString(R.string.opened);
            closed = context.getString(R.string.closed);
            micVideo = context.getString(R.string.mic_video);
            kickMicList = context.getString(R.string.kick_mic_list);
            boxOwner = context.getString(R.string.box_owner);
            addBoxAdmin = context.getString(R.string.add_box_admin);
            delBoxAdmin = context.getString(R.string.del_box_admin_verb);
            adminRole = context.getString(R.string.admin_role);
            spacing = "  ";
            // Reading the user id requires a logged-in user; when nobody is logged in, myUserId is
            // left as it was, which is 0 at start-up or after reset.
            if (UserUtils.isLoggedIn()) {
                myUserId = UserUtils.getUserInfo().getData().getId();
            }
            // Colors are read once at load time, so later resource changes are not seen until
            // reset and reload, except for the two colors handled by refreshColors.
            enterRoomColor = context.getResources().getColor(R.color.chat_enter_room);
            announcementColor = context.getResources().getColor(R.color.chat_announcement_1);
            nicknameLinkedColor = context.getResources().getColor(R.color.chat_nickname_linked);
            normalColor = context.getResources().getColor(R.color.chat_color_normal);
            giftMessageColor = context.getResources().getColor(R.color.chat_gift_message);
            superUserNameColor = context.getResources().getColor(R.color.chat_super_user_name);
            officialColor = context.getResources().getColor(R.color.chat_official);
            whiteColor = context.getResources().getColor(R.color.white);
            mobileNameColor = context.getResources().getColor(R.color.color_mobile_name);
            mobileVipNameColor = context.getResources().getColor(R.color.color_mobile_vip_name);
            mobileGuardNameColor = context.getResources().getColor(R.color.color_mobile_guard_name);
            mobileSystemColor = context.getResources().getColor(R.color.color_mobile_system);
            mobileMarqueeColor = context.getResources().getColor(R.color.color_mobile_marquee);
            mobileCuteColor = context.getResources().getColor(R.color.color_mobile_cute);
            // Called after the plain loads so that the style-dependent values of whiteColor and
            // mobileNameColor replace the defaults just read for them.
            refreshColors();
            // Set only after everything is loaded; if a resource lookup throws, the flag stays
            // false and the next construction tries the whole load again.
            initialized = true;
        }
    }

    /**
     * Recomputes the two style-dependent colors from the current room style. It is static, so
     * callers can apply a style change to later messages without creating an instance. Segments
     * already built keep the color values their spans were created with.
     */
    public static void refreshColors() {
        Context context = BaseApplication.getInstance();
        // The WHITE room style uses the mobile text color and the second name color; every other
        // style uses plain white and the default name color.
        if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
            whiteColor = context.getResources().getColor(R.color.color_mobile_text);
            mobileNameColor = context.getResources().getColor(R.color.color_mobile_name2);
        } else {
            whiteColor = context.getResources().getColor(R.color.white);
            mobileNameColor = context.getResources().getColor(R.color.color_mobile_name);
        }
    }

    /**
     * Clears the loaded strings and colors and drops the initialized flag, so the next CommonData
     * construction reloads from resources, including the current user id. Does nothing if nothing
     * has been loaded yet.
     */
    public static void reset() {
        if (initialized) {
            congratulate = null;
            toSeparation = null;
            privateToSeparation = null;
            saidSeparation = null;
            buySeparation = null;
            winSeparation = null;
            xTime = null;
            grandPrice = null;
            inRoom = null;
            shutupRoom = null;
            ride = null;
            shutUp = null;
            bySeparation = null;
            kick = null;
            minute = null;
            star = null;
            starAgreed = null;
            starRefuseOrderSong = null;
            orderedSong = null;
            show = null;
            showNetAddress = null;
            register = null;
            login = null;
            recharge = null;
            present = null;
            unitSeparator = null;
            you = null;
            walk = null;
            forText = null;
            allUsers = null;
            slotWin = null;
            oneFeather = null;
            mainMic = null;
            subMic = null;
            handle = null;
            pass = null;
            take = null;
            off = null;
            onMicSuccess = null;
            offMicSuccess = null;
            extend = null;
            second = null;
            changeMicMode = null;
            micModeQueue = null;
            micModeOp = null;
            changeMicTime = null;
            opened = null;
            closed = null;
            micVideo = null;
            micExtra = null;
            kickMicList = null;
            boxOwner = null;
            addBoxAdmin = null;
            delBoxAdmin = null;
            adminRole = null;

            // Zeroing the id means that if nobody is logged in at the next load, the old user's id
            // is not kept.
            myUserId = 0;
            enterRoomColor = 0;
            announcementColor = 0;
            nicknameLinkedColor = 0;
            normalColor = 0;
            giftMessageColor = 0;
            superUserNameColor = 0;
            officialColor = 0;

            mobileNameColor = 0;
            mobileVipNameColor = 0;
            mobileGuardNameColor = 0;
            mobileSystemColor = 0;
            mobileMarqueeColor = 0;
            initialized = false;
        }
    }

    /**
     * Returns the internal array itself, so changes made by the caller affect this message. The
     * array may contain null slots.
     */
    public final SpannableStringBuilder[] getBuilders() {
        return builders;
    }
}
