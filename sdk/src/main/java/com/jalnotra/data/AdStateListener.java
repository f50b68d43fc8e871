/*
 * Serializable callback receiving AdSettings state changes and a result carrying width and height.
 */
package com.jalnotra.data;

import java.io.Serializable;

import com.jalnotra.content.AdSettings;

public interface AdStateListener extends Serializable {
	void onAdState(AdSettings adSettings);

	void onAdResult(AdSettings adSettings, int width, String height);
}
