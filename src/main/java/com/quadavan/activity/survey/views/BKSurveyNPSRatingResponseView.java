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
 * The NPS survey view. It places the question text and the NPS rating row under {@link
 * BKBaseSurveyView#contentContainer}.
 */
public class BKSurveyNPSRatingResponseView extends BKBaseSurveyView
{
    /**
     * The callback interface notified when an option is selected.
     */
    private final OptionSelectedCallback callback;
    /**
     * The question to be answered with an NPS rating.
     */
    private final BKSurveyQuestion question;
    /**
     * The default dimension size.
     */
    private final BKSurveyDimens styles;

    /**
     * The constructor accepts params to display the question and the NPS options on UI.
     *
     * @param context         the application context
     * @param question        the question instance, which has the NPS rating as a response option.
     * @param callback        the callback handler to notify the response via {@link  #createRatingRow}
     * @param settings        the question settings, not used here.
     */
    public BKSurveyNPSRatingResponseView(Context context, BKSurveyQuestion question,
            OptionSelectedCallback callback, BKSurveyQuestionSettings settings)
    {
        super(context);
        this.question = question;
        this.callback = callback;
        // The dimensions come from the context; the question settings argument is never read.
        this.styles = new BKSurveyDimens(context);
        // The fields are assigned first because building the content layout reads the question,
        // the callback and the dimensions.
        contentLayout = createContentLayout();
        contentContainer.addView(contentLayout);
        addView(rootContainer);
    }

    /**
     * Creates the text view showing the question.
     */
    public TextView createQuestionView()
    {
        TextViewOpenSansRegular questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        questionText.setGravity(Gravity.CENTER);
        // Margins are in pixels, with the left margin twice the right.
        params.setMargins(30, 15, 15, 15);
        questionText.setTextSize(new BKSurveyDimens(getContext()).getLabelTextSize());
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setLayoutParams(params);
        // Lets long question text scroll inside the view.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setId(R.id.SURVEY_QUESTION_ID);
        questionText.setPadding(this.styles.getInnerPadding(), this.styles.getInnerPadding(),
                this.styles.getInnerPadding(), this.styles.getInnerPadding());

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        questionText.setText(this.question.getQuestionText());
        return questionText;
    }

    /**
     * The layout to be used in {@link BKBaseSurveyView#contentLayout}.
     *
     * @return The layout containing the question and the NPS rating row.
     */
    public LinearLayout createContentLayout()
    {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View questionView = createQuestionView();
        linearLayout.addView(questionView);

        View ratingView = createRatingRow();
        linearLayout.addView(ratingView);
        linearLayout.setLayoutParams(params);
        return linearLayout;
    }

    /**
     * Creates the {@link BKSurveyNPSRatingResponseRow} for the first option of the question.
     *
     * @return row with the NPS options
     */
    public View createRatingRow()
    {
        // The question must have at least one option. Only the first is shown.
        BKSurveyOption response = question.getOptions().get(0);
        View ratingRow = new BKSurveyNPSRatingResponseRow(getContext(), question, response, callback);
        ratingRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return ratingRow;
    }
}
