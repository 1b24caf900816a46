/*
 * Builds one row for a text option of a survey question: a label beside a check box, a hidden
 * single-line answer field under them, and a hidden remark field below the bordered part. The
 * constructor builds the whole view tree once, through getContainer, createClickableRow and
 * createOptionContent, and these calls fill the view fields. bindOption then points the row at an
 * option and updates the check state, label, field texts, answer field visibility and border
 * color. A click flips the option's selected and answered flags, opens the answer field with the
 * keyboard when the option takes free-form text, and reports the option to the listener.
 * bindOption must run before the first click, because the click handler reads the bound option.
 */
package com.quadavan.activity.survey.views.surveywithimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DrawableUtils;
import com.quadavan.utils.TextViewUtils;
import com.quadavan.utils.UiUtils;

public class BKSurveyImageOptionsResponseRow extends LinearLayout {
	/**
	 * Null until bindOption runs; the click handler and the second half of bindOption depend on
	 * it.
	 */
	private BKSurveyOption option;
	private LinearLayout rowLayout, container;
	private TextView labelView;
	private String optionText;
	private EditText remarkInput, answerInput;
	private CheckBox checkBox;
	private OptionClickListener optionClickListener;
	/**
	 * One watcher per row, created in createOptionContent and pointed at each newly bound option,
	 * so typed text goes to the option now shown.
	 */
	private AnswerTextWatcher answerTextWatcher;

	/**
	 * Set from the bound option's free-form flag in bindOption.
	 */
	private boolean showInput = false;
	private BKSurveyQuestion question;
	private BKSurveyDimens surveyDimens;
	private BKSurveyQuestionSettings questionSettings;

	public BKSurveyImageOptionsResponseRow(Context context, OptionClickListener listener, BKSurveyQuestion question,
			BKSurveyQuestionSettings settings) {
		super(context);
		this.optionClickListener = listener;
		this.question = question;
		surveyDimens = new BKSurveyDimens(context);
		questionSettings = settings;
		// The tree is built here, before any option is bound, so the check box starts unchecked
		// and the label starts with no text.
		addView(getContainer());
	}

	private StateListDrawable getCheckBoxDrawable() {
		return DrawableUtils.getCheckBoxSelector(getContext(), false, BKActivityTypes.ACTIVITY_SURVEY);
	}

