package com.quadavan.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations used by the campaign screens.
 */
public final class ViewAnimator {

	private ViewAnimator() {
	}

	/**
	 * Slides the view in from the given edge to its own place, over durationMs.
	 */
	public static void slideIn(View view, AnimationConstants.SlideEdge edge, int durationMs) {
		float fromX = 0;
		float fromY = 0;
		switch (edge) {
			case TOP:
				fromY = -1;
				break;
			case BOTTOM:
				fromY = 1;
				break;
			case LEFT:
				fromX = -1;
				break;
			default:
				fromX = 1;
				break;
		}
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(durationMs);
		view.startAnimation(animation);
	}
}
