/*
 * Runs a trivia as one vertical view made of a header, a page area holding the current question,
 * and a Next button. showPage swaps each question's view into pageHolder and refreshes the header
 * and button through onResponseReceived, which the question views also call when the user picks.
 * The page field is the index all of these read. Past the last question the whole view is replaced
 * by BKTriviaGraphView, which receives this view as its SubmitListener; onSubmit sends the result
 * and reports completion.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activity.survey.views.BKSurveyView;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.InAppStatusUpdater;
import com.quadavan.apirequests.ActivityJsonHelper;
import com.quadavan.apirequests.EventSender;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trivia screen: the questions in turn, with the question count, the score so far, the close
 * button and Next, which waits for an answer; after the last question the results (score, the
 * grade the score reaches, the chart of users per grade). Submit there sends the score and grade
 * with the campaign's activity event and ends the screen.
 */
public class BKTriviaView extends LinearLayout implements OptionSelectedCallback, SubmitListener {

    private final TriviaConfig trivia;
    private final ActivityConfig config;
    private final SurveyActivityData listener;
    private final FrameLayout pageHolder;
    private final TextView progressText;
    private final TextView scoreText;
    private final Button nextButton;
    /**
     * Index of the shown question; onResponseReceived indexes the question list with it, so it
     * must stay below the question count while a question is on screen.
     */
    private int page;

    public BKTriviaView(Context context, TriviaConfig trivia, ActivityConfig config, SurveyActivityData listener) {
        super(context);
        this.trivia = trivia;
        this.config = config;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        RelativeLayout header = new RelativeLayout(context);
        int padding = BKSurveyDimens.getDefaultPadding(context);
        header.setPadding(padding, padding, padding, padding);
        progressText = createText(context, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_PROGRESS_TV);
        header.addView(progressText);
        scoreText = createText(context, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_SCORE_PROGRESS_TV);
        RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only the score has a placement rule, which centres it in the header.
        scoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(scoreText, scoreParams);
        header.addView(BKSurveyView.createCloseButton(context, BKActivityTypes.ACTIVITY_TRIVIA, listener));
        addView(header);

        pageHolder = new FrameLayout(context);
        // Height 0 with weight 1 lets the page area fill the space between the header and the Next
        // button.
        addView(pageHolder, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        nextButton = new ButtonOpenSansSemiBold(context);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setBackgroundColor(Color.parseColor("#50C8FF"));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only moves forward, and clicks arrive only while the button is
                // enabled, which onResponseReceived ties to the shown question being answered.
                showPage(page + 1);
            }
        });
        addView(nextButton, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bk_action_button_height)));
        // showPage(0) runs last because it uses the header texts and Next button built above; with
        // an empty question list, index 0 is not below size 0, so the results open at once.
        showPage(0);
    }

    private static TextView createText(Context context, BKUIPrefComponents.BKActivityTextViewTypes type) {
        TextView text = new TextViewOpenSansRegular(context);
        text.setTextSize(new BKSurveyDimens(context).getDefaultTextSize());
        text.setTextColor(Color.parseColor("#393535"));
        text.setGravity(Gravity.CENTER_VERTICAL);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(text, BKActivityTypes.ACTIVITY_TRIVIA, type);
        }
        return text;
    }

    /** Shows question index, or the results after the last question. */
    private void showPage(int index) {
        page = index;
        // The previous question's view is removed first, so the holder only ever contains the
        // current question.
        pageHolder.removeAllViews();
        if (index < trivia.getQuestions().size()) {
            pageHolder.addView(new BKTriviaOptionsResponseView(getContext(), trivia.getQuestions().get(index), this,
                    trivia, config));
            // With 5 questions, index 4 is last and the button shows the continue text, while
            // indexes 0 to 3 show the next text.
            boolean last = index == trivia.getQuestions().size() - 1;
            nextButton.setText(last ? trivia.getContinueText() : trivia.getNextText());
            if (QuadaVanCore.getInstance().uiPrefs != null) {
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(nextButton, BKActivityTypes.ACTIVITY_TRIVIA, last
                        ? BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_CONTINUE_BUTTON
                        : BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_NEXT_BUTTON);
            }
            // Refreshes the header for the new page and disables Next until the newly shown
            // question is answered.
            onResponseReceived();
        } else {
            // removeAllViews drops the header, the page area and Next, so the results view fills
            // the whole screen.
            removeAllViews();
            BKTriviaGraphView results = new BKTriviaGraphView(getContext(), trivia.getGraphType(), trivia, this, null,
                    getResources().getDimensionPixelSize(R.dimen.bk_action_button_height));
            addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            results.animateAndSetData();
        }
    }

    /** An answer was picked: the score and Next follow it. */
    @Override
    public void onResponseReceived() {
        // Progress is 1-based: page 0 of 5 questions shows "1 / 5".
        progressText.setText((page + 1) + " / " + trivia.getQuestions().size());
        // With an empty score title and a running total of 12 this reads "Score: 12".
        scoreText.setText((TextUtils.isEmpty(trivia.getScoreTitle()) ? "Score" : trivia.getScoreTitle()) + ": "
                + trivia.getScore());
        nextButton.setEnabled(trivia.getQuestions().get(page).isAnswered());
        // The alpha mirrors the enabled state: full when the shown question is answered, half
        // otherwise.
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.5f);
    }

    @Override
    public void onSubmit() {
        Context context = getContext();
        try {
            JSONObject event = new ActivityJsonHelper().buildActivityJson(config);
            // The score and grade are added to the event built from the activity config;
            // getUserGrade gives "" when the score reaches no grade.
            event.put("score", trivia.getScore());
            event.put("grade", trivia.getUserGrade());
            new EventSender(context).sendEvent(event);
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "trivia result not sent: " + e.getMessage());
        }
        new InAppStatusUpdater(context).updateStatus(config.getActivityId(), config.getCampaignId(), false);
        listener.onActivityCompleted();
    }
}
