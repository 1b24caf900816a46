/*
 * Builds an NPS rating row in code: an optional rating label, then a scroll view holding a
 * bordered box with score squares 0 to 10, min/max labels, an optional free form edit text and a
 * skip edit text. The score squares are not built in the constructor. A one-shot global layout
 * listener waits until the options layout has a measured width, then builds two rows (0–5 and
 * 6–10), colours them and adds the labels. A click on a square marks the question answered,
 * notifies the callback and stores the score as the option's rating. It then recolours every
 * square, shows or hides the skip text against the question's skip threshold and sets the box
 * border. The question and option objects are shared and changed in place, and UI preferences from
 * the QuadaVanCore singleton override the built-in defaults wherever they are present.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.BKUIPrefComponents.BKBGColors;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

/**
 * The NPS rating row: options from 0 to 10 with min/max labels, an optional free form text and a skip text.
 */
public class BKSurveyNPSRatingResponseRow extends LinearLayout
{
    /**
     * The question being answered.
     */
    private final BKSurveyQuestion question;
    /**
     * The answer option holding the rating, its labels and limits.
     */
    private BKSurveyOption response;

    /**
     * Notified when the user selects an option.
     */
    private final OptionSelectedCallback selectionCallback;
    /**
     * The root container, the layout holding the option rows and the bordered box around them.
     */
    private LinearLayout container, optionsLayout, optionsBox;
    /**
     * freeFormText stays null unless the response has a free form part. skipText is always created
     * while the container is built.
     */
    private EditText freeFormText, skipText;

    /**
     * The constructor builds the NPS options for the given question.
     *
     * @param context          The application context.
     * @param question         The question for which user chooses a rating.
     * @param option           The answer option of the question, like min/max values and labels.
     * @param selectionHandler The callback interface to notify the response.
     */
    public BKSurveyNPSRatingResponseRow(Context context, BKSurveyQuestion question, BKSurveyOption option,
            OptionSelectedCallback selectionHandler)
    {
        super(context);
        response = option;
        this.question = question;
        this.selectionCallback = selectionHandler;
        // The fields above must be assigned before buildContainer runs, because building reads
        // response and question and wires the click handler that uses selectionCallback.
        this.addView(this.buildContainer());
    }

    /**
     * The index is stored as the tag of the inner container, not of this row; the score squares
     * carry their own tags, so applyOptionColors is not affected.
     */
    public void setIndex(int index)
    {
        container.setTag(index);
    }

    /**
     * The row and its free form text change visibility together. The free form text is built only
     * when the response has a free form part.
     */
    @Override
    public void setVisibility(int visibility)
    {
        // Only the free form text is toggled here; the skip text keeps the visibility that the
        // rating gave it.
        super.setVisibility(visibility);
        if (freeFormText != null)
            freeFormText.setVisibility(visibility);
    }

    /**
     * The skip text view, shown for low ratings when the question can be skipped.
     *
     * @return text view with rounded corners.
     */
    private View createSkipText()
    {
        // The height and top margin come from BKSurveyDimens; the side and bottom margins are 24
        // dp converted to pixels.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                new BKSurveyDimens(getContext()).getEditTextHeight());
        int dps24 = (int) DensityUtils.dpToPx(24, getContext());
        params.setMargins(dps24, new BKSurveyDimens(getContext()).getEditTextTopMargin(), dps24, dps24);
        skipText = new EditTextOpenSansRegular(getContext());
        skipText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        skipText.setTextSize(new BKSurveyDimens(getContext()).getEditTextSize());
        skipText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
        skipText.setGravity(Gravity.START | Gravity.TOP);
        skipText.setCursorVisible(true);
        // Text changes are reported through an AnswerTextWatcher built with the constant 3, where
        // the free form text uses 2.
        skipText.addTextChangedListener(new AnswerTextWatcher(question, null, 3));
        skipText.setLayoutParams(params);
        skipText.setHint(question.getSkipHint());
        skipText.setHintTextColor(Color.parseColor("#B1B1B1"));
        skipText.setTextColor(Color.parseColor("#717171"));
        skipText.setPadding(10, 10, 0, 0);
        // UI preferences are applied after the defaults above so they can override them; without
        // preferences the defaults stay and an error is logged.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(skipText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }
        // A previous answer on the question is restored into the skip text, so a rebuilt row shows
        // what was typed before.
        String skipStr = question.getAnswer();

        if (!TextUtils.isEmpty(skipStr)) {
            skipText.setText(skipStr);
        }
        // The rating is a float on the option; the cast truncates it, so 6.0 becomes 6.
        int rating = (int) response.rating;

        // At build time a rating of 0 hides the skip text without checking the threshold; any
        // other rating goes through setSkipSurveyVisibility. After a click, 0 goes through the
        // threshold check like any other score.
        if (rating == 0) {
            skipText.setVisibility(View.GONE);
        } else {
            setSkipSurveyVisibility(rating);
        }
        return skipText;
    }

