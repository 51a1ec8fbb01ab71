package com.welnotix.android.widget.friend;

/**
 * 好友Option Menu的Item集合枚举
 */
public enum FriendOptionsMenuItem {
	/**
	 * 特别关注
	 */
	FAV_STAR,
	
	/**
	 * 进入主播直播间
	 */
	ENTRY_ZONE, 
	
	/**
	 * 屏蔽星播私信
	 */
	SHIELD_STAR_LIVE_MESSAGE, 
	/**
	 * 打开星播私信
	 */
	OPEN_STAR_LIVE_MESSAGE,
	/**
	 * 加为好友
	 */
	ADD_FRIENDSHIP,
	/**
	 * 删除好友
	 */
	REMOVE_FRIENDSHIP, 
	/**
	 * 拉入黑名单
	 */
	ADD_TO_BLACK_LIST, 
	/**
	 * 清空记录
	 */
	CLEAR_MESSAGE

}
