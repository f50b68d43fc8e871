/*
 * Holds static Android helpers that keep no state of their own. One posts a Handler message with
 * an optional Bundle. The other two open a private SharedPreferences file by name and store a long
 * in it. putValue goes through getPreferences, so a file that fails to open makes the write do
 * nothing instead of throwing.
 */
package com.jalnotra.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Small helpers of the request path: handler messages and the request preferences. decode is
 * not provided in this build.
 */
public final class ContentDecoder {

	private ContentDecoder() {
	}

	/**
	 * Decoding of the SDK's built-in templates is not part of this build: callers fall back to
	 * the content the server sends.
	 */
	public static String decode(String content) {
		throw new UnsupportedOperationException("template decoding is not available");
	}

	/**
	 * Sends what with the bundle (which may be null) to the handler.
	 */
	public static void sendMessage(Handler handler, int what, Bundle data) {
		// obtainMessage hands back a pooled Message already aimed at this handler with what set,
		// so only the data needs adding.
		Message msg = handler.obtainMessage(what);
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/**
	 * The private preferences of that name, or null when they cannot be opened.
	 */
	public static SharedPreferences getPreferences(Context context, String name) {
		try {
			return context.getSharedPreferences(name, Context.MODE_PRIVATE);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void putValue(Context context, String prefName, String key, long value) {
		SharedPreferences pref = getPreferences(context, prefName);
		if (pref != null) {
			pref.edit().putLong(key, value).apply();
		}
	}
}
