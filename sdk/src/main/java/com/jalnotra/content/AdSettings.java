/*
 * Collects the settings for one ad request or placement in a mutable Serializable bean. These
 * include identifiers and names, text and URL fields, size and offset defaults, mode flags, timing
 * values, request parameter and header maps, retry and ordering data, and a list of AdSlot entries
 * with one marked current. Every getter returns its field and every setter replaces it, so nothing
 * here validates ranges or keeps related fields in step. Unset reference fields stay null, while
 * several numeric fields start at the fixed defaults on their declarations.
 */
package com.jalnotra.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The annotation only silences compiler and IDE warnings and does not change behavior. With no
 * serialVersionUID declared, Java derives one from the class layout, so changing the fields breaks
 * reading instances serialized earlier.
 */
@SuppressWarnings("unused")
public final class AdSettings implements Serializable {

    private String posId = null;

    private String posName = null;

    private String adType = null;

    private String adSource = null;

    private String adTitleText = null;

    private String adDescText = null;

    private String targetUrl = null;

    /**
     * adCount and closeCount start at 0, so unboxing them on a new instance does not throw. A
     * setter may still store null.
     */
    private Integer adCount = 0;

    private String adIcon = null;

    private String clickUrl = null;

    private String downloadUrl = null;

    private String installUrl = null;

    private String sdkName = null;

    private Integer closeCount = 0;

    private String channel = null;

    private String appName = null;

    private String appVersion = null;

    private String appPackage = null;

    private String tag = null;

    private String imageUrl = null;

    private String subTitle = null;

    /**
     * The width bounds default to 50 and 320. The setters accept any values, including a minimum
     * greater than the maximum, or null, with no check.
     */
    private Integer minWidth = 50;

    private Integer maxWidth = 320;

    /**
     * Each key maps to an array of values, so one name can carry several entries. The map is
     * stored and returned by reference, so edits made by any holder are shared. It is null until
     * set, so check it before iterating.
     */
    private HashMap<String, String[]> paramMap = null;

    private HashMap<String, String[]> headerMap = null;

    /**
     * The offsets start at 0 and rect starts as the text "(0,0,1000,1000)". rect is a plain String
     * that this class never parses, so its format rests only on whoever writes and reads it.
     */
    private Integer offsetX = 0;

    private Integer offsetY = 0;

    private String rect = "(0,0,1000,1000)";

    /**
     * There is no setter for version, so through this class's methods an instance keeps its
     * initial 2.
     */
    private Integer version = 2;

    private Integer autoPlay = 0;

    private String appId = null;

    private Integer layoutType = 0;

    private Integer rotate = 0;

    private Integer screenMode = 2;

    /**
     * These six boxed fields start at -1 rather than null, so they unbox safely on a fresh
     * instance. A reader can compare against -1 to tell an untouched field from one set to 0.
     */
    private Integer closeType = -1;

    private Integer skipSeconds = -1;

    private Integer showMode = -1;

    private Integer clickMode = -1;

    private Integer adWidth = -1;

    private Integer adHeight = -1;

    /**
     * listener, configLoader and the AdSlot entries are non-transient. Serializing this bean
     * throws NotSerializableException if any object held there is not serializable, while null
     * values serialize without error.
     */
    private NativeAdInfo listener;

    /**
     * loadTime starts at -1, and startTime and endTime at -999. As primitive longs they can never
     * be null, and nothing here checks that endTime follows startTime.
     */
    private long loadTime = -1;

    private long startTime = -999;

    private long endTime = -999;

    private String pkgName = null;

    private String[] imgUrls = null;

    private String[] videoUrls = null;

    private String[] adUrls = null;

    private String adLogoUrl = null; // 广告标志图

    private String fileDir = null;  //文件目录

    /**
     * timeout is an int fixed at 30 with a getter but no setter, so code outside this class cannot
     * change it through these methods.
     */
    private int timeout = 30;

    /**
     * extraParams starts as an empty string, not null, so calling string methods on a fresh
     * instance's value does not throw.
     */
    private String extraParams = ""; //额外信息

    /**
     * imgWidth and splashTimeout start at 0. mediaType and ua have no initializer and read null
     * until set.
     */
    private Integer imgWidth = 0;

    private String mediaType;

    private Integer splashTimeout = 0;

    private String ua;

    public final String getMediaType() {
        return mediaType;
    }

    public final void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public final Integer getSplashTimeout() {
        return splashTimeout;
    }

    public final void setSplashTimeout(final Integer splashTimeout) {
        this.splashTimeout = splashTimeout;
    }

    public final String getUa() {
        return ua;
    }

    public final void setUa(final String ua) {
        this.ua = ua;
    }

    public final Integer getImgWidth() {
        return imgWidth;
    }

    public final void setImgWidth(final Integer imgWidth) {
        this.imgWidth = imgWidth;
    }

