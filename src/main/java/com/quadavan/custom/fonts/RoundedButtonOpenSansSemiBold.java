package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A pill-shaped Button in Open Sans SemiBold. A background colour keeps the rounded shape.
 */
public class RoundedButtonOpenSansSemiBold extends ButtonOpenSansSemiBold {

	public RoundedButtonOpenSansSemiBold(Context context) {
		super(context);
	}

	@Override
	public void setBackgroundColor(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(24 * getResources().getDisplayMetrics().density);
		shape.setColor(color);
		setBackground(shape);
	}
}
