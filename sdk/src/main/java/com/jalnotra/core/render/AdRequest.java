package com.jalnotra.core.render;

/**
 * The request a layout's content is rendered for, passed from AdLayout.configure to AdContentView;
 * neither reads a member of it, so the interstitial passes null.
 */
public final class AdRequest {
}
