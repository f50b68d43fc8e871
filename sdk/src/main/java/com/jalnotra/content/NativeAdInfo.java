/*
 * Serializable holder for one native ad's creative data. It covers icon, logo and image URLs with
 * their pixel sizes, a title and description, click, HTML and extra URLs, an ad id, an extra data
 * string, an AdCreative material and an optional native View. Every field is a plain property with
 * a getter and setter and no validation or copying. Reference fields start at null and the sizes
 * start at zero until set.
 */
package com.jalnotra.content;

import android.view.View;

import java.io.Serializable;

public final class NativeAdInfo implements Serializable {
	private String iconUrl = null;
	private int iconWidth = 0;
	private int iconHeight = 0;
	private String logoUrl = null;
	private String imageUrl = null;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private String title = null;
	private String desc = null;
	private String clickUrl = null;
	private String adId = null;
	private String htmlUrl = null;
	private String extraUrl = null;
	/**
	 * Has no initializer but, as an object field, still starts at null.
	 */
	private View nativeView;
	private String extraData;
	/**
	 * The same AdCreative reference is returned by getMaterial, so changes made through either
	 * holder are shared.
	 */
	private AdCreative material = null;
	
	public View getNativeView() {
		return nativeView;
	}
	public void setNativeView(View nativeView) {
		this.nativeView = nativeView;
	}
	public String getExtraData() {
		return extraData;
	}
	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	
	public void setMaterial(AdCreative material) {
		this.material = material;
	}
	public AdCreative getMaterial() {
		return material;
	}
	public int getIconWidth() {
		return iconWidth;
	}
	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}
	/**
	 * Pairs with getIconUrl, which sits at the end of the class.
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public int getIconHeight() {
		return iconHeight;
	}
	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	public String getExtraUrl() {
		return extraUrl;
	}
	public void setExtraUrl(String extraUrl) {
		this.extraUrl = extraUrl;
	}
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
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
	/**
	 * Returns the URL stored by setIconUrl, or null if it was never set.
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	
}
