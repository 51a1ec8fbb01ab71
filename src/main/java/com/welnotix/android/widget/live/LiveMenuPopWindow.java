/*
 * Builds and handles the live room's bottom pop-up function menu. setupMenu fills the inherited
 * controller with three index-aligned arrays: icons, titles from a string resource, and
 * LiveMenuItem tags. It drops the first entry when games are disabled, relabels the room-style
 * switch entry and registers this object as the selection listener. When an entry is picked,
 * onValueSelected reads the current room state from LiveCommonData, opens the matching activity or
 * a login dialog, and logs Umeng and Sensors events. It then normally broadcasts CLOSE_LIVE_MENU
 * through DataChangeNotification.
 */
package com.welnotix.android.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.rank.WonderGiftActivity;
import com.welnotix.android.activity.settings.SettingsActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.activity.shop.SendBroadcastActivity;
import com.welnotix.android.activity.shop.SongOrderActivity;
import com.welnotix.android.activity.user.account.AccountSettingsActivity;
import com.welnotix.android.activity.user.account.EditUserInfoActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.ModifyNicknameActivity;
import com.welnotix.android.activity.user.wealth.StarCoinCenterActivity;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.widget.live.menu.LiveMenuItem;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播间底部弹窗功能区菜单<br>
 */
