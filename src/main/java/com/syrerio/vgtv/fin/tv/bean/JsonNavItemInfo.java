/*
 * Describes one navigation node, with its name, index, tagId, a leaf flag and child nodes in
 * navigationList, so nodes nest into a tree. JsonHomeNavInfo reads the chosen child's tagId from a
 * group's navigationList.
 */
package com.syrerio.vgtv.fin.tv.bean;

import java.util.List;

public class JsonNavItemInfo {

	int idx;
	int isLeaf;
	int tagId;
	String name;
	List<JsonNavItemInfo> navigationList;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(int isLeaf) {
		this.isLeaf = isLeaf;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public List<JsonNavItemInfo> getNavigationList() {
		return navigationList;
	}

	public void setNavigationList(List<JsonNavItemInfo> navigationList) {
		this.navigationList = navigationList;
	}

	/**
	 * Prints children recursively through the list's toString, so a deep tree yields a long
	 * string.
	 */
	@Override
	public String toString() {
		return "JsonNavItemInfo[name=" + name + ", idx=" + idx + ", tagId=" + tagId
				+ ", isLeaf=" + isLeaf + ", navigationList=" + navigationList
				+ "]";
	}

}
