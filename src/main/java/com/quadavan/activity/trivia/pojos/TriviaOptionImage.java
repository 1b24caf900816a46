/*
 * Parses one trivia question from JSON and keeps the state of answering it. The constructor fixes
 * the type, texts, image, rule and answers. The answered, correct and answerScore fields start as
 * false, false and 0 and change only through their setters as the user answers.
 */
package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.trivia.TriviaQuestionType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One trivia question: its text, optional image, answers and answer rule (none = one pick), and
 * the result of the user's picks.
 */
public class TriviaOptionImage {
    /**
     * id is not final because setId can replace the parsed value.
     */
    private String id;
    private final TriviaQuestionType questionType;
    private final String questionText;
    private final String imageName;
    private final String imageUrl;
    private final TriviaAnswerRule answerRule;
    private final ArrayList<TriviaAnswer> options = new ArrayList<>();
    private boolean answered;
    private boolean correct;
    private int answerScore;

    public TriviaOptionImage(JSONObject json) {
        id = json.optString("id");
        // The default is Q_TEXT's code, and parse also maps unknown codes to Q_TEXT, so a missing
        // or unrecognised "type" gives a text question.
        questionType = TriviaQuestionType.parse(json.optInt("type", TriviaQuestionType.Q_TEXT.getValue()));
        questionText = json.optString("questionText");
        imageName = json.optString("imageName");
        imageUrl = json.optString("imageUrl");
        JSONObject rule = json.optJSONObject("answerRule");
        // The rule stays null when "answerRule" is absent, so readers of getAnswerRule must handle
        // null.
        answerRule = rule == null ? null : new TriviaAnswerRule(rule);
        JSONArray answers = json.optJSONArray("answers");
        // The null check in the loop condition covers a missing "answers" array and leaves options
        // empty.
        for (int i = 0; answers != null && i < answers.length(); i++) {
            options.add(new TriviaAnswer(answers.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TriviaQuestionType getQuestionType() {
        return questionType;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public TriviaAnswerRule getAnswerRule() {
        return answerRule;
    }

    public ArrayList<TriviaAnswer> getOptions() {
        return options;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public int getAnswerScore() {
        return answerScore;
    }

    public void setAnswerScore(int answerScore) {
        this.answerScore = answerScore;
    }
}
