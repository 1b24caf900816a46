/*
 * Shows a survey question's options as a one-column GridView backed by a BKSurveyOptionsAdapter,
 * which receives the question, the callback and the settings. The constructor clears the base
 * class's contentLayout, puts the grid container in it and then adds contentLayout to this view.
 * Each scroll callback refreshes the base scroll indicator. layoutListener waits for a layout
 * pass, adds a new scroll indicator to contentLayout and then removes itself.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.uicomponents.BKSurveyOptionsAdapter;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyOptionsResponseView extends BKBaseSurveyView {

    private final BKSurveyQuestion question;
    /**
     * Dimension source; only its grid padding is used, and only for tablet layouts.
     */
    private final BKSurveyDimens style;
    private final BKSurveyQuestionSettings settings;
    private GridView gridView;
    /**
     * Callback when option is selected
     */
    private final OptionSelectedCallback callback;

    public BKSurveyOptionsResponseView(Context context, BKSurveyQuestion question,
                                       OptionSelectedCallback callback, BKSurveyQuestionSettings settings) {
        super(context);
        this.question = question;
        this.callback = callback;
        this.style = new BKSurveyDimens(context);
        this.settings = settings;
        // Removes anything already in contentLayout so it ends up holding only the grid container.
        contentLayout.removeAllViews();
        contentLayout.addView(createContainer());
        addView(contentLayout);
    }

    public LinearLayout createContainer() {
        LinearLayout parentContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parentContainer.setOrientation(LinearLayout.VERTICAL);
        containerparams.gravity = Gravity.TOP;
        parentContainer.addView(createGridView());
        parentContainer.setLayoutParams(containerparams);
        return parentContainer;
    }

    public View createGridView() {
        Context context = getContext();
        gridView = new GridView(context);
        // One column makes the grid act as a vertical list of option rows.
        gridView.setNumColumns(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);

        gridView.setAdapter(new BKSurveyOptionsAdapter(context, question, callback, settings));

        // The item click listener does nothing, so no option is selected through it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
            }
        });
        // Tablet layouts pad the grid on all sides with the grid padding from the dimensions;
        // phone layouts keep the default padding.
        if (settings.isTabletLayout()) {
            int margin = style.getGridPadding();
            gridView.setPadding(margin, margin, margin, margin);
        }

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback, so the indicator follows the grid's scroll
                // position.
                BKSurveyOptionsResponseView.this.updateScrollIndicator();
            }
        });
        return gridView;
    }

    /**
     * Global layout listener for knowing when the layout has changed.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Without a grid there is nothing to measure, so the listener returns and stays
            // registered.
            if (gridView == null) {
                BKUtilLogger.devD("gridview should not be null");
                return;
            }

            // Posted to the grid so the indicator is created after the current layout pass has
            // finished.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // With no children, getChildCount() - 1 is -1 and getChildAt returns null, so
                    // no indicator is added.
                    if (getChildAt(getChildCount() - 1) != null) {
                        BKSurveyOptionsResponseView.this.scrollIndicator = createScrollIndicator(getContext());
                        if (BKSurveyOptionsResponseView.this.scrollIndicator != null) {
                            BKSurveyOptionsResponseView.this.contentLayout.addView(BKSurveyOptionsResponseView.this.scrollIndicator);
                            BKSurveyOptionsResponseView.this.scrollIndicator.bringToFront();
                        }
                    }
                }
            });
            // Removes itself so the indicator is added once per registration. isAlive() is checked
            // because removing a listener from an observer that is no longer alive throws.
            if (gridView.getViewTreeObserver().isAlive()) {
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    };
}
