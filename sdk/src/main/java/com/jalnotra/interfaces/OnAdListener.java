/*
 * Each of the four callbacks receives the view it concerns, so one listener can serve several
 * views; only the failure callback adds error text.
 */
package com.jalnotra.interfaces;

import com.jalnotra.KyAdBaseView;

/**
 * Hears the ad of an older view: received, failed, clicked and closed.
 */
public interface OnAdListener {
	void onReceivedAd(KyAdBaseView adView);

	void onConnectFailed(KyAdBaseView adView, String error);

	void onAdClicked(KyAdBaseView adView);

	void onAdClose(KyAdBaseView adView);
}
