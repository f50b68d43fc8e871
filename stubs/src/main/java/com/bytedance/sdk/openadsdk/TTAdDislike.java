// Stand-in for the TT (Pangle) SDK's TTAdDislike, not the real SDK: only the holder of the dislike
// callback interface.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
