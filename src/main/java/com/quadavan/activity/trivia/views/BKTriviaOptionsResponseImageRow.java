/*
 * Shows one image answer in a trivia question: an image with a checkbox centred over it, inside a
 * margined container whose background colour shows selection or correctness. Construction only
 * builds the views. bind attaches a TriviaAnswer, sets the checkbox and loads the image from a
 * local file or, failing that, from the answer's URL. updateBackground recolours the container
 * from the bound answer's state. A tap on the row passes the bound answer to the adapter's
 * onOptionClicked.
 */
package com.quadavan.activity.trivia.views;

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
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaOptionImage;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.DrawableUtils;

import java.io.File;

public class BKTriviaOptionsResponseImageRow extends LinearLayout {

	/**
	 * Receives every tap on the row through onOptionClicked.
	 */
	private final BKTriviaOptionsResponseAdapter selectListener;
	private final ActivityConfig config;
	/**
	 * Margined inner layout whose background updateBackground and resetSelection change and whose
	 * tag setIndex sets. The local variables named container in getOptionsRow and createRow are
	 * different views.
	 */
	private LinearLayout container;
	private TriviaAnswer option;
	private CheckBox checkBox;
	private ImageView imageView;
	private final BKSurveyDimens scaleHelper;
	private final TriviaConfig trivia;

	/**
	 * The question argument is not kept. The option field stays null until bind(), so bind() must
	 * run before updateBackground() or any click.
	 */
	public BKTriviaOptionsResponseImageRow(Context context, BKTriviaOptionsResponseAdapter selectListener, TriviaOptionImage question,
			TriviaConfig trivia, ActivityConfig config) {
		super(context);
		this.selectListener = selectListener;
		this.trivia = trivia;
		this.config = config;
		scaleHelper = new BKSurveyDimens(context);
		this.addView(createContainer());
	}

	private StateListDrawable getCheckBoxDrawable() {
		return DrawableUtils.getCheckBoxSelector(getContext(), true, BKActivityTypes.ACTIVITY_TRIVIA);
	}

	private void setBitmapToImageView(String imagePath) {
		File imgFile = new File(imagePath);
		if (imgFile.exists()) {
			DensityUtils.loadImage(getContext(), "file://" + imagePath, imageView);
		} else {
			DensityUtils.loadImage(getContext(), option.getImageUrl(), imageView);
		}
	}

	public LinearLayout createContainer() {
		LinearLayout containerLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams conatinerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.setLayoutParams(conatinerParams);

		container = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 4dp margin on every side of the coloured container, so neighbouring rows' backgrounds
		// stay apart.
		int size = (int) DensityUtils.dpToPx(4, getContext());
		params.setMargins(size, size, size, size);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.addView(createRow());
		containerLayout.addView(container);
		return containerLayout;
	}

	/**
	 * Traced cases: selected and correct gives the correct colour; selected only gives the
	 * selected colour; correct only gives the correct colour; neither calls resetSelection, which
	 * also hides the checkbox. The colour strings go through Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot parse.
	 */
	public void updateBackground() {
		// the correct-answer colour takes precedence over the selection colour
		boolean done = false;
		if (option.isSelected()) {
			container.setBackgroundColor(Color.parseColor(trivia.getSelectedColor()));
			done = true;
		}
		if (option.isCorrect()) {
			container.setBackgroundColor(Color.parseColor(trivia.getCorrectColor()));
		} else {
			if (!done) {
				resetSelection();
			}
		}
	}

	public View getOptionsRow() {
		Context context = getContext();
		LinearLayout optionRow = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		optionRow.setOrientation(LinearLayout.VERTICAL);
		optionRow.setLayoutParams(params);
		int sidemargin;

		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams containerrlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		int margin = (int) DensityUtils.dpToPx(2, context);
		// Side margins are raw pixels, 40 in the large layout and 30 otherwise, and they also
		// shrink the image size below.
		if (trivia.isLargeLayout()) {
			sidemargin = 40;
		} else {
			sidemargin = 30;
		}
		containerrlp.setMargins(sidemargin, margin, sidemargin, margin);
		container.setLayoutParams(containerrlp);

		RelativeLayout.LayoutParams checkboxParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		checkboxParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkboxParam.setMargins(10, 0, 10, 0);
		checkBox = new CheckBox(context);
		// The checkbox is not clickable, so taps reach the row's click listener instead.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(checkboxParam);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(getCheckBoxDrawable());

		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		// The image is square. Its side is half the content width in portrait or a quarter of the
		// screen width in landscape, minus both side margins. For example, a content width of 1000
		// in portrait with a 30px side margin gives a part of 500 and a 440x440 image.
		int part = BKActivityLayout.getContentWidth(true, context) / 2;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			part = scaleHelper.getScreenWidth() / 4;
		}
		RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(part - (sidemargin * 2), part - (sidemargin * 2));
		imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_START);
		imageViewParam.setMargins(20, 20, 20, 20);
		imageView.setLayoutParams(imageViewParam);
		imageView.setPadding(scaleHelper.getContentPadding(), scaleHelper.getContentPadding(), scaleHelper.getContentPadding(),
				scaleHelper.getContentPadding());

		container.addView(imageView);
		container.addView(checkBox);
		optionRow.addView(container);

		return optionRow;
	}

	public void setIndex(int index) {
		container.setTag(index);
	}

	/**
	 * Hides the checkbox as well as clearing the colour, whereas bind shows it for a selected
	 * answer.
	 */
	public void resetSelection() {
		checkBox.setVisibility(View.INVISIBLE);
		container.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Must run before updateBackground and before any tap is handled. The checkbox is visible only
	 * for a selected answer. The local path is the configured images folder joined with the
	 * answer's image name by the platform separator.
	 */
	public void bind(TriviaAnswer option) {
		this.option = option;
		boolean selected = option.isSelected();
		checkBox.setChecked(selected);
		checkBox.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		String imagePath = trivia.getImagesPath() + File.separator + option.getImageName();
		setBitmapToImageView(imagePath);
	}

	public LinearLayout createRow() {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		container.addView(getOptionsRow());
		container.setLayoutParams(params);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		// Reads the option field when the tap happens, so it reports whichever answer was bound
		// last.
		container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectListener.onOptionClicked(option, getContext());
			}

		});
		return container;
	}
}
