/*
 * Turns the request task's result codes into AdStateListener calls on the thread whose Looper the
 * handler was built on: 1 carries settings to onAdState, 2 carries an error text plus optional
 * settings to onAdResult, and 6 sends a fixed text.
 */
package com.jalnotra.video;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalnotra.content.AdSettings;
import com.jalnotra.data.AdStateListener;

public final class VideoHandler extends Handler {

	private AdStateListener listener = null;
	private AdSettings ad;

	public VideoHandler(AdStateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			ad = (AdSettings) msg.getData().getSerializable("adsBean");
			if (listener != null) {
				ad.getTimeout();
				listener.onAdState(ad);
			}
			break;

		// Reuses the settings stored by an earlier message, or null; VideoAdManager matches this
		// exact text.
		case 6:
			if (listener != null) {
				listener.onAdResult(ad, 2,
						"VideoActivity NOT Found");
			}
			break;
		case 2:
			String errorMsg = "";
			try {
				ad = (AdSettings) msg.getData().getSerializable("adsBean");
			} catch (Throwable e) {
				e.printStackTrace();
			}
			errorMsg = msg.getData().getString("msg");
			if (TextUtils.isEmpty(errorMsg)) {
				errorMsg = "Unknow Error";
			}
			if (listener != null) {
				listener.onAdResult(ad, 2, errorMsg);
			}
			break;

		default:
			break;
		}
	}
}
