/*
 * Serializable base callbacks for a slot's lifecycle: ready with cache flag, received, failed with
 * report flag, displayed, close clicks and rotation messages.
 */
package com.jalnotra.data;

import android.os.Message;

import java.io.Serializable;

import com.jalnotra.content.AdSlot;

public interface BaseAdListener extends Serializable {
	void onReady(AdSlot slot, boolean fromCache);

	void onReceived(AdSlot slot, boolean isAdFromGlobalBid);

	void onAdFailed(AdSlot slot, String reason, boolean report);

	void onDisplay(AdSlot slot, boolean success);

	void onCloseBtnClicked();

	void rotatedAd(Message message);
}
