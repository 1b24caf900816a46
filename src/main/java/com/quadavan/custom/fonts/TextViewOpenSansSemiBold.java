package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView in Open Sans SemiBold.
 */
public class TextViewOpenSansSemiBold extends TextView {

	public TextViewOpenSansSemiBold(Context context) {
		super(context);
		FontCache.apply(this, FontCache.SEMI_BOLD);
	}
}
