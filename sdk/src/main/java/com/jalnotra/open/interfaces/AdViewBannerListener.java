/*
 * Callbacks for a banner ad's load failure or success, display, click and close.
 */
package com.jalnotra.open.interfaces;

public interface AdViewBannerListener {
	public void onAdFailedReceived(String errReason);

	public void onAdReceived();
	
	public void onAdDisplayed();

	public void onAdClicked();

	public void onAdClosed();
}
