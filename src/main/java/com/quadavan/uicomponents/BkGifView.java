package com.quadavan.uicomponents;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view behind an in-app message: Glide loads the background image into it, and
 * animates it when it is a GIF.
 */
public class BkGifView extends AppCompatImageView {

	public BkGifView(Context context) {
		super(context);
	}
}
