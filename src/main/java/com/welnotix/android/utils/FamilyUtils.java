package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.data.FamilyTopic;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.sdk.lib.request.Request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 社团数据工具类
 */
public final class FamilyUtils {

	/**
	 * Any type other than HOT and MEMBER_COUNT shares the new-family cache id.
	 */
	private static String cacheIdFor(Enums.FamilyListType type) {
		String cacheId;
		switch (type) {
		case HOT:
			cacheId = ObjectCacheID.HOT_FAMILY_LIST.name();
			break;
		case MEMBER_COUNT:
			cacheId = ObjectCacheID.MEMBER_COUNT_FAMILY_LIST.name();
			break;
		default:
			cacheId = ObjectCacheID.NEW_FAMILY_LIST.name();
			break;
		}
		return cacheId;
	}

	public static Request<FamilyListResult> fetchFamilyList(Enums.FamilyListType type, int pageNum) {
		return FamilyAPI.requestFamilyList(pageNum, type.getValue());
	}

	public static FamilyListResult getCachedFamilyList(Enums.FamilyListType type) {
		return (FamilyListResult) Cache.get(cacheIdFor(type));
	}

	public static long getCacheTime(Enums.FamilyListType type) {
		return Cache.getExpiry(cacheIdFor(type));
	}

	public static void cacheFamilyList(Enums.FamilyListType type, FamilyListResult data) {
		Cache.put(cacheIdFor(type), data);
	}

	/**
	 * Appends to start1's list, in place and in order, the items of star2 whose id is not already
	 * in start1. Ids come only from the first list, so repeats within star2 are all appended. Both
	 * lists must be non-null and start1's must accept add.
	 */
	public static void mergeStarList(FamilyStarListResult start1, FamilyStarListResult star2) {
		List<FamilyStar> itemList1 = start1.getDataList();
		Set<Object> set = new HashSet<Object>();
		for (FamilyStar item : itemList1) {
			set.add(item.getId());
		}
		List<FamilyStar> itemList2 = star2.getDataList();
		for (FamilyStar item : itemList2) {
			if (!set.contains(item.getId())) {
				itemList1.add(item);
			}
		}
	}

	/**
	 * Same rule as mergeStarList, applied to member lists.
	 */
	public static void mergeMemberList(FamilyMemberListResult data1, FamilyMemberListResult data2) {
		List<FamilyMemberData> itemList1 = data1.getDataList();
		Set<Object> set = new HashSet<>();
		for (FamilyMemberData item : itemList1) {
			set.add(item.getId());
		}
		List<FamilyMemberData> itemList2 = data2.getDataList();
		for (FamilyMemberData item : itemList2) {
			if (!set.contains(item.getId())) {
				itemList1.add(item);
			}
		}
	}

	/**
	 * Same rule, but ids are held in a list, so each lookup scans it linearly.
	 */
	public static void mergeTopicList(FamilyTopicListResult data1, FamilyTopicListResult data2) {
		List<FamilyTopic> itemList1 = data1.getDataList();
		List<Object> set = new ArrayList<Object>();
		for (FamilyTopic item : itemList1) {
			set.add(item.getId());
		}
		List<FamilyTopic> itemList2 = data2.getDataList();
		for (FamilyTopic item : itemList2) {
			if (!set.contains(item.getId())) {
				itemList1.add(item);
			}
		}
	}
}
