/*
 * Defines each command that can be exchanged with a module as an enum constant carrying three
 * fixed facts: the ModuleID it belongs to, a CommandType tag of TO_MODULE or FROM_MODULE, and the
 * ordered classes of its arguments. Constants are grouped by module, and many TO_MODULE requests
 * sit beside FROM_MODULE partners whose names end in SUCCESS, FAIL, FINISH, FINISHED or RESULT.
 * The constructor sets the three facts once, and afterwards they are only read through the
 * getters. To add a command, add one constant with the right module, tag and argument classes.
 */
package com.welnotix.android.framework.modules;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.location.BDLocation;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.framework.control.command.CommandType;
import com.welnotix.android.framework.control.command.CommonResult;

import java.util.Map;

public enum CommandID {

	/**
	 * CONNECT_SOCKET and RECONNECT_SOCKET declare the same Long then Boolean argument classes,
	 * while DISCONNECT_SOCKET declares none, so its parameterTypes array is empty.
	 */
	CONNECT_SOCKET(ModuleID.SOCKET, CommandType.TO_MODULE, Long.class, Boolean.class),
	RECONNECT_SOCKET(ModuleID.SOCKET, CommandType.TO_MODULE, Long.class, Boolean.class),
	DISCONNECT_SOCKET(ModuleID.SOCKET, CommandType.TO_MODULE),
	/**
	 * Takes a String ahead of the same Long and Boolean pair that the connect commands use.
	 */
	SWITCH_SOCKET_HOST_RECOMMNET(ModuleID.SOCKET, CommandType.TO_MODULE, String.class, Long.class, Boolean.class),
	SEND_MESSAGE(ModuleID.SOCKET, CommandType.TO_MODULE, String.class),
	
	/**
	 * The IM_SOCKET group mirrors the SOCKET group, except that its connect and reconnect commands
	 * declare no arguments.
	 */
	CONNECT_IM_SOCKET(ModuleID.IM_SOCKET, CommandType.TO_MODULE),
	RECONNECT_IM_SOCKET(ModuleID.IM_SOCKET, CommandType.TO_MODULE),
	DISCONNECT_IM_SOCKET(ModuleID.IM_SOCKET, CommandType.TO_MODULE),
	SEND_IM_MESSAGE(ModuleID.IM_SOCKET, CommandType.TO_MODULE, String.class),
	