	public View createOptionContent() {
		rowLayout = new LinearLayout(getContext());
		LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Phones take their margins from the dimension helper; tablets use a fixed 20 px on every
		// side.
		if(!questionSettings.isTabletLayout()){
			rowLayoutParams.setMargins(surveyDimens.getOptionMargin(), surveyDimens.getOptionMargin(), surveyDimens.getOptionMargin(),
					surveyDimens.getOptionMargin());
		}else{
			rowLayoutParams.setMargins(20,20,20,20);
		}
		rowLayout.setOrientation(VERTICAL);
		rowLayout.setLayoutParams(rowLayoutParams);
		final LinearLayout linearLayout = new LinearLayout(getContext());
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayout.setOrientation(VERTICAL);
		linearLayout.setLayoutParams(linearLayoutParams);

		float mDensity = getResources().getDisplayMetrics().density;

		RelativeLayout innerLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams innerLayoutReltParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(!questionSettings.isTabletLayout()){
			innerLayoutReltParams.setMargins(30,20,30,20);
		}else{
			innerLayoutReltParams.setMargins(40,25,40,25);
		}
		innerLayout.setLayoutParams(innerLayoutReltParams);

		RelativeLayout.LayoutParams checkBoxReltParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBoxReltParams.addRule(RelativeLayout.CENTER_VERTICAL);
		checkBoxReltParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		checkBoxReltParams.setMargins(10, 0, 10, 0);
		checkBox = new CheckBox(getContext());
		checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
		// The box does not take taps itself, so a tap reaches the row's click listener, and the
		// box only mirrors the option's state.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(checkBoxReltParams);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setChecked(option == null ? false : option.isSelected());
		// The left padding adds the label indent scaled by density. The cast truncates, so adding
		// 0.8 rounds up any fraction of 0.2 or more. For example, padding 8, indent 10 and density
		// 2 give 8 + (int) 20.8 = 28.
		checkBox.setPadding(surveyDimens.getOptionPadding()
				+ (int) ((surveyDimens.getLabelIndent() * mDensity) + 0.8f), surveyDimens.getOptionPadding(), surveyDimens
				.getOptionPadding(), surveyDimens.getOptionPadding());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(getCheckBoxDrawable());

		labelView = new TextViewOpenSansRegular(getContext());
		RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		// Ends the label left of the box by its id, so long text is cut off with an ellipsis
		// before it reaches the check box.
		labelViewParams.addRule(RelativeLayout.LEFT_OF, R.id.SURVEY_OPTION_CHECKBOX);
		labelViewParams.setMargins(10, 0, 10, 0);
		labelView.setLayoutParams(labelViewParams);
		labelView.setText(optionText);
		labelView.setPadding(surveyDimens.getOptionPadding() + (int) ((surveyDimens.getLabelIndent() * mDensity)
				+ 0.8f), surveyDimens.getOptionPadding(), surveyDimens.getOptionPadding(), surveyDimens.getOptionPadding());
		labelView.setTextSize(new BKSurveyDimens(getContext()).getTextSize());
		Typeface myfont = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
		labelView.setTypeface(myfont);
		labelView.setEllipsize(TextUtils.TruncateAt.END);
		labelView.setGravity(Gravity.CENTER_VERTICAL);
		labelView.setTextColor(Color.parseColor("#797979"));
		// Two sets of text-view preferences are applied in turn to the same label; only the second
		// block logs when no preferences exist.
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForTextView(labelView, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
		}
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForTextView(labelView, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		}
		innerLayout.addView(checkBox);
		innerLayout.addView(labelView);
		// The answer field is single-line, has no hint and wraps its height, and it stays hidden
		// until bindOption or a click shows it.
		answerInput = createEditText(View.GONE, true, null, LayoutParams.WRAP_CONTENT, 5);
		// The watcher is created without a question or option; bindOption supplies the option
		// later through setOption.
		if (answerTextWatcher == null) {
			answerTextWatcher = new AnswerTextWatcher(null, null, 1);
		}
		answerInput.addTextChangedListener(answerTextWatcher);

		int height = new BKSurveyDimens(getContext()).getCommentHeight();
		// The remark field is multi-line, takes its hint from the question and its height and
		// margins from the dimension helper.
		remarkInput = createEditText(View.GONE, false, question.getAnswerHint(), height,
				new BKSurveyDimens(getContext()).getCommentMargin());
		remarkInput.setPadding(10, 0, 10, 0);
		// Unlike the answer watcher, this one is created once, here, and bindOption never
		// retargets it.
		remarkInput.addTextChangedListener(new AnswerTextWatcher(question, option, 2));
		remarkInput.setBackgroundColor(Color.parseColor("#F2F2F2"));
		remarkInput.setTextColor(Color.parseColor("#B8B8B8"));
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForEditText(remarkInput, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
		}
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForEditText(answerInput, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text for options");
		}
		// The answer field goes inside the bordered row, under the label and box; the remark field
		// sits outside the border, below it.
		rowLayout.addView(innerLayout);
		rowLayout.addView(answerInput);
		linearLayout.addView(rowLayout);
		linearLayout.addView(remarkInput);
		return linearLayout;
	}

	public void setIndex(int index){
		// Stores the adapter position on the inner container as its tag.
		container.setTag(index);
	}
	/**
	 * Builds a new container each time it is called and replaces the stored field, so the
	 * constructor's call is the one the row keeps.
	 */
	public LinearLayout getContainer() {
		Context context = getContext();
		container = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(VERTICAL);
		container.setLayoutParams(params);
		container.addView(createClickableRow());
		return container;
	}


