// Stand-in for the TT (Pangle) SDK's TTAdSdk, not the real SDK: hands out the one process-wide
// stand-in TTAdManager (the same one TTAdManagerFactory gives).
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return AdManagerImpl.INSTANCE;
    }
}
