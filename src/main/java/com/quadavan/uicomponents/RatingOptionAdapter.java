/*
 * Feeds a RecyclerView one BKSurveyRatingResponseRow per option of the question. getItemCount is
 * the option count. Each new row is built on the first option, and binding then points the row at
 * the option and index of its position. Every row shares the same question and callback.
 */
package com.quadavan.uicomponents;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.views.BKSurveyRatingResponseRow;
import com.quadavan.callback.OptionSelectedCallback;

/**
 * One rating row per option of a question that rates several options.
 */
public class RatingOptionAdapter extends RecyclerView.Adapter<RatingOptionAdapter.RatingViewHolder> {
    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;

    public RatingOptionAdapter(BKSurveyQuestion question, OptionSelectedCallback callback) {
        this.question = question;
        this.callback = callback;
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built with the first option; binding points the row at its own.
        return new RatingViewHolder(new BKSurveyRatingResponseRow(parent.getContext(), question,
                question.getOptions().get(0), callback));
    }

    @Override
    public void onBindViewHolder(RatingViewHolder holder, int position) {
        // A recycled row still shows the option it last held, so each bind resets both the option
        // and the index.
        holder.row.setOption(question.getOptions().get(position));
        holder.row.setIndex(position);
    }

    @Override
    public int getItemCount() {
        return question.getOptions().size();
    }

    /**
     * The row is itself the item view, so binding reaches it through this field.
     */
    static class RatingViewHolder extends RecyclerView.ViewHolder {
        final BKSurveyRatingResponseRow row;

        RatingViewHolder(BKSurveyRatingResponseRow row) {
            super(row);
            this.row = row;
        }
    }
}
