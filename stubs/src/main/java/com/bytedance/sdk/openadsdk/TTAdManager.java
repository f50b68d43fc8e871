// Stand-in for the TT (Pangle) SDK's TTAdManager, not the real SDK: app settings and the loader
// factory. The stand-in's own instance comes from TTAdSdk and TTAdManagerFactory.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    void setAppId(String appId);

    void setName(String name);

    TTAdNative createAdNative(Context context);
}
