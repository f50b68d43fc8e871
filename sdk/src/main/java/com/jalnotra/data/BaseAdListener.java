package com.jalnotra.data;

import android.os.Message;

import java.io.Serializable;

import com.jalnotra.content.AdSlot;

/**
 * Common ad lifecycle callbacks; it extends Serializable, so implementations must be serializable.
 */
public interface BaseAdListener extends Serializable {
	void onReady(AdSlot adsBean, boolean fromCache);

	void onReceived(AdSlot adSlotBean, boolean isAdFromGlobalBid);

	void onAdFailed(AdSlot adSlotBean, String reason, boolean b);

	void onDisplay(AdSlot adSlotBean, boolean success);

	void onCloseBtnClicked();

	void rotatedAd(Message message);
}
