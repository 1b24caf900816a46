package com.quadavan.activity.survey.pojos;

/**
 * Layout settings shared by the views of one survey.
 */
public class BKSurveyQuestionSettings {
    private final boolean tabletLayout;

    public BKSurveyQuestionSettings(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    public boolean isTabletLayout() {
        return tabletLayout;
    }
}
