/*
 * Lays out the answer area of a slider question and keeps the option, the question and the
 * callback in step with the slider. The constructor builds the views through createRootLayout:
 * label, current-value text, SeekBar, min/max row, optional free-form box and skip box. initOption
 * then gives an unselected option its midpoint and moves the slider to the stored value. The
 * SeekBar counts progress from 0 to max−min, and the value is min plus progress. Both a finished
 * drag and a restore go through saveSliderValue, which stores the value, sets the answered state
 * and fires the callback.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activity.DensityUtils;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

public class BKSurveySliderResponseRow extends LinearLayout {

    private SeekBar seekBar;
    /**
     * Static, so shared by every row. Once any row records a measured width, later rows skip the
     * layout listener in createSeekBar, and their only restore is the one initOption runs from the
     * constructor.
     */
    public static int sliderWidth;
    private LinearLayout rootLayout, optionsLayout;
    /**
     * Shows the current value. The progress listener and saveSliderValue write it, and the
     * listener moves it sideways to follow the thumb.
     */
    private TextView selectedPositionView;
    private EditText freeFormText;
    private EditText skipEditText;
    /**
     * Not final: setOption and refresh rebind the row to another option.
     */
    private BKSurveyOption option;
    private final OptionSelectedCallback callback;
    private final BKSurveyQuestion question;

    public BKSurveySliderResponseRow(Context context, BKSurveyQuestion question, BKSurveyOption option,
            OptionSelectedCallback callback) {
        super(context);
        this.option = option;
        this.question = question;
        this.callback = callback;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(createRootLayout());
        // Must follow createRootLayout. initOption reads the seekBar field, and through
        // saveSliderValue it uses selectedPositionView and skipEditText, which that layout
        // creates.
        initOption(this.option);
    }

    /**
     * Wraps the value text in a RelativeLayout so it starts horizontally centred and shows the
     * minimum. The progress listener later sets its X position directly.
     */
    private View createSelectedPositionView() {

        RelativeLayout selectedPositionRoot = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectedPositionView = new TextViewOpenSansRegular(getContext());
        selectedPositionView.setId(R.id.SLIDER_SELECTED_POSITION);
        selectedPositionView.setLayoutParams(param);
        selectedPositionView.setText(String.valueOf(option.getMinValue()));
        selectedPositionView.setTextColor(Color.parseColor("#A3A3A3"));
        selectedPositionView.setPadding(5, 0, 5, 0);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(selectedPositionView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_TEXT_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey slider text view");
        }
        selectedPositionRoot.addView(selectedPositionView);
        selectedPositionRoot.setOnClickListener(null);
        return selectedPositionRoot;
    }

    /**
     * Builds the box for a skip reason below the slider. Text from an earlier visit is restored
     * when non-empty. Initial visibility is taken from the first option flagged as a skip option.
     */
    private View createSkipEditText() {
        int height = new BKSurveyDimens(getContext()).getEditTextHeight();
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // 24 dp converted to pixels, used for the side and bottom margins.
        int dps24 = (int) DensityUtils.dpToPx(24, getContext());
        param.setMargins(dps24, new BKSurveyDimens(getContext()).getEditTextTopMargin(), dps24, dps24);
        skipEditText = new EditTextOpenSansRegular(getContext());
        skipEditText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        skipEditText.setTextSize(new BKSurveyDimens(getContext()).getOptionTextSize());
        skipEditText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
        skipEditText.setGravity(Gravity.START | Gravity.TOP);
        skipEditText.setCursorVisible(true);
        skipEditText.addTextChangedListener(new AnswerTextWatcher(question, null, 3));
        skipEditText.setLayoutParams(param);
        skipEditText.setHint(question.getSkipHint());
        skipEditText.setHintTextColor(Color.parseColor("#B1B1B1"));
        skipEditText.setTextColor(Color.parseColor("#717171"));
        skipEditText.setPadding(10, 10, 0, 0);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(skipEditText,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }
        String prevResponseText = question.getSkipResponseText();
        if (!TextUtils.isEmpty(prevResponseText)) {
            skipEditText.setText(prevResponseText);
        }
        // The first skip option's selected value is used. It stays 0 when no option is flagged,
        // and 0 hides the box.
        int skipValue = 0;
        for (BKSurveyOption each : question.getOptions()) {
            if(each.isSkipOption()) {
                skipValue = each.getSelectedValue();
                break;
            }
        }
        if (skipValue == 0) {
            skipEditText.setVisibility(GONE);
        } else {
            // skipEditText is already assigned above, so the null check in setSkipSurveyVisibility
            // passes and the threshold test runs.
            setSkipSurveyVisibility(skipValue);
        }
        // Whatever the branch above chose, the box leaves here hidden. It becomes visible again
        // only when saveSliderValue calls setSkipSurveyVisibility.
        skipEditText.setVisibility(View.GONE);
        return skipEditText;
    }

    /**
     * Moves the slider to the option's stored value and commits it. Progress is the value minus
     * min: with min 1 and a stored 5, progress is 4. A stored 0 counts as nothing to restore and
     * leaves the slider untouched. Any exception from the slider or the save is dropped.
     */
    private void setDefaultValuesToSeekBar(SeekBar seekBar) {
        try {
            Log.i("sliderWidth", "sliderWidth :" + sliderWidth);
            int prevSliderValue = option.getSelectedValue();
            int prevProgressValue = prevSliderValue - option.getMinValue();
            if (prevSliderValue != 0) {
                // setProgress notifies the change listener only when progress actually changes, so
                // it stays silent when the value equals min. The text and selected border are
                // therefore also set directly below.
                seekBar.setProgress(prevProgressValue);

                saveSliderValue(prevSliderValue);
                updateSelectedBorder();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The label (when non-empty), value text, SeekBar, min/max row and skip box go into the
     * bordered optionsLayout in that order. The free-form box goes into rootLayout, below the
     * bordered area.
     */
    public LinearLayout createRootLayout() {
        Context context = getContext();
        rootLayout = new LinearLayout(context);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionsLayout = new LinearLayout(context);
        LayoutParams optionsLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        optionsLayoutParam.setMargins(20, 20, 20, 20);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        optionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        optionsLayout.setPadding(0, 5, 0, 5);
        optionsLayout.setLayoutParams(optionsLayoutParam);
        rootLayout.addView(optionsLayout);
        // Unselected border colour, which preferences may replace. updateSelectedBorder swaps it
        // for the selected colour, and nothing in this class switches it back.
        BKUIPrefComponents.BKBGColors optionBorderColor =  new BKUIPrefComponents.BKBGColors();
        optionBorderColor.setColor(Color.parseColor("#E6E6E6"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(optionBorderColor,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }
        optionsLayout.setBackground(UiUtils.createRectDrawable(0, optionBorderColor.getColor(), true, BKActivityTypes.ACTIVITY_SURVEY));
        if (!TextUtils.isEmpty(option.getLabel())) {
            optionsLayout.addView(createLabelView());
        }
        optionsLayout.addView(createSelectedPositionView());
        optionsLayout.addView(createSeekBar());
        View minPositionRow = createMinPositionRow();
        optionsLayout.addView(minPositionRow);
        // The free-form box is added only when the option asks for one. Otherwise freeFormText
        // stays null, and setVisibility and refresh skip it.
        if (option.hasFreeForm()) {
            rootLayout.addView(createFreeFormEditText());
        }
        optionsLayout.addView(createSkipEditText());
        rootLayout.setLayoutParams(param);
        // A null listener still marks these layouts clickable, so taps on them are consumed there
        // and do not reach parent views.
        rootLayout.setOnClickListener(null);
        optionsLayout.setOnClickListener(null);
        return rootLayout;
    }

    /**
     * The index is stored as the tag of the inner root layout, not of this view.
     */
    public void setIndex(int index) {
        rootLayout.setTag(index);
    }

    /**
     * The row and its free-form box, when it has one, change visibility together.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (freeFormText != null)
            freeFormText.setVisibility(visibility);
    }

    /**
     * Builds the row under the slider: the min value at the start and the max value at the end,
     * each with its label below. Both numbers span the full width and are placed by gravity. Each
     * label sits on one side of a zero-width centred view, so it gets about half the width.
     */
    private View createMinPositionRow() {
        RelativeLayout minPositionRow = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView minPositionView = new TextViewOpenSansRegular(getContext());
        minPositionView.setText(String.valueOf(option.getMinValue()));
        minPositionView.setGravity(Gravity.START);
        minPositionView.setId(R.id.SLIDER_MIN_POSITION);
        minPositionView.setPadding(20, 0, 0, 0);
        minPositionView.setLayoutParams(param);
        minPositionView.setTextColor(Color.parseColor("#A3A3A3"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(minPositionView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minPosition in survey options row");
        }
        minPositionRow.addView(minPositionView);

        // Zero-width centre anchor that splits the row between the min and max labels
        View dummy = new View(getContext());
        dummy.setId(R.id.DUMMY_VIEW);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(0, 1);
        p.addRule(RelativeLayout.BELOW, R.id.SLIDER_MIN_POSITION);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dummy.setLayoutParams(p);
        minPositionRow.addView(dummy);

        RelativeLayout.LayoutParams minLabelparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView minLabelView = new TextViewOpenSansRegular(getContext());
        minLabelView.setText(option.getMinLabel());
        // Labels use a fixed 12 sp text size; the preferences applied below may still change it.
        minLabelView.setTextSize(12);
        minLabelView.setGravity(Gravity.START);
        minLabelView.setId(R.id.SLIDER_MIN_LABEL);
        minLabelView.setPadding(20, 0, 0, 0);
        minLabelparam.addRule(RelativeLayout.BELOW, R.id.SLIDER_MIN_POSITION);
        minLabelparam.addRule(RelativeLayout.LEFT_OF, R.id.DUMMY_VIEW);
        minLabelView.setLayoutParams(minLabelparam);
        minLabelView.setTextColor(Color.parseColor("#A3A3A3"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(minLabelView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_LABEL_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minLabelTv in survey options row");
        }
        minPositionRow.addView(minLabelView);

        RelativeLayout.LayoutParams maxPositionparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView maxPositionView = new TextViewOpenSansRegular(getContext());
        maxPositionView.setText(String.valueOf(option.getMaxValue()));
        maxPositionView.setId(R.id.SLIDER_MAX_POSITION);
        maxPositionView.setGravity(Gravity.END);
        maxPositionView.setPadding(0, 0, 20, 0);
        maxPositionView.setLayoutParams(maxPositionparam);
        maxPositionView.setTextColor(Color.parseColor("#A3A3A3"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(maxPositionView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxPosition in survey options row");
        }
        minPositionRow.addView(maxPositionView);

        RelativeLayout.LayoutParams maxLabelparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView maxLabelView = new TextViewOpenSansRegular(getContext());
        maxLabelView.setText(option.getMaxLabel());
        maxLabelView.setId(R.id.SLIDER_MAX_LABEL);
        maxLabelView.setTextSize(12);
        maxLabelView.setGravity(Gravity.END);
        maxLabelView.setPadding(0, 0, 20, 0);
        // The max label is placed below the max number and to the right of the centre anchor,
        // mirroring the min label.
        maxLabelparam.addRule(RelativeLayout.BELOW, R.id.SLIDER_MAX_POSITION);
        maxLabelparam.addRule(RelativeLayout.RIGHT_OF, R.id.DUMMY_VIEW);
        maxLabelView.setLayoutParams(maxLabelparam);
        maxLabelView.setTextColor(Color.parseColor("#A3A3A3"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(maxLabelView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_LABEL_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxLabelTv in survey options row");
        }
        minPositionRow.addView(maxLabelView);

        minPositionRow.setOnClickListener(null);
        return minPositionRow;
    }

    /**
     * Builds a new border drawable on each call, using the selected colour unless preferences
     * replace it. It runs on every progress change, including programmatic ones, and on restore.
     */
    private void updateSelectedBorder() {
        BKUIPrefComponents.BKBGColors optionBorderColor =  new BKUIPrefComponents.BKBGColors();
        optionBorderColor.setColor(Color.parseColor("#50C8FF"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(optionBorderColor,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }
        optionsLayout.setBackground(UiUtils.createRectDrawable(0, optionBorderColor.getColor(), true,
                BKActivityTypes.ACTIVITY_SURVEY));
    }

    /**
     * Shows and focuses the skip box when the question is skippable and the value is at or below
     * skipThreshold. Otherwise it hides the box and closes the soft keyboard. With threshold 3, a
     * value of 3 shows it and a value of 4 hides it. Any exception is dropped.
     */
    private void setSkipSurveyVisibility(final int value) {
        try {
            if (skipEditText != null) {
                if (question.isSkippable() && value <= question.skipThreshold) {
                    skipEditText.setVisibility(View.VISIBLE);
                    skipEditText.requestFocus();
                } else {
                    skipEditText.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(skipEditText.getWindowToken(), 0);

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Added only for a non-empty option label. refresh later finds it by RATING_SLIDER_LABEL to
     * update the text. Long text is cut with an ellipsis at the end.
     */
    public TextView createLabelView() {

        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(15, 5, 15, 10);
        TextView lblView = new TextViewOpenSansRegular(getContext());
        lblView.setTextSize(new BKSurveyDimens(getContext()).getOptionTextSize());
        lblView.setLayoutParams(param);
        lblView.setEllipsize(TextUtils.TruncateAt.END);
        lblView.setTypeface(Typeface.DEFAULT);
        lblView.setTextColor(Color.parseColor("#797979"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(lblView,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        }
        lblView.setText(option.getLabel());
        lblView.setId(R.id.RATING_SLIDER_LABEL);
        return lblView;
    }

    public View createSeekBar() {
        BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
        seekBar = new SeekBar(getContext());
        LayoutParams seekBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(seekBarParam);
        // The range is shifted to start at 0: min 1 and max 10 give a max of 9, and progress 0 to
        // 9 maps back to values 1 to 10.
        seekBar.setMax(option.getMaxValue() - option.getMinValue());
        seekBar.setId(R.id.RATING_SLIDER);
        seekBar.setMinimumHeight(2);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress, getContext().getTheme()));
        Drawable thumb = getResources().getDrawable(R.drawable.slider_control, getContext().getTheme());
        seekBar.setThumb(thumb);
        // Padding equal to the thumb's width on both sides keeps the thumb fully drawn at either
        // end of the track.
        int calcWidth = thumb.getIntrinsicWidth();
        seekBar.setPadding(calcWidth, 0, calcWidth, 0);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.
                    setPreferencesForSeekBar(seekBar, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivitySeekBarTypes.BKACTIVITY_SEEKBAR);
        }
        // Registered only while no width has been recorded. On the first layout pass it stores the
        // width, restores the stored value a second time, then removes itself so it runs once.
        if (sliderWidth == 0) {
            seekBar.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            sliderWidth = seekBar.getWidth();
                            setDefaultValuesToSeekBar(seekBar);
                            // Removing a listener through an observer that is no longer alive
                            // throws, hence the check.
                            if (seekBar.getViewTreeObserver().isAlive()) {
                                seekBar.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The last computed value, starting at min. onStopTrackingTouch saves whatever the
            // latest progress change produced, including one caused by a restore.
            int value = option.getMinValue();

            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                value = option.getMinValue() + progress;
                selectedPositionView.setText(String.valueOf(value));
                // Keep the value label centred over the thumb
                float x = (seekBar.getWidth() - 88) * (progress * 1f / seekBar.getMax())
                        - selectedPositionView.getWidth() / 2 + 44f;
                selectedPositionView.setX(x);
                // Every progress change, whether from the user or from setProgress, switches the
                // border to the selected colour.
                updateSelectedBorder();
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                BKUtilLogger.showErrorLog("bk", "Slider rating value::" + value + "");
                // Only the end of a drag commits the value. Earlier progress changes update the
                // text and border but not the option.
                saveSliderValue(value);
            }
        });
        seekBar.setOnClickListener(null);
        return seekBar;
    }

    /**
     * Replaces the option and applies its value to the slider.
     *
     * @param option
     */
    public void setOption(BKSurveyOption option) {
        this.option = option;
        initOption(option);
    }

    /**
     * A value the user has not chosen yet (the option is not selected) is replaced by the
     * midpoint, using integer division. Example: min 1 and max 10 give 5. The restore that follows
     * then saves this default, marking the question answered.
     */
    private void initOption(BKSurveyOption option) {
        if (!option.isSelected()) {
            // The default is written to this.option. At every call site shown, the parameter is
            // that same object.
            this.option.setSelectedValue((option.getMinValue() + option.getMaxValue()) / 2);
        }
        // Restores from this.option and, for a non-zero value, saves it, which fires the callback.
        setDefaultValuesToSeekBar(seekBar);
    }

    /**
     * Commits a value. It shows the value and stores it on the option. When the value is at or
     * above min, the option is marked selected and the question answered; otherwise both are
     * cleared. The callback fires either way, and then the skip box is adjusted. Drag values are
     * min plus progress, so only a stored value below min reaches the clearing branch. An
     * exception at any step skips the steps after it.
     */
    private void saveSliderValue(int value) {
        try {

            selectedPositionView.setText(String.valueOf(value));

            option.setSelectedValue(value);
            if (value >= option.getMinValue()) {
                option.setSelected(true);
                question.setAnswered(true);
                callback.onResponseReceived();
            } else {
                question.setAnswered(false);
                option.setSelected(false);
                callback.onResponseReceived();
            }
            setSkipSurveyVisibility(value);
        } catch (Exception ex) {
        }
    }

    /**
     * Free-form box for the option, placed under the bordered area. Any earlier text is filled in
     * only by refresh, not here. setVisibility keeps the box in step with the row.
     */
    private View createFreeFormEditText() {
        int height = new BKSurveyDimens(getContext()).getEditTextHeight();
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        param.setMargins(5, new BKSurveyDimens(getContext()).getEditTextTopMargin(), 5, 10);
        freeFormText = new EditTextOpenSansRegular(getContext());
        freeFormText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        freeFormText.setHint(option.getFreeFormHint());
        freeFormText.setTextSize(new BKSurveyDimens(getContext()).getOptionTextSize());
        freeFormText.setGravity(Gravity.START | Gravity.TOP);
        freeFormText.setCursorVisible(true);
        freeFormText.setId(R.id.SURVEY_FREE_FORM_TEXT);
        freeFormText.addTextChangedListener(new AnswerTextWatcher(question, null, 2));
        freeFormText.setLayoutParams(param);
        freeFormText.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormText.setTextColor(Color.parseColor("#717171"));
        freeFormText.setPadding(10, 10, 0, 0);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(freeFormText,
                    BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }
        return freeFormText;
    }


    /**
     * Rebinds the row to a new option. It pushes that option's value, label and free-form text
     * into the existing views by id, skipping those the row was built without, then runs
     * initOption on it.
     */
    public void refresh(BKSurveyOption option) {
        this.option = option;
        View view = findViewById(R.id.RATING_SLIDER);
        // Without a slider, the method stops before touching the label or free-form text and
        // before calling initOption.
        if (view == null) {
            return;
        }
        if (view instanceof SeekBar) {
            int prevSliderValue = this.option.getSelectedValue();
            int prevProgressValue = prevSliderValue - this.option.getMinValue();
            SeekBar seekBar = (SeekBar) view;
            // Progress is the stored value minus min. If this differs from the current progress,
            // the listener updates the value text and border.
            seekBar.setProgress(prevProgressValue);
        }

        view = findViewById(R.id.RATING_SLIDER_LABEL);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setText(this.option.getLabel());
        }
        view = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            // Empty free-form text leaves whatever the box already shows.
            if (!this.option.getFreeFormText().isEmpty()) {
                et.setText(this.option.getFreeFormText());
            }
        }

        // For an unselected option this sets the midpoint after the slider was already moved. The
        // restore that follows moves the slider again and saves the value.
        initOption(this.option);
    }
}
