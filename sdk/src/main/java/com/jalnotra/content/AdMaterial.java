/*
 * Holds the display data for one ad creative in a mutable Serializable bean. This covers text
 * labels, image, video and ad URL arrays, local file and logo locations, counters, sizes and
 * descriptive fields. There is no logic here: each getter returns its field and each setter
 * overwrites it, so callers may fill fields in any order and read any field before it is set.
 * String and boxed Integer fields with no initializer read as null until set, while closeCount and
 * imgWidth start at 0.
 */
package com.jalnotra.content;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field therefore stops instances serialized before the change from deserializing.
 */
public final class AdMaterial implements Serializable {

    private String ctaText;
    private String brandName;
    private String ratingText;
    private String sizeText;
    private String versionText;

    public final String getCtaText() {
        return this.ctaText;
    }

    public final void setCtaText(final String ctaText) {
        this.ctaText = ctaText;
    }

    public final String getBrandName() {
        return this.brandName;
    }

    public final void setBrandName(final String brandName) {
        this.brandName = brandName;
    }

    public final String getRatingText() {
        return this.ratingText;
    }

    public final void setRatingText(final String ratingText) {
        this.ratingText = ratingText;
    }

    public final String getSizeText() {
        return this.sizeText;
    }

    public final void setSizeText(final String sizeText) {
        this.sizeText = sizeText;
    }

    public final String getVersionText() {
        return this.versionText;
    }

    public final void setVersionText(final String versionText) {
        this.versionText = versionText;
    }

    /**
     * The array setters keep the caller's array itself, not a copy, and the getters hand out that
     * same array. Writing into an element after a set or get changes what every holder of this
     * object sees. Null is accepted and returned as is.
     */
    private String[] imgUrls;
    private String[] videoUrls;
    private String[] adUrls;

    public final String[] getAdUrls() {
        return this.adUrls;
    }

    public final void setAdUrls(final String[] adUrls) {
        this.adUrls = adUrls;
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

    private String fileDir = null; // 文件目录
    private String adLogoUrl = null; // 广告标志图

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
     * Boxed with a start of 0, so unboxing on a fresh instance is safe. setCloseCount(null) still
     * stores null, and a later int unboxing of the getter's result then throws
     * NullPointerException.
     */
    private Integer closeCount = 0;

    public final Integer getCloseCount() {
        return closeCount;
    }

    public final void setCloseCount(final Integer closeCount) {
        this.closeCount = closeCount;
    }
    /**
     * Like closeCount, this holds 0 until a setter stores another value, and that value can be
     * null.
     */
    private Integer imgWidth = 0;

    public final Integer getImgWidth() {
        return imgWidth;
    }

    public final void setImgWidth(final Integer imgWidth) {
        this.imgWidth = imgWidth;
    }
    /**
     * There is no initializer, so this reads null until set; check for null before unboxing it.
     */
    private Integer sourceId;

    public final Integer getSourceId() {
        return sourceId;
    }

    public final void setSourceId(final Integer sourceId) {
        this.sourceId = sourceId;
    }
    private String extra;

    public final String getExtra() {
        return extra;
    }

    public final void setExtra(final String extra) {
        this.extra = extra;
    }
    /**
     * This array is separate from imgUrls. Setting either one leaves the other untouched, and
     * nothing in this class copies or merges them.
     */
    private String[] imageUrls;
    private String[] tags;
    private String authorName;
    private String subtype;

    public final String getSubtype() {
        return subtype;
    }

    public final void setSubtype(final String subtype) {
        this.subtype = subtype;
    }

    public final String[] getImageUrls() {
        return imageUrls;
    }

    public final void setImageUrls(final String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public final String[] getTags() {
        return tags;
    }

    public final void setTags(final String[] tags) {
        this.tags = tags;
    }
    private String ua;

    public final String getUa() {
        return ua;
    }

    public final void setUa(final String ua) {
        this.ua = ua;
    }

    public final String getAuthorName() {
        return authorName;
    }

    public final void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    private String privacyUrl;

    public final String getPrivacyUrl() {
        return privacyUrl;
    }

    public final void setPrivacyUrl(final String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }




    /**
     * level, duration and displayType are boxed with no initializer. Each is null on a new
     * instance and needs a null check before arithmetic or a switch.
     */
    private Integer level;

    public final Integer getLevel() {
        return level;
    }

    public final void setLevel(final Integer level) {
        this.level = level;
    }


    private Integer duration;

    public final Integer getDuration() {
        return duration;
    }

    public final void setDuration(final Integer duration) {
        this.duration = duration;
    }

    private Integer displayType;

    public final Integer getDisplayType() {
        return displayType;
    }

    public final void setDisplayType(final Integer displayType) {
        this.displayType = displayType;
    }

    /**
     * Kept as a String, not a number. This class neither parses nor validates it, so any text, an
     * empty string or null is stored.
     */
    private String fileSize;

    public final String getFileSize() {
        return fileSize;
    }

    public final void setFileSize(final String fileSize) {
        this.fileSize = fileSize;
    }

    private String permissionUrl;

    public final String getPermissionUrl() {
        return permissionUrl;
    }

    public final void setPermissionUrl(final String permissionUrl) {
        this.permissionUrl = permissionUrl;
    }
    private String iconUrl;

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    private String title;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    private String desc;

    public final String getDesc() {
        return desc;
    }

    public final void setDesc(final String desc) {
        this.desc = desc;
    }
}
