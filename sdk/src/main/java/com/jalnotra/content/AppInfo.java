/*
 * Gathers device, network, screen and app details in a mutable Serializable bean. The constructor
 * sets platform to 1 and setAppId copies its argument; every other accessor just reads or replaces
 * one field, with no validation or cross-field logic. Defaults are mixed: some reference fields
 * start null, many strings start empty, and numeric fields start at fixed values such as 0, 1, 1.5
 * or 100. A reader must know which case applies before comparing or unboxing.
 */
package com.jalnotra.content;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so field changes alter the computed one and break reading older
 * serialized instances. Deserialization does not run this class's constructor or field
 * initializers; every field, platform included, takes the value read from the stream.
 */
@SuppressWarnings("unused")
public final class AppInfo implements Serializable {

    private String appId = null;
    
    /**
     * networkType and connectionType are boxed and start at 0, and netState further down is an int
     * that also starts at 0. The three are separate, and none is derived from another.
     */
    private Integer networkType = 0;

    /**
     * There is no initializer here; the constructor sets platform to 1, so a new instance does not
     * start with null. setPlatform(null) can still store null.
     */
    private Integer platform;

    /**
     * screenWidth and screenHeight are boxed and start at 0. widthPx is a separate int and is not
     * kept in step with screenWidth.
     */
    private Integer screenWidth = 0;

    private Integer layoutType = 0;

    private String deviceId = null;

    private String appName = null;

    private Integer screenHeight = 0;

    private Integer dpi = 0;

    private String osVersion = null;

    private String brand = null;

    /**
     * imei, imsi and token start null, like androidId, oaid and serialNo below. All are stored as
     * given with no format check.
     */
    private String imei = null;

    private String imsi = null;

    private String token = null;

    /**
     * sdkType and adFormat both start at 1. adFormat has a getter but no setter, so it keeps 1
     * through this class's methods.
     */
    private Integer sdkType = 1;

    private String language = null;

    private Integer connectionType = 0;

    private String ip = null;

    private String ua = null;

    private String locale = null;

    /**
     * sdkBuildCode is an int starting at 0, separate from the sdkBuild and buildNumber strings,
     * which start empty.
     */
    private int sdkBuildCode = 0;

    public final String getSdkVersion() {
        return sdkVersion;
    }

    public final void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public final String getKernelInfo() {
        return kernelInfo;
    }

    public final void setKernelInfo(String kernelInfo) {
        this.kernelInfo = kernelInfo;
    }

    public final int getSdkBuildCode() {
        return sdkBuildCode;
    }

    public final void setSdkBuildCode(int sdkBuildCode) {
        this.sdkBuildCode = sdkBuildCode;
    }

    public final int getWidthPx() {
        return widthPx;
    }

    public final void setWidthPx(int widthPx) {
        this.widthPx = widthPx;
    }

    private String countryCode = null;

    private String timezone = null;

    private Integer adFormat = 1;

    private String sdkVersion = null;

    private String androidId = null;

    private String oaid = null;

    private String serialNo = null;

    /**
     * Unlike the null-defaulted fields above, extInfo and the other empty-string defaults here
     * allow string methods on a fresh instance without a null check.
     */
    private String extInfo = "";

    private Integer rootStatus = 0;

    /**
     * pixelRatio is a boxed Double starting at 1.5. setPixelRatio(null) stores null, and unboxing
     * that value later throws NullPointerException.
     */
    private Double pixelRatio = 1.5;

    private String appVersion = "0";

    private String sdkBuild = "";

    private String buildNumber = "";

    public final String getBrand() {
        return brand;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    private String manufacturer = "";

    private String cpuAbi = "";

    private String memorySize = "";

    private String macAddress = "";

    private String batteryLevel = "";

    /**
     * quality starts at 100 and orientation at 0. As ints they cannot be null, and no range is
     * enforced on either.
     */
    private int quality = 100;

    private int orientation = 0;

    public final int getNetState() {
        return netState;
    }

    public final void setNetState(int netState) {
        this.netState = netState;
    }

    public final String getCarrierName() {
        return carrierName;
    }

    public final void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public final int getUiMode() {
        return uiMode;
    }

    public final void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    private int uiMode = 0;

    private String deviceType = "";

    /**
     * gpsInfo alone among these strings has no initializer, so it reads null until set while its
     * neighbors start as empty strings.
     */
    private String gpsInfo;

    private String carrierName = "";

    private int netState = 0;

    private int widthPx;

    private String kernelInfo = "";

    public final String getDeviceType() {
        return deviceType;
    }

    public final void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public final String getGpsInfo() {
        return gpsInfo;
    }

    public final void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getQuality() {
        return quality;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    public final String getBatteryLevel() {
        return batteryLevel;
    }

    public final void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getSdkBuild() {
        return sdkBuild;
    }

    public final void setSdkBuild(String sdkBuild) {
        this.sdkBuild = sdkBuild;
    }

    public final String getBuildNumber() {
        return buildNumber;
    }

    public final void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final String getCpuAbi() {
        return cpuAbi;
    }

    public final void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public final String getMemorySize() {
        return memorySize;
    }

    public final void setMemorySize(String memorySize) {
        this.memorySize = memorySize;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final Double getPixelRatio() {
        return pixelRatio;
    }

    public final void setPixelRatio(Double pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public final Integer getRootStatus() {
        return rootStatus;
    }

    public final void setRootStatus(Integer rootStatus) {
        this.rootStatus = rootStatus;
    }

    public final String getExtInfo() {
        return extInfo;
    }

    public final void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public final String getSerialNo() {
        return serialNo;
    }

    public final void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public final String getAndroidId() {
        return androidId;
    }

    public final void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public final String getOaid() {
        return oaid;
    }

    public final void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public final Integer getConnectionType() {
        return connectionType;
    }

    public final void setConnectionType(Integer connectionType) {
        this.connectionType = connectionType;
    }

    public final String getIp() {
        return ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final String getUa() {
        return ua;
    }

    public final void setUa(String ua) {
        this.ua = ua;
    }

    public final String getLocale() {
        return locale;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final String getCountryCode() {
        return countryCode;
    }

    public final void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public final String getTimezone() {
        return timezone;
    }

    public final void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public final Integer getAdFormat() {
        return adFormat;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final Integer getSdkType() {
        return sdkType;
    }

    public final void setSdkType(Integer sdkType) {
        this.sdkType = sdkType;
    }

    public final String getImsi() {
        return imsi;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getImei() {
        return imei;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final Integer getScreenHeight() {
        return screenHeight;
    }

    public final void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public final Integer getDpi() {
        return dpi;
    }

    public final void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public final Integer getScreenWidth() {
        return screenWidth;
    }

    public final void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public final Integer getLayoutType() {
        return layoutType;
    }

    public final void setLayoutType(Integer layoutType) {
        this.layoutType = layoutType;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * This runs only on normal construction and leaves every other field at its initializer.
     */
    public AppInfo() {
        platform = 1;
    }

    public final String getAppId(){
        return appId;
    }

    public final void setAppId(String appId){
        // The argument is copied into a new String object, so the stored value equals the caller's
        // but is not the same object. A null argument makes the String constructor throw
        // NullPointerException, whereas the other setters simply store null.
        this.appId = new String(appId);
    }

    public final Integer getNetworkType(){
        return networkType;
    }

    public final void setNetworkType(Integer networkType){
        this.networkType = networkType;
    }
    public final Integer getPlatform(){
        return platform;
    }

    public final void setPlatform(Integer platform){
        this.platform = platform;
    }

}
