package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * A row of emojis, one per pair of images given; only the chosen one shows its selected image.
 */
public class BKUIEmojiBar extends BKUIAbsRatingBar {
    private final List<Bitmap> selected;
    private final List<Bitmap> unselected;

    public BKUIEmojiBar(Context context, List<Bitmap> selected, List<Bitmap> unselected) {
        super(context, selected.size());
        this.selected = selected;
        this.unselected = unselected;
        setRating(0);
    }

    @Override
    protected Bitmap getItemBitmap(int index, int rating) {
        return index == rating - 1 ? selected.get(index) : unselected.get(index);
    }
}
