/*
 * Parses the user's free gift information. The top level has flags for new user, follow reward and
 * speak reward. FreeGiftStatus holds an amount and a StatusMap with per-action states for new-user
 * login, login, speaking, following, and 5, 10, 20 and 30 minutes of viewing. None of these
 * classes has setters, so values are set by parsing. Both nested objects are read through
 * ReflectUtils.instantiateOrDefault.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * <p><b>标题：</b>我的免费礼物 Result类<br> </p>
 * 
 */

public class MyFreeGiftInfoResult extends BaseResult {

	private static final long serialVersionUID = -228714521708769457L;

	public static class StatusMap implements Serializable {
		private static final long serialVersionUID = -8928045792242122759L;
		/**
		 * Getter names differ from the keys. getNewUserState reads new_user_login_status, and
		 * getTime5State through getTime30State read the matching view_Nmins_status keys. The
		 * states are raw ints with no constants here.
		 */
		@SerializedName("new_user_login_status")
		private int new_user_login_status;
		@SerializedName("login_status")
		private int login_status;
		@SerializedName("speak_status")
		private int speak_status;
		@SerializedName("follow_status")
		private int follow_status;
		@SerializedName("view_5mins_status")
		private int view_5mins_status;
		@SerializedName("view_10mins_status")
		private int view_10mins_status;
		@SerializedName("view_20mins_status")
		private int view_20mins_status;
		@SerializedName("view_30mins_status")
		private int view_30mins_status;

		public int getNewUserState() {
			return new_user_login_status;
		}
		
		public int getLoginState() {
			return login_status;
		}
		
		public int getSpeakState() {
			return speak_status;
		}
		
		public int getFollowState() {
			return follow_status;
		}
		
		public int getTime5State() {
			return view_5mins_status;
		}
		
		public int getTime10State() {
			return view_10mins_status;
		}
		
		public int getTime20State() {
			return view_20mins_status;
		}
		
		public int getTime30State() {
			return view_30mins_status;
		}
	}
	
	public static class FreeGiftStatus implements Serializable {
		private static final long serialVersionUID = 7249257537768164599L;
		@SerializedName("amount")
		private int amount;
		@SerializedName("status_map")
		private StatusMap statusMap;
		
		public int getAmount() {
			return amount;
		}
		
		public StatusMap getStatusMap() {
			// Passes the stored field and StatusMap.class to ReflectUtils.instantiateOrDefault and
			// returns its result. The field itself is never reassigned, so each call with a null
			// field goes through the helper again.
			return ReflectUtils.instantiateOrDefault(statusMap, StatusMap.class);
		}
	}
	
	@SerializedName("my_free_gift")
	private FreeGiftStatus freeGiftStatus;
	/**
	 * Read from the new_user key. This flag and the two below default to false when their keys are
	 * missing.
	 */
	@SerializedName("new_user")
	private boolean isNewUser;
	@SerializedName("can_receive_follow")
	private boolean isFollowReward;
	@SerializedName("can_receive_speak")
	private boolean isSpeak;

	
	public boolean isNewUser() {
		return isNewUser;
	}
	
	public boolean isFollowReward() {
		return isFollowReward;
	}
	
	public boolean isSpeak() {
		return isSpeak;
	}
	
	public FreeGiftStatus getFreeGiftStatus() {
		return ReflectUtils.instantiateOrDefault(freeGiftStatus, FreeGiftStatus.class);
	}
}
