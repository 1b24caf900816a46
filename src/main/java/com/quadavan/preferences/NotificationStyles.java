/*
 * Provides styling values for push notifications through one lazily created shared instance.
 * getInstance creates that instance on first use and then calls applyDefaultStyles. That method
 * fetches the instance again, asks createSettings for a new StyleSettings and runs applyDefaults
 * on it. StyleSettings is a plain holder of public fields with setters and some getters, and
 * applyDefaults fills every one of its fields with a fixed value. Each createSettings call returns
 * a separate object, so changing one StyleSettings never affects another.
 */
package com.quadavan.preferences;

import android.graphics.Color;
import android.graphics.Typeface;

public class NotificationStyles {

    /**
     * Set by getInstance on its first call and returned by every later call.
     */
    private static NotificationStyles instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private NotificationStyles() {
    }

    /**
     * Each call builds a new StyleSettings holding only its field initializer values; nothing here
     * applies defaults, so callers run applyDefaults themselves when they need them.
     */
    public StyleSettings createSettings() {
        return new StyleSettings();
    }

    public static NotificationStyles getInstance() {
        if (instance == null) {
            // The instance is assigned before applyDefaultStyles runs because that method calls
            // getInstance again; with the field still null, the two would call each other until
            // the stack overflows.
            instance = new NotificationStyles();
            applyDefaultStyles();
        }
        return instance;
    }

    /**
     * Works on a fresh StyleSettings from createSettings, not on any settings object a caller
     * already holds.
     */
    public static void applyDefaultStyles() {
        NotificationStyles.getInstance().createSettings().applyDefaults();
    }

    /**
     * Mutable bag of style values, read either through the public fields or through the accessors;
     * only some fields have getters. Before applyDefaults runs, int fields are 0 and String and
     * Typeface fields are null.
     */
    public static class StyleSettings {
        /**
         * gravity, cancelPadding, loadMorePadding and elevation have explicit 0 initializers,
         * which match the values applyDefaults later sets for them.
         */
        public int gravity = 0;
        public int titleColor;
        public String title;
        public Typeface titleFont;
        public int primaryColor;
        public String secondaryText;
        public int cancelPadding = 0;
        public int cancelColor;
        public Typeface cancelFont;
        public String loadMoreText;
        public int loadMorePadding = 0;
        public int textColor;
        public Typeface loadMoreFont;
        public int backgroundColor;
        public Typeface secondaryFont;
        public Typeface primaryFont;
        public int backgroundTint;
        public int maxLines;
        public int subtitleColor;
        public int borderColor;
        public Typeface activitiesFont;
        public int accentTint;
        public int surfaceColor;
        public String activitiesText;
        public int activitiesColor;
        public String cancelLabel;
        public int elevation = 0;
        public int dialogHeight;

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleFont(Typeface titleFont) {
            this.titleFont = titleFont;
        }

        public void setPrimaryColor(int primaryColor) {
            this.primaryColor = primaryColor;
        }

        public void setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
        }

        public void setCancelPadding(int cancelPadding) {
            this.cancelPadding = cancelPadding;
        }

        public void setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
        }

        public void setCancelFont(Typeface cancelFont) {
            this.cancelFont = cancelFont;
        }

        public void setLoadMoreText(String loadMoreText) {
            this.loadMoreText = loadMoreText;
        }

        public void setLoadMorePadding(int loadMorePadding) {
            this.loadMorePadding = loadMorePadding;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        public void setLoadMoreFont(Typeface loadMoreFont) {
            this.loadMoreFont = loadMoreFont;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public Typeface getSecondaryFont() {
            return secondaryFont;
        }

        public void setSecondaryFont(Typeface secondaryFont) {
            this.secondaryFont = secondaryFont;
        }

        public Typeface getPrimaryFont() {
            return primaryFont;
        }

        public void setPrimaryFont(Typeface primaryFont) {
            this.primaryFont = primaryFont;
        }

        public int getBackgroundTint() {
            return backgroundTint;
        }

        public void setBackgroundTint(int backgroundTint) {
            this.backgroundTint = backgroundTint;
        }

        public int getMaxLines() {
            return maxLines;
        }

        public void setMaxLines(int maxLines) {
            this.maxLines = maxLines;
        }

        public void setSubtitleColor(int subtitleColor) {
            this.subtitleColor = subtitleColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }

        public Typeface getActivitiesFont() {
            return activitiesFont;
        }

        public void setActivitiesFont(Typeface activitiesFont) {
            this.activitiesFont = activitiesFont;
        }

        public void setAccentTint(int accentTint) {
            this.accentTint = accentTint;
        }

        public int getSurfaceColor() {
            return surfaceColor;
        }

        public void setSurfaceColor(int surfaceColor) {
            this.surfaceColor = surfaceColor;
        }

        public String getActivitiesText() {
            return activitiesText;
        }

        public void setActivitiesText(String activitiesText) {
            this.activitiesText = activitiesText;
        }

        public int getActivitiesColor() {
            return activitiesColor;
        }

        public void setActivitiesColor(int activitiesColor) {
            this.activitiesColor = activitiesColor;
        }

        public String getCancelLabel() {
            return cancelLabel;
        }

        public void setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
        }

        public int getElevation() {
            return elevation;
        }

        public void setElevation(int elevation) {
            this.elevation = elevation;
        }

        public int getDialogHeight() {
            return dialogHeight;
        }

        public void setDialogHeight(int dialogHeight) {
            this.dialogHeight = dialogHeight;
        }

        /**
         * Overwrites every field, including ones set earlier through setters, so calling it after
         * customizing a settings object resets those changes. Text fields get fixed English labels
         * and every font gets Typeface.DEFAULT.
         */
        public void applyDefaults() {
            setGravity(0);
            setTitleColor(Color.WHITE);
            setTitle("Notifications");
            setTitleFont(Typeface.DEFAULT);
            // Color.parseColor turns a #RRGGBB string into an opaque ARGB int and throws
            // IllegalArgumentException for a string it cannot parse, so edits to these literals
            // must keep that form.
            setPrimaryColor(Color.parseColor("#23A2B3"));
            setSecondaryText("Cancel");
            setCancelPadding(0);
            setCancelFont(Typeface.DEFAULT);
            setCancelColor(Color.parseColor("#23A2B3"));
            setLoadMoreText("Load More");
            setLoadMorePadding(0);
            setTextColor(Color.WHITE);
            setLoadMoreFont(Typeface.DEFAULT);
            setBackgroundColor(Color.parseColor("#23A2B3"));
            setSecondaryFont(Typeface.DEFAULT);
            setPrimaryFont(Typeface.DEFAULT);
            setBackgroundTint(Color.parseColor("#F2F2F2"));
            setMaxLines(-1);
            // #000000 parses to opaque black, the same int as Color.BLACK.
            setSubtitleColor(Color.parseColor("#000000"));
            setBorderColor(Color.parseColor("#BDBDBD"));
            setActivitiesFont(Typeface.DEFAULT);
            setAccentTint(Color.parseColor("#23A2B3"));
            setSurfaceColor(Color.parseColor("#F7F7F7"));
            setActivitiesText("ACTIVITIES");
            setActivitiesColor(Color.parseColor("#23A2B3"));
            setCancelLabel("CANCEL");
            setElevation(0);
            setDialogHeight(-1);
        }
    }
}
