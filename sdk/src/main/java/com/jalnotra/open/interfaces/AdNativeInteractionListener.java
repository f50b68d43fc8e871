/*
 * Callbacks for a native ad view's render, display, click and close; a render failure passes a
 * reason instead of the view.
 */
package com.jalnotra.open.interfaces;

import android.view.View;

public interface AdNativeInteractionListener {
	public void onNativeViewRendered(View v);

	public void onNativeViewDisplayed(View v);
	
	public void onNativeViewClicked(View v);

	public void onNativeViewRenderFailed(String errReason);

	public void onAdClosed(View v);
}
