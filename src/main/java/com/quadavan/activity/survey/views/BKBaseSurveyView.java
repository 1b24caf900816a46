package com.quadavan.activity.survey.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the survey question views. It builds an outer layout ({@link #rootContainer}) holding an
 * inner one ({@link #contentContainer}); the subclasses put their content ({@link #contentView})
 * into the inner layout and attach the outer one. The content layout ({@link #contentLayout})
 * starts detached, ready to be attached by a subclass.
 */
public abstract class BKBaseSurveyView extends LinearLayout {
    protected LinearLayout rootContainer;
    protected LinearLayout contentContainer;
    protected LinearLayout contentLayout;
    protected View contentView;
    protected View scrollIndicator;

    public BKBaseSurveyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(VERTICAL);
        rootContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        contentContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootContainer.addView(contentContainer);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The hint that more content lies below the fold; this base makes none.
     */
    protected View createScrollIndicator(Context context) {
        return null;
    }

    /**
     * Keeps the scroll hint in step with scrolling; nothing to do while there is no hint.
     */
    protected void updateScrollIndicator() {
    }
}
