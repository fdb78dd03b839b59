/*
 * Holds the data for one ad as plain fields with a getter and setter for each, and none of the
 * setters validates its input. Most fields are copied in and read back unchanged. Two fields work
 * as a pair to measure display time: setStatStartTime stores a start time, and the no-argument
 * setStatDisplayTime later derives the elapsed time from it. So the start must be recorded before
 * the elapsed time is taken.
 */
package com.syrerio.vgtv.fin.common.adv.bean;

import java.util.List;

public class AdInfo {
	int				adId;
	int				adPositionId;
	int				width;
	int				height;
	/**
	 * Frame length is the only float field, and it is stored and returned as given.
	 */
	float			frameLength;
	int				startTime;
	int				showTimeLength;
	int				hideTimeInterval;
	int				adTimeLength;
	int				playTimes;
	String			statFlag;
	/**
	 * The no-argument setStatDisplayTime subtracts this value from System.currentTimeMillis, so it
	 * must be on that millisecond clock for the difference to mean anything.
	 */
	long			statStartTime;
	/**
	 * Stays 0 until one of the two setStatDisplayTime overloads runs, so a reader can't tell
	 * "never measured" from "measured as zero".
	 */
	long			statDisplayTime = 0;
	
	boolean			isDynamic;
	boolean			fullScreen;

	String			webViewUrl;
	String			videoUrl;
	String			imgUrl;
	String			actionUrl;
	
	/**
	 * The list reference is kept as passed, so later changes the caller makes to that list show
	 * through getImages.
	 */
	List<String>	images;
	
	String			promotionWebViewUrl;
	String			promotionImgUrl;
	
	/**
	 * 广告ID
	 * @param adId
	 */
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public int getAdId() {
		return adId;
	}
	
	
	/**
	 * 广告位ID
	 * @param adPositionId
	 */
	public void setAdPositionId(int adPositionId) {
		this.adPositionId = adPositionId;
	}
	public int getAdPositionId() {
		return adPositionId;
	}
	

	/**
	 * 广告宽度
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	public int getWidth() {
		return width;
	}

	
	/**
	 * 广告高度
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	public int getHeight() {
		return height;
	}
	
	
	/**
	 * 播放帧率
	 * @param frameLength
	 */
	public void setFrameLength(float frameLength) {
		this.frameLength = frameLength;
	}
	public float getFrameLength() {
		return frameLength;
	}

	
	/**
	 * 开始时间
	 * @param startTime
	 */
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getStartTime() {
		return startTime;
	}
	
	
	/**
	 * 展示时长
	 * @param showTimeLength
	 */
	public void setShowTimeLength(int showTimeLength) {
		this.showTimeLength = showTimeLength;
	}
	public int getShowTimeLength() {
		return showTimeLength;
	}
	
	
	/**
	 * 隐藏时长
	 * @param hideTimeInterval
	 */
	public void setHideTimeInterval(int hideTimeInterval) {
		this.hideTimeInterval = hideTimeInterval;
	}
	public int getHideTimeInterval() {
		return hideTimeInterval;
	}
	
	
	/**
	 * 视频时长
	 * @param adTimeLength
	 */
	public void setAdTimeLength(int adTimeLength) {
		this.adTimeLength = adTimeLength;
	}
	public int getAdTimeLength() {
		return adTimeLength;
	}
	
	
	/**
	 * 播放次数
	 * @param playTimes
	 */
	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}
	public int getPlayTimes() {
		return playTimes;
	}
	
	
	/**
	 * 播放时长
	 */
	public void setStatDisplayTime() {
		// Elapsed milliseconds since statStartTime, for example start 1000 and now 4500 give 3500.
		// If the start was never set it is still 0, and the result is the whole current epoch
		// time.
		statDisplayTime = System.currentTimeMillis() - statStartTime;
	}
	/**
	 * Overwrites any measured value with the caller's number as given, negative included.
	 */
	public void setStatDisplayTime(long displayTime) {
		statDisplayTime = displayTime;
	}
	public long getStatDisplayTime() {
		return statDisplayTime;
	}
	
	
	/**
	 * 是否动态广告
	 * @param isDynamic
	 */
	public void setIsDynamic(boolean isDynamic) {
		this.isDynamic = isDynamic;
	}
	public boolean getIsDynamic() {
		return isDynamic;
	}
	
	
	/**
	 * 是否全屏
	 * @param fullScreen
	 */
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
	public boolean getFullScreen() {
		return fullScreen;
	}
	
	
	/**
	 * 素材链接
	 * @param webViewUrl
	 */
	public void setWebViewUrl(String webViewUrl) {
		this.webViewUrl = webViewUrl;
	}
	public String getWebViewUrl() {
		return webViewUrl;
	}
	
	
	/**
	 * 视频链接
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	
	
	/**
	 * 图片链接
	 * @param imgUrl
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	
	
	/**
	 * 跳转链接
	 * @param actionUrl
	 */
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public String getActionUrl() {
		return actionUrl;
	}
	
	
	/**
	 * 多行图片链接
	 * @param images
	 */
	public void setImages(List<String> images) {
		// Stores the reference itself, and null is accepted and returned by getImages.
		this.images = images;
	}
	public List<String> getImages() {
		return images;
	}
	
	
	/**
	 * 统计开始时间
	 * @param startTime
	 */
	public void setStatStartTime(long startTime) {
		statStartTime = startTime;
	}
	public long getStatStartTime() {
		return statStartTime;
	}
	
	
	/**
	 * 混排广告素材链接
	 * @param promotionWebViewUrl
	 */
	public void setPromotionWebViewUrl(String promotionWebViewUrl) {
		this.promotionWebViewUrl = promotionWebViewUrl;
	}
	public String getPromotionWebViewUrl() {
		return promotionWebViewUrl;
	}

	
	/**
	 * 混排广告图片链接
	 * @param promotionImgUrl
	 */
	public void setPromotionImgUrl(String promotionImgUrl) {
		this.promotionImgUrl = promotionImgUrl;
	}
	public String getPromotionImgUrl() {
		return promotionImgUrl;
	}
	
	
	/**
	 * 统计标识
	 * @param statFlag
	 */
	public void setStatFlag(String statFlag) {
		this.statFlag = statFlag;
	}
	public String getStatFlag() {
		return statFlag;
	}

}
