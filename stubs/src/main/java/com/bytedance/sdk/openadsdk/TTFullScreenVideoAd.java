// Stand-in for the TT (Pangle) SDK's TTFullScreenVideoAd, not the real SDK. The project only probes
// for this class by name, so it is empty.
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd {
}
