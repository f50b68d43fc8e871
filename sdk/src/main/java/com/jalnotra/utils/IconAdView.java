/*
 * Lays out a single-row icon ad: a square icon on the left, then a title above a description, then
 * an outlined button on the right. setData derives padding from the width in the assigned layout
 * params, picks text sizes by screen density and fills the texts and icon from the bundle.
 * onLayout sizes each child, found by its view id, from the row's current width and height
 * whenever the bounds change, and recycleBitmaps frees the decoded icon.
 */
package com.jalnotra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;

public final class IconAdView extends RelativeLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView descView;
	private TextView buttonView;
	/**
	 * Holds the decoded icon softly, so it stays collectable until recycleBitmaps recycles it.
	 */
	private SoftReference<Bitmap> iconBitmapRef = null;

	public IconAdView(final Context context) {
		super(context);

		iconView = new ImageView(context);
		titleView = new TextView(context);
		descView = new TextView(context);
		buttonView = new TextView(context);

		// onLayout switches on these ids, and the RIGHT_OF and BELOW rules chain the children by
		// them.
		iconView.setId(20004);
		titleView.setId(20001);
		descView.setId(20002);
		buttonView.setId(20003);

		titleView.getPaint().setFakeBoldText(true);

		buttonView.setGravity(Gravity.CENTER);

		titleView.setSingleLine(true);
		descView.setMaxLines(2);
		buttonView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		buttonView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(android.graphics.Color.BLACK);
		descView.setTextColor(android.graphics.Color.BLACK);
		buttonView.setTextColor(android.graphics.Color.BLACK);
		buttonView.setBackgroundDrawable(AdUtils.createStrokeDrawable(context,
				"#FFFFFF", "#000000"));
		setBackgroundDrawable(AdUtils.createColorDrawable(context,
				"#FFFFFF"));
		addView(iconView);
		addView(titleView);
		addView(descView);
		addView(buttonView);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = getHeight(), width = getWidth();
		// There is no dirty flag here, so children are resized only when the bounds change.
		if (!changed)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			switch (child.getId()) {
			case 20003:
				// The width left after a square icon (width - height) is split 60% for the text
				// column and 40% for the button. Example: a 1000x200 row gives text 480 px wide
				// and a button 320 px wide minus right padding, 100 px tall, vertically centred.
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
						(int)((width-height) * 0.4) - getPaddingRight(), height/2);
				buttonParams.addRule(RelativeLayout.RIGHT_OF, 20001);
				buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
				buttonView.setLayoutParams(buttonParams);
				break;
			case 20004:
				RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
						height - getPaddingLeft(), height - getPaddingLeft());
				iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
				iconView.setLayoutParams(iconParams);
				break;
			case 20001:
				RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
						(int)((width - height)*0.6), height / 2 - getPaddingTop());
				titleParams.addRule(RelativeLayout.RIGHT_OF, 20004);
				titleView.setLayoutParams(titleParams);
				break;
			case 20002:
				RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
						(int)((width - height)*0.6), height / 2 - getPaddingTop());
				descParams.addRule(RelativeLayout.RIGHT_OF, 20004);
				descParams.addRule(RelativeLayout.BELOW, 20001);
				descView.setLayoutParams(descParams);
				break;
			}
		}
	}

	public final void setData(Bundle data) {
		try {
			double density = AdUtils.getDensity(getContext());
			// Needs layout params to be set before setData is called. A MATCH_PARENT or
			// WRAP_CONTENT width divides to 0 padding; a width of 1000 gives 25 px on every side.
			ViewGroup.LayoutParams params = getLayoutParams();
			setPadding(params.width / 40, params.width / 40, params.width / 40,
					params.width / 40);
			// Text sizes are raw pixels by density bucket. For example, density 3.5 gives a title
			// of 38 px and a description of 32 px.
			if (density <= 2) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
			} else if (density > 2 && density < 3) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
			} else if (density >= 3 && density < 4) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
			} else if (density >= 4) {
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
			}
			String iconPath, title, subTitle, buttonText;
			 iconPath = data.getString("iconPath");
			 title = data.getString("iconTitle");
			 subTitle = data.getString("iconSubTitle");
			 buttonText = data.getString("iconButtonText");

			// A missing or undecodable file yields null, which leaves the icon blank.
			Bitmap icon = BitmapFactory
					.decodeFile(iconPath);
			iconBitmapRef = new SoftReference<Bitmap>(icon);
			iconView.setImageBitmap(iconBitmapRef.get());
			titleView.setText(title);
			descView.setText(subTitle);
			buttonView.setText(buttonText);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Recycles and clears the icon. Call this only after the view stops drawing it.
	 */
	public final void recycleBitmaps() {
		try {
			if (iconBitmapRef != null) {
				if (null != iconBitmapRef.get())
					iconBitmapRef.get().recycle();
				iconBitmapRef.clear();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
