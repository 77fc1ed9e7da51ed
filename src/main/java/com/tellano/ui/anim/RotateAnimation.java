package com.tellano.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D flip about the vertical axis through (centerX, centerY), 300 ms long.
 * Direction 0 turns in from 90 degrees, 1 turns out to -90, 2 turns in from -90, 3 turns out to 90.
 * Turning out with 1 then in with 0 (or 3 then 2) looks like one card turning over.
 */
public class RotateAnimation extends Animation {

	private static final long DURATION = 300;

	private final float centerX;

	private final float centerY;

	private final float fromDegrees;

	private final float toDegrees;

	private Camera camera;

	public RotateAnimation(float centerX, float centerY, int direction) {
		this.centerX = centerX;
		this.centerY = centerY;
		switch (direction) {
		case 0:
			fromDegrees = 90;
			toDegrees = 0;
			break;
		case 1:
			fromDegrees = 0;
			toDegrees = -90;
			break;
		case 2:
			fromDegrees = -90;
			toDegrees = 0;
			break;
		default:
			fromDegrees = 0;
			toDegrees = 90;
			break;
		}
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
