/*
 * Wraps one survey question. The constructor reads its type code, texts, flags and options from
 * JSON. Views then write the answer, the skip reason and the answered flag, and toAnswerJson turns
 * that state into the object sent to the server. The question owns its options, and their
 * selection decides which ones the answer lists.
 */
package com.quadavan.activity.survey.pojos;

import com.quadavan.activity.survey.BKSurveyQuestionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One survey question from the survey JSON, with the answer the views write into it.
 */
public class BKSurveyQuestion {
    /** The rating at or below which the skip-reason box shows. */
    public int skipThreshold;

    private final String id;
    private final BKSurveyQuestionType type;
    private final String questionText;
    private final String imageUrl;
    private final boolean skippable;
    private final boolean required;
    private final String skipHint;
    private final String answerHint;
    private final List<BKSurveyOption> options = new ArrayList<>();
    private String answer = "";
    private String skipResponseText = "";
    private boolean answered;

    public BKSurveyQuestion(JSONObject json) {
        id = json.optString("id");
        // parse gives null for an unknown code; toAnswerJson then sends type 0, and BKSurveyView
        // shows the question as single selection without free form.
        type = BKSurveyQuestionType.parse(json.optInt("type"));
        questionText = json.optString("questionText");
        // The key is null, not empty, when it is missing, matching BKSurveyOption's image URL.
        imageUrl = json.optString("imageUrl", null);
        skippable = json.optBoolean("skippable");
        required = json.optBoolean("required");
        skipHint = json.optString("skipHint");
        answerHint = json.optString("answerHint");
        // Zero when the key is missing.
        skipThreshold = json.optInt("skipThreshold");
        JSONArray array = json.optJSONArray("options");
        for (int i = 0; array != null && i < array.length(); i++) {
            options.add(new BKSurveyOption(array.optJSONObject(i)));
        }
    }

    /**
     * The answer as sent to the server: the selected options with their rating, slider value and
     * free-form text, the question's own text answer and the skip reason.
     */
    public JSONObject toAnswerJson() throws JSONException {
        JSONArray selected = new JSONArray();
        for (BKSurveyOption option : options) {
            // Only selected options enter the answer, so the rating or slider value of an
            // unselected option is dropped.
            if (!option.isSelected()) {
                continue;
            }
            JSONObject json = new JSONObject().put("id", option.id).put("label", option.getLabel());
            // The question type decides which value is attached. A slider option sends its integer
            // value, and a star, emoji or NPS option sends its float rating. For example, a
            // selected NPS option rated 9 gets id, label and a rating of 9. Any other type adds
            // neither value.
            if (type == BKSurveyQuestionType.Q_SLIDER_RATING) {
                json.put("value", option.getSelectedValue());
            } else if (type == BKSurveyQuestionType.Q_RATING || type == BKSurveyQuestionType.Q_MULTIPLE_RATING
                    || type == BKSurveyQuestionType.Q_EMOJI_RATING || type == BKSurveyQuestionType.Q_MULTIPLE_EMOJI
                    || type == BKSurveyQuestionType.Q_NPS_RATING) {
                json.put("rating", option.getRating());
            }
            // The free-form key is left out entirely when the text is empty.
            if (!option.getFreeFormText().isEmpty()) {
                json.put("freeFormText", option.getFreeFormText());
            }
            selected.put(json);
        }
        // The answer and skip reason start as empty strings, so a question the user never touched
        // still sends them. The answered flag and the options array, which may be empty, are
        // always included.
        return new JSONObject().put("id", id).put("type", type == null ? 0 : type.getId())
                .put("answered", answered).put("options", selected)
                .put("answer", answer).put("skipResponseText", skipResponseText);
    }

    public String getQuestionText() {
        return questionText;
    }

    public BKSurveyQuestionType getQuestionType() {
        return type;
    }

    public List<BKSurveyOption> getOptions() {
        return options;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSkipHint() {
        return skipHint;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerHint() {
        return answerHint;
    }

    public String getSkipResponseText() {
        return skipResponseText;
    }

    public void setSkipResponseText(String skipResponseText) {
        this.skipResponseText = skipResponseText;
    }

    public boolean isSkippable() {
        return skippable;
    }

    /** Whether the survey may move on only once this question is answered. */
    public boolean isRequired() {
        return required;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Views call this when a response is recorded. BKSurveyView reads it to enable Next on a
     * required question and to colour the page dots.
     */
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
