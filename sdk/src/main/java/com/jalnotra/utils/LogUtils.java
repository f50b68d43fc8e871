/*
 * Writes debug log lines under one fixed tag, and a null message is logged as "null".
 */
package com.jalnotra.utils;

import android.util.Log;

/**
 * Log of the video player's progress ticks.
 */
public final class LogUtils {

	private static final String TAG = "VideoPlayer";

	private LogUtils() {
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
