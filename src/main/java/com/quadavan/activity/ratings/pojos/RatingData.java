/*
 * Holds the settings and the running state of one rating prompt. It carries the display texts, the
 * rating range, the layout flags that pick between the in-app card and the app-store panel, and
 * the outcome flags (rated, submitted, dismissed, skippable). The views read their texts and flags
 * from it. BKRatingFeedbackView writes feedbackText back on every edit, so the object passed
 * around always holds the latest typed comment.
 */
package com.quadavan.activity.ratings.pojos;

import java.io.Serializable;

/**
 * Every field is a String or a primitive, so default Java serialization covers the whole object.
 */
public class RatingData implements Serializable {
    /**
     * These String fields start as empty strings rather than null, so their getters return ""
     * until a setter stores something else. Passing null to a setter brings null back.
     */
    public String headerText = "";
    public String ratingQuestion = "";
    public String redirectionText = "";
    public String footerText = "";
    public String feedbackText = "";
    public String closeLabel = "";
    public String skipLabel = "";
    public String subtitle = "";
    public String placeholderText = "";
    /**
     * The hint, title, appStoreUrl and submitLabel fields have no initializer and stay null until
     * set. BKRatingFeedbackView treats a null or empty hint the same way and uses its own default
     * text.
     */
    private String hint;
    /**
     * The scale and range values are stored exactly as given. Nothing here checks that minRating
     * is at most maxRating or that selectedRating lies between them.
     */
    public int ratingScale;
    public int minRating;
    public int maxRating;
    private String title;
    private int requestCode;
    private int feedbackMaxLength;
    private String appStoreUrl;
    private String submitLabel;
    private int ratingId;
    /**
     * isAppStore picks which layout BKRatingActivityLayout and BKRatingRedirectionView build.
     * isFullScreen scales the bottom bar height by 1.6.
     */
    private boolean isFullScreen;
    private boolean isAppStore;
    private boolean isSubmitted = false;
    private boolean isEditable;
    /**
     * These public boolean fields share their names with the isSkippable(), isRated() and
     * isDismissed() methods. Java keeps fields and methods in separate namespaces, so both
     * compile, and callers can bypass the setters.
     */
    public boolean isSkippable = false;
    public boolean isRated = false;
    public boolean isDismissed = false;
    public int displayOrder;
    public int selectedRating;

    public int getSelectedRating() {
        return selectedRating;
    }

    public void setSelectedRating(int selectedRating) {
        this.selectedRating = selectedRating;
    }

    public void setRatingQuestion(String ratingQuestion) {
        this.ratingQuestion = ratingQuestion;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public int getRatingId() {
        return ratingId;
    }

    public void setRatingId(int ratingId) {
        this.ratingId = ratingId;
    }

    /**
     * BKRatingFeedbackView calls this on every text change with the whole current text, not a
     * delta.
     */
    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setRated(boolean rated) {
        isRated = rated;
    }

    public String getRatingQuestion() {
        return ratingQuestion;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public void setAppStore(boolean appStore) {
        isAppStore = appStore;
    }

    public String getHint() {
        return hint;
    }

    public void setRatingScale(int ratingScale) {
        this.ratingScale = ratingScale;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setFeedbackMaxLength(int feedbackMaxLength) {
        this.feedbackMaxLength = feedbackMaxLength;
    }

    public void setSkipLabel(String skipLabel) {
        this.skipLabel = skipLabel;
    }

    public void setSkippable(boolean skippable) {
        isSkippable = skippable;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setRedirectionText(String redirectionText) {
        this.redirectionText = redirectionText;
    }

    public void setDismissed(boolean dismissed) {
        isDismissed = dismissed;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public void setMinRating(int minRating) {
        this.minRating = minRating;
    }

    public void setSubmitLabel(String submitLabel) {
        this.submitLabel = submitLabel;
    }

    public int getRatingScale() {
        return ratingScale;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public String getRedirectionText() {
        return redirectionText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public String getSubmitLabel() {
        return submitLabel;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public boolean isSkippable() {
        return isSkippable;
    }

    public int getFeedbackMaxLength() {
        return feedbackMaxLength;
    }

    public void setCloseLabel(String closeLabel) {
        this.closeLabel = closeLabel;
    }

    public boolean isRated() {
        return isRated;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }

    public boolean isDismissed() {
        return isDismissed;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getTitle() {
        return title;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getCloseLabel() {
        return closeLabel;
    }

    public int getMinRating() {
        return minRating;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public boolean isAppStore() {
        return isAppStore;
    }

    public boolean isEditable() {
        return isEditable;
    }


}
