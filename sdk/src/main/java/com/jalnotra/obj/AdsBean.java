/*
 * Read-only view of one ad. It has no setters and no constructor taking values, so its fields are
 * filled by name from the server's answer. Renaming a field, even mon_s or getImageUrl, changes
 * which key fills it. A missing key leaves a String null and an int 0.
 */
package com.jalnotra.obj;

import java.io.Serializable;

/**
 * An ad of the older views, filled by KyAdBaseView.AdRequestTask from the server's answer (keys
 * are the field names). adSource 2: third-party links and the click action by adAct (1 landing
 * page, 2 download); adType 0 picture banner, 1 icon, title and subtitle, 2 icon and text, 3
 * interstitial picture. Pictures and the icon are names under getImageUrl; adPic may list several,
 * comma-separated. Colours are "#RRGGBB".
 */
public class AdsBean implements Serializable {
	private String idAd;
	private String adInfo;
	private int adSource;
	private int adAct;
	private int adType;
	private String adLink;
	private String adLogLink;
	private String mon_s;
	private String mon_c;
	/**
	 * Split on commas to get each picture name; a single name has no comma, and null means the key
	 * was not sent.
	 */
	private String adPic;
	private String getImageUrl;
	private String adIcon;
	private String adTitle;
	private String adSubTitle;
	private String adText;
	/**
	 * If these colours go to AdUtils.createColorDrawable, Color.parseColor throws on null or on
	 * text that is not a colour, so check them first.
	 */
	private String adTitleColor;
	private String adSubTitleColor;
	private String adBgColor;
	private String adBehaveBgColor;
	private String dPackageName;
	private String dAppIcon;
	private String dAppName;

	public String getIdAd() {
		return idAd;
	}

	public String getAdInfo() {
		return adInfo;
	}

	public int getAdSource() {
		return adSource;
	}

	public int getAdAct() {
		return adAct;
	}

	public int getAdType() {
		return adType;
	}

	public String getAdLink() {
		return adLink;
	}

	public String getAdLogLink() {
		return adLogLink;
	}

	public String getMon_s() {
		return mon_s;
	}

	public String getMon_c() {
		return mon_c;
	}

	public String getAdPic() {
		return adPic;
	}

	public String getGetImageUrl() {
		return getImageUrl;
	}

	public String getAdIcon() {
		return adIcon;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdSubTitle() {
		return adSubTitle;
	}

	public String getAdText() {
		return adText;
	}

	public String getAdTitleColor() {
		return adTitleColor;
	}

	public String getAdSubTitleColor() {
		return adSubTitleColor;
	}

	public String getAdBgColor() {
		return adBgColor;
	}

	public String getAdBehaveBgColor() {
		return adBehaveBgColor;
	}

	public String getdPackageName() {
		return dPackageName;
	}

	public String getdAppIcon() {
		return dAppIcon;
	}

	public String getdAppName() {
		return dAppName;
	}
}
