/*
 * Shows a drop-down popup of conversation actions for one user, picking the actions from the
 * user's role, the cached friend and favourite-star entries, and, for star users, a live-message
 * notice status fetched from the server. openMenuFor records the anchor, id and role, then either
 * builds the friend menu at once or starts an asynchronous request whose callback calls applyMenu.
 * Both routes end in displayMenu, which sizes and shows the popup. The chosen label and item
 * arrays stay in fields between openings.
 */
package com.welnotix.android.widget.friend;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.ShieldStarLiveNoticeResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.text_list_dialog.TextListPopWindow;

/**
 * 会话详情的Option Menu
 */
public class ConversationMenuPopWindow extends
		TextListPopWindow<FriendOptionsMenuItem> {

	/**
	 * These are the only action lists the window shows; each is set on the controller with a
	 * string-array resource of labels chosen in the same branch.
	 */
	private static final FriendOptionsMenuItem[] FRIEND_MENU_ITEMS = {
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.REMOVE_FRIENDSHIP,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};
	
	static final FriendOptionsMenuItem[] STAR_LIVE_OPEN_MENU_ITEMS = {
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.OPEN_STAR_LIVE_MESSAGE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.REMOVE_FRIENDSHIP,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};

	static final FriendOptionsMenuItem[] STAR_LIVE_SHIELD_MENU_ITEMS = {
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.SHIELD_STAR_LIVE_MESSAGE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.REMOVE_FRIENDSHIP,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};
	
	static final FriendOptionsMenuItem[] NON_FRIEND_SHIELD_MENU_ITEMS = {
		FriendOptionsMenuItem.ADD_FRIENDSHIP,
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.SHIELD_STAR_LIVE_MESSAGE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};

	static final FriendOptionsMenuItem[] NON_FRIEND_OPEN_MENU_ITEMS = {
		FriendOptionsMenuItem.ADD_FRIENDSHIP,
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.OPEN_STAR_LIVE_MESSAGE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};
	
	static final FriendOptionsMenuItem[] FAV_STAR_MENU_ITEMS = {
		FriendOptionsMenuItem.FAV_STAR,
		FriendOptionsMenuItem.ENTRY_ZONE,
		FriendOptionsMenuItem.ADD_TO_BLACK_LIST,
		FriendOptionsMenuItem.REMOVE_FRIENDSHIP,
		FriendOptionsMenuItem.CLEAR_MESSAGE
	};

	long userId;
	private View anchorView;

	/**
	 * Hold the last arrays given to the controller, so a failed status request can reuse the
	 * previous menu.
	 */
	FriendOptionsMenuItem[] menuItems;
	
	String[] menuLabels;

	private int userRole;

	public ConversationMenuPopWindow(Context context) {
		super(context);
		// Row styling is set once here; later openings only swap texts and items.
		this.getController().setDividerDrawable(R.drawable.popup_menu_divider_normal);
		this.getController().setDividerHeight(1);
		this.getController().setItemBackground(R.drawable.xml_pressed_bg);
		this.getController().setTextColor(context.getResources().getColor(R.color.popup_menu_list_txt_color));
	}

	public final void openMenuFor(View anchorView, long userId, int userRole) {
		this.anchorView = anchorView;
		this.userId = userId;
		this.userRole = userRole;
		// Star users need the server status before a menu can be chosen, so the popup appears only
		// when the callback runs.
		if (this.userRole == UserRole.STAR.getValue()) {
			UserSystemAPI.getStarLiveNoticeStatus(UserUtils.getAccessToken(), userId).enqueue(new RequestCallback() {

				@Override
				public void onRequestFailure(BaseResult result) {
					// With flag false, applyMenu keeps the menu shown last, or the open-message
					// star menu if none has been shown yet.
					applyMenu(false, false);
				}

				@Override
				public void onRequestSuccess(BaseResult result) {
					ShieldStarLiveNoticeResult shieldStarLiveNoticeResult = (ShieldStarLiveNoticeResult)result;
					// A null result ends the callback without showing any menu.
					if(shieldStarLiveNoticeResult != null){
						applyMenu(true, shieldStarLiveNoticeResult.getData().getStatus());
					}
				}
				
			});
		} else {
			// A non-star user gets a menu only when present in the friend cache; otherwise a toast
			// appears and the popup stays closed.
			if (Cache.findFriend(this.userId) == null) {
				PromptUtils.showToast(R.string.not_friend);
			} else {
				menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_1);
				menuItems = FRIEND_MENU_ITEMS;
				this.getController().setTexts(menuLabels);
				this.getController().setItems(menuItems);
				displayMenu();
			}
		}
	}
	
	/**
	 * flag true means the status arrived: the status picks the shield or open variant, then the
	 * friend and favourite-star cache entries pick the array. Example: status true, cached friend,
	 * no favourite-star entry gives conversation_menu_6 with FAV_STAR_MENU_ITEMS, the same result
	 * as with status false.
	 */
	private void applyMenu(boolean flag, boolean statusOfShieldStarLiveMessage){
		FriendListResult.User friend = Cache.findFriend(userId);
		FavStar.StarInfo starInfo = Cache.findFavStar(userId);
		if(flag){
			if(statusOfShieldStarLiveMessage){
				if(friend != null){
					if(starInfo != null){
						menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_3);
						menuItems = STAR_LIVE_SHIELD_MENU_ITEMS;
					}else{
						menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_6);
						menuItems = FAV_STAR_MENU_ITEMS;
					}
				}else{
					menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_4);
					menuItems = NON_FRIEND_SHIELD_MENU_ITEMS;
				}
			}else{
				if(friend != null){
					if(starInfo != null){
						menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_2);
						menuItems = STAR_LIVE_OPEN_MENU_ITEMS;
					}else{
						menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_6);
						menuItems = FAV_STAR_MENU_ITEMS;
					}
				}else{
					menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_5);
					menuItems = NON_FRIEND_OPEN_MENU_ITEMS;
				}
			}
		}else{
			// Keeps earlier arrays when present, so only a first-ever failure uses this default.
			if(menuLabels == null){
				menuLabels = getContentView().getResources().getStringArray(R.array.conversation_menu_2);
				menuItems = STAR_LIVE_OPEN_MENU_ITEMS;
			}
		}
		
		this.getController().setTexts(menuLabels);
		this.getController().setItems(menuItems);
		
		displayMenu();
	}

	final void displayMenu() {
		final View anchor = this.anchorView;
		// The popup is shifted 96dp left of the anchor and given a fixed 136dp width.
		final int x = -DisplayUtils.dpToPx(96);
		final int y = 0;
		final int width = DisplayUtils.dpToPx(136);
		// Height is capped at screen height minus 100dp; measuring with an exact width and an
		// AT_MOST height lets the list report its own height up to that cap, which becomes the
		// window height.
		final int height = DisplayUtils.getScreenHeight()-DisplayUtils.dpToPx(100);
		getContentView().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		setWidth(width);
		setHeight(getContentView().getMeasuredHeight());
		// A RuntimeException while showing is printed and swallowed, so the menu just fails to
		// appear.
		try {
			showAsDropDown(anchor, x, y);
		} catch (RuntimeException exception) {
			exception.printStackTrace();
		}
	}

}
