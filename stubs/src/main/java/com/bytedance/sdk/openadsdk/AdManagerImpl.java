// Part of the plain stand-in for the TT (Pangle) SDK, not the real SDK: the one TTAdManager that
// TTAdSdk and TTAdManagerFactory hand out. It records the app id and name and makes loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

final class AdManagerImpl implements TTAdManager {
    static final AdManagerImpl INSTANCE = new AdManagerImpl();

    private String appId;
    private String name;

    private AdManagerImpl() {
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public TTAdNative createAdNative(Context context) {
        Log.i("TTAdManager", "loader for app id " + appId + ", name " + name);
        return new AdNativeImpl(context);
    }
}
