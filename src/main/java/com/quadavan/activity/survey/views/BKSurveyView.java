/*
 * Builds a paged survey screen in code and drives it through one index, page. showPage swaps the
 * current question's view into pageHolder, creating it and caching it in pages on the first visit.
 * It then calls onResponseReceived to refresh the buttons and the dots. Each question view gets
 * this object as its OptionSelectedCallback, so every recorded answer re-runs the same refresh. On
 * the last page, Next calls submit, which serialises every answer, sends and forwards it, updates
 * the in-app status and tells the listener. Each default colour is set first, and the core's UI
 * preferences then override it when they are loaded.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activity.survey.pojos.BKSurveyData;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activity.survey.views.surveywithimage.BKSurveyImagesResponseView;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.InAppStatusUpdater;
import com.quadavan.apirequests.ActivityJsonHelper;
import com.quadavan.apirequests.EventSender;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The survey screen: a header with the title and the close button, one question per page shown
 * by the view of its type, page dots, and Previous / Next buttons; Next turns into Submit on the
 * last page. Next stays disabled on a required question until it is answered; an optional one
 * may be passed unanswered. The views write the answers into the question pojos; Submit sends
 * them to the server with the campaign's activity event, hands them to the rule engine and to the
 * app's callback, and ends the screen. The close button asks the host to close (skipped).
 */
public class BKSurveyView extends LinearLayout implements OptionSelectedCallback {

    private final BKSurveyData survey;
    private final ActivityConfig config;
    private final SurveyActivityData listener;
    private final BKSurveyQuestionSettings settings;
    /**
     * There is one slot per question, filled lazily by showPage. The same length sets the number
     * of dots and decides which page is last.
     */
    private final View[] pages;
    private final FrameLayout pageHolder;
    private final LinearLayout dots;
    private final Button previousButton;
    private final Button nextButton;
    /**
     * Set only by showPage; read by the button handlers and onResponseReceived.
     */
    private int page;

