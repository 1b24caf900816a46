/*
 * Builds a survey question view with the question text above a vertically laid-out RecyclerView,
 * whose rows come from a RatingOptionAdapter given the question and callback. The constructor
 * stores its arguments, builds the layout, places it in the base view's content container and
 * attaches the root container. The fields must be set before createLayout runs, because the
 * builder methods read them.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.RatingOptionAdapter;
import com.quadavan.utils.BKUtilLogger;

/**
 * Custom view with a list of scale response rows
 */
public class BKSurveyRatingResponseView extends BKBaseSurveyView {

    /**
     * Read only by createOptionList, to decide whether the list gets tablet padding.
     */
    private final BKSurveyQuestionSettings settings;
    private final BKSurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final BKSurveyDimens dimens;

    public BKSurveyRatingResponseView(Context context, BKSurveyQuestion question,
                                      OptionSelectedCallback optionCallback, BKSurveyQuestionSettings settings) {
        super(context);
        this.settings = settings;
        this.question = question;
        callback = optionCallback;
        // dimens is assigned before createLayout because createQuestionText reads it for padding.
        // question, callback and settings are read by the builders for the same reason.
        dimens = new BKSurveyDimens(context);
        // contentView holds the layout that is placed in the base view's contentContainer;
        // rootContainer is what this view actually attaches.
        LinearLayout cc = (LinearLayout) (contentView = createLayout());
        contentContainer.addView(cc);
        addView(rootContainer);

    }

    /**
     * creates question text.
     *
     * @return TextView to display the question
     */
    public TextView createQuestionText() {
        TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        questionText.setGravity(Gravity.CENTER);
        layoutParams.setMargins(30, 15, 30, 15);
        questionText.setTextSize(new BKSurveyDimens(getContext()).getLabelTextSize());
        questionText.setTypeface(Typeface.DEFAULT);
        // The scrolling movement method lets a long question scroll inside the text view instead
        // of pushing the option list down.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setLayoutParams(layoutParams);
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setPadding(dimens.getTextPadding(), dimens.getTextPadding(),dimens.getTextPadding(), dimens.getTextPadding());
        // Without preferences the default styling above is kept, and unlike the other builders
        // nothing is logged.
        if(QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);

        }
        questionText.setText(question.getQuestionText());
        return questionText;
    }



    /**
     * creates the linear layout of the view
     *
     * @return linear layout of the view
     */
    public LinearLayout createLayout() {
        BKUtilLogger.showInfoLog("bk_test", "addViews-BKSurveyRatingResponseView ");
        LinearLayout cc = new LinearLayout(getContext());
        cc.setFocusableInTouchMode(true);
        cc.setOrientation(LinearLayout.VERTICAL);
        // The question text is added first, so it sits above the option list.
        cc.addView(createQuestionText());
        cc.addView(createOptionList());
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        l.gravity = Gravity.TOP;
        cc.setLayoutParams(l);
        return cc;
    }

    /**
     * creates list of options for the question
     *
     * @return RecyclerView containing all the options for the question
     */


    public View createOptionList() {
        Context context = getContext();
        RecyclerView rv = new RecyclerView(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(linearLayoutManager);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rv.setLayoutParams(layoutParams);
        // The rows come from this adapter, which receives the same question and callback this view
        // was given.
        RatingOptionAdapter adapter = new RatingOptionAdapter(question, callback);
        rv.setAdapter(adapter);
        // Padding is applied only in tablet layout, and it is the same on all four sides.
        if (settings.isTabletLayout()) {
            int padding = dimens.getListPadding();
            rv.setPadding(padding, padding, padding, padding);
        }
        return rv;
    }
}
