/*
 * The constructor sizes the view from the map and fills it with one ClickWebView; bindContent then
 * loads a one-image HTML page into that web view. AdTitleView is a separate small view that draws
 * either a line of text or a cross with one Paint.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnotra.content.AdSettings;
import com.jalnotra.core.render.AdEventListener;
import com.jalnotra.core.render.AdRequest;

import java.util.HashMap;

/**
 * The body of an AdLayout: the ad's image in a ClickWebView, at the size the map gives under
 * "instlWidth" and "instlHeight". The layout places it and draws its title and close views, of
 * the nested AdTitleView, around it.
 */
public final class AdContentView extends RelativeLayout {

	private final ClickWebView clickWebView;

	/**
	 * type (2 a card, 4 a fixed ratio) is already in the size; the layout passes request and
	 * listener on from configure, and this view needs neither.
	 */
	public AdContentView(Context context, HashMap<String, Integer> size, int type, AdRequest request,
			AdEventListener listener) {
		super(context);
		// Both keys must be present: a missing one unboxes null and throws NullPointerException.
		// The values are pixels.
		setLayoutParams(new LayoutParams(size.get("instlWidth"), size.get("instlHeight")));
		clickWebView = new ClickWebView(context);
		addView(clickWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final ClickWebView getClickWebView() {
		return clickWebView;
	}

	/**
	 * Shows the image at imageUrl across the view's width.
	 */
	public final void bindContent(AdSettings adSettings, String imageUrl) {
		clickWebView.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><img src=\"" + imageUrl
				+ "\" style=\"width:100%\"></body></html>", "text/html", "utf-8", null);
	}

	/**
	 * One line of text in its colour, textSize pixels high. The layouts' close view is one of
	 * these that gets no text: without text it draws a cross.
	 */
	public static final class AdTitleView extends View {

		/**
		 * Setting text or textSize does not redraw the view; call invalidate afterwards. text is
		 * null by default, which draws the cross.
		 */
		public String text;

		public float textSize;

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public AdTitleView(Context context) {
			super(context);
		}

		public final void setTextColor(int color) {
			paint.setColor(color);
			invalidate();
		}

		@Override
		protected final void onDraw(Canvas canvas) {
			float width = getWidth(), height = getHeight();
			if (text != null) {
				paint.setTextSize(textSize);
				// x is a quarter of the height. y centres the text because ascent is negative:
				// height 40, ascent -22 and descent 6 give (40 + 22 - 6) / 2 = 28.
				canvas.drawText(text, height / 4, (height - paint.ascent() - paint.descent()) / 2, paint);
			} else {
				// Example: a 40x40 view gives arms of 10 and a stroke about 3.3 wide, with lines
				// from (10,10) to (30,30) and from (10,30) to (30,10).
				float arm = Math.min(width, height) / 4;
				paint.setStrokeWidth(arm / 3);
				canvas.drawLine(width / 2 - arm, height / 2 - arm, width / 2 + arm, height / 2 + arm, paint);
				canvas.drawLine(width / 2 - arm, height / 2 + arm, width / 2 + arm, height / 2 - arm, paint);
			}
		}
	}
}
