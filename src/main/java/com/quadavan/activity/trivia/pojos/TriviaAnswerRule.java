package com.quadavan.activity.trivia.pojos;

import org.json.JSONObject;

/**
 * How a question is answered and scored. Selection mode 1 takes one pick, 2 several picks that
 * are scored; maxSelections 0 sets no limit. Scoring mode 1 gives the fixed score, 2 the points
 * of the correct picks. Validation mode 1 needs a correct pick, 2 only correct picks, 3 exactly
 * the correct answers, 4 every correct answer.
 */
public class TriviaAnswerRule {
    private final int selectionMode;
    private final Integer maxSelections;
    private final String errorMessage;
    private final int scoringMode;
    private final int fixedScore;
    private final int validationMode;

    public TriviaAnswerRule(JSONObject json) {
        selectionMode = json.optInt("selectionMode", 1);
        maxSelections = json.optInt("maxSelections");
        errorMessage = json.optString("errorMessage");
        scoringMode = json.optInt("scoringMode", 2);
        fixedScore = json.optInt("fixedScore");
        validationMode = json.optInt("validationMode", 1);
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public Integer getMaxSelections() {
        return maxSelections;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getScoringMode() {
        return scoringMode;
    }

    public int getFixedScore() {
        return fixedScore;
    }

    public int getValidationMode() {
        return validationMode;
    }
}
