package com.quadavan.utils;

/**
 * Constants shared by the view animations.
 */
public final class AnimationConstants {

	/** The screen edge a view slides in from. */
	public enum SlideEdge {
		TOP, BOTTOM, LEFT, RIGHT
	}

	private AnimationConstants() {
	}
}
