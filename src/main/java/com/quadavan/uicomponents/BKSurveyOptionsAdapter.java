/*
 * Shows one row for each option in the question's option list and reuses recycled rows by
 * rebinding them to the option at their new position. Rows report their toggles back through
 * onOptionSelected. That method clears the other options of a single-selection question,
 * recomputes the question's answered flag, tells the callback and redraws every row.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * The option rows of a selection question. It keeps the selection rules: a single-selection
 * question keeps one option selected, and the question counts as answered while any option is.
 * The question's own text answer shows under the last option for the free-form types.
 */
public class BKSurveyOptionsAdapter extends BaseAdapter {
    private final Context context;
    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final BKSurveyQuestionSettings settings;

    public BKSurveyOptionsAdapter(Context context, BKSurveyQuestion question, OptionSelectedCallback callback,
                                  BKSurveyQuestionSettings settings) {
        this.context = context;
        this.question = question;
        this.callback = callback;
        this.settings = settings;
    }

    @Override
    public int getCount() {
        return question.getOptions().size();
    }

    @Override
    public BKSurveyOption getItem(int position) {
        return question.getOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than particular options.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BKSurveyOption option = getItem(position);
        // A recycled row is rebound rather than rebuilt, so the option passed to the constructor
        // only matters for a new row. The calls below must run on every bind because the row may
        // last have shown another position.
        BKSurveyOptionsResponseRow row = convertView instanceof BKSurveyOptionsResponseRow
                ? (BKSurveyOptionsResponseRow) convertView
                : new BKSurveyOptionsResponseRow(context, this, question, option, callback, settings);
        row.bind(option);
        row.setIndex(position);
        row.setFreeFormVisible(option.isSelected());
        BKSurveyQuestionType type = question.getQuestionType();
        boolean withFreeForm = type == BKSurveyQuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM
                || type == BKSurveyQuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM;
        // For example, with four options and a free-form type, only position 3 shows the answer
        // field, and a reused row that moves from position 3 elsewhere hides it again.
        row.setAnswerVisibility(withFreeForm && position == getCount() - 1 ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Called by a row after it toggled its option.
     */
    public void onOptionSelected(BKSurveyOption option) {
        BKSurveyQuestionType type = question.getQuestionType();
        // Any type other than the two multiple-selection types counts as single here.
        boolean single = type != BKSurveyQuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM
                && type != BKSurveyQuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM;
        boolean answered = false;
        for (BKSurveyOption other : question.getOptions()) {
            // Others are cleared only when the toggled option ended up selected, so unselecting an
            // option in single mode leaves the rest unchanged and can drop answered to false.
            if (single && other != option && option.isSelected()) {
                other.setSelected(false);
            }
            answered |= other.isSelected();
        }
        question.setAnswered(answered);
        callback.onResponseReceived();
        // Redrawing updates the rows whose options were cleared and their free-form fields.
        notifyDataSetChanged();
    }
}