	/**
	 * REGISTER and PHONE_REGISTER declare identical argument classes, a Context followed by four
	 * Strings, so the argument list alone cannot tell them apart and only the constant itself
	 * distinguishes them.
	 */
	REGISTER(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Context.class, String.class, String.class, String.class, String.class),
	PHONE_REGISTER(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Context.class, String.class, String.class, String.class, String.class),//增加手机验证注册
	/**
	 * Map.class carries no key or value types, so the entry types of this last argument are not
	 * recorded here.
	 */
	REGISTER_GEE_TEST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Context.class, String.class, String.class, Map.class),//拖拽验证
	/**
	 * This is the only FROM_MODULE constant in the registration group, and it carries one
	 * CommonResult.
	 */
	REGISTER_FINISHED(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	
	/**
	 * Each login variant below is a TO_MODULE request to USER_SYSTEM, and they differ only by
	 * argument classes: for example, QQ_LOGIN takes an Activity while WX_LOGIN takes three
	 * Strings.
	 */
	LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, String.class),
	LOGIN_BY_CACHE(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, LoginInfo.class),
	LOGIN_WHEN_APP_START(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),
	DO_DAY_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class),
	QQ_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Activity.class),
	WX_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class,String.class,String.class),//登陆微信
	SINA_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),//登陆新浪
	SINA_WEIBO_USE_TOKEN_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, String.class),//使用token登陆新浪
	XIAOMI_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Activity.class,Long.class,String.class,Integer.class),//登陆小米
	XIAOMI_USE_TOKEN_LOGIN(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, String.class),//使用token登陆小米

	LOGIN_WITH_AUTH_CODE(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, String.class, String.class, String.class),
	LOGIN_WITH_GEETEST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, String.class, Map.class),
	/**
	 * LOGIN_FINISHED carries a CommonResult, while LOGOUT declares no arguments but shares the
	 * FROM_MODULE tag.
	 */
	LOGIN_FINISHED(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	LOGOUT(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_USER_INFO(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	REQUEST_USER_INFO_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_USER_INFO_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	UPLOAD_USER_LOCATION(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	/**
	 * This success constant sits above its request MODIFY_MOUNT_NAME and carries only a String,
	 * not that request's String and Long pair.
	 */
	REQUEST_MODIFY_MOUNT_NAME_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, String.class),

	MODIFY_NICKNAME(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),//修改昵称
	/**
	 * The mount requests take a Long and their SUCCESS results carry a Long back. UN_SET_MOUNT is
	 * the exception: its request declares no argument, yet UN_SET_MOUNT_SUCCESS still declares
	 * one.
	 */
	UN_LOCK_MOUNT(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class),//解锁座驾
	UN_LOCK_MOUNT_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),//解锁座驾成功
	SET_DEFAULT_MOUNT(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class),//设置默认座驾
	SET_DEFAULT_MOUNT_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),//设置默认座驾成功
	UN_SET_MOUNT(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),//取消使用座驾
	UN_SET_MOUNT_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),//取消使用座驾成功
	MODIFY_MOUNT_NAME(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, Long.class),
	
	/**
	 * The Integers are boxed classes because the list holds Class objects, and Integer.class is a
	 * different object from int.class.
	 */
	MODIFY_ENTER_ROOM_NICKNAME(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class, Integer.class, Integer.class),//修改进入直播间昵称
	MODIFY_PIC(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),//修改头像
	MODIFY_GENDER(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Integer.class),//修改性别
	MODIFY_CITY(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),//修改城市
	MODIFY_CONSTELLATION(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Integer.class),//修改星座
	UPLOAD_USER_INFO_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),//上传用户信息完成
	
	REQUEST_ACCOUNT_INFO(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	REQUEST_ACCOUNT_STATUS(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	
	/**
	 * Takes two Integer arguments. The matching SUCCESS and FAIL results both carry a
	 * CommonResult, so the constant, not the payload type, tells success from failure.
	 */
	REQUEST_RECHARGE_RECORDS(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Integer.class, Integer.class),
	REQUEST_RECHARGE_RECORDS_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_RECHARGE_RECORDS_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	
	
	REQUEST_ACCOUNT_INFO_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_ACCOUNT_INFO_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	
	REQUEST_BAG_GIFTS(ModuleID.USER_SYSTEM,CommandType.TO_MODULE),
	REQUEST_BAG_GIFTS_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	
	REQUEST_FAV_STAR_LIST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),//我喜欢的列表
	/**
	 * Declares the same empty argument list as REQUEST_FAV_STAR_LIST, so only the constant differs
	 * between the two.
	 */
	REQUEST_FAV_STAR_LIST_FORCE(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	REQUEST_FAV_STAR_LIST_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_FAV_STAR_LIST_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	
	/**
	 * At nine entries this is the longest argument list in the enum: a Context, a Long, three
	 * Strings, two Integers, a Boolean and a Finance, in that order.
	 */
	ADD_FAV_STAR(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Context.class,Long.class, String.class, String.class, String.class,Integer.class,Integer.class,Boolean.class, Finance.class),
	/**
	 * Success and failure both carry a single Long, as do the DEL_FAV_STAR results below.
	 */
	ADD_FAV_STAR_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),//关注明星成功
	ADD_FAV_STAR_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE,Long.class),//关注明星失败
	
	DEL_FAV_STAR(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class),
	DEL_FAV_STAR_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),
	DEL_FAV_STAR_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),
	REQUEST_MISSION(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),//请求任务列表
	/**
	 * MISSION_CHANGE and MY_FAMILY_CHANGE are FROM_MODULE results that carry no arguments and have
	 * no SUCCESS suffix.
	 */
	MISSION_CHANGE(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),//请求任务列表成功
	REQUEST_MISSION_FAILED(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),//请求任务列表失败
	REQUEST_MY_FAMILY(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),//请求我的家族信息
	MY_FAMILY_CHANGE(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),//请求我的家族信息成功
	
	/**
	 * These are the first commands routed to FAMILY, and here each request and its SUCCESS and
	 * FAIL results declare one Long.
	 */
	ADD_FAV_FAMILY_ROOM(ModuleID.FAMILY, CommandType.TO_MODULE, Long.class),//关注家族房间
	ADD_FAV_FAMILY_ROOM_SUCCESS(ModuleID.FAMILY, CommandType.FROM_MODULE, Long.class),//关注家族房间成功
	ADD_FAV_FAMILY_ROOM_FAIL(ModuleID.FAMILY, CommandType.FROM_MODULE, Long.class),//关注家族房间失败


	DEL_FAV_FAMILY_ROOM(ModuleID.FAMILY, CommandType.TO_MODULE, Long.class),
	DEL_FAV_FAMILY_ROOM_SUCCESS(ModuleID.FAMILY, CommandType.FROM_MODULE, Long.class),
	DEL_FAV_FAMILY_ROOM_FAIL(ModuleID.FAMILY, CommandType.FROM_MODULE, Long.class),

	/**
	 * This is the only constant whose arguments include a View.OnClickListener, alongside a String
	 * and two Integers, and it is tagged FROM_MODULE.
	 */
	UPDATE_FAMILY_TAB(ModuleID.FAMILY, CommandType.FROM_MODULE, String.class, Integer.class, Integer.class, View.OnClickListener.class),//设置家族栏Tab格式(我的关注)
	REQUEST_FAMILY_ROOM_INFO(ModuleID.FAMILY, CommandType.TO_MODULE, Long.class),//获取家族房间信息
	REQUEST_IS_FOLLOWING_FAMILY_ROOM(ModuleID.FAMILY, CommandType.TO_MODULE, Long.class),//请求是否关注家族房间
	REQUEST_FAMILY_ROOM_LIST(ModuleID.FAMILY, CommandType.TO_MODULE),//请求我的关注家族房间（默认关注的房间）
	REQUEST_FAMILY_ROOM_LIST_FINISH(ModuleID.FAMILY, CommandType.FROM_MODULE, CommonResult.class),//请求我的关注家族房间（默认关注的房间）完成

	/**
	 * Carries a Long then a Boolean, whereas the FAIL counterpart below declares no arguments.
	 */
	REQUEST_IS_FOLLOWING_FAMILY_ROOM_SUCCESS(ModuleID.FAMILY, CommandType.FROM_MODULE, Long.class, Boolean.class),//请求是否关注家族房间成功
	REQUEST_IS_FOLLOWING_FAMILY_ROOM_FAIL(ModuleID.FAMILY, CommandType.FROM_MODULE),//请求是否关注家族房间失败

	REQUEST_FAMILY_ROOM_INFO_FINISH(ModuleID.FAMILY, CommandType.FROM_MODULE, CommonResult.class),//获取家族房间信息完成
	REQUEST_MY_FAV_FAMILY_ROOM_LIST(ModuleID.FAMILY, CommandType.TO_MODULE),//我的关注家族房间列表

	/**
	 * GET_BONUS takes a String, and GET_BONUS_FINISH further down shares its name and carries a
	 * CommonResult.
	 */
	GET_BONUS(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, String.class),//领取福利
	GET_DAILY_SIGN_AWARD(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),//领取日签奖励
	ADD_FRIEND(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class, String.class),//增加关注好友
	REQUEST_FRIEND_LIST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE), //关注列表
	REQUEST_FRIEND_LIST_FINISHED(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_MY_FAMILY_PUSH_STATUS_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	GET_BONUS_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),//领取福利完成

	REQUEST_DAILY_SIGNED_LIST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE), //获取日签列表
	REQUEST_DAILY_SIGNED_LIST_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE), //获取日签列表(成功)

	/**
	 * Every TO_MODULE request in this GLOBAL block declares no arguments.
	 */
	REQUEST_SENSITIVE_WORD(ModuleID.GLOBAL, CommandType.TO_MODULE),//获取敏感词汇
	REQUEST_KEY_WORD(ModuleID.GLOBAL, CommandType.TO_MODULE),//获取默认关键字
	REQUEST_PUBLIC_INFO(ModuleID.GLOBAL, CommandType.TO_MODULE),//获取公共信息
	REQUEST_PROPERTIES(ModuleID.GLOBAL, CommandType.TO_MODULE),//请求礼物列表
	REQUEST_ALL_MISSION_COUNT(ModuleID.GLOBAL, CommandType.TO_MODULE),
	REQUEST_MEDALS_LIST(ModuleID.GLOBAL, CommandType.TO_MODULE),
	LOCATION(ModuleID.GLOBAL, CommandType.TO_MODULE),
	/**
	 * Carries a Baidu location SDK BDLocation, so this enum needs that library on the classpath.
	 */
	LOCATION_SUCCESS(ModuleID.GLOBAL, CommandType.FROM_MODULE, BDLocation.class),
	LOCATION_FAIL(ModuleID.GLOBAL, CommandType.FROM_MODULE),
	CACHE_BANNER_PICS(ModuleID.GLOBAL, CommandType.TO_MODULE),
	INIT_PLAZA_DATA(ModuleID.GLOBAL, CommandType.TO_MODULE),
	/**
	 * A FROM_MODULE command on GLOBAL that carries one String.
	 */
	AUTH_CODE_CONFIRM(ModuleID.GLOBAL, CommandType.FROM_MODULE, String.class),//二维码登陆相关命令

	/**
	 * SHOP commands declare no arguments, for requests and results alike.
	 */
	REQUEST_MOUNTS(ModuleID.SHOP, CommandType.TO_MODULE),
	REQUEST_MY_MOUNT_LIST(ModuleID.SHOP, CommandType.TO_MODULE),
	REQUEST_MY_MOUNT_LIST_FAILED(ModuleID.SHOP, CommandType.FROM_MODULE),
	REQUEST_MY_MOUNT_LIST_SUCCESSED(ModuleID.SHOP, CommandType.FROM_MODULE),
	INIT_GIFTS_AND_SAVE_PICS(ModuleID.SHOP, CommandType.TO_MODULE),
	REQUEST_MOUNTS_SUCCESS(ModuleID.SHOP, CommandType.FROM_MODULE),

	
	//Live//
	REQUEST_STAR_INFO(ModuleID.LIVE, CommandType.TO_MODULE, Long.class),
	ADD_RECENTLY_VIEW_STAR(ModuleID.LIVE, CommandType.TO_MODULE),
	/**
	 * Takes a Long and a Boolean, whereas REQUEST_KICK takes only the Long.
	 */
	REQUEST_SHUT_UP(ModuleID.LIVE, CommandType.TO_MODULE, Long.class, Boolean.class), //  请求禁言
	REQUEST_KICK(ModuleID.LIVE, CommandType.TO_MODULE, Long.class), //  请求踢人

	SHOW_STAR_WELCOME_MSG(ModuleID.LIVE, CommandType.TO_MODULE, Context.class),
	REQUEST_ROOM_GUARDS(ModuleID.LIVE, CommandType.TO_MODULE, Long.class),
	REQUEST_ROOM_GUARDS_SUCCESS(ModuleID.LIVE, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_ROOM_TYPE(ModuleID.LIVE, CommandType.TO_MODULE, Long.class),//直播间类型
	/**
	 * Carries three values back, a Long, a RoomType and a Boolean, and this is the only use of
	 * RoomType in the enum.
	 */
	REQUEST_ROOM_TYPE_SUCCESS(ModuleID.LIVE, CommandType.FROM_MODULE, Long.class,RoomType.class,Boolean.class),
	
	//用户系统 我管理的明星
	GET_MY_MANAGE_STAR_LIST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	/**
	 * These USER_SYSTEM commands sit after the LIVE group. Placement in the file only aids
	 * reading, because each constant names its own module.
	 */
	REQUEST_MY_GUARD_STAR_LIST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	REQUEST_REMOVE_MY_MANAGE_STAR(ModuleID.USER_SYSTEM, CommandType.TO_MODULE,Long.class),
	REQUEST_MY_GUARD_STAR_LIST_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_MY_MANAGE_STAR_LIST_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_MY_MANAGE_STAR_LIST_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_REMOVE_MY_MANAGE_STAR_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	REQUEST_REMOVE_MY_MANAGE_STAR_FAIL(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE),
	
	// 每日签到
	REQUEST_SIGN_CHECK(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	/**
	 * Each sign request is followed directly by its FINISH result carrying a CommonResult, and
	 * REQUEST_SIGN_RECORD is the only one that takes an argument, a Boolean.
	 */
	REQUEST_SIGN_CHECK_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_SIGN_RECORD(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Boolean.class),
	REQUEST_SIGN_RECORD_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),
	REQUEST_SIGN_CHEST(ModuleID.USER_SYSTEM, CommandType.TO_MODULE),
	REQUEST_SIGN_CHEST_FINISH(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, CommonResult.class),

	// 请求明星房间分享记录
	REQUEST_STAR_ROOM_SHARE_RECORD(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class, Integer.class),
	/**
	 * Takes one Long, whereas REQUEST_STAR_ROOM_SHARE_RECORD above takes a Long and an Integer.
	 */
	REQUEST_SET_CUTE_NUM(ModuleID.USER_SYSTEM, CommandType.TO_MODULE, Long.class),

	REQUEST_GET_MEMEDA_SUCCESS(ModuleID.USER_SYSTEM, CommandType.FROM_MODULE, Long.class),

	//直播节日数据
	REQUEST_LIVE_FESTIVAL_INFO(ModuleID.LIVE, CommandType.TO_MODULE, String.class),
	/**
	 * Declares Object.class, so its single argument class places no limit on the payload type.
	 */
	REQUEST_LIVE_FESTIVAL_INFO_RESULT(ModuleID.LIVE, CommandType.FROM_MODULE, Object.class),

	//直播免费礼物
	REQUEST_LIVE_FREE_GIFT_INFO(ModuleID.LIVE, CommandType.TO_MODULE, String.class),
	/**
	 * Same Object-typed result shape as the festival result above.
	 */
	REQUEST_LIVE_FREE_GIFT_INFO_RESULT(ModuleID.LIVE, CommandType.FROM_MODULE, Object.class),

	//应用列表上报
	REPORT_APP_LIST(ModuleID.GLOBAL, CommandType.TO_MODULE),
	/**
	 * This semicolon ends the constant list. New commands go above it, and every constant shares
	 * the fields and constructor below.
	 */
	;
	
	private CommandType commandType;
	
	/**
	 * Raw Class array of argument classes in declaration order. It is empty, never null, for
	 * commands with no arguments.
	 */
	private Class[] parameterTypes;
	
	private ModuleID module;
	
	/**
	 * Runs once per constant when the enum initializes, and the varargs let each constant list any
	 * number of argument classes after the module and tag.
	 */
	private CommandID(ModuleID module, CommandType commandType, Class<?>... parameterTypes) {
		this.commandType = commandType;
		// Cloning gives each constant its own array. With no arguments Java passes a zero-length
		// array, so the clone is empty rather than null.
		this.parameterTypes = parameterTypes.clone();
		this.module = module;
	}
	
	public final ModuleID getModule() {
		return module;
	}
	
	public final CommandType getCommandType() {
		return commandType;
	}
	
	/**
	 * Returns the constant's own array rather than a copy, so every caller shares it and must not
	 * write into it.
	 */
	public final Class[] getParameterTypes() {
		return parameterTypes;
	}

}
