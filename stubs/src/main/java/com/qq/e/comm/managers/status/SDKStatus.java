// Stand-in for the GDT SDK's SDKStatus, not the real SDK. The version code sits in a public
// static field so a test can pick the branch its callers take below 120.
package com.qq.e.comm.managers.status;

public final class SDKStatus {
    /** Version code that getSDKVersionCode() answers; set it below 120 for the older branch. */
    public static int versionCode = 120;

    private SDKStatus() {
    }

    public static int getSDKVersionCode() {
        return versionCode;
    }
}
