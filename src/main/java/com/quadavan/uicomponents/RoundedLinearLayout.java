package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content is clipped to rounded corners (10dp).
 */
public class RoundedLinearLayout extends LinearLayout {

	public RoundedLinearLayout(Context context) {
		this(context, false);
	}

	/**
	 * @param topOnly round only the two top corners
	 */
	RoundedLinearLayout(Context context, final boolean topOnly) {
		super(context);
		final float radius = 10 * context.getResources().getDisplayMetrics().density;
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				// With only the top rounded, the outline runs past the bottom edge, so the
				// bottom corners stay square.
				int bottom = view.getHeight() + (topOnly ? (int) radius : 0);
				outline.setRoundRect(0, 0, view.getWidth(), bottom, radius);
			}
		});
		setClipToOutline(true);
	}
}
