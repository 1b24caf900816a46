/*
 * Builds one selectable row for a survey option: a clickable box holding the label with a check
 * box at its end, a hidden free-form field under it, and a hidden question-level answer field
 * below the box. The constructor builds the tree once through createRowContainer,
 * createOptionLayout and createOptionContent. bind() later points the row at another option and
 * refreshes its texts, check state and background, so an adapter can reuse the row. A click
 * toggles the option's selected flag, opens the free-form field and keyboard when a free-form
 * option becomes selected, and then reports the option to the adapter. setFreeFormVisible and
 * setAnswerVisibility let the owner show or hide the two text fields.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.uicomponents.BKSurveyOptionsAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DrawableUtils;
import com.quadavan.utils.TextViewUtils;
import com.quadavan.utils.UiUtils;

public class BKSurveyOptionsResponseRow extends LinearLayout {

    /**
     * Dimension source built from the context; it supplies the option margin, padding and indent
     * used while building the row.
     */
    private final BKSurveyDimens style;

    private LinearLayout rowContainer;

    /**
     * Whether the bound option accepts free-form text. It is copied from option.hasFreeForm() in
     * the constructor and in bind(), and setFreeFormVisible(true) shows the field only when it is
     * true.
     */
    private boolean freeFormVisible = false;

    private LinearLayout checkBoxContainer;

    private TextView optionText;

    private EditText freeFormEdit;

    private EditText answerEdit;

    private CheckBox checkBox;

    /**
     * Option currently shown. bind() replaces it, and the click handler reads this field when the
     * click happens, so a click always acts on the latest bound option.
     */
    private BKSurveyOption option;

    private String label;

    private final BKSurveyQuestionSettings settings;

    /**
     * Adapter told about every toggle, whether it selects or deselects.
     */
    private final BKSurveyOptionsAdapter selectionListener;

    private final BKSurveyQuestion question;

    /**
     * One watcher on freeFormEdit, kept so that bind() can point it at the new option instead of
     * stacking another listener.
     */
    private AnswerTextWatcher textWatcher;

    /**
     * Every field that createOptionContent() reads (settings, question, option, style, label) must be set
     * before addView(createRowContainer()). Moving an assignment below it leaves that field null
     * while the row is built.
     */
    public BKSurveyOptionsResponseRow(Context context, BKSurveyOptionsAdapter selectionListener, BKSurveyQuestion question, BKSurveyOption option,
                                      OptionSelectedCallback callback, BKSurveyQuestionSettings settings) {
        super(context);
        this.selectionListener = selectionListener;
        this.option = option;
        this.label = option.getLabel();
        this.question = question;
        this.style = new BKSurveyDimens(context);
        this.settings = settings;
        freeFormVisible = option.hasFreeForm();
        addView(createRowContainer());
    }

    /**
     * Both multiple-selection question types get the selector built with true; every other
     * question type gets the one built with false.
     */
    private StateListDrawable getCheckBoxDrawable() {
        boolean isMultiSelection = question.getQuestionType() == BKSurveyQuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM ||
                question.getQuestionType() == BKSurveyQuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM;

        if(isMultiSelection)
            return DrawableUtils.getCheckBoxSelector(getContext(), true, BKActivityTypes.ACTIVITY_SURVEY);
        else
            return DrawableUtils.getCheckBoxSelector(getContext(), false, BKActivityTypes.ACTIVITY_SURVEY);
    }

    /**
     * Builds the whole row tree and assigns checkBoxContainer, checkBox,
     * optionText, freeFormEdit and answerEdit. bind() and the click handler use these fields.
     * Calling it again replaces them.
     */
    public View createOptionContent() {
        checkBoxContainer = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Phone layouts use the dimension-based option margin on all four sides; tablet layouts
        // use a fixed 20 px.
        if (!settings.isTabletLayout()) {
            layoutParams.setMargins(style.getOptionMargin(), style.getOptionMargin(), style.getOptionMargin(), style.getOptionMargin());
        } else {
            layoutParams.setMargins(20, 20, 20, 20);
        }
        checkBoxContainer.setOrientation(VERTICAL);
        checkBoxContainer.setLayoutParams(layoutParams);

        //Create landing Layout
        LinearLayout landingLayout = new LinearLayout(getContext());
        LayoutParams placerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        landingLayout.setOrientation(VERTICAL);
        landingLayout.setLayoutParams(placerParams);


        // Screen density turns the option indent into pixels for the padding below. For example,
        // an indent of 10 at density 1.5 gives (int)(15 + 0.8) = 15 extra left pixels.
        float scale = getResources().getDisplayMetrics().density;

        RelativeLayout optionLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams optionsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!settings.isTabletLayout()) {
            optionsLayoutParams.setMargins(30, 20, 30, 20);
        } else {
            optionsLayoutParams.setMargins(40, 25, 40, 25);
        }
        optionLayout.setLayoutParams(optionsLayoutParams);

        RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        checkBoxLayoutParams.setMargins(10, 0, 10, 0);

        // The check box is not clickable, so taps fall through to the row's click listener, which
        // owns the toggle. Its id must be set because optionText is placed LEFT_OF it.
        checkBox = new CheckBox(getContext());
        checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
        checkBox.setClickable(false);
        checkBox.setLayoutParams(checkBoxLayoutParams);
        checkBox.setGravity(Gravity.CENTER);
        // Starts from the option's stored selection; bind() refreshes it when the row is reused.
        checkBox.setChecked(option.isSelected());
        checkBox.setPadding(style.getOptionPadding() + (int) ((style.getOptionIndent() * scale) + 0.8f),
                style.getOptionPadding(), (style.getOptionPadding()), (style.getOptionPadding()));
        checkBox.setTextColor(Color.BLACK);
        checkBox.setButtonDrawable(getCheckBoxDrawable());

        optionText = new TextViewOpenSansRegular(getContext());
        RelativeLayout.LayoutParams textViewRelativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The label spans from the start edge up to the check box, so long text is cut with an
        // ellipsis instead of running under the box.
        textViewRelativeParams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
        textViewRelativeParams.setMargins(10, 0, 10, 0);

        optionText.setLayoutParams(textViewRelativeParams);
        optionText.setText(label);
        optionText.setPadding(style.getOptionPadding() + (int) ((style.getOptionIndent() * scale) + 0.8f),
                style.getOptionPadding(), (style.getOptionPadding()), (style.getOptionPadding()));
        optionText.setTextSize(new BKSurveyDimens(getContext()).getOptionTextSize());

        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        optionText.setTypeface(customFont);
        optionText.setEllipsize(TextUtils.TruncateAt.END);
        optionText.setGravity(Gravity.CENTER_VERTICAL);
        optionText.setTextColor(Color.parseColor("#797979"));

        // Two styling passes run on the label, first as an option text view and then as a question
        // option text view. Only the second pass logs when uiPrefs is absent.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(optionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        }

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(optionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        optionLayout.addView(checkBox);
        optionLayout.addView(optionText);

        // Free-form field: hidden, single line, hint from the option, wrap-content height and a 5
        // px top and bottom margin.
        freeFormEdit = createEditText(View.GONE, true, option.getFreeFormHint(), ViewGroup.LayoutParams.WRAP_CONTENT,
                5);

        // Created only once per row, so a later rebuild reuses the watcher that bind() keeps up to
        // date. It is built without a question.
        if (textWatcher == null) {
            textWatcher = new AnswerTextWatcher(null, option, 1);
        }

        freeFormEdit.addTextChangedListener(textWatcher);

        int answerEditHeight = new BKSurveyDimens(getContext()).getAnswerEditHeight();
        // Answer field: hidden, multi-line, hint from the question, with height and margin taken
        // from the dimensions.
        answerEdit = createEditText(View.GONE, false, question.getAnswerHint(), answerEditHeight,
                new BKSurveyDimens(getContext()).getAnswerEditMargin());

        answerEdit.setPadding(10, 0, 10, 0);
        // Each build adds a new watcher tied to the question and to the option bound at build
        // time.
        answerEdit.addTextChangedListener(new AnswerTextWatcher(question, option, 2));
        answerEdit.setBackgroundColor(Color.parseColor("#F2F2F2"));
        answerEdit.setTextColor(Color.parseColor("#B8B8B8"));

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(answerEdit, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(freeFormEdit, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text for options");
        }

        // checkBoxContainer holds the label line and the free-form field, and bind() gives it its
        // background. answerEdit is added beside it in the landing layout, so it sits outside that
        // background.
        checkBoxContainer.addView(optionLayout);
        checkBoxContainer.addView(freeFormEdit);
        landingLayout.addView(checkBoxContainer);
        landingLayout.addView(answerEdit);
        return landingLayout;
    }

    /**
     * Stores the index as the outer container's tag; rowContainer exists because the constructor
     * built the row.
     */
    public void setIndex(int index) {
        rowContainer.setTag(index);
    }

    /**
     * Every call assigns a new rowContainer field and builds a new option tree under it.
     */
    public LinearLayout createRowContainer() {
        Context context = getContext();
        rowContainer = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowContainer.setOrientation(VERTICAL);
        rowContainer.setLayoutParams(layoutParams);

        View optionLayout = createOptionLayout();
        rowContainer.addView(optionLayout);
        return rowContainer;
    }

    /**
     * Works only after createOptionContent has set the view fields; the constructor ensures this.
     * The watcher is pointed at the new option before any setText, because setText fires the
     * attached text watchers.
     */
    public void bind(BKSurveyOption option) {
        this.option = option;
        if(textWatcher!=null){
            textWatcher.setOption(option);
        }
        checkBox.setChecked(this.option.isSelected());
        label = option.getLabel();
        optionText.setText(label);
        freeFormVisible = this.option.hasFreeForm();
        // The free-form text comes from the option, while the answer text always comes from the
        // question given to the constructor.
        freeFormEdit.setText(this.option.getFreeFormText());
        answerEdit.setText(question.getAnswer());

        // Default border colors that uiPrefs may overwrite before the background is chosen.
        BKUIPrefComponents.BKBGColors normalBg = new BKUIPrefComponents.BKBGColors();
        normalBg.setColor(Color.parseColor("#E6E6E6"));
        BKUIPrefComponents.BKBGColors selectedBg = new BKUIPrefComponents.BKBGColors();
        selectedBg.setColor(Color.parseColor("#50C8FF"));

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(normalBg, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(selectedBg, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }
        // The selected color is used when the option is selected and the normal color otherwise.
        // For example, with no uiPrefs a selected option gets the color parsed from "#50C8FF".
        checkBoxContainer.setBackground(UiUtils.createRectDrawable(0, this.option.isSelected() ? selectedBg.getColor() : normalBg.getColor(), true, BKActivityTypes.ACTIVITY_SURVEY));
    }

    /**
     * The local rowContainer shadows the field. This layout is the click target for the whole row.
     */
    public LinearLayout createOptionLayout() {
        LinearLayout rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rowContainer.addView(createOptionContent());
        rowContainer.setLayoutParams(params);
        rowContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isSelected());
                // The flag is flipped before it is read. A deselecting click skips the keyboard
                // handling and leaves freeFormEdit as it is.
                option.setSelected(!option.isSelected());
                if (option.isSelected()) {
                    BKUtilLogger.showDebugLog("bk_test", " checkbox visibility ==" + option.hasFreeForm());
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (option.hasFreeForm()) {
                        freeFormEdit.setVisibility(VISIBLE);
                        freeFormEdit.requestFocus();
                        if (imm != null) {
                            imm.showSoftInput(freeFormEdit, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        // HIDE_IMPLICIT_ONLY: a keyboard the user opened explicitly stays up.
                        imm.hideSoftInputFromWindow(freeFormEdit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
                // Runs for both directions of the toggle, after the option's flag has been
                // updated.
                selectionListener.onOptionSelected(option);
            }
        });
        return rowContainer;
    }

    /**
     * Showing needs freeFormVisible as well, yet freeFormEnabled is set to true either way. Hiding
     * always sets GONE and clears freeFormEnabled.
     */
    public void setFreeFormVisible(boolean visible) {
        if (visible) {
            if (freeFormVisible) {
                freeFormEdit.setVisibility(VISIBLE);
            }
            option.freeFormEnabled = true;
        } else {
            freeFormEdit.setVisibility(GONE);
            option.freeFormEnabled = false;
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setAnswerVisibility(int visibility) {
        answerEdit.setVisibility(visibility);
    }

    /**
     * Shared builder for both text fields. Both get the same SURVEY_EDIT_VIEW id, the same rounded
     * background and the same colors.
     */
    private EditText createEditText(int visibility, boolean singlerow, String hint, int height,
                                    int bottomMargin) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(10, bottomMargin, 10, bottomMargin);
        EditTextOpenSansRegular editText = new EditTextOpenSansRegular(getContext());
        // Input is capped at 140 characters.
        TextViewUtils.setMaxLength(editText, 140);
        editText.setVisibility(visibility);
        editText.setGravity(Gravity.START | Gravity.TOP);
        editText.setTextSize(new BKSurveyDimens(getContext()).getEditTextSize());
        editText.setHint(hint);
        editText.setId(R.id.SURVEY_EDIT_VIEW);
        editText.setSingleLine(singlerow);
        editText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        editText.setCursorVisible(true);
        editText.setLayoutParams(layoutParams);
        editText.setHintTextColor(Color.parseColor("#B1B1B1"));
        editText.setTextColor(Color.parseColor("#717171"));
        return editText;
    }
}
