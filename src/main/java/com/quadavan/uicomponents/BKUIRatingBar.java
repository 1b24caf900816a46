package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stars, five unless a count is given; a rating of n fills the first n.
 */
public class BKUIRatingBar extends BKUIAbsRatingBar {
    private final Bitmap selected;
    private final Bitmap unselected;

    public BKUIRatingBar(Context context, Bitmap selected, Bitmap unselected) {
        this(context, selected, unselected, 5);
    }

    public BKUIRatingBar(Context context, Bitmap selected, Bitmap unselected, int count) {
        super(context, count);
        this.selected = selected;
        this.unselected = unselected;
        setRating(0);
    }

    @Override
    protected Bitmap getItemBitmap(int index, int rating) {
        return index < rating ? selected : unselected;
    }
}
