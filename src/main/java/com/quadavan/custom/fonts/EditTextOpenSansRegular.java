package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.EditText;

/**
 * An EditText in Open Sans Regular.
 */
public class EditTextOpenSansRegular extends EditText {

	public EditTextOpenSansRegular(Context context) {
		super(context);
		FontCache.apply(this, FontCache.REGULAR);
	}
}
