// Stand-in for the TT (Pangle) SDK's TTAdManagerFactory, not the real SDK: hands out the one
// process-wide stand-in TTAdManager (the same one TTAdSdk gives).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManagerFactory {
    private TTAdManagerFactory() {
    }

    public static TTAdManager getInstance(Context context) {
        return AdManagerImpl.INSTANCE;
    }
}
