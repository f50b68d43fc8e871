/*
 * Plain mutable bean of the values sent with an ad request. Setters store and getters return each
 * value unchanged, with no validation or defaults. int fields start at 0 and String fields at
 * null, so a field nobody sets goes out as 0 or stays null. Numbers such as coordinates and uptime
 * are held as text.
 */
package com.jalnotra.obj;

/**
 * The values of an ad request and its reports, each the value of one query key (appId aid,
 * time ti, token to, screenSize re, ...), see the views' getApplyInfoContent.
 */
public class AdRequestInfo {
	private String packageName;
	private String appName;
	private String appId;
	private String sortOrder;
	private int flags;
	private int configVersion;
	private int bannerType;
	private String adSize;
	private int adCount;
	private int testMode;
	private String operator;
	private String time;
	private String deviceId;
	/**
	 * A token made by AdUtils.createToken is 32 lowercase hex characters, or "" if hashing failed.
	 */
	private String token;
	private int requestType;
	/**
	 * A String, so width and height arrive already joined in whatever form the caller chose.
	 */
	private String screenSize;
	private String model;
	private String brand;
	/**
	 * AdViewUtils.getLocation returns {longitude, latitude}, so latitude takes index 1 and
	 * longitude index 0 of that array. Both are unavailable when it returns null.
	 */
	private String latitude;
	private String longitude;
	/**
	 * carrier and operator are separate fields. AdViewUtils.getOperator gives the network
	 * operator's MCC and MNC digits, or "" without a SIM.
	 */
	private String carrier;
	private int adSource;
	/**
	 * AdViewUtils.getUptime gives whole seconds as text: 90061000 ms since boot becomes "90061".
	 */
	private String uptime;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}

	public int getBannerType() {
		return bannerType;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public String getAdSize() {
		return adSize;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public int getAdSource() {
		return adSource;
	}

	public void setAdSource(int adSource) {
		this.adSource = adSource;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
}