public class LiveMenuPopWindow extends TextListPopWindow<LiveMenuItem> implements
        OnValueSelectListener {

    /**
     * Context passed to the constructor; used to start every activity, show login dialogs, log
     * Umeng events and resolve the text colour in setupMenu.
     */
    private Context context;

    /**
     * Icons for the menu rows, matched by index with menuItems and with the titles in
     * R.array.live_menu_item_titles; index 0 must stay the slot game because setupMenu drops index
     * 0 when games are disabled.
     */
    private static int[] menuIcons = {R.drawable.icon_slot_game,
            R.drawable.img_live_menu_broadcast, R.drawable.img_live_modify_nickname,
            R.drawable.img_live_menu_change, R.drawable.img_live_menu_recharge,
            R.drawable.icon_shutup_room,
            R.drawable.img_live_menu_entry_room, R.drawable.icon_live_menu_setting };
    
    /**
     * Tags handed back as the tag argument of onValueSelected; the order must match menuIcons one
     * for one, and ENTRY_ROOM_MODEL must stay second to last since setupMenu rewrites the title at
     * length minus 2.
     */
    private static LiveMenuItem[] menuItems = {
            LiveMenuItem.SLOT_GAME, LiveMenuItem.BROADCAST, LiveMenuItem.MODIFY_NICKNAME,
            LiveMenuItem.ACCOUNT_MANAGE, LiveMenuItem.STAR_COIN_CENTER,
            LiveMenuItem.SHUTUP_ROOM, LiveMenuItem.ENTRY_ROOM_MODEL,
            LiveMenuItem.SETTINGS };

    /**
     * Handles a tap on a menu row by comparing the row's tag with each LiveMenuItem in turn;
     * HAPPY_SHOP, RECHARGE, SONG_ORDER, USER_CENTER, LOGOUT and WONDER_GIFT are handled here even
     * though setupMenu never lists them. Most branches that need an account show a login dialog
     * when no user is logged in, and their analytics calls sit after the login check so they run
     * either way.
     */
    @Override
    public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String key,
            String value, long id, Object tag) {
        // The tag must be a LiveMenuItem, as set through setItems in setupMenu; another type
        // throws ClassCastException, while a null tag matches no branch and only the close
        // notification at the end fires.
        LiveMenuItem liveMenu = (LiveMenuItem) tag;
        // Room, star and login state is read once up front; each branch uses only some of these
        // values.
        long roomId = LiveCommonData.getRoomId();
        boolean isLive = LiveCommonData.isLive();
        String liveKey = LiveCommonData.getLiveId();
        long starId = LiveCommonData.getStarId();
        String starNickName = LiveCommonData.getStarNickName();
        int starLevel = LiveCommonData.getStarLevel();
        boolean isLogined = UserUtils.isLoggedIn();

        if (liveMenu == LiveMenuItem.HAPPY_SHOP) {
            // 快乐商城
            if (isLogined) {
                BannerResult bannerResult = Cache.getBanner();
                HashMap<String, String> bannerids = Cache.getPropertiesList();
                // Stays 0 when the room_ad_id property is missing or not a number, because the
                // parse error is swallowed; then only a banner whose id is 0 would match.
                long bannerId = 0;
                try{
                    bannerId = Long.parseLong(bannerids.get("room_ad_id"));
                }catch(Exception e){
                }
                
                if(bannerResult != null){
	                List<Banner> banners = bannerResult.getDataList();
	                // There is no break, so each cached banner whose id equals bannerId starts its
	                // own BannerActivity.
	                for(Banner banner : banners) {
	                	if(banner.getId() == bannerId) {
                    		Intent intent = new Intent(context, BannerActivity.class);
		                    intent.putExtra("click_url", banner.getClickUrl());
		                    intent.putExtra("title", banner.getTitle());
		                    context.startActivity(intent);
	                	}
	                }
                }
                
            } else {
                LoginUtils.showLoginDialog(context);
            }
        } else if (liveMenu == LiveMenuItem.STAR_COIN_CENTER) {
            // 财富中心
            if (isLogined) {
                // 跳转到财富中心
                Intent intent = new Intent(context, StarCoinCenterActivity.class);
                context.startActivity(intent);
                
                //统计财富中心
                MobclickAgent.onEvent(context, "传统直播间_快捷入口_财富中心");
                // Set after starting the activity; SensorsConfig.pageName is shared static state,
                // so it keeps the wealth-centre label until another branch overwrites it.
                SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_WEALTH.getLabel();
            } else {
                LoginUtils.showLoginDialog(context);
            }
            // Tracked whether or not the user is logged in; a JSON or SDK exception is only
            // printed and does not stop the menu from closing.
            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.WEALTH_CENTER.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (liveMenu == LiveMenuItem.RECHARGE) {
            // 充值
            if (isLogined) {
                Intent intent = new Intent(context, StarCoinCenterActivity.class);
                context.startActivity(intent);
            } else {
                LoginUtils.showLoginDialog(context);
            }
            // Logged even when the login dialog was shown instead of the recharge screen.
            MobclickAgent.onEvent(context,
                "直播间底部弹窗点击状况",
                UmengConfig.LiveRoomPopMenuItem.RECHARGE.getLabel());
        } else if (liveMenu == LiveMenuItem.SHUTUP_ROOM) {
            // 禁言当前房间聊天
            if (isLogined) {
                // Only posts ISSUE_SHUTUP_ROOM; the muting is left to observers of that key, and
                // this class keeps no mute state.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHUTUP_ROOM);
            } else {
                AppUtils.showLoginDialog(context);
            }
        } else if (liveMenu == LiveMenuItem.SHOP_MALL) {
            // 跳转到座驾中心
            Intent intent = new Intent(context, MountCenterActivity.class);
            // No login check here: the mount centre opens for guests too.
            context.startActivity(intent);
        } else if(liveMenu == LiveMenuItem.BROADCAST) {
            if (isLogined) {
                // 跳转到喇叭(广播飞屏)
                Intent intent = new Intent(context, SendBroadcastActivity.class);
                intent.putExtra("room_id", roomId);
                // The room type is passed as its numeric value from getValue, not as the enum.
                intent.putExtra("room_type", LiveCommonData.getRoomType().getValue());
                context.startActivity(intent);
                SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_BROADCAST.getLabel();
            } else {
                LoginUtils.showLoginDialog(context);
            }
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.BROADCAST.getLabel());
            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.BROADCAST.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (liveMenu == LiveMenuItem.MODIFY_NICKNAME) {
            // 跳转到改昵称界面
            if (isLogined) {
                Intent intent = new Intent(context, ModifyNicknameActivity.class);
                context.startActivity(intent);
            } else {
                AppUtils.showLoginDialog(context);
            }
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.MODIFY_NICKNAME.getLabel());
            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.MODIFY_NICKNAME.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (liveMenu == LiveMenuItem.SONG_ORDER) {
            // 点歌
            if (isLogined) {
                Intent intent = new Intent(context, SongOrderActivity.class);
                intent.putExtra("star_id", starId);
                intent.putExtra("star_level", starLevel);
                intent.putExtra("is_live", isLive);
                intent.putExtra("star_song_price",
                        LiveCommonData.getStarSongPrice());
                intent.putExtra("live_id_key", liveKey);
                context.startActivity(intent);
            } else {
                LoginUtils.showLoginDialog(context);
            }
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.SONG_ORDER.getLabel());
        } else if (liveMenu == LiveMenuItem.USER_CENTER) {
            // 跳转到用户资料详情页
            if (isLogined) {
                Intent intent = new Intent(context, EditUserInfoActivity.class);
                context.startActivity(intent);
            } else {
                AppUtils.showLoginDialog(context);
            }
        } else if (liveMenu == LiveMenuItem.ACCOUNT_MANAGE) {
            // 账号管理
            Intent intent = new Intent(context, AccountSettingsActivity.class);
            // Opens without a login check, and the Sensors event is labelled as an account switch.
            context.startActivity(intent);

            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.ACCOUNT_SWITCH.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (liveMenu == LiveMenuItem.LOGOUT) {
            // 跳转到登录界面
            UserUtils.logout();
            // Logs the user out first, then opens the login screen.
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else if (liveMenu == LiveMenuItem.WONDER_GIFT) {
            // 跳转到礼物攻略
            if (roomId == 0 || roomId == -1 || starNickName == null){
                
            } else {
                // Reached only when roomId is neither 0 nor -1 and a star nickname is known;
                // otherwise nothing opens, but the Umeng event below is still logged.
                Intent wonderGiftIntent = new Intent(context, WonderGiftActivity.class);
                wonderGiftIntent.putExtra("room_id", roomId);
                wonderGiftIntent.putExtra("star_nick_name", starNickName);
                wonderGiftIntent.putExtra("star_level", starLevel);
                context.startActivity(wonderGiftIntent);
            }
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.WONDER_GIFT.getLabel());
        } else if (liveMenu == LiveMenuItem.SETTINGS) {
            // 跳转到设置页面
            Intent settingsIntent = new Intent(context, SettingsActivity.class);
            // Opens without a login check, unlike most other entries.
            context.startActivity(settingsIntent);
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.SETTINGS.getLabel());
            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.SETTING.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (liveMenu == LiveMenuItem.SLOT_GAME) {
            // 跳转到游戏
            if (isLogined) {
                // Returning here skips the Umeng and Sensors events and the CLOSE_LIVE_MENU
                // notification, so the menu is not asked to close.
                if (!GameUtils.isGameEnabled()){
                    return;
                }
                Intent intent = new Intent(context, GameGridListActivity.class);
                context.startActivity(intent);

            } else {
                LoginUtils.showLoginDialog(context);
            }
            MobclickAgent.onEvent(context,
                    "直播间底部弹窗点击状况",
                    UmengConfig.LiveRoomPopMenuItem.SLOT_MACHINE_GAME.getLabel());
            try {
                JSONObject json = new JSONObject();
                json.put("client_type", "Android"); // client_type
                json.put("type",SensorsConfig.LiveRoomMoreType.GAME_CENTER.getLabel()); // type
                SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("live_room_more", json);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (liveMenu == LiveMenuItem.ENTRY_ROOM_MODEL) {
            //切换为新版直播间，新版时切回旧版
            boolean toOld = LiveCommonData.isNewRoomStyle();
            // toOld is true when the room currently uses the new style, so new goes to OLD and old
            // goes to BLACK. The style is stored before the activity class is resolved, so it
            // stays changed even if the lookup fails.
            LiveCommonData.setRoomStyle(toOld ? RoomStyleType.OLD : RoomStyleType.BLACK);
            try {
                // Observers of ROOM_RESET_STATUS are notified before the other room activity
                // starts.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ROOM_RESET_STATUS);
                // The target activity is loaded by class name: LiveActivity for the old style,
                // MobileLiveActivity for the new one.
                Intent ntIntent = new Intent(context, Class.forName(toOld ? "com.welnotix.android.activity.LiveActivity"
                        : "com.welnotix.android.activity.mobile.show.MobileLiveActivity"));
                // Room id and type are read again from LiveCommonData here, after the reset
                // notification, rather than taken from the values read at the top.
                ntIntent.putExtra("room_id", LiveCommonData.getRoomId());
                ntIntent.putExtra("room_type", LiveCommonData.getRoomType().getValue());
                context.startActivity(ntIntent);
            } catch (ClassNotFoundException e) {
                // A missing class is only printed; the close notification below still fires.
                e.printStackTrace();
            }
        } 
        // Runs after every branch except the early return for disabled games, asking observers to
        // close this menu.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CLOSE_LIVE_MENU);
    }

    /**
     * Hands the context to TextListPopWindow and keeps it for starting activities; setupMenu must
     * be called afterwards to fill the rows.
     */
    public LiveMenuPopWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Fills the inherited controller with the rows and registers this object as the listener. With
     * games enabled, the resource titles are used as they are together with the static arrays.
     * Otherwise the first entry of all three is dropped: with eight titles, the result has seven
     * rows starting at BROADCAST.
     */
    public final void setupMenu(){
    	int[] menuIconArray;
    	LiveMenuItem[] liveMenuItems;
    	String[] menuTitleStrings;
        if (!GameUtils.isGameEnabled()) {
            // 游戏不可用时去掉第一项（游戏）
        	String[] menuTitles = getContentView().getResources().getStringArray(
                    R.array.live_menu_item_titles);
            // Sizes come from the title array, so it must match menuIcons and menuItems in length;
            // a longer title array makes the copy loop throw ArrayIndexOutOfBoundsException.
            menuTitleStrings = new String[menuTitles.length-1];
            menuIconArray = new int[menuTitles.length-1];
            liveMenuItems = new LiveMenuItem[menuTitles.length-1];
            // Starts at 1 to skip the slot game and shifts each remaining entry down by one.
            for(int i = 1;i<menuTitles.length;i++){
            	menuTitleStrings[i - 1] = menuTitles[i];
            	menuIconArray[i - 1] = menuIcons[i];
            	liveMenuItems[i - 1] = menuItems[i];
            }
        } else {
        	menuTitleStrings = getContentView().getResources().getStringArray(
                    R.array.live_menu_item_titles);
            // The static arrays are passed on directly, not copied; setupMenu itself only reads
            // them.
            menuIconArray = menuIcons;
            liveMenuItems = menuItems;
        }
        // The second-to-last row is the room-style switch in both layouts: index 6 of eight rows
        // or index 5 of seven, both ENTRY_ROOM_MODEL. Its label names the style that a tap will
        // switch to.
        if(LiveCommonData.isNewRoomStyle()){
        	menuTitleStrings[menuTitleStrings.length-2] = "切换旧版"; 
        }else{
        	menuTitleStrings[menuTitleStrings.length-2] = "切换新版";
        }
        
        // The three arrays are passed in the same order, so entry i of each belongs to one row.
        getController().setImageIds(menuIconArray);
        getController().setTexts(menuTitleStrings);
        getController().setItems(liveMenuItems);
        getController().setListener(this);
        getController().setDividerRes(R.drawable.popup_menu_divider_normal);
        getController().setDividerHeight(1);
        getController().setItemBackgroundRes(R.drawable.xml_pressed_bg);
        // The colour is resolved through the context kept by the constructor.
        getController().setTextColor2(
                context.getResources().getColor(R.color.popup_menu_list_txt_color));
        getController().setListener(this);
       
	}
    
}
