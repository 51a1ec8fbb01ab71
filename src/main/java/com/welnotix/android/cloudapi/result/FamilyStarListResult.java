/*
 * Adds an in-place sort to the FamilyStar list response.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyStar;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FamilyStarListResult extends DataListResult<FamilyStar>{

	private static final long serialVersionUID = -6633355139432780648L;
	
	/**
	 * 直播中的排在前面，同状态下按昵称排序
	 */
	public void sort(){
		// A null list, or one with fewer than two items, is left as it is.
		List<FamilyStar> list = getDataList();
		if(list == null || list.size() < 2)
			return;
		Collections.sort(list,new Comparator<FamilyStar>() {
			@Override
			public int compare(FamilyStar lhs, FamilyStar rhs) {
				// Items with the same live state are ordered by nickname with a Chinese-locale
				// Collator; otherwise the live item comes first, so (offline "A", live "B") sorts
				// as B, A.
				if(lhs.isLive() == rhs.isLive()){
					 Collator collator =Collator.getInstance(Locale.CHINESE); 
					 return collator.compare(lhs.getNickName(), rhs.getNickName());
				}else if(lhs.isLive())
					return -1;
				return 1;
			}
		});
	}
	
}
