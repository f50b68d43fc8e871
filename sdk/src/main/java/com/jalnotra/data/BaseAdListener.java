package com.jalnotra.data;

import android.os.Message;

import java.io.Serializable;

import com.jalnotra.content.AdSlot2;

/**
 * Common ad lifecycle callbacks; it extends Serializable, so implementations must be serializable.
 */
public interface BaseAdListener extends Serializable {
	void onReady(AdSlot2 adsBean, boolean fromCache);

	void onReceived(AdSlot2 adSlotBean, boolean isAdFromGlobalBid);

	void onAdFailed(AdSlot2 adSlotBean, String reason, boolean b);

	void onDisplay(AdSlot2 adSlotBean, boolean success);

	void onCloseBtnClicked();

	void rotatedAd(Message message);
}