    public final String getExtraParams() {
        return extraParams;
    }

    public final void setExtraParams(final String extraParams) {
        this.extraParams = extraParams;
    }

    public final int getTimeout() {
        return timeout;
    }

    public final String getFileDir() {
        return fileDir;
    }

    public final void setFileDir(final String fileDir) {
        this.fileDir = fileDir;
    }

    public final String getAdLogoUrl() {
        return adLogoUrl;
    }

    public final void setAdLogoUrl(final String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    /**
     * Like the other String[] accessors here, this stores and returns the caller's array itself.
     * Element changes made after a set or get are seen by every holder.
     */
    public final String[] getAdUrls() {
        return this.adUrls;
    }

    public final void setAdUrls(final String[] adUrls) {
        this.adUrls = adUrls;
    }

    public final String getPkgName() {
        return pkgName;
    }

    public final void setPkgName(final String pkgName) {
        this.pkgName = pkgName;
    }

    public final String[] getImgUrls() {
        return this.imgUrls;
    }

    public final void setImgUrls(final String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    public final String[] getVideoUrls() {
        return this.videoUrls;
    }

    public final void setVideoUrls(final String[] videoUrls) {
        this.videoUrls = videoUrls;
    }

    public final long getLoadTime() {
        return loadTime;
    }

    public final void setLoadTime(final long loadTime) {
        this.loadTime = loadTime;
    }

    public final NativeAdInfo getListener() {
        return listener;
    }

    public final void setListener(final NativeAdInfo listener) {
        this.listener = listener;
    }

    public final Integer getAdWidth() {
        return adWidth;
    }

    public final void setAdWidth(final Integer adWidth) {
        this.adWidth = adWidth;
    }

    public final Integer getAdHeight() {
        return adHeight;
    }

    public final void setAdHeight(final Integer adHeight) {
        this.adHeight = adHeight;
    }

    public final Integer getCloseType() {
        return closeType;
    }

    public final void setCloseType(final Integer closeType) {
        this.closeType = closeType;
    }

    public final Integer getSkipSeconds() {
        return skipSeconds;
    }

    public final void setSkipSeconds(final Integer skipSeconds) {
        this.skipSeconds = skipSeconds;
    }

    public final Integer getShowMode() {
        return showMode;
    }

    public final void setShowMode(final Integer showMode) {
        this.showMode = showMode;
    }

    public final Integer getClickMode() {
        return clickMode;
    }

    public final void setClickMode(final Integer clickMode) {
        this.clickMode = clickMode;
    }

    public final Integer getScreenMode() {
        return screenMode;
    }

    public final void setScreenMode(final Integer screenMode) {
        this.screenMode = screenMode;
    }

    public final Integer getLayoutType() {
        return layoutType;
    }

    public final void setLayoutType(final Integer layoutType) {
        this.layoutType = layoutType;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final Integer getRotate() {
        return rotate;
    }

    public final void setRotate(final Integer rotate) {
        this.rotate = rotate;
    }

    public final Integer getAutoPlay() {
        return autoPlay;
    }

    public final void setAutoPlay(final Integer autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final Integer getOffsetX() {
        return offsetX;
    }

    public final void setOffsetX(final Integer offsetX) {
        this.offsetX = offsetX;
    }

    public final Integer getOffsetY() {
        return offsetY;
    }

    public final void setOffsetY(final Integer offsetY) {
        this.offsetY = offsetY;
    }

    public final String getRect() {
        return rect;
    }

    public final void setRect(final String rect) {
        this.rect = rect;
    }

    public final Integer getVersion() {
        return version;
    }

    /**
     * This returns the live map, not a copy, so adding or removing entries through the result
     * changes this bean's map.
     */
    public final HashMap<String, String[]> getParamMap() {
        return paramMap;
    }

    public final void setParamMap(final HashMap<String, String[]> paramMap) {
        this.paramMap = paramMap;
    }

    public final HashMap<String, String[]> getHeaderMap() {
        return headerMap;
    }

    public final void setHeaderMap(final HashMap<String, String[]> headerMap) {
        this.headerMap = headerMap;
    }

    public final Integer getMinWidth() {
        return minWidth;
    }

    public final void setMinWidth(final Integer minWidth) {
        this.minWidth = minWidth;
    }

    public final Integer getMaxWidth() {
        return maxWidth;
    }

    public final void setMaxWidth(final Integer maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final String getSubTitle() {
        return subTitle;
    }

    public final void setSubTitle(final String subTitle) {
        this.subTitle = subTitle;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final Integer getCloseCount() {
        return closeCount;
    }

    public final void setCloseCount(final Integer closeCount) {
        this.closeCount = closeCount;
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(final String channel) {
        this.channel = channel;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(final String appName) {
        this.appName = appName;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public final String getAppPackage() {
        return appPackage;
    }

    public final void setAppPackage(final String appPackage) {
        this.appPackage = appPackage;
    }

    public final String getSdkName() {
        return sdkName;
    }

    public final void setSdkName(final String sdkName) {
        this.sdkName = sdkName;
    }

    public final String getPosId() {
        return posId;
    }

    public final void setPosId(final String posId) {
        this.posId = posId;
    }

    public final String getPosName() {
        return posName;
    }

    public final void setPosName(final String posName) {
        this.posName = posName;
    }

    public final String getAdType() {
        return adType;
    }

    public final void setAdType(final String adType) {
        this.adType = adType;
    }

    public final String getAdSource() {
        return adSource;
    }

    public final void setAdSource(final String adSource) {
        this.adSource = adSource;
    }

    public final String getAdTitleText() {
        return adTitleText;
    }

    public final void setAdTitleText(final String adTitleText) {
        this.adTitleText = adTitleText;
    }

    public final String getAdDescText() {
        return adDescText;
    }

    public final void setAdDescText(final String adDescText) {
        this.adDescText = adDescText;
    }

    public final String getTargetUrl() {
        return targetUrl;
    }

    public final void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public final Integer getAdCount() {
        return adCount;
    }

    public final void setAdCount(final Integer adCount) {
        this.adCount = adCount;
    }

    public final String getAdIcon() {
        return adIcon;
    }

    public final void setAdIcon(final String adIcon) {
        this.adIcon = adIcon;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final void setClickUrl(final String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getInstallUrl() {
        return installUrl;
    }

    public final void setInstallUrl(final String installUrl) {
        this.installUrl = installUrl;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public final String[] getCacheUrls() {
        return cacheUrls;
    }

    public final void setCacheUrls(String[] cacheUrls) {
        this.cacheUrls = cacheUrls;
    }

    public final String[] getBackupUrls() {
        return backupUrls;
    }

    public final void setBackupUrls(String[] backupUrls) {
        this.backupUrls = backupUrls;
    }

    /**
     * cacheUrls and backupUrls are declared after their accessors, which Java allows for fields.
     * Both start null.
     */
    private String[] cacheUrls;

    private String[] backupUrls;
    /**
     * slotList and currentSlot are set independently. setCurrentSlot does not check that the slot
     * is in slotList, and replacing the list leaves currentSlot holding whatever it held before.
     */
    private ArrayList<AdSlot> slotList;
    private AdSlot currentSlot;

    public final ArrayList<AdSlot> getSlotList() {
        return slotList;
    }

    /**
     * The list is kept by reference, so adding or removing AdSlot entries through the caller's
     * list or the getter's result changes what this bean holds.
     */
    public final void setSlotList(ArrayList<AdSlot> slotList) {
        this.slotList = slotList;
    }

    public final AdSlot getCurrentSlot() {
        return currentSlot;
    }

    public final void setCurrentSlot(AdSlot currentSlot) {
        this.currentSlot = currentSlot;
    }

    /**
     * priority is boxed with no default, so it is null until set. By contrast, sortIndex is an int
     * that starts at 0.
     */
    private Integer priority;

    public final Integer getPriority() {
        return priority;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    private AdCreative configLoader;

    public final AdCreative getConfigLoader() {
        return configLoader;
    }

    public final void setConfigLoader(AdCreative configLoader) {
        this.configLoader = configLoader;
    }

    /**
     * retryCount is an int starting at 0, while maxRetry is boxed and starts null. Nothing in this
     * class compares them or keeps retryCount within maxRetry.
     */
    private int retryCount;
    public final int getRetryCount(){
        return retryCount;
    }

    public final void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }

    /**
     * cacheKey, sessionId, traceId and remark are plain strings with no initializer. Each reads
     * null until its setter runs, and none is checked for format or uniqueness.
     */
    private String cacheKey;

    public final String getCacheKey() {
        return cacheKey;
    }

    public final void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    private String sessionId;

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String traceId;

    public final String getTraceId() {
        return traceId;
    }

    public final void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    private String remark;

    public final String getRemark() {
        return remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }

    private Integer maxRetry;

    public final Integer getMaxRetry() {
        return maxRetry;
    }

    public final void setMaxRetry(Integer maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * keywords, hosts and ips are separate arrays held by reference. Nothing here checks that
     * hosts and ips line up by index, or validates their contents.
     */
    private String[] keywords;

    private String[] hosts;
    private String[] ips;

    public final String[] getKeywords() {
        return keywords;
    }

    public final void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public final String[] getHosts() {
        return hosts;
    }

    public final void setHosts(String[] hosts) {
        this.hosts = hosts;
    }

    public final String[] getIps() {
        return ips;
    }

    public final void setIps(String[] ips) {
        this.ips = ips;
    }

    private int sortIndex;

    public final int getSortIndex() {
        return sortIndex;
    }

    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
