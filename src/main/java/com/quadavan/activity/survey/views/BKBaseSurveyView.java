package com.quadavan.activity.survey.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the survey question views. It builds an outer layout holding an inner one; the
 * subclasses fill the inner layout with their content and attach the outer one. The subclasses
 * come from several versions and name the three parts differently, so each part is reachable
 * under every name used: outer ({@link #ratingRow}, {@link #rootContainer}, {@link #mainLayout}),
 * inner ({@link #rootLayout}, {@link #contentContainer}, {@link #contentHolder}) and the content
 * slot ({@link #contentLayout}, {@link #surveyContent}, {@link #contentView}). The content layout
 * starts detached, ready to be attached by a subclass.
 */
public abstract class BKBaseSurveyView extends LinearLayout {
    protected LinearLayout ratingRow, rootContainer, mainLayout;
    protected LinearLayout rootLayout, contentContainer, contentHolder;
    protected LinearLayout contentLayout;
    protected View surveyContent, contentView;
    protected View scrollIndicator;

    public BKBaseSurveyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout outer = new LinearLayout(context);
        outer.setOrientation(VERTICAL);
        outer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(VERTICAL);
        inner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        outer.addView(inner);
        ratingRow = rootContainer = mainLayout = outer;
        rootLayout = contentContainer = contentHolder = inner;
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
