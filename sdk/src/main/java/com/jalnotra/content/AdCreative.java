/*
 * Carries one ad's creative between the code that fills it and the code that shows or tracks it:
 * text, landing, download, app and icon links, video size and length, a price range, a priority
 * and tracking URLs. Every accessor stores or returns the field as is, with no check or
 * conversion. All fields are String or Integer, so the whole object can go through Java
 * serialization. No serialVersionUID is declared, so adding or renaming a field makes older
 * serialized copies fail to load.
 */
package com.jalnotra.content;

import java.io.Serializable;

/**
 * Number fields are boxed Integers, so they can be null. weight, videoWidth, videoHeight and
 * duration start as null, and unboxing them (for example int w = getVideoWidth()) throws
 * NullPointerException until they are set.
 */
public final class AdCreative implements Serializable{
	/**
	 * Like every String field except extraData, sourceTag stays null until its setter runs.
	 */
	private String sourceTag;
	private String videoUrl;
	private Integer weight;
	private String landingUrl;
	private String title;
	private String iconKey;
	/**
	 * minPrice, maxPrice and priority start at -1 rather than null. The setters still accept null,
	 * so the getters can return null after setX(null).
	 */
	private Integer minPrice = -1;
	private Integer maxPrice = -1;
	private String desc;
	private String appLink;
	private String packageName;
	private String downloadUrl;
	private String iconUrl;
	private Integer videoWidth ;
	private Integer videoHeight ;
	private Integer duration ;
	private String preImgUrl;
	private String endHtml;
	private String clickTrackUrl;
	private String impressionUrl;
	private Integer priority = -1;
	private String adSlot;
	
	/**
	 * Unlike the other strings, extraData starts as "" rather than null. setExtraData(null) makes
	 * getExtraData return null.
	 */
	private String extraData = "";

	/**
	 * Null until setWeight runs. Compare two weights with equals, since == on Integer compares
	 * references and only holds reliably for values from -128 to 127.
	 */
	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getSourceTag() {
		return sourceTag;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	/**
	 * Returns "" by default, so length() works on a new object; it throws only after
	 * setExtraData(null).
	 */
	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	/**
	 * Returns -1 until set and null after setPriority(null), so a caller must handle both values.
	 */
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getAdSlot() {
		return adSlot;
	}

	public void setAdSlot(String adSlot) {
		this.adSlot = adSlot;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	/**
	 * A range test such as getMinPrice() <= x needs a null check first, since unboxing a price
	 * that was set to null throws NullPointerException.
	 */
	public Integer getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Integer minPrice) {
		this.minPrice = minPrice;
	}

	public Integer getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(Integer maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getImpressionUrl() {
		return impressionUrl;
	}

	public void setImpressionUrl(String impressionUrl) {
		this.impressionUrl = impressionUrl;
	}

	public String getClickTrackUrl() {
		return clickTrackUrl;
	}

	public void setClickTrackUrl(String clickTrackUrl) {
		this.clickTrackUrl = clickTrackUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppLink() {
		return appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}
	
	public String getPreImgUrl() {
		return preImgUrl;
	}

	public void setPreImgUrl(String preImgUrl) {
		this.preImgUrl = preImgUrl;
	}
	
	public String getEndHtml() {
		return endHtml;
	}

	public void setEndHtml(String endHtml) {
		this.endHtml = endHtml;
	}
	
	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	/**
	 * For an aspect ratio, check both sizes for null and divide as floats: 1280 / 720 in int gives
	 * 1, while 1280f / 720 gives about 1.78.
	 */
	public Integer getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(Integer videoWidth) {
		this.videoWidth = videoWidth;
	}

	public Integer getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(Integer videoHeight) {
		this.videoHeight = videoHeight;
	}
	
}
