/*
 * Shows the redirection text from RatingData inside a container. In in-app mode the container is
 * as tall as the dialog height from RatingDimensions; in app-store mode it wraps its content.
 * onClick forwards clicks on the OK and redirect ids to the RatingActionListener given at
 * construction.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingDimensions;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

public class BKRatingRedirectionView extends RelativeLayout implements View.OnClickListener {
    private final  RatingData ratingData;
    private final  RatingActionListener actionListener;
    private final  BKSurveyDimens surveyDimens;

    public BKRatingRedirectionView(Context context, RatingActionListener actionListener,
                                   RatingData ratingData) {
        super(context);
        this.ratingData = ratingData;
        // surveyDimens is assigned before addView builds the text view, which reads the header
        // text size from it.
        surveyDimens = new BKSurveyDimens(getContext());
        this.actionListener = actionListener;
        addView(getRedirectionView());
    }

    private View createRedirectionText() {
        TextViewOpenSansSemiBold textViewOpenSansSemiBold = new TextViewOpenSansSemiBold(getContext());
        textViewOpenSansSemiBold.setTextSize(surveyDimens.getHeaderTextSize());
        textViewOpenSansSemiBold.setTextColor(Color.parseColor("#717171"));
        // Filling the parent in both directions, with centered gravity, places the text in the
        // middle of the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textViewOpenSansSemiBold.setGravity(Gravity.CENTER);
        textViewOpenSansSemiBold.setPadding(40, 0, 40, 0);
        textViewOpenSansSemiBold.setText(ratingData.getRedirectionText());
        // The app-store thank-you hint customization is applied after the default size and color,
        // so it overrides them.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(
                    textViewOpenSansSemiBold, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_APPSTORE_HINT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "No customization");
        }
        textViewOpenSansSemiBold.setLayoutParams(layoutParams);
        return textViewOpenSansSemiBold;
    }

    private View getRedirectionView() {
        RelativeLayout redirectionLayout = new RelativeLayout(getContext());
        RatingDimensions ratingDimensions = new RatingDimensions(getContext());
        int dialogHeight;
        dialogHeight = ratingDimensions.getDialogHeight();
        RelativeLayout.LayoutParams layoutParams = null;

        // In-app mode fixes the height at the dialog height, so the text stays centered in a
        // dialog-sized area. App-store mode only wraps the text.
        if (!ratingData.isAppStore()) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dialogHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        redirectionLayout.setLayoutParams(layoutParams);
        redirectionLayout.setId(R.id.RATING_REDIRECTION_VIEW);
        redirectionLayout.addView(createRedirectionText());

        return redirectionLayout;
    }

    @Override
    public void onClick(View v) {

        // A switch on the ids requires both BKCampaignActivity ids to be compile-time constants.
        // Views with any other id fall through and nothing happens.
        switch (v.getId()) {

            case BKCampaignActivity.ID_OK_BUTTON:
                actionListener.onOkButtonClicked(v);
                break;

            case BKCampaignActivity.ID_REDIRECT_BUTTON:
                actionListener.onRedirectionClicked(v);
                break;
        }

    }


}
