/*
 * Groups several AdInfo entries with a numeric display type and a count. The three predicates
 * compare the type with the codes 1, 2 and 3, so any other value makes all three false. The count
 * is set separately and is never checked against the list size.
 */
package com.syrerio.vgtv.fin.common.adv.bean;

import java.util.List;

public class AdInfoList {
	private static final int LEKANADV_TYPE_VIDEO = 1;
	private static final int LEKANADV_TYPE_IMAGE = 2;
	private static final int	LEKANADV_TYPE_WEBVIEW = 3;
	
	int				type;
	int				num;
	int				status;
	String			msg;
	List<AdInfo>	adList;

	
	/**
	 * 广告类型
	 * @param type
	 */
	public void setType(int type) { this.type = type; }
	public int getType() { return type; }
	
	
	/**
	 * 广告数量
	 * @param num
	 */
	public void setNum(int num) { this.num = num; }
	public int getNum() { return num; }

	
	/**
	 * 广告信息列表
	 * @param adList
	 */
	public void setAdList(List<AdInfo> adList) { this.adList = adList; }
	/**
	 * May be null when setAdList was never called.
	 */
	public List<AdInfo> getAdList() { return adList; }

	
	/**
	 * 广告显示的类型为视频
	 */
	public boolean isVideoType() { return type == LEKANADV_TYPE_VIDEO; }
	
	
	/**
	 * 广告显示的类型为图片
	 */
	public boolean isImageType() { return type == LEKANADV_TYPE_IMAGE; }
	
	/**
	 * 广告显示的类型为网页
	 */
	public boolean isWebViewType() { return type == LEKANADV_TYPE_WEBVIEW; }
}
