/*
 * Builds the opinion poll screen as four sibling RelativeLayout sections (header, app logo,
 * description and bottom) inside innerLayout. Their vertical order comes from BELOW and ABOVE
 * rules keyed on section ids, not from the order they are added. Sizing branches on pollData. A
 * poll that exists and is not full screen gets popup-width sections in a rounded container with an
 * enter animation. A full-screen poll uses screen width and pins the bottom section to the
 * parent's bottom edge, and so does a null pollData for the inner layout, description and bottom.
 * Colours and background images come from the shared uiPrefs in QuadaVanCore when it is set;
 * otherwise defaults stay and an error is logged.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;

/**
 * Opinion poll layout, built either as a centred popup or as a full-screen page. Every create
 * method branches on pollData, so loadActivityData has to run before any of them.
 */
public class BKOpinionPollActivityLayout extends BKActivityLayout {

    /**
     * Stays null if the config carries no poll data, and each create method handles null in its
     * own branch, so check the branch before relying on popup or full-screen behaviour.
     */
    private OpinionPollData pollData;

    public BKOpinionPollActivityLayout(Context context) {
        super(context);
    }

    public BKOpinionPollActivityLayout(Context context, BKActivityTypes bkActivityTypes, SurveyActivityData surveyActivityData, ActivityConfig activityConfig) {
        super(context, bkActivityTypes, surveyActivityData, activityConfig);
    }

    @Override
    protected void loadActivityData(ActivityConfig activityConfig) {
        // Only the poll data is taken from the config; every sizing and placement decision below
        // reads this field.
        pollData = activityConfig.getOpinionPollData();
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParam = null;
        // Only a poll that exists and is not full screen gets the rounded container, popup width
        // and enter animation; a null pollData falls through to the screen-width branch.
        if (pollData != null && !pollData.isFullScreen()) {
            innerLayout = new RoundedRelativeLayout(context);
            layoutParam = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createEnterAnimation());
        } else {
            innerLayout = new RelativeLayout(context);
            layoutParam = new RelativeLayout.LayoutParams(getScreenDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(layoutParam);
        // The add order does not decide the layout: each section's rules refer to sibling ids,
        // which RelativeLayout resolves among children of innerLayout whatever order they were
        // added in.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createAppLogoLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        // With clipping off, children may draw outside their own bounds and into the padding area.
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        innerLayout.setBackgroundColor(Color.WHITE);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            // The final flag is true for a full-screen poll and also when pollData is null,
            // matching the screen-width branch above.
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForRelativeLayout(innerLayout, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE, pollData == null || pollData.isFullScreen());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        return innerLayout;
    }

    @Override
    protected RelativeLayout createHeaderLayout() {
        RelativeLayout.LayoutParams params = null;
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        if (pollData != null && !pollData.isFullScreen()) {
            params = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else if (pollData != null && pollData.isFullScreen()) {
            // Header height is a fraction of getScreenDimension(false, context): if that returns
            // 2000, portrait gives (int)(2000 * .15) = 300 and landscape gives (int)(2000 * .13) =
            // 260.
            int configHeight = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? (int) (getScreenDimension(false, context) * .15) : (int) (getScreenDimension(false, context) * .13);
            params = new RelativeLayout.LayoutParams(getScreenDimension(true, context), configHeight);
        } else {
            // Reached only when pollData is null, and gives the same popup width and wrap_content
            // height as the first branch.
            params = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The header is placed below the app logo section, so the logo sits above it in every
        // mode.
        params.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(params);
        BKUIPrefComponents.BKBGColors bgColors = new BKUIPrefComponents.BKBGColors();
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(bgColors, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - header bg color.");
        }
        // Without uiPrefs the colour is whatever a fresh BKBGColors holds.
        headerLayout.setBackgroundColor(bgColors.getColor());
        return headerLayout;
    }

    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        // Both flags are true only when pollData exists and is full screen; null pollData passes
        // false for both.
        RelativeLayout.LayoutParams params = getBottomLayoutParams(pollData != null && pollData.isFullScreen(), pollData != null && pollData.isFullScreen());
        // Full screen or null data pins the section to the parent's bottom edge. A popup instead
        // stacks it under the description, so the popup's wrap_content height grows to include it.
        if (pollData == null || pollData.isFullScreen()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        }
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(params);
        bottomLayout.setClipChildren(false);
        BKUIPrefComponents.BKBGColors bgColors = new BKUIPrefComponents.BKBGColors();
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(bgColors, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(bgColors.getColor());
        return bottomLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        RelativeLayout.LayoutParams params = null;
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Opp");
        // In popup mode the description simply follows the header. In full-screen mode it is held
        // between header and bottom by being below one and above the other, so it takes the space
        // left over.
        if (pollData != null && !pollData.isFullScreen()) {
            params = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        } else {
            params = new RelativeLayout.LayoutParams(getScreenDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
            params.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(params);
        return descriptionLayout;
    }

    @Override
    protected ImageButton createCloseButton() {
        RelativeLayout.LayoutParams params = null;
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // rootLayout is dereferenced here, so it must already exist when the close button is
        // created; as a side effect the root background becomes transparent.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            // The close button takes its look from the skip-button preference of the opinion poll
            // type.
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // activityListener is read when the user taps, so it only has to be set by then,
                // not when the button is built.
                activityListener.onCloseRequested();
            }
        });
        return closeButton;
    }

    @Override
    public double getBottomLayoutHeightPer() {
        // The default share is 0.2. Full screen keeps 0.2 in portrait and uses 0.13 in landscape,
        // and an extended bottom multiplies the result by 1.5. For example, a landscape
        // full-screen poll with an extended bottom gives 0.13 * 1.5 = 0.195, and a popup with an
        // extended bottom gives 0.3.
        double per = 0.2;
        if (pollData != null && pollData.isFullScreen()) {
            per = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.2 : 0.13;
        }
        return pollData != null && pollData.hasExtendedBottom() ? per * 1.5 : per;
    }

}
