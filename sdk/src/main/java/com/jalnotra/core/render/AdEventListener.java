package com.jalnotra.core.render;

/**
 * The render listener passed from AdLayout.configure to AdContentView; neither calls a member of
 * it, so the interstitial passes null.
 */
public interface AdEventListener {
}
