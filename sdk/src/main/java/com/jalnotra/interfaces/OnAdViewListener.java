/*
 * Each callback receives the view it concerns, so one listener can serve several views;
 * implementations must use the method names exactly as spelled here.
 */
package com.jalnotra.interfaces;

import com.jalnotra.KyAdBaseView;

/**
 * Hears an older banner or interstitial: the ad received or failed (error "NO_FILL" when the
 * server has none), displayed and closed.
 */
public interface OnAdViewListener {
	void onAdRecieved(KyAdBaseView adView);

	void onAdRecieveFailed(KyAdBaseView adView, String error);

	void onAdDisplayAd(KyAdBaseView adView);

	void onAdClosedAd(KyAdBaseView adView);
}
