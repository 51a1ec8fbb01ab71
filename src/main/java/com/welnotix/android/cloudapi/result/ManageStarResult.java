/*
 * Parses the list of managed stars. Gson fills data from the data key, and Data splits the entries
 * into users and rooms using types from RoomStarResult. Each getter creates and stores an empty
 * object when its field is null, so callers never receive null, and a later set call replaces it.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红元管理明星列表
 */
public class ManageStarResult extends BaseResult {

	private static final long serialVersionUID = 4035503340486427160L;
	
	public class Data implements Serializable{
		private static final long serialVersionUID = 4527509381349038444L;
		@SerializedName("users")
	    List<RoomStarResult.User> starUsers;
		@SerializedName("rooms")
		List<RoomStarResult.Room> starRooms;
		
		public Data(){}
		
		/**
		 * The list created here is stored in the field, so elements added to the returned list
		 * stay in the result.
		 */
		public List<RoomStarResult.User> getStarUsers(){
			if(starUsers == null){
				starUsers = new ArrayList<RoomStarResult.User>();
			}
			return starUsers;
		}
		
		public void setStarUsers(List<RoomStarResult.User> starUsers){
			this.starUsers = starUsers;
		}
		
		public List<RoomStarResult.Room> getStarRooms(){
			if(starRooms == null){
				starRooms = new ArrayList<RoomStarResult.Room>();
			}
			return starRooms;
		}
		
		public void setStarRooms(List<RoomStarResult.Room> starRooms){
			this.starRooms = starRooms;
		}
		
	}
	
	@SerializedName("data")
	private Data data;
	
	public ManageStarResult(){}
	
	public Data getData(){
		if(data == null){
			data = new Data();
		}
		return data;
	}
	
	public void setData(Data data){
		this.data = data;
	} 

	

}
