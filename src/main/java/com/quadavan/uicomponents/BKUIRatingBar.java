package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Five stars; a rating of n fills the first n.
 */
public class BKUIRatingBar extends BKUIAbsRatingBar {
    private final Bitmap selected;
    private final Bitmap unselected;

    public BKUIRatingBar(Context context, Bitmap selected, Bitmap unselected) {
        super(context, 5);
        this.selected = selected;
        this.unselected = unselected;
        setRating(0);
    }

    @Override
    protected Bitmap getItemBitmap(int index, int rating) {
        return index < rating ? selected : unselected;
    }
}
