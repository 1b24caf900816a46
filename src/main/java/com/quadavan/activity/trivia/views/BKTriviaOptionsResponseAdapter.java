/*
 * Shows one question's answer options in a RecyclerView, using image rows or text rows depending
 * on the question type. Rows call onOptionClicked, which enforces the selection rule, toggles the
 * option and then calls updateSelection. updateSelection recomputes each option's highlight, the
 * question's answered and correct flags and its earned score, reports the score to the trivia,
 * stores it on the question and notifies the callback. All of this state is held on the question
 * and its options, and the view holders read it again on every bind.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.activity.trivia.TriviaQuestionType;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaAnswerRule;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaOptionImage;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import java.util.ArrayList;

/**
 * Adapter for one question's options. It applies the selection rule, highlights correct answers,
 * scores the question and passes the score to the trivia.
 */
public class BKTriviaOptionsResponseAdapter extends RecyclerView.Adapter {
    private final TriviaOptionImage question;
    private final OptionSelectedCallback callback;
    private final TriviaConfig trivia;
    private final ActivityConfig config;
    /**
     * Fixed at construction from the number of options the question has.
     */
    private int itemCount;

    public BKTriviaOptionsResponseAdapter(TriviaOptionImage question, OptionSelectedCallback callback, TriviaConfig trivia, ActivityConfig config) {
        this.question = question;
        itemCount = question.getOptions().size();
        this.callback = callback;
        this.trivia = trivia;
        this.config = config;
    }

    public void resetAnswers() {
        // Passes the question's own id back to setId, then redraws every row from the question's
        // current state.
        question.setId(question.getId());
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so all rows of one question are of one kind.
        return question.getQuestionType().getValue();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TriviaAnswer option = question.getOptions().get(position);
        // The two image types get an image holder, matching what onCreateViewHolder builds for
        // them.
        if ((holder.getItemViewType() == TriviaQuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue()) || (holder.getItemViewType() == TriviaQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue())) {
            ImageRowViewHolder imageRowViewHolder = (ImageRowViewHolder) holder;
            imageRowViewHolder.bind(option, position);
        } else {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            rowViewHolder.bind(option, position);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        if ((viewType == TriviaQuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue()) || (viewType == TriviaQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue())) {
            BKTriviaOptionsResponseImageRow imageRow = new BKTriviaOptionsResponseImageRow(context, this, question, trivia, config);
            holder = new ImageRowViewHolder(imageRow);
        } else {
            BKTriviaOptionsResponseRow row = new BKTriviaOptionsResponseRow(context, this, trivia);
            holder = new RowViewHolder(row);
        }
        return holder;
    }


    /**
     * Toggles an option (a one-pick question only until answered). Under a rule whose selection mode
     * is not 1, a new selection is refused with the rule's error toast once maxSelections (when
     * nonzero) is reached. Deselecting is never blocked.
     */
    public void onOptionClicked(TriviaAnswer option, Context context) {
        TriviaAnswerRule answerRule = question.getAnswerRule();
        // With no rule, or with selection mode 1, clicks are accepted only while the question is
        // unanswered; any other mode accepts clicks at any time.
        if (!getQuestion().isAnswered() || (answerRule != null && answerRule.getSelectionMode() != 1)) {
            if (answerRule != null && answerRule.getSelectionMode() != 1 && !option.isSelected()) {
                ArrayList<TriviaAnswer> options = question.getOptions();
                Integer maxSelections = answerRule.getMaxSelections();
                int selectedCount = 0;
                for (TriviaAnswer answer : options) {
                    if (answer.isSelected()) {
                        selectedCount++;
                    }
                }
                // A maxSelections of 0 means no limit. For example, with a limit of 2 and two
                // options already selected, a click on a third option shows the toast and selects
                // nothing.
                if (maxSelections != 0 && selectedCount >= maxSelections) {
                    UiUtils.showToast(context, answerRule.getErrorMessage());
                    // Redraws the rows so they match the selection state, which is left unchanged.
                    notifyDataSetChanged();
                    return;
                }
            }
            BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isSelected());
            // The toggle happens before updateSelection, which reads the new state.
            option.setSelected(!option.isSelected());
            updateSelection(option);
        }
        notifyDataSetChanged();

    }


