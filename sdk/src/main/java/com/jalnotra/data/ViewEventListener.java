package com.jalnotra.data;

import android.view.View;

/**
 * View lifecycle events; shown, hidden and message events carry a callback string.
 */
public interface ViewEventListener {
	void onViewAttached(View v);

	void onViewChanged(View v, int width);

	void onViewShown(String callback, View v);

	void onViewHidden(String callback, View v);

	void onViewClicked(View v);

	void onMessage(String callback);
}
