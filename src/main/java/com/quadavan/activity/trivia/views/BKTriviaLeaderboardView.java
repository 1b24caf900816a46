/*
 * Builds the trivia results screen: a header with a title, the user's score and grade, then a
 * one-column grid of answer options from BKLeaderboardOptionsAdapter, then a submit bar whose taps
 * go to the SubmitListener. The constructor stores its inputs and then calls createLayout, which
 * adds all three parts to one RelativeLayout. The grid is placed between the header and the submit
 * bar through id rules, so the header and bar must keep the ids it refers to. Each text view and
 * the button first get fixed default styling and are then passed to QuadaVanCore's uiPrefs when it
 * exists, so those preferences are applied over the defaults.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

public class BKTriviaLeaderboardView extends LinearLayout {

	/**
	 * Height in pixels used for both the bottom bar and the submit button inside it.
	 */
	private final int rowHeight;
	private final BKSurveyDimens scaleHelper;
	private final TriviaConfig trivia;
	/**
	 * May be null; submitClickListener checks it before forwarding a tap.
	 */
	private SubmitListener submitListener;

	/**
	 * The fields must be assigned before createLayout runs, because the builders it calls read
	 * trivia, rowHeight and scaleHelper.
	 */
	public BKTriviaLeaderboardView(Context context, TriviaConfig trivia, SubmitListener submitListener, int rowHeight) {
		super(context);
		scaleHelper = new BKSurveyDimens(context);
		this.trivia = trivia;
		this.submitListener = submitListener;
		this.rowHeight = rowHeight;
		this.addView(createLayout());
	}

	/**
	 * Shared by the submit button. With no listener a tap does nothing.
	 */
	OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (submitListener != null) {
				submitListener.onSubmit();
			}
		}
	};

	/**
	 * Compares the user's grade with each configured grade name, ignoring case and surrounding
	 * whitespace. For example, a user grade of " gold " matches a grade named "Gold" and returns
	 * that grade's localized name. With no match, the raw user grade is returned upper-cased but
	 * not trimmed. getUserGrade must not return null, since toUpperCase is called on it.
	 */
	private String getLocalizedGradeString() {
		for (TriviaGrade grade : trivia.getGradeConfig().getGrades()) {
			if (grade.getGradeName().toUpperCase().trim().equalsIgnoreCase(trivia.getUserGrade().toUpperCase().trim())) {
				return grade.getLocalizedName();
			}
		}
		return trivia.getUserGrade().toUpperCase();
	}

	private View getSubmitButtonLayout() {
		RelativeLayout bottomLayout = new RelativeLayout(getContext());
		// createGridView's ABOVE rule refers to this id to keep the grid clear of the bar.
		bottomLayout.setId(R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		bottomLayout.setContentDescription("bottomLayout");

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);

		// Pins the bar to the bottom of the outer RelativeLayout.
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(relativeLayoutParams);
		Button submitView;
		Context context = getContext();
		// The configuration chooses between the rounded and plain button classes; both get the
		// same styling below.
		if (trivia.isRoundedButton()) {
			submitView = new RoundedButtonOpenSansSemiBold(context);
		} else {
			submitView = new ButtonOpenSansSemiBold(context);
		}
		submitView.setMaxLines(1);
		submitView.setSingleLine();
		submitView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);

		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These defaults are set before uiPrefs runs, so any button preferences are applied on top
		// of them.
		submitView.setBackgroundColor(Color.parseColor("#50C8FF"));
		submitView.setTextColor(Color.WHITE);
		submitView.setTypeface(null, Typeface.BOLD);
		submitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		submitView.setGravity(Gravity.CENTER);
		submitView.setLayoutParams(layout);
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(submitView, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}
		// A null or empty configured label falls back to "Submit".
		submitView.setText(TextUtils.isEmpty(trivia.getSubmitText()) ? "Submit" : trivia.getSubmitText());
		submitView.setOnClickListener(submitClickListener);
		
		bottomLayout.addView(submitView);
		return bottomLayout;
	}

	/**
	 * Builds the single-column list of options. It sits below the header and above the submit bar
	 * through id rules, so it fills whatever height is left between them. Padding is added only in
	 * the large layout.
	 */
	public View createGridView() {
		GridView gridView = new GridView(getContext());
		gridView.setId(R.id.ID_INNER_LAYOUT);

		gridView.setNumColumns(1);

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
		relativeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		gridView.setLayoutParams(relativeLayoutParams);

		// Scrollbars are kept from fading but also disabled, and the overscroll effect is turned
		// off.
		gridView.setScrollbarFadingEnabled(false);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new BKLeaderboardOptionsAdapter(trivia));

		if (trivia.isLargeLayout()) {
			int padding = scaleHelper.getGridPadding();
			gridView.setPadding(padding, padding, padding, padding);
		}
		return gridView;
	}

	/**
	 * Adds the header, grid and submit bar as siblings. Their vertical placement comes from the
	 * grid's BELOW and ABOVE rules and the bar's ALIGN_PARENT_BOTTOM rule.
	 */
	public RelativeLayout createLayout() {
		Context context = getContext();
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(createHeaderLayout(context));
		relativeLayout.addView(createGridView());
		relativeLayout.addView(getSubmitButtonLayout());
		relativeLayout.setLayoutParams(layout);
		return relativeLayout;
	}

	/**
	 * Builds a vertical header: a centred title, then a horizontal row split into two equal
	 * columns. Each column has a label and a value, one for the score and one for the grade. It
	 * has a fixed background colour and 10dp of top and bottom padding.
	 */
	private LinearLayout createHeaderLayout(Context context) {
		LinearLayout headerLayout;
		TextView score;
		int padding = (int) DensityUtils.dpToPx(10, context);

		headerLayout = new LinearLayout(context);
		headerLayout.setId(R.id.ID_HEADER_LAYOUT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#50C8FF"));
		headerLayout.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if (trivia.isLargeLayout()) {
			headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		}

		TextView title = new TextViewOpenSansRegular(getContext());
		// A null or empty results title falls back to "RESULTS". The text size set by
		// styleTextView is then replaced with the large size.
		styleTextView(title, View.VISIBLE, true, TextUtils.isEmpty(trivia.getResultsTitle()) ? "RESULTS" : trivia.getResultsTitle(),
				LayoutParams.MATCH_PARENT, 5);
		title.setTextSize(scaleHelper.getLargeTextSize());
		((LinearLayout.LayoutParams) title.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(title, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_TITLE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		headerLayout.addView(title);

		// The header's background preference runs after its default colour is set, so it is
		// applied on top of that default.
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForLinearLayout(headerLayout, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
		}
		// Horizontal row that holds the score and grade columns side by side.
		LinearLayout labelLayout = new LinearLayout(context);
		labelLayout.setOrientation(LinearLayout.HORIZONTAL);
		labelLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerLayout.addView(labelLayout);

		LinearLayout scoreLayout = new LinearLayout(context);
		scoreLayout.setOrientation(LinearLayout.VERTICAL);
		// A width of 0 with weight 1, also used for the grade column, gives each column exactly
		// half the row's width.
		LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		scoreLayoutParams.weight = 1;
		scoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreLayout.setLayoutParams(scoreLayoutParams);

		TextView scoreLabel = new TextViewOpenSansRegular(getContext());
		styleTextView(scoreLabel, View.VISIBLE, true, TextUtils.isEmpty(trivia.getScoreTitle()) ? "Score" : trivia.getScoreTitle(),
				LayoutParams.WRAP_CONTENT, 5);
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(scoreLabel, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		scoreLayout.addView(scoreLabel);

		score = new TextViewOpenSansSemiBold(getContext());
		// The score is shown as its decimal string. Its default red colour, set next, replaces the
		// white from styleTextView before preferences are applied.
		styleTextView(score, View.VISIBLE, true, String.valueOf(trivia.getScore()), LayoutParams.WRAP_CONTENT, 5);

		score.setTextColor(Color.parseColor("#E42E46"));
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(score, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");
		}
		scoreLayout.addView(score);
		labelLayout.addView(scoreLayout);

		LinearLayout gradeLayout = new LinearLayout(context);
		gradeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams gradeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		gradeLayoutParams.weight = 1;
		gradeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		gradeLayout.setLayoutParams(gradeLayoutParams);

		TextView gradeLabel = new TextViewOpenSansRegular(getContext());
		styleTextView(gradeLabel, View.VISIBLE, true, TextUtils.isEmpty(trivia.getGradeTitle()) ? "Grade" : trivia.getGradeTitle(),
				LayoutParams.WRAP_CONTENT, 5);
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(gradeLabel, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");
		}
		gradeLayout.addView(gradeLabel);

		TextView gradeTextView = new TextViewOpenSansSemiBold(getContext());
		// Shows the localized grade name when one matches, otherwise the upper-cased raw grade.
		styleTextView(gradeTextView, View.VISIBLE, true, getLocalizedGradeString(),
				LayoutParams.WRAP_CONTENT, 5);

		gradeTextView.setTextColor(Color.parseColor("#E42E46"));
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(gradeTextView,
					BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");
		}
		gradeLayout.addView(gradeTextView);
		labelLayout.addView(gradeLayout);

		// The header's own layout params are set last, with full width and wrapped height.
		headerLayout.setLayoutParams(layout);
		return headerLayout;
	}

	/**
	 * Applies the common look and returns the same view. Width always wraps the content and height
	 * comes from the caller. Horizontal margins are a fixed 10px and vertical margins come from
	 * padding. Text is centred and white at the default size, so callers that want another colour
	 * or size set it after this call.
	 */
	private TextView styleTextView(TextView textView, int visiblity, boolean singleLineMode, String text,
			int height, int padding) {
		LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		statsParams.setMargins(10, padding, 10, padding);
		textView.setVisibility(visiblity);
		textView.setGravity(Gravity.CENTER);
		BKSurveyDimens scaleHelper = new BKSurveyDimens(getContext());
		textView.setTextSize(scaleHelper.getDefaultTextSize());
		textView.setText(text);
		textView.setSingleLine(singleLineMode);
		textView.setLayoutParams(statsParams);
		textView.setTextColor(Color.WHITE);
		return textView;
	}

}
