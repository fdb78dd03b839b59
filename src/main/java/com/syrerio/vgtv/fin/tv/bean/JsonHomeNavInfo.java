/*
 * Records which option the user picked in each filter group of a navigation tag, and turns those
 * picks into a comma-separated tag string. The conditions list holds one slot per group in
 * navGroupList, with -1 meaning no pick. setCondition fills it and isFiltered checks for any pick.
 * getFilterTags maps each slot to a tagId through getFilterTagId, using this object's tagId for
 * unpicked slots.
 */
package com.syrerio.vgtv.fin.tv.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JsonHomeNavInfo {
	
	private static final String TAG = "JsonHomeNavInfo";
	
	private boolean mIsInFilterMode = false;
	
	int tagId;
	int site;
	List<JsonNavItemInfo> navGroupList;
	List<JsonNavResultInfo> navResultList;
	List<Integer> conditions;

	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public int getSite() {
		return site;
	}
	public void setSite(int site) {
		this.site = site;
	}
	public List<JsonNavItemInfo> getNavGroupList() {
		return navGroupList;
	}
	public void setNavGroupList(List<JsonNavItemInfo> navGroupList) {
		this.navGroupList = navGroupList;
	}
	public List<Integer> getConditions() {
		return conditions;
	}
	public void setConditions(List<Integer> conditions) {
		this.conditions = conditions;
	}
	public List<JsonNavResultInfo> getNavResultList() {
		return navResultList;
	}
	public void setNavResultList(List<JsonNavResultInfo> navResultList) {
		this.navResultList = navResultList;
	}
	
	public boolean isInFilterMode() {
		return mIsInFilterMode;
	}
	public void setFilterMode(boolean mIsInFilterMode) {
		this.mIsInFilterMode = mIsInFilterMode;
	}
	
	public boolean isFiltered() {
		boolean isFiltered = false;
		if (conditions != null) {
			int count = conditions.size();
			for (int i = 0; i < count; i++) {
				if (conditions.get(i) > -1)
					return true;
			}
		}
		return isFiltered;
	}
	
	public int getFilterCount() {
		return navGroupList != null ? navGroupList.size() : 0;
	}
	
	/**
	 * The first call sizes the list from getFilterCount, so navGroupList must be set first; with
	 * no groups the list stays empty and later calls change nothing. For example, 3 groups and
	 * setCondition(1, 2) give [-1, 2, -1]. After that, only an idx below the list size replaces a
	 * slot.
	 */
	public void setCondition(int idx, int position) {
		if (conditions == null) {
			conditions = new ArrayList<Integer>();
			int count = getFilterCount();
			for (int i = 0; i < count; i++) {
				if (i != idx) {
					conditions.add(-1);
				} else {
					conditions.add(position);
				}
			}
			
		} else if (idx < conditions.size()){
			conditions.set(idx, position);
		}
		Log.d(TAG, "setCondition: idx=" + idx + ", position=" + position + 
				", conditions=" + conditions);
	}
	
	public String getFilterTags() {
		String tags = "";
		if (isFiltered()) {
			int size = conditions.size();
			Log.d(TAG, "getFilterTags: count=" + size);
			for (int i = 0; i < size; i++) {
				int position = conditions.get(i);
				if (position < 0) {
					// For example, tagId 10 and conditions [-1, 2], where option 2 has tagId 55,
					// give "10,55".
					tags += tagId;
				} else {
					tags += getFilterTagId(i, position);
				}
				if (i < (size - 1)) {
					tags += ",";
				}
			}
		} else {
			tags = String.valueOf(tagId);
		}
		Log.d(TAG, "getFilterTags:" + tags);
		return tags;
	}
	
	/**
	 * Falls back to the base tagId when any list or item along the way is null; an index out of
	 * range throws from List.get.
	 */
	private int getFilterTagId(int index, int position) {
		int tagId = this.tagId;
		if (navGroupList != null) {
			JsonNavItemInfo subNavItem = navGroupList.get(index);
			if (subNavItem != null) {
				List<JsonNavItemInfo> navigationList = subNavItem.getNavigationList();
				if (navigationList != null) {
					JsonNavItemInfo itemInfo = navigationList.get(position);
					if (itemInfo != null) {
						tagId = itemInfo.getTagId();
					}
				} 
			}
		}
		Log.d(TAG, "getFilterTagId: index=" + index + ", position=" + position 
				+ ", tagId=" + tagId);
		return tagId;
	}
	
}
