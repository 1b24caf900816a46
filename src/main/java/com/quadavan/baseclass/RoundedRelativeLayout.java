/*
 * The outline is recomputed from the view's current size, so the rounded clip follows any resize.
 */
package com.quadavan.baseclass;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose content is clipped to rounded corners (10dp).
 */
public class RoundedRelativeLayout extends RelativeLayout {

	public RoundedRelativeLayout(Context context) {
		super(context);
		// The radius is 10dp in pixels, for example 30px at density 3.
		final float radius = 10 * context.getResources().getDisplayMetrics().density;
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
			}
		});
		// Without this, the outline shapes only the shadow and children would draw past the
		// corners.
		setClipToOutline(true);
	}
}
