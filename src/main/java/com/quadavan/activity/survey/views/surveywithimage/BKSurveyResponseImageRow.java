/*
 * Builds one image option cell: the option's image with a check box centred over it, inside a
 * clickable container. The constructor builds the tree once, through getContainer,
 * createClickableRow and getOptionsRow, and these calls store the check box, image view and
 * container. bindOption attaches an option, shows the check box only when the option is selected
 * and loads its image. A click flips the bound option's selected and answered flags and passes it
 * to the listener, so bindOption must run before the first click.
 */
package com.quadavan.activity.survey.views.surveywithimage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.DrawableUtils;

public class BKSurveyResponseImageRow extends LinearLayout {
	private CheckBox checkBox;
	private LinearLayout container;
	private BKSurveyOption option;
	private BKSurveyQuestionSettings questionSettings;
	private BKSurveyDimens surveyDimens;
	private OptionClickListener optionClickListener;
	private ActivityConfig activityConfig;
	private ImageView imageView;

	public BKSurveyResponseImageRow(Context context, OptionClickListener listener,
			BKSurveyQuestionSettings settings, ActivityConfig config) {
		super(context);
		this.optionClickListener = listener;
		questionSettings = settings;
		activityConfig = config;
		surveyDimens = new BKSurveyDimens(context);
		addView(getContainer());
	}

	private StateListDrawable getCheckBoxDrawable() {
		return DrawableUtils.getCheckBoxSelector(getContext(), true, BKActivityTypes.ACTIVITY_SURVEY);
	}

	private void setBitmapToImageView(String imageUrl) {
		DensityUtils.loadImage(getContext(), imageUrl, imageView);
	}

	/** Builds the option image with its selection check box. */
	public View getOptionsRow() {
		Context context = getContext();
		LinearLayout rowLayout = new LinearLayout(context);
		LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rowLayout.setOrientation(VERTICAL);
		rowLayout.setLayoutParams(rowLayoutParams);

		RelativeLayout innerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams innerLayoutReltParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		innerLayoutReltParams.setMargins(15, (int) DensityUtils.dpToPx(2, context), 15, (int) DensityUtils.dpToPx(2, context));
		innerLayout.setLayoutParams(innerLayoutReltParams);

		RelativeLayout.LayoutParams checkBoxReltParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centred in the parent and added after the image, so the box is drawn on top of it.
		checkBoxReltParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkBoxReltParams.setMargins(10, 0, 10, 0);
		checkBox = new CheckBox(context);
		// The box takes no taps; the container's click listener handles them.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(checkBoxReltParams);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(getCheckBoxDrawable());

		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		int height = 0;
		// The image is half the layout width, or a fixed 120 dp in landscape. Its height is the
		// width minus 30, or minus 45 in portrait. For example, a layout width of 720 px in
		// portrait gives 360 by 315.
		int width = BKActivityLayout.getLayoutWidth(true, context)/2;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int)DensityUtils.dpToPx(120, context);
		}
		height = width - 30;
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			height = width - 45;
		}
		RelativeLayout.LayoutParams imageViewReltParams = new RelativeLayout.LayoutParams(width, height);
		imageViewReltParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		imageViewReltParams.setMargins(20,20,20,20);
		imageView.setLayoutParams(imageViewReltParams);
		imageView.setPadding(surveyDimens.getOptionPadding(), surveyDimens.getOptionPadding(), surveyDimens
				.getOptionPadding(), surveyDimens.getOptionPadding());
		innerLayout.addView(imageView);
		innerLayout.addView(checkBox);
		rowLayout.addView(innerLayout);
		return rowLayout;
	}

	/**
	 * Stores the adapter position on the container as its tag.
	 */
	public void setIndex(int index){
		container.setTag(index);
	}
	/**
	 * Builds a new container and replaces the stored field on each call; the constructor's call is
	 * the one the cell keeps.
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
	 * Needs a non-null option. A reused cell is reset fully from this option.
	 */
	public void bindOption(BKSurveyOption option) {
		this.option = option;
		boolean isChecked = this.option.isSelected();
		checkBox.setChecked(isChecked);
		// An unselected option hides the box but keeps its space, so the image does not move when
		// the selection changes.
		checkBox.setVisibility(isChecked ? VISIBLE : INVISIBLE);
		// The option's image is loaded again on every bind, so a reused cell shows the new
		// option's picture.
		setBitmapToImageView(option.getImageUrl());
	}

	public LinearLayout createClickableRow() {
		Context context = getContext();
		LinearLayout clickableRowLayout = new LinearLayout(context);
		clickableRowLayout.setOrientation(VERTICAL);
		LayoutParams clickableRowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		clickableRowLayout.addView(getOptionsRow());
		clickableRowLayout.setLayoutParams(clickableRowLayoutParams);
		clickableRowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		clickableRowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the selection: an unselected option becomes selected and answered, and a
				// selected one becomes neither.
				boolean isChecked = !option.isSelected();
				option.setSelected(isChecked);
				option.setAnswered(isChecked);
				// The listener gets the option after its flags change; this cell's check box
				// changes only on the next bindOption.
				optionClickListener.onOptionClicked(option);
			}
		});
		return clickableRowLayout;
	}
}
