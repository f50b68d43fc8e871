package com.jalnotra.data;

/**
 * Callbacks for a spread ad, including exposure, click, countdown text, close and failure.
 */
public interface SpreadAdListener {
	void onAdSpreadPrepareClosed();

	void onSpreadExposure();

	void onSpreadSuccess();

	void onSpreadClick();

	void onSpreadCountdown(String countdown);

	void onSpreadClosed();

	void onSpreadFailed();

	void onRenderSuccess();
}
