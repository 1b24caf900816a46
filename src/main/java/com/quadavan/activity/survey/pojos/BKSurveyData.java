/*
 * Parses a survey campaign's JSON into its title, button texts and ordered question pojos. Later
 * it gathers each question's answer JSON in the same order for sending. getQuestions hands out the
 * live list, so the answers the views write land in the objects this class serialises.
 */
package com.quadavan.activity.survey.pojos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey campaign parsed from its stored activity data: the title, the button texts and the
 * questions, which collect the user's answers.
 */
public class BKSurveyData {
    private final String title;
    private final String submitText;
    private final String nextText;
    private final String previousText;
    private final List<BKSurveyQuestion> questions = new ArrayList<>();

    public BKSurveyData(JSONObject json) {
        title = json.optString("title");
        // Missing keys fall back to these English texts, while a missing title becomes an empty
        // string.
        submitText = json.optString("submitText", "Submit");
        nextText = json.optString("nextText", "Next");
        previousText = json.optString("previousText", "Previous");
        JSONArray array = json.optJSONArray("questions");
        // A missing or non-array "questions" value leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            questions.add(new BKSurveyQuestion(array.optJSONObject(i)));
        }
    }

    /**
     * The answers of every question, in order.
     */
    public JSONArray toAnswerJson() throws JSONException {
        JSONArray answers = new JSONArray();
        for (BKSurveyQuestion question : questions) {
            // Unanswered questions are included too, so entry i always belongs to question i.
            answers.put(question.toAnswerJson());
        }
        return answers;
    }

    public String getTitle() {
        return title;
    }

    public String getSubmitText() {
        return submitText;
    }

    public String getNextText() {
        return nextText;
    }

    public String getPreviousText() {
        return previousText;
    }

    public List<BKSurveyQuestion> getQuestions() {
        return questions;
    }
}
