/*
 * applyTransformation runs on each frame with the interpolated time. It turns a Camera about the Y
 * axis by the matching angle and writes the result into the frame's matrix.
 */
package com.jalnotra.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D flip of the view about the vertical axis through (centerX, centerY), from fromDegrees to
 * toDegrees: at 90 and 270 the view is edge-on.
 */
public class RotateAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final Camera camera = new Camera();

	public RotateAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		camera.save();
		// Going from 0 to 180, time 0.5 gives 90 degrees, the edge-on midpoint.
		camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// Camera rotates about the origin, so the pivot is moved there first and moved back
		// afterwards.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
