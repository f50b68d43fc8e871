/*
 * Describes one APK in a mutable Serializable bean: download URL, version code and name, app and
 * package names, local path, file name and File handle, and arrays of permissions, activities and
 * services. There is no logic, so each field is set independently and none is derived from
 * another.
 */
package com.jalnotra.content;

import java.io.File;
import java.io.Serializable;

public final class ApkInfo implements Serializable {

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    private String downloadUrl;


    public final String[] getPermissions() {
        return permissions;
    }

    public final void setPermissions(final String[] permissions) {
        this.permissions = permissions;
    }

    public final String[] getActivities() {
        return activities;
    }

    public final void setActivities(final String[] activities) {
        this.activities = activities;
    }

    public final String[] getServices() {
        return services;
    }

    public final void setServices(final String[] services) {
        this.services = services;
    }

    private String appName = null;
    /**
     * versionCode is a primitive int, so it starts at 0 and can never be null.
     */
    private int versionCode = 0;
    /**
     * localPath, fileName and apkFile are separate fields. Setting one does not update the others,
     * so keeping them consistent is up to the code that sets them.
     */
    private String localPath = null;
    private String fileName = null;
    private String packageName = null;
    /**
     * java.io.File is serializable, so apkFile is written with the bean as a path, not as the
     * file's contents.
     */
    private File apkFile = null;

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(final String appName) {
        this.appName = appName;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final File getApkFile() {
        return apkFile;
    }

    public final void setApkFile(final File apkFile) {
        this.apkFile = apkFile;
    }

    private String versionName = null;

    /**
     * These arrays start null and are stored and returned by reference, so check for null before
     * iterating.
     */
    private String[] permissions;
    private String[] activities;
    private String[] services;

}
