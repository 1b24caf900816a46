/*
 * Builds the feedback panel: a header text view above a fixed-height, multi-line feedback box,
 * inside a container whose width comes from calculateSize. The constructor stores the RatingData
 * and builds the whole tree at once. Every text change is copied into ratingData.feedbackText, so
 * the caller reads the comment from the same RatingData instance. ratingData must be non-null,
 * because building the header and the edit box reads from it.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingDimensions;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceUtils;

public class BKRatingFeedbackView extends RelativeLayout {

    /**
     * This must exist before createLayout runs, since both child builders read text sizes and
     * padding from it.
     */
    private BKSurveyDimens surveyDimens = null;
    private RatingData ratingData;

    public BKRatingFeedbackView(Context context, RatingData data) {
        super(context);
        ratingData = data;
        surveyDimens = new BKSurveyDimens(context);
        addView(createLayout());
    }

    private TextView createHeaderView(){

        TextView tvHeaderView = new TextViewOpenSansRegular(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvHeaderView.setPadding(surveyDimens.getTextPadding(), surveyDimens.getTextPadding(), surveyDimens.getTextPadding(), surveyDimens.getTextPadding());
        tvHeaderView.setId(R.id.RATING_ID_HEADER_VIEW);
        tvHeaderView.setEllipsize(TextUtils.TruncateAt.END);
        // Long header text is cut at four lines, with an ellipsis at the end.
        tvHeaderView.setMaxLines(4);
        tvHeaderView.setTextSize(surveyDimens.getHeaderTextSize());
        tvHeaderView.setTextColor(Color.parseColor("#717171"));
        tvHeaderView.setGravity(Gravity.CENTER);
        tvHeaderView.setLayoutParams(layoutParams);
        // The preferences are applied after the default size and color so that a customization
        // overrides them. The text itself is set afterwards and is not part of the customization.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(
                    tvHeaderView, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        tvHeaderView.setText(ratingData.getHeaderText());
        return  tvHeaderView;
    }

    private View createLayout(){

        RelativeLayout relativeLayout = new RelativeLayout(getContext());

        // The width uses the same formula as BKRatingActivityLayout.calculateSize, so the panel
        // matches the in-app card width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(calculateSize(true, getContext()), RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(createHeaderView());
        relativeLayout.addView(createFeedbackEditText());
        relativeLayout.setLayoutParams(layoutParams);
        return relativeLayout;
    }

    private EditText createFeedbackEditText(){

        RelativeLayout.LayoutParams feedbackLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        feedbackLayoutParams.addRule(RelativeLayout.BELOW, R.id.RATING_ID_HEADER_VIEW);
        feedbackLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RatingDimensions dim = new RatingDimensions(getContext());
        final int layoutHeight = dim.getEditTextHeight();
        // The vertical margin is a fifth of the box height, using integer division. For example, a
        // height of 150 gives 30 above and 30 below.
        int margin = layoutHeight / 5;
        feedbackLayoutParams.setMargins(20, margin, 20, margin);
        EditTextOpenSansRegular editFeedback = new EditTextOpenSansRegular(getContext());
        // Equal minimum and maximum heights fix the box height, so the box does not grow as more
        // lines are typed.
        editFeedback.setMinHeight(layoutHeight);
        editFeedback.setMaxHeight(layoutHeight);
        editFeedback.setTextSize(surveyDimens.getEditTextSize());
        String hint = ratingData.getHint();
        // A null or empty hint from RatingData falls back to the built-in prompt.
        if (TextUtils.isEmpty(hint)) {
            hint = "Type your comments here... ";
        }
        editFeedback.setHint(hint);
        editFeedback.setGravity(Gravity.CENTER);
        editFeedback.setCursorVisible(true);
        editFeedback.setPadding(10, 10, 5, 0);
        editFeedback.setLayoutParams(feedbackLayoutParams);
        editFeedback.setHintTextColor(Color.parseColor("#B1B1B1"));
        editFeedback.setTextColor(Color.parseColor("#717171"));
        // The saved feedback is set before the listener is attached, so restoring it does not
        // trigger a write back into ratingData.
        editFeedback.setText(ratingData.getFeedbackText());
        editFeedback.setBackgroundColor(Color.parseColor("#F4F4F4"));
        editFeedback.setBackgroundResource(R.drawable.rounded_corners_edittext);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(
                    editFeedback, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_RATING_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        editFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change stores the whole current text. Deleting everything stores an empty
                // string, not null.
                ratingData.setFeedbackText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return editFeedback;
    }

    /**
     * This has the same logic as BKRatingActivityLayout.calculateSize. It returns 0 when no
     * WindowManager is available, and device type 1 gets the larger width share.
     */
    public static int calculateSize(boolean isWidth, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        double size = 0;
        if (isWidth) {
            if(DeviceUtils.getDeviceType(context) == 1) {
                size = displayMetrics.widthPixels * 0.8;
            } else {
                size = displayMetrics.widthPixels * 0.6;
            }
        } else {
            if(DeviceUtils.getDeviceType(context) == 1) {
                size = displayMetrics.heightPixels * 0.35;
            } else {
                size = displayMetrics.heightPixels * 0.6;
            }
        }
        return (int) size;
    }


}
