/*
 * Receives the outcome of a native ad request: either a failure reason or a list of NativeAd
 * items.
 */
package com.jalnotra.open.interfaces;

import com.jalnotra.open.NativeAd;

import java.util.ArrayList;

public interface AdViewNativeListener {
	public void onNativeAdReceiveFailed(String errReason);

	public void onNativeAdReceived(ArrayList<NativeAd> natives);
}
