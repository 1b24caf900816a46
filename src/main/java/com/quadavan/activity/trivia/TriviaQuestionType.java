package com.quadavan.activity.trivia;

/**
 * Trivia question types; the value is the "type" code of a question in the trivia data. A text
 * question has no image; the others carry images in the question, the answers or both.
 */
public enum TriviaQuestionType {
    Q_TEXT(1), Q_IMAGE_BASED_QUESTION(2), Q_ANSWER_CONTAINS_IMAGE(3), Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER(4);

    private final int value;

    TriviaQuestionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of this code; a text question for an unknown code. */
    public static TriviaQuestionType parse(int value) {
        for (TriviaQuestionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Q_TEXT;
    }
}
