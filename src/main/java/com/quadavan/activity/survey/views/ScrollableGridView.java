/*
 * A GridView that, while expanded (the default), measures itself at the full height of its
 * content, so every row is laid out at once inside a scrolling parent. setExpanded(false) returns
 * to normal GridView measuring.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ScrollableGridView extends GridView {
    boolean expanded = true;

    public ScrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public ScrollableGridView(Context paramContext) {
        super(paramContext);
    }

    public ScrollableGridView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Measure with a very large height so every row is laid out, then fix the height to it
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    View.MeasureSpec.AT_MOST));
            // MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds for size.
            // Writing the measured height into the layout params fixes it for later passes. This
            // needs layout params to be already set.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}
