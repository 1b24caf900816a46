/*
 * Feeds a RecyclerView with one slider row per option of a single survey question. The option
 * count is read once, when the adapter is built. Each new holder wraps a slider row made from the
 * question, its first option and the callback. Binding hands that row the option at its position,
 * and its index, after giving an option the user has not set a middle value.
 */
package com.quadavan.activity.survey.views;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

public class SurveySliderAdapter extends RecyclerView.Adapter<SurveySliderAdapter.SurveySliderViewHolder> {

    private final BKSurveyQuestion question;
    /**
     * Stays 0 if reading the options throws, for instance on a null list, so the adapter then
     * shows no rows instead of failing.
     */
    private int itemCount = 0;
    private final OptionSelectedCallback optionCallback;

    public SurveySliderAdapter(BKSurveyQuestion question, OptionSelectedCallback callback) {
        this.question = question;
        try {
            // The count is fixed here, and getItemCount never reads the list again, so options
            // added later are not shown by this adapter.
            itemCount = question.getOptions().size();
        } catch (Exception ignored) {
        }
        this.optionCallback = callback;
    }

    @Override
    public SurveySliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every new row starts with the first option, or null if there is none; the row at each
        // position gets its own option later, in bind.
        BKSurveyOption option = null;
        try {
            option = question.getOptions().get(0);
        } catch (Exception ignored) {
        }
        BKSurveySliderResponseRow sliderResponseRow = new BKSurveySliderResponseRow(parent.getContext(), question, option, optionCallback);
        return new SurveySliderViewHolder(sliderResponseRow);
    }

    @Override
    public void onBindViewHolder(SurveySliderViewHolder holder, int position) {
        // Reads the live options list on each bind, so position must stay below the count taken in
        // the constructor.
        holder.bind(question.getOptions().get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public class SurveySliderViewHolder extends RecyclerView.ViewHolder {

        private BKSurveySliderResponseRow row;

        public SurveySliderViewHolder(BKSurveySliderResponseRow row) {
            super(row);
            this.row = row;
        }

        void bind(BKSurveyOption option, int position) {
            try {
                // A slider the user has not set starts in the middle of its range
                if (!option.isSelected()) {
                    // For a minimum of 0 and a maximum of 10 the value written into the option is
                    // 5, so the option itself carries the start value.
                    float defaultProgress = (option.getMaxValue() + option.getMinValue()) / 2;
                    option.setSliderValue(defaultProgress);
                }
            } catch (Exception ignored) {
            }
            row.refresh(option);
            // The index is set after the refresh, so the row knows its own position as well as its
            // option.
            row.setIndex(position);
        }
    }
}
