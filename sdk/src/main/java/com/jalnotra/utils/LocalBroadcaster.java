/*
 * Keeps a process-local registry of receivers and delivers intents to them on the main thread.
 * receivers and filters are parallel lists, kept aligned by index under the instance lock.
 * sendBroadcast collects the matches while holding the lock and calls onReceive after releasing
 * it.
 */
package com.jalnotra.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts that stay inside this process: receivers registered here hear only what is sent
 * here, on the main thread.
 */
public final class LocalBroadcaster {

	private static LocalBroadcaster spreadInstance;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

	private LocalBroadcaster(Context context) {
		// The application context is kept because the singleton outlives any one Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The instance that carries the splash's broadcasts.
	 */
	public static synchronized LocalBroadcaster getSpreadInstance(Context context) {
		if (spreadInstance == null) {
			spreadInstance = new LocalBroadcaster(context);
		}
		return spreadInstance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Duplicates are not rejected. A receiver registered twice is matched twice and gets each
		// intent twice.
		receivers.add(receiver);
		filters.add(filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		int index;
		// Loops until indexOf finds nothing, so every registration of the receiver goes, and each
		// one's filter is removed at the same index.
		while ((index = receivers.indexOf(receiver)) >= 0) {
			receivers.remove(index);
			filters.remove(index);
		}
	}

	/**
	 * Delivers the intent later on the main thread to each receiver whose filter matches it and
	 * that is still registered then; a receiver may unregister itself in onReceive.
	 */
	public void sendBroadcast(final Intent intent) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BroadcastReceiver> matched = new ArrayList<BroadcastReceiver>();
				synchronized (LocalBroadcaster.this) {
					for (int i = 0; i < receivers.size(); i++) {
						// IntentFilter.match returns a negative code on a mismatch, so any
						// non-negative result counts as a match.
						if (filters.get(i).match(context.getContentResolver(), intent, false,
								"LocalBroadcaster") >= 0) {
							matched.add(receivers.get(i));
						}
					}
				}
				for (BroadcastReceiver receiver : matched) {
					receiver.onReceive(context, intent);
				}
			}
		});
	}
}
