/*
 * Holds one trivia answer parsed from JSON, plus the user's selected and highlighted flags, which
 * start false and are changed only through their setters.
 */
package com.quadavan.activity.trivia.pojos;

import org.json.JSONObject;

/**
 * One answer of a trivia question: its text or image, whether it is correct and its points, and
 * the user's pick.
 */
public class TriviaAnswer {
    public String text;
    private final String imageName;
    private final String imageUrl;
    private final int points;
    private final boolean correct;
    private boolean selected;
    private boolean highlighted;

    public TriviaAnswer(JSONObject json) {
        // The opt getters return defaults for missing keys: "" for the strings, 0 for points and
        // false for correct, so an answer without "correct" is wrong and one without "points" is
        // worth nothing.
        text = json.optString("text");
        imageName = json.optString("imageName");
        imageUrl = json.optString("imageUrl");
        points = json.optInt("points");
        correct = json.optBoolean("correct");
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPoints() {
        return points;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