	/**
	 * Needs a non-null option; the row can be reused, so every visible value is reset from this
	 * option and none is kept from the previous one.
	 */
	public void bindOption(BKSurveyOption option) {
		this.option = option;
		if (answerTextWatcher != null) {
			answerTextWatcher.setOption(option);
		}
		checkBox.setChecked(this.option.isSelected());
		optionText = option.getLabel();
		labelView.setText(optionText);
		// showInput is true only for options that take free-form text.
		showInput = this.option.hasFreeForm();
		// Sets the saved text for a reused row, and shows the field only for a selected option that
		// takes input.
		answerInput.setText(this.option.getFreeFormText());
		answerInput.setVisibility(showInput && this.option.isSelected() ? View.VISIBLE : View.GONE);
		// The remark text comes from the question, not from the option, so every row of one
		// question shows the same remark.
		remarkInput.setText(question.getAnswer());
		// These are the default border colors, used as they are when no UI preferences exist.
		BKUIPrefComponents.BKBGColors defaultColor = new BKUIPrefComponents.BKBGColors();
		defaultColor.setColor(Color.parseColor("#E6E6E6"));

		BKUIPrefComponents.BKBGColors selectedColor = new BKUIPrefComponents.BKBGColors();
		selectedColor.setColor(Color.parseColor("#50C8FF"));

		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForUIColor(defaultColor, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);

			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForUIColor(selectedColor, BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization to options borders in survey.");

		}
		// The border shows the selected color or the default color, according to the option's
		// current selection.
		rowLayout.setBackground(UiUtils.createRectDrawable(0,
				this.option.isSelected() ? selectedColor.getColor() : defaultColor.getColor(), true,
				BKActivityTypes.ACTIVITY_SURVEY));
	}

	public LinearLayout createClickableRow() {
		LinearLayout clickableRowLayout = new LinearLayout(getContext());
		clickableRowLayout.setOrientation(VERTICAL);
		LayoutParams clickableRowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		clickableRowLayout.addView(createOptionContent());
		clickableRowLayout.setLayoutParams(clickableRowLayoutParams);
		// The whole row, not the check box, takes the tap.
		clickableRowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the selection: an unselected option becomes selected and answered, and a
				// selected one becomes neither.
				boolean isChecked = !option.isSelected();
				BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + isChecked);

				option.setSelected(isChecked);
				option.setAnswered(isChecked);
				if (option.isSelected()) {
					BKUtilLogger.showDebugLog("bk_test", " checkbox visibility ==" + option.hasFreeForm());
					// Only a selection reveals the field; when an option is deselected the field
					// stays as it is until the next bindOption hides it.
					if (option.hasFreeForm()) {
						answerInput.setVisibility(View.VISIBLE);
						answerInput.requestFocus();
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The input service can come back null, so the keyboard is only requested
						// when it exists.
						if (imm != null) {
							imm.showSoftInput(answerInput, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				}
				// The listener is called after the flags change, so it sees the option's new
				// state.
				optionClickListener.onOptionClicked(option);

			}
		});

		return clickableRowLayout;
	}

	/**
	 * Both fields of a row come from here, so each gets the 140-character limit, the same id, the
	 * same colors and the rounded background; marginPadding sets only the top and bottom margins.
	 */
	private EditText createEditText(int visibility, boolean isSignleLine, String hint,
			int layoutHeight, int marginPadding) {

		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
		layoutParams.setMargins(10, marginPadding, 10, marginPadding);
		EditText editText = new EditTextOpenSansRegular(getContext());
		TextViewUtils.setMaxLength(editText, 140);
		editText.setVisibility(visibility);
		editText.setGravity(Gravity.TOP | Gravity.START);
		editText.setTextSize(new BKSurveyDimens(getContext()).getInputTextSize());
		editText.setHint(hint);
		editText.setId(R.id.SURVEY_EDIT_VIEW);
		editText.setSingleLine(isSignleLine);
		editText.setBackgroundResource(R.drawable.rounded_corners_edittext);
		editText.setCursorVisible(true);
		editText.setLayoutParams(layoutParams);
		editText.setHintTextColor(Color.parseColor("#B1B1B1"));
		editText.setTextColor(Color.parseColor("#717171"));
		return editText;

	}
}
