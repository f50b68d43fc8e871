// Stand-in for the TT (Pangle) SDK's TTAdConstant, not the real SDK: the two orientation values.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private TTAdConstant() {
    }
}
