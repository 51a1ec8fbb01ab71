/*
 * Works out the country calling code of the device's own phone number from a prefix table in the
 * cached server properties. The constructor parses the "telephone_prefix_code" property as JSON
 * and keeps its "list" array. getCountryInfo then reads the line number from TelephonyManager and
 * returns the first entry whose prefix starts it.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.framework.storage.cache.Cache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneInfoUtil {

	/**
	 * Entries are maps with "prefixcode" and "country" keys; stays null when the property is
	 * absent, and getCountryInfo then returns null.
	 */
	List<Map<String,Object>> countryCodeList = null;
	private Context context;
	private TelephonyManager telephonyManager;
	public PhoneInfoUtil(Context context){
		this.context = context;
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String,String> map = Cache.getPropertiesList();
		if(map != null){
			String telephoneMapJson = map.get("telephone_prefix_code");
			if(telephoneMapJson != null){
				Type type = new TypeToken<Map<String,Object>>() {
		        }.getType();
				Gson gson = new Gson();
				Map<String,Object> m = gson.fromJson(telephoneMapJson, type);
				if(m != null){
					countryCodeList = (ArrayList<Map<String, Object>>) m.get("list");
				}
			}
		}
	}

	/**
	 * Returns null with no telephony service, no prefix table, an empty number, a number under 11
	 * characters or no matching entry.
	 */
	public final Map<String,String> getCountryInfo(){
		if(telephonyManager != null){
			if(countryCodeList != null){
				context.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNumber = telephonyManager.getLine1Number();
				String countryName = null;
				if(phoneNumber != null && !phoneNumber.isEmpty()){
					if(phoneNumber.length() >= 11){
						Map<String,String> m = null;
						String prefixCode = "";
						// Only the first four characters are compared, so "+" plus the prefix must
						// fit in them. For "+8613812345678" and a prefixcode whose string form is
						// "86", "+86" starts "+861", giving country_code "86" and phone_number
						// "13812345678".
						String compareStr = phoneNumber.substring(0, 4);
						for(int i = 0; i < countryCodeList.size(); i++){
							prefixCode = "+" + countryCodeList.get(i).get("prefixcode").toString();
							countryName = countryCodeList.get(i).get("country").toString();
							if(prefixCode.isEmpty()){continue;}
							if(compareStr.indexOf(prefixCode)==0){
								String countryCode = prefixCode.substring(1,prefixCode.length());
								String phone = phoneNumber.substring(prefixCode.length(),phoneNumber.length());
								m = new HashMap<String,String>();
								m.put("country_code", countryCode);
								m.put("phone_number",phone);
								m.put("country_name",countryName);
								break;
							}
						}
						return m;
					}else{
						return null;
					}
				}
			}
		}
		return null;
	}
}
