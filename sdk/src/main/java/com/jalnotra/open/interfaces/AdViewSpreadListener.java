/*
 * Callbacks for this ad's load result, display, click and render success, with separate notices
 * for preparing to close, closing by the user, and closing.
 */
package com.jalnotra.open.interfaces;

public interface AdViewSpreadListener {
	public void onAdFailedReceived(String errReason);

	public void onAdReceived();
	
	public void onAdDisplayed();

	public void onAdClicked();

	public void onAdClosed();

	public void onAdSpreadPrepareClosed();

	public void onAdClosedByUser();

	public void onRenderSuccess();
}