    /**
     * Has two paths: a rule with selection mode 2 (many picks), and no rule or mode 1 (one pick).
     * A rule with any other mode changes nothing here, but the rows are still redrawn and the
     * callback is still notified.
     */
    public void updateSelection(TriviaAnswer option) {
        int earned = 0;
        TriviaAnswerRule answerRule = question.getAnswerRule();
        if (answerRule != null && answerRule.getSelectionMode() != 1) {

            if (answerRule.getSelectionMode() == 2) {
                if (option.isSelected()) {
                    // The clicked option is highlighted only when it is selected and correct.
                    option.setHighlighted(option.isCorrect());
                } else {
                    option.setHighlighted(false);
                }
                boolean isAnswered = false;
                ArrayList<TriviaAnswer> options = question.getOptions();
                for (TriviaAnswer answer : options) {
                    if (answer.isSelected()) {
                        isAnswered = true;
                        break;
                    }
                }
                question.setAnswered(isAnswered);
                if (isAnswered) {
                    if (satisfiesRule(answerRule, options)) {
                        // Scoring mode 1 earns the fixed score. Mode 2 earns the sum of the points
                        // of the selected correct options. Any other mode earns 0.
                        if (answerRule.getScoringMode() == 1) {
                            earned = answerRule.getFixedScore();
                        } else if (answerRule.getScoringMode() == 2) {
                            for (TriviaAnswer answer : options) {
                                if (answer.isSelected() && answer.isCorrect()) {
                                    earned += answer.getPoints();
                                }
                            }
                        }
                    }
                }
                // Correct options that are not selected are always highlighted, which reveals
                // them.
                for (TriviaAnswer answer : options) {
                    if (!answer.isSelected() && answer.isCorrect()) {
                        answer.setHighlighted(true);
                    }
                }

                // The question counts as correct whenever it earned a nonzero amount.
                question.setCorrect(earned != 0);
                // updateScore receives the change of the question's earned amount on every toggle.
                trivia.updateScore(earned - question.getAnswerScore());
                // Stored so the next toggle can compute its difference. For example, a stored 5
                // and a new 8 send +3, and then 8 is stored here.
                question.setAnswerScore(earned);
            }
        } else {
            ArrayList<TriviaAnswer> options = question.getOptions();
            // Starts at the clicked option's index. The option must be one of the question's
            // options, or the index stays −1.
            int maxPointsIndex = -1;
            for (int i = 0; i < options.size(); i++) {
                TriviaAnswer answer = options.get(i);
                answer.setHighlighted(false);
                // Clears every highlight and deselects every option except the clicked one, so at
                // most one option stays selected.
                if (answer != option) {
                    answer.setSelected(false);
                } else {
                    maxPointsIndex = i;
                }
            }
            question.setAnswered(option.isSelected());

            // When the clicked option is wrong, every correct option is highlighted and the index
            // moves to the correct option with the most points. Because the comparison is strict,
            // the first one wins a tie.
            if (!options.get(maxPointsIndex).isCorrect()) {
                maxPointsIndex = -1;
                for (int i = 0; i < options.size(); i++) {
                    TriviaAnswer answer = options.get(i);
                    if (answer.isCorrect()) {
                        answer.setHighlighted(true);
                        if ((maxPointsIndex == -1) ||
                                (answer.getPoints() > options.get(maxPointsIndex).getPoints())) {
                            maxPointsIndex = i;
                        }
                    }
                }

            }

            // A selected option earns its points whether or not it is correct; only the correct
            // flag differs. For example, a wrong option worth 2 points earns 2.
            if (option.isSelected() && option.isCorrect()) {
                earned = option.getPoints();
                question.setCorrect(true);
            } else if (option.isSelected()) {
                earned = option.getPoints();
                question.setCorrect(false);

            } else {
                question.setCorrect(false);
            }
            // This path passes the full earned amount, not its difference from the stored
            // answerScore.
            trivia.updateScore(earned);
            // The target option (the clicked one, or the best correct one when the clicked one is
            // wrong) is highlighted while the clicked option is selected and unhighlighted when it
            // is not.
            options.get(maxPointsIndex).setHighlighted(option.isSelected());
            question.setAnswerScore(earned);
        }
        notifyDataSetChanged();

        BKUtilLogger.showInfoLog("bk_test", "question answered:" + question.getId() + " index:");
        callback.onResponseReceived();
    }

