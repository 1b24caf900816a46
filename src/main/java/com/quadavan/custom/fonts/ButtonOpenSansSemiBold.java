package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.Button;

/**
 * A Button in Open Sans SemiBold.
 */
public class ButtonOpenSansSemiBold extends Button {

	public ButtonOpenSansSemiBold(Context context) {
		super(context);
		FontCache.apply(this, FontCache.SEMI_BOLD);
	}
}
