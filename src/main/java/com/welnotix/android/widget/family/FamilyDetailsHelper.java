/*
 * Fetches one of three paged lists for a family (stars, members or topics) from FamilyAPI, keeps
 * each in the shared Cache under a key made from the list type and familyId, and reports the
 * outcome to an OnDetailsResultBackListener. loadList dispatches on listType, so setListType must
 * run first. Each success callback writes the response's total count back into the cached family
 * info, then merges with or replaces the cached list, records page and size on it, stores it and
 * notifies the listener. The typed getters read those cached results back for the display side.
 */
package com.welnotix.android.widget.family;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FamilyUtils;

import java.util.Collections;

public class FamilyDetailsHelper {
    /**
     * Both are read when a request callback runs, not when loadList is called. With a null
     * listener a success callback returns before touching any cache.
     */
    long familyId;
    OnDetailsResultBackListener listener;
    /**
     * Selects which list loadList fetches. A switch on a null enum throws NullPointerException, so
     * this must be set before loading.
     */
    private Enums.FamilyDetailsListType listType;
    
    public final Enums.FamilyDetailsListType getListType() {
		return listType;
    }

	public final void setListType(Enums.FamilyDetailsListType listType) {
		this.listType = listType;
	}

	public final long getFamilyId() {
		return familyId;
	}