    private boolean satisfiesRule(TriviaAnswerRule answerRule, ArrayList<TriviaAnswer> options) {
        // Validation mode 1 needs any selected correct option. Mode 2 needs at least one
        // selection, with every selection correct. Mode 3 needs all correct options chosen and no
        // wrong ones. Mode 4 needs all correct options chosen, with wrong ones allowed. Any other
        // mode fails.
        int validate = answerRule.getValidationMode();
        boolean validity = validate == 1;
        if (validate == 1) {
            for (TriviaAnswer answer : options) {
                if (answer.isSelected() && answer.isCorrect()) {
                    return true;
                }
            }
        } else if (validate == 2) {
            validity = false;
            for (TriviaAnswer answer : options) {
                if (answer.isSelected()) {
                    if (answer.isCorrect()) {
                        validity = true;
                    } else {
                        return false;
                    }
                }
            }
            return validity;
        } else {
            int totalCorrect = 0;
            int chosenCorrect = 0;
            int chosenWrong = 0;
            for (TriviaAnswer answer : options) {
                if (answer.isCorrect()) {
                    totalCorrect++;
                }
                if (answer.isSelected()) {
                    if (answer.isCorrect()) {
                        chosenCorrect++;
                    } else {
                        chosenWrong++;
                    }
                }
            }
            // For example, if A and B are correct and A, B and C are selected, mode 3 fails and
            // mode 4 passes.
            if (validate == 3) {
                return ((totalCorrect == chosenCorrect) && (chosenWrong == 0));
            } else if (validate == 4) {
                if (totalCorrect == chosenCorrect) {
                    return true;
                }
            }
        }
        return false;
    }


    public TriviaOptionImage getQuestion() {
        return question;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Inner, non-static classes, so bind can read the adapter's question.
     */
    public class ImageRowViewHolder extends RecyclerView.ViewHolder {
        private BKTriviaOptionsResponseImageRow imageRow;

        public ImageRowViewHolder(@NonNull BKTriviaOptionsResponseImageRow imageRow) {
            super(imageRow);
            this.imageRow = imageRow;
        }

        void bind(TriviaAnswer option, int position) {
            imageRow.bind(option);
            imageRow.setIndex(position);
            // Once the question is answered, the row shows its answered background. Before that,
            // only unselected image rows are reset, and selected ones keep their look.
            if (question.isAnswered()) {
                imageRow.updateBackground();
            } else if (!option.isSelected()) {
                imageRow.resetSelection();
            }

        }

    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        private BKTriviaOptionsResponseRow row;

        public RowViewHolder(@NonNull BKTriviaOptionsResponseRow row) {
            super(row);
            this.row = row;
        }

        void bind(TriviaAnswer option, int position) {
            row.bind(option);
            row.setIndex(position);
            // Text rows return to the default border whenever the question is unanswered, whether
            // or not the option is selected.
            if (question.isAnswered()) {
                row.updateBackground();
            } else {
                row.applyDefaultBorder();
            }

        }
    }
}
