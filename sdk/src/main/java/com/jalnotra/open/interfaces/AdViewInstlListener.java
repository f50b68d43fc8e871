/*
 * Callbacks for this ad type's load result, display, click and close, plus readiness through
 * onAdReady.
 */
package com.jalnotra.open.interfaces;

public interface AdViewInstlListener {
	public void onAdFailedReceived(String errReason);

	public void onAdReceived();
	
	public void onAdDisplayed();

	public void onAdClicked();

	public void onAdClosed();

	public void onAdReady();
}
