/*
 * Shows a question text above a single BKSurveyRatingResponseRow built for the question's first
 * option, placed inside the base view's content container. The constructor stores question,
 * callback and dimens before createLayout runs, since createQuestionText and createRow read them.
 * The row handles rating input and reports changes through the same callback.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

/**
 * Survey view with a question and a single rating response row
 */
public class BKSurveySingleRatingResponseView extends BKBaseSurveyView {

    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final BKSurveyDimens dimens;

    public BKSurveySingleRatingResponseView(Context context, BKSurveyQuestion question, OptionSelectedCallback optionCallback, BKSurveyQuestionSettings settings) {
        super(context);
        this.question = question;
        callback = optionCallback;
        dimens = new BKSurveyDimens(context);
        // contentView keeps the built layout, which goes into the base view's contentContainer;
        // rootContainer is what this view attaches.
        LinearLayout cc = (LinearLayout) (contentView = createLayout());
        contentContainer.addView(cc);
        addView(rootContainer);

    }

    public TextView createQuestionText() {
        TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        questionText.setGravity(Gravity.CENTER);
        p.setMargins(30, 15, 15, 15);
        questionText.setTextSize(new BKSurveyDimens(getContext()).getLabelTextSize());
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setLayoutParams(p);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setTextColor(Color.parseColor("#717171"));
        // The fixed id lets the question text be found with findViewById.
        questionText.setId(R.id.SURVEY_QUESTION_ID);
        questionText.setPadding(dimens.getTextPadding(), dimens.getTextPadding(),dimens.getTextPadding(), dimens.getTextPadding());

        // Preferences, when present, override the default text styling above; otherwise an error
        // is logged and the defaults stay.
        if(QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else{
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        questionText.setText(question.getQuestionText());
        return questionText;
    }


    public LinearLayout createLayout() {
        LinearLayout cc = new LinearLayout(getContext());
        cc.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The question text goes above the rating row.
        cc.addView(createQuestionText());
        cc.addView(createRow());
        cc.setLayoutParams(layoutParams);
        return cc;
    }

    public View createRow() {
        // Only the first option is shown. The question needs at least one option, since get(0) on
        // an empty list throws.
        BKSurveyOption option = question.getOptions().get(0);
        BKSurveyRatingResponseRow r = new BKSurveyRatingResponseRow(getContext(), question, option, callback);
        // These parameters replace the ones the row set in its own constructor, making the row
        // fill its parent in both directions.
        r.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return r;
    }


}
