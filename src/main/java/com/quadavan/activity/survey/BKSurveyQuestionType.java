package com.quadavan.activity.survey;

/**
 * Survey question types. The id is the "type" code of a question in the survey data and picks the
 * view that shows the question.
 */
public enum BKSurveyQuestionType {
    Q_SINGLE_SELECTION_WITHOUT_FREE_FORM(1), Q_SINGLE_SELECTION_WITH_FREE_FORM(2),
    Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM(3), Q_MULTIPLE_SELECTION_WITH_FREE_FORM(4),
    Q_RATING(5), Q_MULTIPLE_RATING(6), Q_EMOJI_RATING(7), Q_MULTIPLE_EMOJI(8),
    Q_NPS_RATING(9), Q_SLIDER_RATING(10),
    Q_IMAGE_BASED_QUESTION(11), Q_ANSWER_CONTAINS_IMAGE(12), Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER(13);

    private final int id;

    BKSurveyQuestionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the type with this id, or null for an unknown code.
     */
    public static BKSurveyQuestionType parse(int id) {
        for (BKSurveyQuestionType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
