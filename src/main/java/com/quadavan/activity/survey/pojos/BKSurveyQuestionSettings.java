package com.quadavan.activity.survey.pojos;

/**
 * Layout settings shared by the views of one survey. The views ask for the one wide-layout flag
 * under several names.
 */
public class BKSurveyQuestionSettings {
    private final boolean tabletLayout;

    public BKSurveyQuestionSettings(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    public boolean isTabletLayout() {
        return tabletLayout;
    }

    public boolean isPaddedLayout() {
        return tabletLayout;
    }

    public boolean hasPadding() {
        return tabletLayout;
    }

    public boolean hasResponsePadding() {
        return tabletLayout;
    }
}
