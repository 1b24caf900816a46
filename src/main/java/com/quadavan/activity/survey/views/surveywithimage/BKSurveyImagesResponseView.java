/*
 * Lays out a survey question that has images in its question, its answers or both: an optional
 * image, the question text and a list of options, all inside a nested-scrolling view. The
 * constructor makes the scroll view from attributes read out of an XML resource and fills it with
 * createContentLayout. That method picks the parts to show by question type, and createOptionsList
 * chooses a grid or a vertical list. The list's adapter is an OptionClickListener that gets the
 * question, callback, settings and config given to this view.
 */
package com.quadavan.activity.survey.views.surveywithimage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyImagesResponseView extends LinearLayout {
	private BKSurveyQuestion question;
	private OptionSelectedCallback optionSelectedCallback;
	private BKSurveyDimens surveyDimens;
	private BKSurveyQuestionSettings questionSettings;
	private ActivityConfig activityConfig;

	public BKSurveyImagesResponseView(Context context, BKSurveyQuestion question,
			OptionSelectedCallback callback, BKSurveyQuestionSettings settings,
			ActivityConfig config) {
		super(context);
		this.question = question;
		this.optionSelectedCallback = callback;
		surveyDimens = new BKSurveyDimens(context);
		questionSettings = settings;
		activityConfig = config;
		// attrs is null when the XML cannot be read, and the scroll view is then built with no
		// attributes.
		AttributeSet attrs = getAttributeSet();
		NestedScrollView scrollView = new NestedScrollView(getContext(), attrs);
		// The scroll view has read the attributes, so the parser behind them is closed.
		if (attrs instanceof XmlResourceParser) {
			((XmlResourceParser) attrs).close();
		}
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.setNestedScrollingEnabled(true);
		scrollView.addView(createContentLayout());
		addView(scrollView);
	}

	/**
	 * Opens the XML resource, steps past the document start to the first tag and returns that
	 * tag's attributes. On success the caller owns the open parser; on failure it is closed here
	 * and null comes back.
	 */
	private AttributeSet getAttributeSet() {
		XmlResourceParser parser = null;
		try {
			parser = getResources().getXml(R.xml.custom_trivia_nested_scroll_view);
			parser.next();
			parser.nextTag();
			return Xml.asAttributeSet(parser);
		} catch (Exception e) {
			e.printStackTrace();
			if (parser != null) {
				parser.close();
			}
			return null;
		}
	}

	public ImageView createImageView() {
		Context context = getContext();
		// The question image fills the width at a fixed height of 100 dp.
		int imgHeight = 100;
		LayoutParams imageLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(imgHeight, context));
		imageLayoutParams.setMargins(20, 0, 20, 10);
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(imageLayoutParams);

		loadImage(imageView, question.getImageUrl());

		return imageView;
	}

	public TextView createQuestionText() {
		LayoutParams questionTvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Side margins of 5 dp, converted to pixels for this screen.
		int padding = (int) DensityUtils.dpToPx(5, getContext());
		questionTvLayoutParams.setMargins(padding, 0, padding, 0);
		TextView textView = new TextViewOpenSansRegular(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(new BKSurveyDimens(getContext()).getTextSize());
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setTypeface(Typeface.DEFAULT);
		// Lets a long question scroll inside its own text view.
		textView.setMovementMethod(new ScrollingMovementMethod());
		textView.setLayoutParams(questionTvLayoutParams);
		if(QuadaVanCore.getInstance().uiPrefs!=null)
			QuadaVanCore.getInstance().uiPrefs.
					setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		else
		BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");

		textView.setText(question.getQuestionText());

		return textView;
	}

	public LinearLayout createContentLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setFocusableInTouchMode(true);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout questionlayout = new LinearLayout(getContext());
		questionlayout.setOrientation(LinearLayout.VERTICAL);
		questionlayout.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		// The image appears only for an image-based question or one with images in both question
		// and answers; the text is always added, under the image.
		int questionType = question.getQuestionType().getId();
		if (questionType == BKSurveyQuestionType.Q_IMAGE_BASED_QUESTION.getId()
				|| questionType == BKSurveyQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getId()) {
			questionlayout.addView(createImageView());
		}
		questionlayout.addView(createQuestionText());
		layout.addView(questionlayout);
		layout.addView(createOptionsList());
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	public View createOptionsList() {
		Context context = getContext();
		// Two columns unless the landscape rule below changes the number.
		int noOfColumns = 2;
		RecyclerView optionsListView = new RecyclerView(context);
		int questionType = question.getQuestionType().getId();
		// Only types with images in their answers use a grid; the others get a single vertical
		// list.
		if (questionType == BKSurveyQuestionType.Q_ANSWER_CONTAINS_IMAGE.getId() ||
				questionType == BKSurveyQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getId()) {
			int orientation = context.getResources().getConfiguration().orientation;
			// In landscape, as many 150dp columns as fit, but no more than there are options
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// For example, on a 1200 px wide screen where 150 dp is 300 px, this gives 4
				// columns; a question with 3 options is then capped at 3.
				noOfColumns = (int) Math.floor(surveyDimens.getScreenWidth() /
						DensityUtils.dpToPx(150, context));
				if (noOfColumns > question.getOptions().size()) {
					noOfColumns = question.getOptions().size();
				}
			}
			optionsListView.setLayoutManager(new GridLayoutManager(context, noOfColumns));
		} else {
			optionsListView.setLayoutManager(new LinearLayoutManager(context));
		}
		optionsListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// OptionClickListener is the adapter here; it gets the same callback, settings and config
		// passed into this view.
		optionsListView.setAdapter(new OptionClickListener(question, optionSelectedCallback, questionSettings, activityConfig));
		// Only the tablet layout adds side padding to the list.
		if (questionSettings.isTabletLayout()) {
			int padding = surveyDimens.getListPadding();
			optionsListView.setPadding(padding, 0, padding, 0);
		}
		return optionsListView;
	}

	/**
	 * Load image.
	 *
	 * @param imageView the image view
	 * @param url       the url
	 */
	private void loadImage(ImageView imageView, String url) {
		DensityUtils.loadImage(getContext(), url, imageView);
	}
}