    /**
     * fetch selected rating and makes other rating text view grey out
     */
    private void applyOptionColors()
    {
        // The children are the two rows of squares and the labels row. The label TextViews have no
        // tag, so the tag check below skips them.
        int optionsRowCount = optionsLayout.getChildCount();

        for (int index = 0; index < optionsRowCount; index++) {
            View view = optionsLayout.getChildAt(index);
            int rating = (int) response.getRating();

            if (view instanceof LinearLayout) {
                LinearLayout innerLayout = (LinearLayout) view;
                int childCount = innerLayout.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View innerView = innerLayout.getChildAt(i);

                    if (innerView instanceof TextView) {
                        try {
                            TextView textView = (TextView) innerView;

                            if (textView.getTag() != null) {
                                // Tags are the score strings set in createOptionView, so this
                                // yields 0 to 10. A non-numeric tag throws, and the catch below
                                // leaves that view unchanged.
                                int tag = Integer.parseInt(textView.getTag().toString());

                                // There are two modes. If the option is selectable and the
                                // question is answered, the chosen score keeps its band colour and
                                // the others are greyed. Otherwise every square is reset to its
                                // band colour.
                                if (response.selectable && question.isAnswered()) {
                                    if (rating != tag) {

                                        // Unchosen scores get a white fill with a grey border and
                                        // grey text, and are marked unselected.
                                        textView.setBackgroundDrawable(
                                                (UiUtils.createCornerDrawable(Color.parseColor("#ffffff"), Color.parseColor("#d3d3d3"),
                                                        true)));
                                        textView.setTextColor(Color.parseColor("#d3d3d3"));
                                        textView.setSelected(false);
                                    } else {
                                        // The band colours are shared by 7 and 8, by 9 and 10, and
                                        // by 0 to 6. For example, tag 8 gets the first fill and
                                        // tag 3 the third. They match createOptionView, so the
                                        // chosen square looks as it did before any selection.
                                        textView.setBackgroundDrawable((tag == 7 || tag == 8) ? (UiUtils.createCornerDrawable(
                                                Color.parseColor("#F9C64A"), Color.parseColor("#F9C64A"), false)) :
                                                (tag == 9 || tag == 10) ? (UiUtils.createCornerDrawable(Color.parseColor("#59C7B4"),
                                                        Color.parseColor("#F9C64A"), false)) : (UiUtils.createCornerDrawable(
                                                        Color.parseColor("#EC654B"), Color.parseColor("#F9C64A"),
                                                        false)));

                                        textView.setTextColor(Color.WHITE);
                                    }
                                } else {
                                    // This branch also sets the state just after the rows are
                                    // built for an unanswered question: band colour, white text,
                                    // not selected.
                                    textView.setBackgroundDrawable((tag == 7 || tag == 8) ? (UiUtils
                                            .createCornerDrawable(Color.parseColor("#F9C64A"), Color.parseColor("#F9C64A"), false)) :
                                            (tag == 9 || tag == 10) ? (UiUtils
                                                    .createCornerDrawable(Color.parseColor("#59C7B4"), Color.parseColor("#F9C64A"),
                                                            false)) : (UiUtils
                                                    .createCornerDrawable(Color.parseColor("#EC654B"), Color.parseColor("#F9C64A"),
                                                            false)));
                                    textView.setTextColor(Color.WHITE);
                                    textView.setSelected(false);
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
            }
        }

        // These defaults are handed to the UI preferences, and their colours are read afterwards
        // through getColor.
        BKBGColors defaultColor = new BKBGColors();
        defaultColor.setColor(Color.parseColor("#E6E6E6"));
        BKBGColors selectedColor = new BKBGColors();
        selectedColor.setColor(Color.parseColor("#50C8FF"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(defaultColor, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(selectedColor, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
        } else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }
        // An answered question gets the selected border colour; an unanswered one gets the
        // default.
        optionsBox.setBackground(UiUtils
                .createRectDrawable(Color.TRANSPARENT, question.isAnswered() ? selectedColor.getColor() : defaultColor.getColor(),
                        true, BKActivityTypes.ACTIVITY_SURVEY));
    }

    /**
     * Shows the skip text when the question is skippable and the rating is within the skip limit, otherwise hides
     * it and the keyboard.
     *
     * @param rating the selected rating
     */
    private void setSkipSurveyVisibility(int rating)
    {
        // Any exception here is swallowed, so the click handler still goes on to set the border.
        try {
            if (skipText != null) {
                // The threshold is inclusive. With a threshold of 6, ratings 0 to 6 show the skip
                // text and ratings 7 to 10 hide it, but only if the question is skippable.
                int skipLimit = question.skipThreshold;
                if (question.isSkippable() && rating <= skipLimit) {
                    skipText.setVisibility(View.VISIBLE);
                    // Focus moves to the skip text so the user can type a reason straight away.
                    skipText.requestFocus();
                } else {
                    skipText.setVisibility(View.GONE);
                    // Hiding the skip text also dismisses any soft keyboard open for its window.
                    InputMethodManager inputManager = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(skipText.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the layout that, once measured, gets two rows of NPS options and the min/max labels.
     *
     * @return the options layout.
     */
    public View createOptionsLayout()
    {
        BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyNPSRatingResponseRow");

        optionsLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setGravity(Gravity.CENTER);
        optionsLayout.setLayoutParams(params);
        // The squares need the measured width, which is unknown at construction, so they are built
        // on the first global layout pass.
        optionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new
                ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // The first row holds six squares, so the width is split by 6 and capped at 110
                // px. For example, a width of 600 gives 100, and a width of 900 gives 150, which
                // is capped to 110. The second row uses the same width for five squares and is
                // centred.
                int optionWidth = optionsLayout.getWidth() / 6;
                if (optionWidth > 110) {
                    optionWidth = 110;
                }

                LinearLayout firstRow = new LinearLayout(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                firstRow.setOrientation(LinearLayout.HORIZONTAL);
                firstRow.setGravity(Gravity.CENTER);
                firstRow.setLayoutParams(params);
                optionsLayout.addView(firstRow);
                for (int i = 0; i <= 5; i++) {
                    firstRow.addView(createOptionView(i, optionWidth));
                }

                LinearLayout secondRow = new LinearLayout(getContext());
                LayoutParams secondRowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                secondRow.setOrientation(LinearLayout.HORIZONTAL);
                secondRow.setGravity(Gravity.CENTER);
                secondRow.setLayoutParams(secondRowParams);
                optionsLayout.addView(secondRow);
                for (int i = 6; i <= 10; i++) {
                    secondRow.addView(createOptionView(i, optionWidth));
                }
                // Colours are applied once the rows exist, so an already answered question shows
                // its highlight at once.
                applyOptionColors();

                // A failure while building the labels is printed, and the squares stay in place
                // without labels.
                try {


                    LinearLayout labels = new LinearLayout(getContext());
                    LayoutParams labelsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                    int dps10 = (int) DensityUtils.dpToPx(10, getContext());
                    labelsParams.setMargins(dps10, dps10, dps10, dps10);
                    labels.setLayoutParams(labelsParams);

                    optionsLayout.addView(labels);

                    TextView textViewNPSMinLabel = createLabelView(getContext());
                    if (QuadaVanCore.getInstance().uiPrefs != null) {
                        QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(textViewNPSMinLabel, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_NPS_MIN_LABEL_TV);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for BKACTIVITY_NPS_MIN_LABEL_TV in survey options row");
                    }
                    // Each label has weight 1, so the min and max labels split the row equally,
                    // one aligned left and one right.
                    textViewNPSMinLabel.setGravity(Gravity.LEFT);
                    // Example: a min value of 0 with label "Not likely" shows "0-Not likely".
                    textViewNPSMinLabel.setText(String.format("%1$s-%2$s", response.getMinValue(), response
                            .getMinLabel()));
                    labels.addView(textViewNPSMinLabel);


                    TextView textViewNPSMaxLabel = createLabelView(getContext());

                    if (QuadaVanCore.getInstance().uiPrefs != null) {
                        QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(textViewNPSMaxLabel, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_NPS_MAX_LABEL_TV);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for BKACTIVITY_NPS_MAX_LABEL_TV in survey options row");
                    }
                    textViewNPSMaxLabel.setGravity(Gravity.RIGHT);

                    // The max label uses the same "value-label" format as the min label.
                    textViewNPSMaxLabel.setText(String.format("%1$s-%2$s", response.getMaxValue(), response
                            .getMaxLabel()));
                    labels.addView(textViewNPSMaxLabel);

                } catch (Exception exception) {
                    exception.printStackTrace();

                }
                // The listener removes itself after its first run; otherwise each layout pass
                // would add another set of rows and labels.
                if (optionsLayout.getViewTreeObserver().isAlive()) {
                    optionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return optionsLayout;
    }


    /**
     * Creates the rating label text view.
     *
     * @return the rating label.
     */
    public TextView createRatingLabel()
    {
        // These margins are raw pixels, not dp.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(15, 5, 15, 10);

        TextViewOpenSansRegular textView = new TextViewOpenSansRegular(getContext());
        textView.setTextSize(new BKSurveyDimens(getContext()).getLabelTextSize());
        textView.setLayoutParams(params);
        textView.setTypeface(Typeface.DEFAULT);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor("#717171"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Cant apply ui customization : Survey option text view");
        }
        textView.setText(response.getLabel());
        textView.setId(R.id.RATING_LABEL);
        return textView;
    }

    /**
     * It builds a container with the rating label and a bordered box holding the options, the free form text and
     * the skip text.
     *
     * @return the layout for the container.
     */
    public LinearLayout buildContainer()
    {
        Context context = getContext();
        container = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        int padding = BKSurveyDimens.getDefaultPadding(context);
        container.setPadding(0, padding, 0, padding);

        // The rating label is added only when the option has a non-empty label.
        if (!TextUtils.isEmpty(response.getLabel())) {
            View ratingViewWidget = createRatingLabel();
            container.addView(ratingViewWidget);
        }
        // The scroll view lets the box scroll when the squares and edit texts exceed the available
        // height.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .WRAP_CONTENT));

        container.addView(scrollView);
        optionsBox = new LinearLayout(context);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setMargins(padding, padding, padding, padding);

        optionsBox.setOrientation(LinearLayout.VERTICAL);
        optionsBox.setGravity(Gravity.CENTER_VERTICAL);
        optionsBox.setPadding(0, padding, 0, padding);
        optionsBox.setLayoutParams(layout);
        scrollView.addView(optionsBox);

        BKBGColors defaultColor = new BKBGColors();
        defaultColor.setColor(Color.parseColor("#E6E6E6"));

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(defaultColor, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
        } else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }

        // The initial border is always the default colour; applyOptionColors switches to the
        // selected colour after the first layout if the question is already answered.
        optionsBox.setBackground(UiUtils.createRectDrawable(Color.TRANSPARENT, defaultColor.getColor(), true,
                BKActivityTypes.ACTIVITY_SURVEY));

        // The order in the box is: squares and labels, then the optional free form text, then the
        // skip text.
        View startStopResponse = createOptionsLayout();
        optionsBox.addView(startStopResponse);

        if (response.hasFreeForm()) {
            View freeformText = createFreeFormText();
            optionsBox.addView(freeformText);
        }

        View skipText = createSkipText();
        optionsBox.addView(skipText);
        container.setLayoutParams(params);
        // In the Android framework, setting even a null click listener makes these views
        // clickable, so taps on them are consumed here.
        container.setOnClickListener(null);
        optionsBox.setOnClickListener(null);
        return container;
    }

    private TextView createLabelView(Context context)
    {
        TextView view;
        int margin = (int) DensityUtils
                .dpToPx(5, getContext());

        // A width of 0 with weight 1 makes the two labels share the row width equally.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.leftMargin = margin;
        params.rightMargin = margin;
        view = new TextView(getContext());
        view.setLayoutParams(params);
        view.setTextColor(Color.parseColor("#D3D3D3"));
        return view;
    }

    /**
     * Creates a square NPS option showing its score, colored by the score band. A click selects it as the rating.
     *
     * @param position    The score, which is also the tag and the text of the option.
     * @param optionWidth The width available for the option including its margins.
     * @return The option view.
     */
    private View createOptionView(final int position, int optionWidth)
    {
        final TextView view;
        int margin = (int) DensityUtils
                .dpToPx(3, getContext());
        // The given width includes a 3 dp margin on each side. For example, with 100 px available
        // and 3 dp equal to 6 px, the square is 100 − 12 = 88 px.
        int parentMargin = margin * 2;
        optionWidth = optionWidth - parentMargin;

        LinearLayout.LayoutParams params = new LayoutParams(optionWidth, optionWidth);
        params.leftMargin = margin;
        params.rightMargin = margin;
        view = new TextView(getContext());
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(view, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_NPS_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for BKACTIVITY_NPS_OPTION_TV in survey options row");
        }
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(params);
        view.setTextColor(Color.WHITE);
        view.setSelected(false);
        // These band colours match the ones applyOptionColors restores for each score.
        Drawable bg = (position == 7 || position == 8) ? (UiUtils
                .createCornerDrawable(Color.parseColor("#F9C64A"), Color.parseColor("#F9C64A"),
                        false)) : (position == 9 || position == 10) ? (UiUtils
                .createCornerDrawable(Color.parseColor("#59C7B4"), Color.parseColor("#F9C64A"),
                        false)) : (UiUtils
                .createCornerDrawable(Color.parseColor("#EC654B"), Color.parseColor("#F9C64A"),
                        false));
        view.setBackgroundDrawable(bg);
        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView clickedView = (TextView) v;

                // The clicked view is marked selected, and that true value is copied to the
                // option.
                clickedView.setSelected(true);
                response.setSelected(clickedView.isSelected());

                // The question is marked answered and the callback is told before the new rating
                // is stored, so at callback time the option still holds the previous rating.
                question.setAnswered(true);
                selectionCallback.onResponseReceived();
                String value = clickedView.getTag().toString();

                // The score is parsed from the tag, so "9" gives 9.0, which applyOptionColors and
                // the skip check then read.
                response.setRating(Float.parseFloat(value));
                applyOptionColors();
                setSkipSurveyVisibility((int) response.rating);
                BKBGColors defaultColor = new BKBGColors();
                defaultColor.setColor(Color.parseColor("#E6E6E6"));
                BKBGColors selectedColor = new BKBGColors();
                selectedColor.setColor(Color.parseColor("#50C8FF"));
                if (QuadaVanCore.getInstance().uiPrefs != null) {
                    QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(defaultColor, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
                    QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(selectedColor, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
                }
                // The question was just marked answered, so this always picks the selected border
                // colour.
                optionsBox.setBackground(UiUtils
                        .createRectDrawable(Color.TRANSPARENT, question.isAnswered() ? selectedColor.getColor() : defaultColor
                                .getColor(), true, BKActivityTypes.ACTIVITY_SURVEY));
            }
        });
        // The tag and the text are both the score string, and applyOptionColors parses the tag
        // back to an int.
        view.setTag("" + position);
        view.setText(position + "");
        return view;
    }

    /**
     * The free form text view for writing or entering more text to give user's own input.
     *
     * @return text view with rounded corners.
     */
    private View createFreeFormText()
    {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                new BKSurveyDimens(getContext()).getEditTextHeight());
        // These margins are raw pixels, unlike the 24 dp margins of the skip text.
        params.setMargins(5, new BKSurveyDimens(getContext()).getEditTextTopMargin(), 5, 10);
        freeFormText = new EditTextOpenSansRegular(getContext());
        freeFormText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        freeFormText.setHint(response.getFreeFormHint());
        freeFormText.setTextSize(new BKSurveyDimens(getContext()).getEditTextSize());
        freeFormText.setId(R.id.SURVEY_FREE_FORM_TEXT);
        freeFormText.setGravity(Gravity.START | Gravity.TOP);
        freeFormText.setCursorVisible(true);
        // Text changes are reported through an AnswerTextWatcher built with the constant 2, where
        // the skip text uses 3.
        freeFormText.addTextChangedListener(new AnswerTextWatcher(question, null, 2));
        freeFormText.setLayoutParams(params);
        freeFormText.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormText.setTextColor(Color.parseColor("#717171"));
        freeFormText.setPadding(10, 10, 0, 0);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(freeFormText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }
        return freeFormText;
    }
}
