/*
 * Wraps family-list requests, per-type caching of family lists, and in-place merging of paged
 * star, member and topic results. The list type picks the cache key through cacheIdFor, which the
 * get, expiry and put methods all share. The merge methods append each source item whose id is not
 * yet in the target, comparing ids with equals.
 */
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
	 * Maps HOT and MEMBER_COUNT to their own keys; every other type shares the NEW list key.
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
		// Passes the page number and the type's value to the API. Nothing is cached here; callers
		// store results through cacheFamilyList.
		return FamilyAPI.requestFamilyList(pageNum, type.getValue());
	}

	public static FamilyListResult getCachedFamilyList(Enums.FamilyListType type) {
		return (FamilyListResult) Cache.get(cacheIdFor(type));
	}

	public static long getCacheTime(Enums.FamilyListType type) {
		// Returns the expiry that Cache holds for this type's key.
		return Cache.getExpiry(cacheIdFor(type));
	}

	public static void cacheFamilyList(Enums.FamilyListType type, FamilyListResult data) {
		Cache.put(cacheIdFor(type), data);
	}

	/**
	 * Appends to target's list, in place and in order, the items of source whose id is not already
	 * in target. Ids come only from the first list, so repeats within source are all appended. Both
	 * lists must be non-null and target's must accept add.
	 */
	public static void mergeStarList(FamilyStarListResult target, FamilyStarListResult source) {
		List<FamilyStar> targetList = target.getDataList();
		Set<Object> set = new HashSet<Object>();
		for (FamilyStar item : targetList) {
			set.add(item.getId());
		}
		List<FamilyStar> sourceList = source.getDataList();
		for (FamilyStar item : sourceList) {
			if (!set.contains(item.getId())) {
				targetList.add(item);
			}
		}
	}

	/**
	 * Follows the same rules as mergeStarList. For example, target ids [1, 2] and source ids [2,
	 * 3, 3] append 3 twice.
	 */
	public static void mergeMemberList(FamilyMemberListResult target, FamilyMemberListResult source) {
		List<FamilyMemberData> targetList = target.getDataList();
		Set<Object> set = new HashSet<>();
		for (FamilyMemberData item : targetList) {
			set.add(item.getId());
		}
		List<FamilyMemberData> sourceList = source.getDataList();
		for (FamilyMemberData item : sourceList) {
			if (!set.contains(item.getId())) {
				targetList.add(item);
			}
		}
	}

	public static void mergeTopicList(FamilyTopicListResult target, FamilyTopicListResult source) {
		List<FamilyTopic> targetList = target.getDataList();
		// Ids are kept in a list, so each contains scans it: the cost grows with target size times
		// source size, though the merged result matches the other two methods.
		List<Object> set = new ArrayList<Object>();
		for (FamilyTopic item : targetList) {
			set.add(item.getId());
		}
		List<FamilyTopic> sourceList = source.getDataList();
		for (FamilyTopic item : sourceList) {
			if (!set.contains(item.getId())) {
				targetList.add(item);
			}
		}
	}
}