    public BKSurveyView(Context context, BKSurveyData survey, ActivityConfig config, SurveyActivityData listener) {
        super(context);
        this.survey = survey;
        this.config = config;
        this.listener = listener;
        // A device whose smallest width is 600dp or more gets the tablet layout in every question
        // view.
        settings = new BKSurveyQuestionSettings(getResources().getConfiguration().smallestScreenWidthDp >= 600);
        pages = new View[survey.getQuestions().size()];
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(createHeader(context));

        pageHolder = new FrameLayout(context);
        // Zero height with weight 1 lets the page area take whatever space the header, dots and
        // buttons leave.
        addView(pageHolder, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        // The same padding also sizes each square dot, and half of it is the margin on each side.
        // At density 2 on a phone that gives 16px dots with 8px margins.
        int dotPadding = BKSurveyDimens.getDefaultPadding(context);
        dots.setPadding(0, dotPadding, 0, dotPadding);
        // The dots get no background here. onResponseReceived paints them, and the call to
        // showPage(0) at the end runs it before the screen shows.
        for (int i = 0; i < pages.length; i++) {
            View dot = new View(context);
            LayoutParams params = new LayoutParams(dotPadding, dotPadding);
            params.setMargins(dotPadding / 2, 0, dotPadding / 2, 0);
            dots.addView(dot, params);
        }
        addView(dots);

        LinearLayout buttons = new LinearLayout(context);
        previousButton = createButton(context, survey.getPreviousText(),
                BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_PREVIOUS_BUTTON);
        nextButton = createButton(context, survey.getNextText(),
                BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
        // Equal weights with zero width split the bar in half between Previous and Next.
        buttons.addView(previousButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResponseReceived hides Previous on page 0, and an invisible view gets no taps,
                // so this never asks for page -1.
                showPage(page - 1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On any page but the last, Next advances; on the last page the same button
                // submits, matching the text that onResponseReceived set.
                if (page < pages.length - 1) {
                    showPage(page + 1);
                } else {
                    submit();
                }
            }
        });
        // Must come after the buttons and dots exist, since it refreshes them. The survey needs at
        // least one question because page 0 is shown at once.
        showPage(0);
    }

    private View createHeader(Context context) {
        RelativeLayout header = new RelativeLayout(context);
        BKUIPrefComponents.BKBGColors headerColor = new BKUIPrefComponents.BKBGColors();
        // This is the default header colour; the survey-header colour preference replaces it when
        // preferences are loaded.
        headerColor.setColor(Color.parseColor("#50C8FF"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(headerColor, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        }
        header.setBackgroundColor(headerColor.getColor());
        TextView title = new TextViewOpenSansSemiBold(context);
        title.setText(survey.getTitle());
        title.setTextColor(Color.WHITE);
        // The title is 18sp, or 23.4sp on large screens.
        title.setTextSize(new BKSurveyDimens(context).getHeaderTextSize());
        int padding = BKSurveyDimens.getDefaultPadding(context);
        title.setPadding(padding, padding, padding, padding);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(title, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        }
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(title, titleParams);

        // The close button sits at the end and is centred vertically through the layout params
        // that createCloseButton sets.
        header.addView(createCloseButton(context, BKActivityTypes.ACTIVITY_SURVEY, listener));
        return header;
    }

    /**
     * The close button at the end of a survey or trivia header: a tap asks the host to close.
     */
    public static ImageButton createCloseButton(Context context, BKActivityTypes type, final SurveyActivityData listener) {
        // Static, so any campaign header can reuse it with its own activity type, which selects
        // the skip-button style preference.
        ImageButton close = new ImageButton(context);
        close.setImageResource(R.drawable.close_button);
        close.setBackgroundColor(Color.TRANSPARENT);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageButton(close, type,
                    BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        }
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike submit, this path sends and records nothing here; it only notifies the
                // listener.
                listener.onCloseRequested();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // End alignment mirrors to the left side in right-to-left layouts.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        close.setLayoutParams(closeParams);
        return close;
    }

    private Button createButton(Context context, String text, BKUIPrefComponents.BKActivityButtonTypes type) {
        Button button = new ButtonOpenSansSemiBold(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Both buttons start with this fill and white text; the preference for each button type
        // can override them.
        button.setBackgroundColor(Color.parseColor("#50C8FF"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY, type);
        }
        return button;
    }

    /**
     * The view that answers a question of this type; each page's view is built once and kept, so
     * its answers stay in place when the user pages back.
     */
    private View createPage(BKSurveyQuestion question) {
        Context context = getContext();
        BKSurveyQuestionType type = question.getQuestionType();
        // An unknown type code falls through to the plain options view in the default branch.
        if (type == null) {
            type = BKSurveyQuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM;
        }
        switch (type) {
            case Q_RATING:
            case Q_EMOJI_RATING:
                return new BKSurveySingleRatingResponseView(context, question, this, settings);
            case Q_MULTIPLE_RATING:
            case Q_MULTIPLE_EMOJI:
                return new BKSurveyRatingResponseView(context, question, this, settings);
            case Q_NPS_RATING:
                return new BKSurveyNPSRatingResponseView(context, question, this, settings);
            case Q_SLIDER_RATING:
                return new BKSurveySliderRatingView(context, question, this, settings);
            case Q_IMAGE_BASED_QUESTION:
            case Q_ANSWER_CONTAINS_IMAGE:
            case Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER:
                // Only the image-question view also takes the activity config.
                return new BKSurveyImagesResponseView(context, question, this, settings, config);
            default:
                // The options view shows no question text of its own.
                LinearLayout page = new LinearLayout(context);
                // The question text goes above the options view, which takes all the remaining
                // height through weight 1.
                page.setOrientation(VERTICAL);
                TextView text = new TextViewOpenSansRegular(context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(new BKSurveyDimens(context).getLabelTextSize());
                text.setTextColor(Color.parseColor("#717171"));
                int padding = new BKSurveyDimens(context).getTextPadding();
                text.setPadding(padding, padding, padding, padding);
                if (QuadaVanCore.getInstance().uiPrefs != null) {
                    QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(text, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
                }
                text.setText(question.getQuestionText());
                page.addView(text);
                page.addView(new BKSurveyOptionsResponseView(context, question, this, settings),
                        new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                return page;
        }
    }

    private void showPage(int index) {
        page = index;
        // Only one question view is attached at a time. A cached page keeps its state because the
        // same instance is attached again.
        pageHolder.removeAllViews();
        if (pages[index] == null) {
            pages[index] = createPage(survey.getQuestions().get(index));
        }
        pageHolder.addView(pages[index], new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Refreshes the buttons and dots for the new page even before any answer arrives.
        onResponseReceived();
    }

    /**
     * A view recorded an answer: Next follows the current question's state, the dots every
     * question's.
     */
    @Override
    public void onResponseReceived() {
        BKSurveyQuestion question = survey.getQuestions().get(page);
        // INVISIBLE rather than GONE keeps its half of the bar, so Next stays on the right on the
        // first page.
        previousButton.setVisibility(page > 0 ? VISIBLE : INVISIBLE);
        nextButton.setText(page == pages.length - 1 ? survey.getSubmitText() : survey.getNextText());
        // For example, a required question that is still unanswered disables Next and dims it to
        // half opacity, while an optional question keeps it enabled.
        nextButton.setEnabled(!question.isRequired() || question.isAnswered());
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.5f);
        // Default dot colours, overridden by the pagination colour preferences when loaded.
        BKUIPrefComponents.BKBGColors answered = new BKUIPrefComponents.BKBGColors();
        answered.setColor(Color.parseColor("#50C8FF"));
        BKUIPrefComponents.BKBGColors unanswered = new BKUIPrefComponents.BKBGColors();
        unanswered.setColor(Color.parseColor("#E6E6E6"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(answered, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_ANSWERED_COLOR);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(unanswered, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_DEFAULT_COLOR);
        }
        for (int i = 0; i < pages.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(survey.getQuestions().get(i).isAnswered() ? answered.getColor() : unanswered.getColor());
            // The current page's dot gets a 2px dark grey ring; the others have none.
            dot.setStroke(i == page ? 2 : 0, Color.DKGRAY);
            dots.getChildAt(i).setBackground(dot);
        }
    }

    private void submit() {
        Context context = getContext();
        try {
            // Serialising comes first, so a JSON error skips sending, the rule engine and the
            // callback together and goes straight to the log.
            JSONArray answers = survey.toAnswerJson();
            JSONObject event = new ActivityJsonHelper().buildActivityJson(config);
            event.put("responses", answers);
            new EventSender(context).sendEvent(event);
            // The rule engine and the app callback both get the same answer array as a string.
            QuadaVanCore.evaluateSurveyResponse(answers.toString());
            HashMap<String, Object> params = new HashMap<>();
            params.put("activityId", config.getActivityId());
            params.put("responses", answers.toString());
            BKActivityCallback callback = ActivityPresenter.callback();
            // The app callback is optional; with none registered, the answers are only sent and
            // evaluated.
            if (callback != null) {
                callback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.ACTIVITY_SURVEY, params);
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "survey answers not sent: " + e.getMessage());
        }
        // This runs whether or not the answers could be serialised, so the status update and
        // completion also happen after a JSON error.
        new InAppStatusUpdater(context).updateStatus(config.getActivityId(), config.getCampaignId(), false);
        // The host is told last, after sending and the status update.
        listener.onActivityCompleted();
    }
}
