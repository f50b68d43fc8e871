package com.jalnotra.data;

import android.view.View;

/**
 * A native ad view's events: displayed and clicked carry the slot id.
 */
public interface ViewEventListener {
	void onViewAttached(View v);

	void onViewChanged(View v, int quartile);

	void onViewClicked(String slotId, View v);

	void onViewDisplayed(String slotId, View v);

	void onCloseClicked(View v);

	void onMessage(String message);
}
