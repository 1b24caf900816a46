package com.quadavan.uicomponents;

import android.text.Editable;
import android.text.TextWatcher;

import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;

/**
 * Writes what the user types in a survey field into the pojo it belongs to. Mode 1: the option's
 * free-form text; mode 2: the question's text answer; mode 3: the question's skip reason.
 */
public class AnswerTextWatcher implements TextWatcher {
    private final BKSurveyQuestion question;
    private BKSurveyOption option;
    private final int mode;

    public AnswerTextWatcher(BKSurveyQuestion question, BKSurveyOption option, int mode) {
        this.question = question;
        this.option = option;
        this.mode = mode;
    }

    /** Points the watcher at the option a reused row now shows. */
    public void setOption(BKSurveyOption option) {
        this.option = option;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (mode == 1 && option != null) {
            option.setFreeFormText(text);
        } else if (mode == 2 && question != null) {
            question.setAnswer(text);
        } else if (mode == 3 && question != null) {
            question.setSkipResponseText(text);
        }
    }
}
