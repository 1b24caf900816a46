/*
 * Holds one option as read from the survey JSON, plus the answer state that the question views set
 * on it. BKSurveyQuestion.toAnswerJson later reads the selection, rating, slider value and
 * free-form text from here. Values parsed from JSON are final except selectable. The answer fields
 * start as 0, false or empty and change only through the setters or the public fields.
 */
package com.quadavan.activity.survey.pojos;

import org.json.JSONObject;

/**
 * One answer option of a survey question: its data from the survey JSON and the user's answer
 * (selection, rating, slider value, free-form text).
 */
public class BKSurveyOption {
    /** The rating (stars, emoji or NPS score); 0 = none. */
    public float rating;
    /** NPS: grey the other scores once one is chosen. */
    public boolean selectable;
    /** Whether the free-form field is currently enabled for this option. */
    public boolean freeFormEnabled;

    /**
     * Public so that BKSurveyQuestion.toAnswerJson can read it directly as the option's id in the
     * answer.
     */
    public final String id;
    private final String label;
    private final boolean freeForm;
    private final String freeFormHint;
    /**
     * Starts as an empty string, not null, so toAnswerJson can call isEmpty on an option that was
     * never typed into.
     */
    private String freeFormText = "";
    private final int minValue;
    private final int maxValue;
    private final String minLabel;
    private final String maxLabel;
    private int selectedValue;
    private boolean selected;
    private boolean answered;
    private final boolean skipOption;
    private final String imageUrl;

    public BKSurveyOption(JSONObject json) {
        id = json.optString("id");
        label = json.optString("label");
        // Unlike the other parsed values, this one is public and mutable, so a view can change it
        // after parsing.
        selectable = json.optBoolean("selectable");
        freeForm = json.optBoolean("freeForm");
        freeFormHint = json.optString("freeFormHint");
        minValue = json.optInt("minValue");
        maxValue = json.optInt("maxValue");
        minLabel = json.optString("minLabel");
        maxLabel = json.optString("maxLabel");
        skipOption = json.optBoolean("skipOption");
        // The null fallback makes a missing key give null rather than an empty string, so callers
        // can test whether an image exists.
        imageUrl = json.optString("imageUrl", null);
    }

    public String getLabel() {
        return label;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public boolean hasFreeForm() {
        return freeForm;
    }

    public String getFreeFormHint() {
        return freeFormHint;
    }

    public String getFreeFormText() {
        return freeFormText;
    }

    public void setFreeFormText(String freeFormText) {
        this.freeFormText = freeFormText;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getMinLabel() {
        return minLabel;
    }

    public String getMaxLabel() {
        return maxLabel;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSliderValue(float sliderValue) {
        // The cast truncates toward zero: a slider at 7.9 stores 7, and one at -0.5 stores 0.
        this.selectedValue = (int) sliderValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isSkipOption() {
        return skipOption;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
