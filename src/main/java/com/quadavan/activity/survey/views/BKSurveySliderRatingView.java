/*
 * Builds one slider survey question: a centred question title above a single slider response row.
 * The constructor stores the question, callback and settings. createContentLayout then stacks
 * createQuestionView and createResponseView in a vertical layout, which goes into the inherited
 * contentContainer before rootContainer is added to this view. Only the question's first option
 * feeds the slider. The callback is handed to the row, which reports each committed value through
 * it.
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

public class BKSurveySliderRatingView extends BKBaseSurveyView {

    /**
     * Supplies the question padding and, on tablet layouts, the response row padding.
     */
    private final BKSurveyDimens surveyStyle;
    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final BKSurveyQuestionSettings surveySettings;

    public BKSurveySliderRatingView(Context context, BKSurveyQuestion question, OptionSelectedCallback callback,
            BKSurveyQuestionSettings surveySettings) {
        super(context);
        this.surveySettings = surveySettings;
        this.question = question;
        this.callback = callback;
        surveyStyle = new BKSurveyDimens(context);

        // Built only after the fields are assigned, because createContentLayout reads question,
        // callback and surveySettings. The content goes into contentContainer before rootContainer is
        // attached to this view.
        contentView = createContentLayout();
        contentContainer.addView(contentView);
        addView(rootContainer);
    }

    public TextView createQuestionView() {
        TextView title = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setTextSize(new BKSurveyDimens(getContext()).getQuestionTextSize());
        param.setMargins(30, 15, 30, 15);
        title.setTypeface(Typeface.DEFAULT);
        title.setLayoutParams(param);
        title.setMovementMethod(new ScrollingMovementMethod());
        title.setId(R.id.SURVEY_QUESTION_ID);
        title.setTextColor(Color.parseColor("#717171"));
        title.setPadding(surveyStyle.getQuestionPadding(), surveyStyle.getQuestionPadding(),
                surveyStyle.getQuestionPadding(), surveyStyle.getQuestionPadding());
        // UI preferences are applied after the default size, typeface and colour, so they can
        // replace them. Centring and text are set afterwards and take effect over anything the
        // preferences set for them. With no preferences, only an error is logged and the defaults
        // stay.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(title,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "Can't customize UI preference null");
        }
        title.setGravity(Gravity.CENTER);
        title.setText(question.getQuestionText());
        return title;
    }

    /**
     * Title first, then the slider row. Both builders read the fields, so this runs only once the
     * constructor has assigned them.
     */
    public LinearLayout createContentLayout() {
        LinearLayout contentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(createQuestionView());
        contentLayout.addView(createResponseView());

        contentLayout.setLayoutParams(param);

        return contentLayout;
    }

    public View createResponseView() {
        // A slider question keeps its range and selected value in one option, so only the first is
        // read. An empty option list makes get(0) fail.
        BKSurveyOption option = question.getOptions().get(0);
        BKSurveySliderResponseRow row = new BKSurveySliderResponseRow(getContext(), question, option, callback);
        // MATCH_PARENT height here replaces the WRAP_CONTENT params the row gave itself in its
        // constructor.
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Extra padding is applied only for tablet layouts. Otherwise the row keeps the padding it
        // had.
        if (surveySettings.isTabletLayout()) {
            int padding = surveyStyle.getResponsePadding();
            row.setPadding(padding, padding, padding, padding);
        }
        return row;

    }

}
