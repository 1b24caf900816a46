package com.quadavan.activity.trivia.pojos;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.apirequests.TriviaGradesParser;
import com.quadavan.inbox.InboxManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A trivia campaign read from its activity data: the questions, the grades, the texts and colours
 * of its screens, the folder of its images, and the score the user collects while answering.
 */
public class TriviaConfig {
    private final ArrayList<TriviaOptionImage> questions = new ArrayList<>();
    private final TriviaGradeConfig gradeConfig;
    private final int graphType;
    private final String selectedColor;
    private final String correctColor;
    private final String resultsTitle;
    private final String scoreTitle;
    private final String gradeTitle;
    private final String responsesLabel;
    private final String nextText;
    private final String continueText;
    private final String submitText;
    private final String imagesPath;
    private final boolean roundedButton;
    private final boolean largeLayout;
    private int[] gradeColors;
    private int score;

    public TriviaConfig(Context context, JSONObject json) {
        JSONArray list = json.optJSONArray("questions");
        for (int i = 0; list != null && i < list.length(); i++) {
            questions.add(new TriviaOptionImage(list.optJSONObject(i)));
        }
        gradeConfig = new TriviaGradesParser().parse(json.optJSONObject("grades"));
        graphType = json.optInt("graphType");
        selectedColor = json.optString("selectedColor", "#50C8FF");
        correctColor = json.optString("correctColor", "#59C7B4");
        resultsTitle = json.optString("resultsTitle");
        scoreTitle = json.optString("scoreTitle");
        gradeTitle = json.optString("gradeTitle");
        responsesLabel = json.optString("responsesLabel");
        nextText = json.optString("nextText", "Next");
        continueText = json.optString("continueText", "Continue");
        submitText = json.optString("submitText");
        String folder = json.optString("filename");
        imagesPath = TextUtils.isEmpty(folder) ? ""
                : InboxManager.getInboxFilePath(context, InboxManager.stripTrailingSuffix(folder));
        roundedButton = json.optBoolean("roundedButton");
        largeLayout = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public ArrayList<TriviaOptionImage> getQuestions() {
        return questions;
    }

    public TriviaGradeConfig getGradeConfig() {
        return gradeConfig;
    }

    public int getGraphType() {
        return graphType;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public String getCorrectColor() {
        return correctColor;
    }

    public String getResultsTitle() {
        return resultsTitle;
    }

    public String getScoreTitle() {
        return scoreTitle;
    }

    public String getGradeTitle() {
        return gradeTitle;
    }

    public String getResponsesLabel() {
        return responsesLabel;
    }

    public String getNextText() {
        return nextText;
    }

    public String getContinueText() {
        return continueText;
    }

    public String getSubmitText() {
        return submitText;
    }

    /** The folder the campaign's images were unzipped to. */
    public String getImagesPath() {
        return imagesPath;
    }

    public boolean isRoundedButton() {
        return roundedButton;
    }

    /** Tablet layout: wider padding around the answers and the grade list. */
    public boolean isLargeLayout() {
        return largeLayout;
    }

    /** The colours of the grades in the results chart, in grade order. */
    public int[] getGradeColors() {
        return gradeColors;
    }

    public void setGradeColors(int[] gradeColors) {
        this.gradeColors = gradeColors;
    }

    public int getScore() {
        return score;
    }

    /** Adds the points a question earned to the score. */
    public void updateScore(int earned) {
        score += earned;
    }

    /**
     * The grade the score reaches: the one with the highest minimum score not above it; "" when
     * the score reaches none.
     */
    public String getUserGrade() {
        TriviaGrade reached = null;
        for (TriviaGrade grade : gradeConfig.getGrades()) {
            if (grade.getMinScore() <= score && (reached == null || grade.getMinScore() > reached.getMinScore())) {
                reached = grade;
            }
        }
        return reached == null ? "" : reached.getGradeName();
    }
}
