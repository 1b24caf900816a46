/*
 * Adapts a survey question's options to RecyclerView rows and also serves as the object those rows
 * report toggles to. onCreateViewHolder picks the row class from the question type, and
 * onBindViewHolder hands each row its option and position. onOptionClicked recomputes the
 * question's answered flag from the options' selected states, notifies the OptionSelectedCallback
 * and redraws the rows. The question's options list is the shared state: rows toggle its entries
 * and the adapter reads them back.
 */
package com.quadavan.activity.survey.views.surveywithimage;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * The adapter of an image question's options, and the listener its rows report taps to: image
 * cells for the types whose answers are images, text rows otherwise. The question counts as
 * answered while any option is selected.
 */
public class OptionClickListener extends RecyclerView.Adapter<OptionClickListener.OptionHolder> {
    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final BKSurveyQuestionSettings settings;
    private final ActivityConfig config;

    public OptionClickListener(BKSurveyQuestion question, OptionSelectedCallback callback,
                               BKSurveyQuestionSettings settings, ActivityConfig config) {
        this.question = question;
        this.callback = callback;
        this.settings = settings;
        this.config = config;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BKSurveyQuestionType type = question.getQuestionType();
        // The row class comes from the question type, not from viewType, so every row of one
        // adapter is built as the same class.
        if (type == BKSurveyQuestionType.Q_ANSWER_CONTAINS_IMAGE
                || type == BKSurveyQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER) {
            return new OptionHolder(new BKSurveyResponseImageRow(parent.getContext(), this, settings, config));
        }
        return new OptionHolder(new BKSurveyImageOptionsResponseRow(parent.getContext(), this, question, settings));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        BKSurveyOption option = question.getOptions().get(position);
        // The instanceof check follows the class chosen in onCreateViewHolder, and both row kinds
        // get the same option and position.
        if (holder.itemView instanceof BKSurveyResponseImageRow) {
            ((BKSurveyResponseImageRow) holder.itemView).bindOption(option);
            ((BKSurveyResponseImageRow) holder.itemView).setIndex(position);
        } else {
            ((BKSurveyImageOptionsResponseRow) holder.itemView).bindOption(option);
            ((BKSurveyImageOptionsResponseRow) holder.itemView).setIndex(position);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the question's options list on each call, so it follows that
        // list's current size.
        return question.getOptions().size();
    }

    /**
     * Called by a row after it toggled its option.
     */
    public void onOptionClicked(BKSurveyOption option) {
        // The flag ORs the selected state of every option rather than using the clicked option:
        // options selected false, true, false give true, and an empty list gives false.
        boolean answered = false;
        for (BKSurveyOption each : question.getOptions()) {
            answered |= each.isSelected();
        }
        question.setAnswered(answered);
        // The callback runs after setAnswered, so it sees the recomputed flag.
        callback.onResponseReceived();
        // Every bound row is rebound, so rows whose selection changed alongside the clicked one
        // redraw from their option's current state.
        notifyDataSetChanged();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        OptionHolder(View row) {
            super(row);
        }
    }
}