	/**
	 * Concatenates the cache ID name with familyId; for example, stars for family 42 gives
	 * FAMILY_STAR_LIST_BY_ID42. FAMILY_TOPIC and any other type fall through to the topic key.
	 */
	final String getListCacheKey(Enums.FamilyDetailsListType type) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
		case FAMILY_STAR:
			builder.append(ObjectCacheID.FAMILY_STAR_LIST_BY_ID.name());
			break;
		case FAMILY_MEMBER:
			builder.append(ObjectCacheID.FAMILY_MEMBER_LIST_BY_ID.name());
			break;
		default:
			builder.append(ObjectCacheID.FAMILY_TOPIC_LIST_BY_ID.name());
			break;
		}

        builder.append(String.valueOf(familyId));
        return builder.toString();
    }

    /**
     * Uses the shared MY_FAMILY key when familyId equals the logged-in user's family, so count
     * updates made here reach that entry. Any other family gets FAMILY_INFO_BY_ID plus the id.
     * Each call re-reads the user info and dereferences its data.
     */
    public final String getFamilyInfoCacheKey() {
        if(UserUtils.getUserInfo().getData().getFamily() != null && familyId == UserUtils.getUserInfo().getData().getFamily().getFamilyId()) {
            return ObjectCacheID.MY_FAMILY.name();
        } else {
            return new StringBuilder(ObjectCacheID.FAMILY_INFO_BY_ID.name()).append(familyId).toString();
        }
    }

    /**
     * Shared lookup behind the three typed getters, which cast the raw value to the result class
     * that the matching loadList branch stores.
     */
    public final Object getCachedList(Enums.FamilyDetailsListType type) {
        return Cache.get(getListCacheKey(type));
    }

    public final FamilyTopicListResult getTopicList() {
        return (FamilyTopicListResult)getCachedList(Enums.FamilyDetailsListType.FAMILY_TOPIC);
    }

    public final FamilyMemberListResult getMemberList() {
        return (FamilyMemberListResult)getCachedList(Enums.FamilyDetailsListType.FAMILY_MEMBER);
    }

    public final FamilyStarListResult getStarList() {
        return (FamilyStarListResult)getCachedList(Enums.FamilyDetailsListType.FAMILY_STAR);
    }
    

    /**
     * With refresh true and a cached list present, the fetched page is merged into it; otherwise
     * the fetched page alone becomes the cached list. The star call passes page before size, while
     * the member and topic calls pass size before page.
     */
    public final void loadList(final boolean refresh, final int page, final int size) {
    	switch(listType) {
    		case FAMILY_STAR: {
    			FamilyAPI.getFamilyStarList(familyId, page, size).execute(
                        new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                            	
                                // 刷新列表
                            	FamilyStarListResult newResult = (FamilyStarListResult) result;

                                if(newResult == null || listener == null) {
                                    return;
                                }
                                // Copies each star's real visitor count into its displayed visitor
                                // count before the page is merged or cached.
                                for(int i =0;i< newResult.getDataList().size();i++){
                                	FamilyStar item  = newResult.getDataList().get(i);
                                	item.setVisitorCount(item.getRealVisitorCount());
                                }
                                // 特殊处理一下，看看是否更新本地家族信息
                                FamilyInfoResult infoResult = (FamilyInfoResult)Cache.get(getFamilyInfoCacheKey());
                                // Keeps the cached family info's star total equal to the count in
                                // this response. It is skipped when no info is cached yet.
                                if(infoResult!= null && infoResult.getData() != null  ) {
                                    infoResult.getData().setStarCount(newResult.getCount());
                                    Cache.put(getFamilyInfoCacheKey(), infoResult);
                                }

                                // Read after the family info update, so the list merge sees the
                                // current cache entry for this type.
                                FamilyStarListResult finalResult = getStarList();

                                // 处理另一种情况,先有一个老的缓存,先获取才能找出要刷新还是要加载更多
                                if(refresh && finalResult != null) {
                                    FamilyUtils.mergeStarList(finalResult, newResult);
                                } else {
                                    finalResult = newResult;
                                }

                                finalResult.setPage(page);
                                finalResult.setSize(size);

                                // True when the stored list holds fewer than size items, e.g. 7
                                // items with size 20. The listener receives it as isLastPage.
                                boolean finalHasMoreItems = finalResult.getDataList().size() < size;

                                Cache.put(getListCacheKey(Enums.FamilyDetailsListType.FAMILY_STAR), finalResult);

                                listener.onLoadSuccess(refresh, finalHasMoreItems, Enums.FamilyDetailsListType.FAMILY_STAR);
                            }

                            @Override
                            public void onRequestFailure(BaseResult exception) {
                                // Failures only pass on the refresh flag and the list type; the
                                // cache is not changed.
                                if(listener != null) {
                                    listener.onLoadFailed(refresh,  Enums.FamilyDetailsListType.FAMILY_STAR);
                                }
                            }
                        });	
    		}

    			break;
    		case FAMILY_MEMBER: {
    			FamilyAPI.getFamilyMemberList(familyId, size, page).execute(
                        new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // 刷新列表
                                FamilyMemberListResult newResult = (FamilyMemberListResult) result;

                                if(newResult == null || listener == null) {
                                    return;
                                }
                                
                                // Reversal, reordering and the member-count update all happen only
                                // when refresh is false. Refreshed pages go to the merge
                                // unchanged.
                                if (!refresh) {
                                    //家族成员列表需要反转
                                	Collections.reverse(newResult
                                            .getDataList());
                                    
                                    // 特殊处理一下，看看是否更新本地家族信息
	                                FamilyInfoResult infoResult = (FamilyInfoResult)Cache.get(getFamilyInfoCacheKey());
	                                if(infoResult != null && infoResult.getData() != null )  {
	                                	infoResult.getData().setMemberCount(newResult.getCount()); //更新成员数量
	                                	Cache.put(getFamilyInfoCacheKey(), infoResult);
	                                    
	                                    // Leaders are removed wherever they appear and reinserted
	                                    // at the front, then the big leader is moved to index 0.
	                                    // For example, a reversed page [a, L, b, B] with leaders
	                                    // [L] and big leader B becomes [L, a, b, B] and then [B,
	                                    // L, a, b]. Removal matches by equals, and the leaders are
	                                    // inserted even when this page did not contain them.
	                                    if (!(infoResult.getData().getLeaders() == null
	                                    		|| infoResult.getData().getLeaders().size() == 0)) {
	                                    	newResult.getDataList().removeAll(infoResult.getData().getLeaders());    // 把副族长挪动到正确位置
	                                    	newResult.getDataList().addAll(0, infoResult.getData().getLeaders());
	                                    }
	                                    if (infoResult.getData().getBigLeader() != null) {
	                                    	newResult.getDataList().remove(infoResult.getData().getBigLeader());    // 把族长移到第一位
	                                    	newResult.getDataList().add(0, infoResult.getData().getBigLeader()) ;   //族长始终在第一位
	                                    }
	                                }	
                                }

                                FamilyMemberListResult finalResult = getMemberList();

                                // 处理另一种情况,先有一个老的缓存,先获取才能找出要刷新还是要加载更多
                                if(refresh && finalResult != null) {
                                    FamilyUtils.mergeMemberList(finalResult, newResult);
                                } else {
                                    finalResult = newResult;
                                }

                                finalResult.setPage(page);
                                finalResult.setSize(size);

                                // Same size comparison as the star branch, made on the list after
                                // any merge.
                                boolean finalHasMoreItems = finalResult.getDataList().size() < size;

                                Cache.put(getListCacheKey(Enums.FamilyDetailsListType.FAMILY_MEMBER), finalResult);

                                listener.onLoadSuccess(refresh, finalHasMoreItems, Enums.FamilyDetailsListType.FAMILY_MEMBER);
                            }

                            @Override
                            public void onRequestFailure(BaseResult exception) {
                                if(listener != null) {
                                    listener.onLoadFailed(refresh, Enums.FamilyDetailsListType.FAMILY_MEMBER);
                                }
                            }
                        });
    		}
    		
    			break;
    		default: {
    			FamilyAPI.getFamilyTopicList(familyId, size, page).execute(
                        new RequestCallback<BaseResult>() {

                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                // 刷新列表
                                FamilyTopicListResult newResult = (FamilyTopicListResult) result;

                                if(newResult == null || listener == null) {
                                    return;
                                }

                                // 特殊处理一下，看看是否更新本地家族信息
                                FamilyInfoResult infoResult = (FamilyInfoResult)Cache.get(getFamilyInfoCacheKey());
                                // Keeps the cached topic total equal to the count this response
                                // reports; it is skipped when no family info is cached.
                                if(infoResult != null && infoResult.getData() != null )  {
									infoResult.getData().setTopicCount(newResult.getCount());
									Cache.put(getFamilyInfoCacheKey(), infoResult);
                                }

                                FamilyTopicListResult finalResult = getTopicList();

                                // 处理另一种情况,先有一个老的缓存,先获取才能找出要刷新还是要加载更多
                                if(refresh && finalResult != null) {
                                    FamilyUtils.mergeTopicList(finalResult, newResult);
                                } else {
                                    finalResult = newResult;
                                }

                                finalResult.setPage(page);
                                finalResult.setSize(size);

                                boolean finalHasMoreItems = finalResult.getDataList().size() < size;

                                Cache.put(getListCacheKey(Enums.FamilyDetailsListType.FAMILY_TOPIC), finalResult);
                                // Notifies only after the merged or replaced list is stored, so
                                // the listener can read it back through getTopicList.
                                listener.onLoadSuccess(refresh, finalHasMoreItems, Enums.FamilyDetailsListType.FAMILY_TOPIC);
                            }

                            @Override
                            public void onRequestFailure(BaseResult exception) {
                                if(listener != null) {
                                    listener.onLoadFailed(refresh, Enums.FamilyDetailsListType.FAMILY_TOPIC);
                                }
                            }
                        });
    		}
    			break;
    	}
    	
    	
    }

    /**
     * isLastPage carries the size comparison computed in loadList; both callbacks receive the
     * refresh flag and the list type the request was made for.
     */
    public interface OnDetailsResultBackListener {
        void onLoadSuccess(boolean isRefresh, boolean isLastPage, Enums.FamilyDetailsListType type);
        void onLoadFailed(boolean isRefresh, Enums.FamilyDetailsListType type);
    }
}
