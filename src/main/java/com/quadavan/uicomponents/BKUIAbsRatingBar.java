package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of tappable rating images that share its width. Tapping item k sets the rating to k; tapping the current
 * rating again clears it to 0. Subclasses say which image each item shows, and set the first
 * rating once their images are in place.
 */
public abstract class BKUIAbsRatingBar extends LinearLayout {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final int itemCount;
    private int rating;
    private OnRatingBarChangeListener listener;

    protected BKUIAbsRatingBar(Context context, int itemCount) {
        super(context);
        this.itemCount = itemCount;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < itemCount; i++) {
            final int value = i + 1;
            ImageView item = new ImageView(context);
            item.setPadding(8, 8, 8, 8);
            // Items share the bar's width, so a bar wider than its parent shrinks them instead of
            // losing the last ones.
            item.setAdjustViewBounds(true);
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(value == rating ? 0 : value);
                    if (listener != null) {
                        listener.onRatingChanged(BKUIAbsRatingBar.this, rating, true);
                    }
                }
            });
            addView(item);
        }
    }

    /** The image of item index (0-based) under the given rating. */
    protected abstract Bitmap getItemBitmap(int index, int rating);

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(itemCount, Math.round(rating)));
        refresh();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < itemCount; i++) {
            ((ImageView) getChildAt(i)).setImageBitmap(getItemBitmap(i, rating));
        }
    }
}
