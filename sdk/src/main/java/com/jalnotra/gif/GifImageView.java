/*
 * setGifImage reads the whole stream into bytes, releases the old picture, decodes a new Drawable
 * and registers the view as its callback; onDraw then places that Drawable on every draw. Animated
 * frames reach the screen because the drawable calls invalidateDrawable on this view and
 * verifyDrawable accepts it.
 */
package com.jalnotra.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.jalnotra.KyAdBaseView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Shows a picture read from a stream: an animated GIF moving (from API 28, through
 * ImageDecoder; before that its first frame), any other picture still. The picture is drawn
 * centred at the show dimension (the view's size when none is set), stretched to it or, with
 * ImageType.COVER, scaled to cover it and cropped. setAdSize fixes the view's own size.
 */
public class GifImageView extends View {
	public enum ImageType {
		COVER
	}

	private Drawable picture;
	private ImageType imageType;
	private int showWidth;
	private int showHeight;
	private int adWidth;
	private int adHeight;

	public GifImageView(Context context) {
		super(context);
	}

	public void setGifImage(InputStream in) {
		try {
			// The bytes are read before releaseGif, so a failure while reading leaves the old
			// picture showing. An IOException while decoding comes after the release and leaves
			// the view blank.
			byte[] data = KyAdBaseView.input2byte(in);
			releaseGif();
			if (Build.VERSION.SDK_INT >= 28) {
				picture = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
				if (picture instanceof AnimatedImageDrawable) {
					((AnimatedImageDrawable) picture).start();
				}
			} else {
				picture = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
			}
			picture.setCallback(this);
			invalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		invalidate();
	}

	public void setAdSize(int width, int height) {
		adWidth = width;
		adHeight = height;
		requestLayout();
	}

	public void setImageType(ImageType type) {
		imageType = type;
		invalidate();
	}

	/** Stops the animation and lets the picture go. */
	public void releaseGif() {
		if (Build.VERSION.SDK_INT >= 28 && picture instanceof AnimatedImageDrawable) {
			((AnimatedImageDrawable) picture).stop();
		}
		if (picture != null) {
			// Clearing the callback stops a dropped drawable from invalidating this view later.
			picture.setCallback(null);
		}
		picture = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; if either is 0, the normal View measuring applies.
		if (adWidth > 0 && adHeight > 0) {
			setMeasuredDimension(adWidth, adHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == picture || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A picture without an intrinsic size is skipped, which also keeps the COVER scale from
		// dividing by zero.
		if (picture == null || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) {
			return;
		}
		int width = showWidth > 0 ? showWidth : getWidth();
		int height = showHeight > 0 ? showHeight : getHeight();
		// When the show size is larger than the view, left and top go negative and the overflow
		// falls outside the view.
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		int drawWidth = width;
		int drawHeight = height;
		if (imageType == ImageType.COVER) {
			// Example: an area of 300x200 and a picture of 100x100 give scale max(3, 2) = 3. The
			// image is drawn at 300x300, starting 50 pixels above the area, and the clip crops 50
			// pixels off the top and the bottom.
			float scale = Math.max((float) width / picture.getIntrinsicWidth(),
					(float) height / picture.getIntrinsicHeight());
			drawWidth = (int) (picture.getIntrinsicWidth() * scale);
			drawHeight = (int) (picture.getIntrinsicHeight() * scale);
		}
		// save and restore keep this clip from affecting drawing done after onDraw.
		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		picture.setBounds(left + (width - drawWidth) / 2, top + (height - drawHeight) / 2,
				left + (width + drawWidth) / 2, top + (height + drawHeight) / 2);
		picture.draw(canvas);
		canvas.restore();
	}
}
