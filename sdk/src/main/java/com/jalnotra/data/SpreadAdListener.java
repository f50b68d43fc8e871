package com.jalnotra.data;

/**
 * Callbacks of a spread ad (and of the banner and interstitial, which reuse it): render, click
 * (start), exposure (show), received (end), failure with its message, and close.
 */
public interface SpreadAdListener {
	void onAdSpreadPrepareClosed();

	void onSpreadShow();

	void onSpreadEnd();

	void onSpreadClick();

	void onSpreadStart();

	void onSpreadClose();

	void onSpreadError(String msg);

	void onRenderSuccess();
}
