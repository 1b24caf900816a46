package com.quadavan.activity.ratings;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view around its vertical axis: the first half turns it away with the "from"
 * view showing, then "to" replaces "from" and the second half turns it back. reverse() swaps the
 * two views.
 */
public class FlipAnimation extends Animation {

	private final Camera camera = new Camera();
	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private boolean swapped;

	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		setDuration(700);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		View view = fromView;
		fromView = toView;
		toView = view;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = (float) (180.0 * interpolatedTime);
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			if (!swapped) {
				swapped = true;
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
