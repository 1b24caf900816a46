/*
 * Contract through which an implementation styles the views of QuadaVan activity screens: most
 * methods receive a view, holder or list, the BKActivityTypes of the screen, and an enum naming
 * which element of that screen is meant. Every enum carries a fixed int code returned by getValue,
 * and the three holder classes carry bitmaps or a color. Only getPositionPercentageFromBottom
 * returns a value; the other methods return void and can act only on the objects passed in.
 */
package com.quadavan;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.List;

public interface BKUIPrefComponents {

	/**
	 * Names the view whose position getPositionPercentageFromBottom is asked for.
	 */
	public static enum BKViewType {
		BKACTIVITY_PAGINATION_VIEW(0), BKACTIVITY_BUTTON_SECTION_VIEW(1);

		/**
		 * Codes are set per constant, so getValue stays the same if constants are reordered, while
		 * ordinal() would change; the same holds for every enum here.
		 */
		private final int value;

		private BKViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Chooses the graph whose colors setPreferencesForGraphColor deals with.
	 */
	public static enum BKGraphType {
		BKACTIVITY_BAR_GRAPH(0), BKACTIVITY_PIE_GRAPH(1);

		private final int value;

		private BKGraphType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityTextViewTypes {
		/**
		 * Code 5 is skipped, so from BKACTIVITY_RATING_LIKE_CAPTION_TV on the code is one above
		 * the ordinal: that constant has ordinal 5 and code 6, and the last,
		 * BKACTIVITY_TRIVIA_RESPONSE_DATA_TABLE_TV, has ordinal 42 and code 43.
		 */
		BKACTIVITY_QUESTION_TV(0), BKACTIVITY_OPTION_TV(1), BKACTIVITY_SURVEY_DESC_TV(2), BKACTIVITY_HEADER_TV(
				3), BKACTIVITY_QUESTION_OPTION_TV(4), BKACTIVITY_RATING_LIKE_CAPTION_TV(
						6), BKACTIVITY_RATING_DISLIKE_CAPTION_TV(7), BKACTIVITY_THANK_YOU_TV(
								8), BKACTIVITY_THANK_YOU_APPSTORE_HINT(9), BKACTIVITY_SEPARATOR_LABEL(
										10), BKACTIVITY_LABEL_TYPE_TUTORIAL_BOTTOM_TEXT(
												11), BKACTIVITY_TRIVIA_DESC_TV(12), BKACTIVITY_SLIDE_MAX_TV(
														13), BKACTIVITY_SLIDE_MIN_TV(
																14), BKACTIVITY_SLIDE_TEXT_TV(
																		15), BKACTIVITY_SCORE_TV(
																				16), BKACTIVITY_LEADER_BOARD_SCORE_TV(
																						17), BKACTIVITY_LEADER_BOARD_GRADE_TV(
																								18), BKACTIVITY_LEGEND_TV(
																										19), BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV(
																												20), BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV(
																														21), BKACTIVITY_SLIDE_MAX_LABEL_TV(
																																22), BKACTIVITY_SLIDE_MIN_LABEL_TV(
																																		23), BKACTIVITY_TUTORIAL_SKIP_TV(
																																				24), BKACTIVITY_TUTORIAL_VIDEO_TV(
																																						25), BKACTIVITY_LEADER_BOARD_TITLE_TV(
																																								26), BKACTIVITY_NPS_MIN_LABEL_TV(
																																										27), BKACTIVITY_NPS_MAX_LABEL_TV(
																																												28), BKACTIVITY_NPS_OPTION_TV(
																																														29), BKACTIVITY_LEADER_BOARD_BAR_RESPONSES_TV(
																																																30), BKACTIVITY_LEADER_BOARD_BAR_GRADES_TV(
																																																		31), BKACTIVITY_VISUAL_INBOX_HEADER_TITLE(
																																																				32), BKACTIVITY_VISUAL_INBOX_TILE_DATE_TV(
																																																						33), BKACTIVITY_VISUAL_INBOX_TILE_HEADER_TV(
																																																								34), BKACTIVITY_VISUAL_INBOX_TILE_CONTENT_TV(
																																																										35), BKACTIVITY_VISUAL_INBOX_TILE_BUTTON_TV(
																																																												36), BKACTIVITY_VISUAL_INBOX_BACK_BUTTON_TV(
																																																														37), BKACTIVITY_TRIVIA_PROGRESS_TV(
																																																																38), BKACTIVITY_TRIVIA_GRADE_HEADER_TABLE_TV(
																																																																		39), BKACTIVITY_TRIVIA_RESPONSE_HEADER_TABLE_TV(
																																																																				40), BKACTIVITY_TRIVIA_SCORE_PROGRESS_TV(
																																																																						41), BKACTIVITY_TRIVIA_GRADE_DATA_TABLE_TV(
																																																																								42), BKACTIVITY_TRIVIA_RESPONSE_DATA_TABLE_TV(
																																																																										43);

		private final int value;

		private BKActivityTextViewTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityButtonTypes {
		/**
		 * Codes 4, 5 and 8 are skipped, so ordinal and code part after BKACTIVITY_SUBMIT_BUTTON:
		 * BKACTIVITY_RATING_YES_BUTTON has ordinal 4 and code 6, and
		 * BKACTIVITY_TRIVIA_CONTINUE_BUTTON has ordinal 6 and code 9.
		 */
		BKACTIVITY_SURVEY_NEXT_BUTTON(0), BKACTIVITY_SURVEY_PREVIOUS_BUTTON(
				1), BKACTIVITY_SURVEY_CONTINUE_BUTTON(2), BKACTIVITY_SUBMIT_BUTTON(
						3), BKACTIVITY_RATING_YES_BUTTON(6), BKACTIVITY_RATING_NO_BUTTON(
								7), BKACTIVITY_TRIVIA_CONTINUE_BUTTON(9), BKACTIVITY_TRIVIA_NEXT_BUTTON(
										10), BKACTIVITY_TRIVIA_PREVIOUS_BUTTON(11);

		private final int value;

		private BKActivityButtonTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityImageButtonTypes {
		/**
		 * One constant, code 0, taken by setPreferencesForImageButton.
		 */
		BKACTIVITY_SKIP_BUTTON(0);

		private final int value;

		private BKActivityImageButtonTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityEditTextTypes {
		BKACTIVITY_RATING_EDIT_TEXT(0), BKACTIVITY_SURVEY_EDIT_TEXT(
				1), BKACTIVITY_SURVEY_SKIP_EDIT_TEXT(2);

		private final int value;

		private BKActivityEditTextTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityImageViewType {
		/**
		 * Codes 0 to 5 follow declaration order and select the image view for
		 * setPreferencesForImageView.
		 */
		BKACTIVITY_PORTRAIT_LOGO(0), BKACTIVITY_LANDSCAPE_LOGO(1), BKACTIVITY_ADS_DEFAULT_IMAGE(
				2), BACTIVITY_RATING_LIKE_BUTTON(3), BACTIVITY_RATING_DISLIKE_BUTTON(
						4), BKACTIVITY_VISUAL_INBOX_BACK_IMAGE_VIEW(5);

		private final int value;

		private BKActivityImageViewType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityRatingTypes {
		/**
		 * Selects the rating style whose selected and unselected bitmaps setRatingSelectorResource
		 * deals with.
		 */
		BKACTIVITY_STAR_RATING(0), BKACTIVITY_EMOJI_RATING(1);

		private final int value;

		private BKActivityRatingTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityLinearLayoutTypes {
		/**
		 * Shares the constant name BKACTIVITY_BACKGROUND_IMAGE and code 0 with
		 * BKActivityRelativeLayoutTypes, but the two are separate types, so neither can be passed
		 * to the other's method.
		 */
		BKACTIVITY_BACKGROUND_IMAGE(0), BKACTIVITY_VISUAL_INBOX_BACKGROUND_IMAGE(1);

		private final int value;

		private BKActivityLinearLayoutTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityRelativeLayoutTypes {
		/**
		 * Used only by setPreferencesForRelativeLayout; its BKACTIVITY_BACKGROUND_IMAGE is not the
		 * constant of the same name in BKActivityLinearLayoutTypes.
		 */
		BKACTIVITY_BACKGROUND_IMAGE(0), BKACTIVITY_VISUAL_INBOX_HEADER_IMAGE(1);

		private final int value;

		private BKActivityRelativeLayoutTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivitySeekBarTypes {
		/**
		 * One constant, code 0, taken by setPreferencesForSeekBar.
		 */
		BKACTIVITY_SEEKBAR(0);

		private final int value;

		private BKActivitySeekBarTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public static enum BKActivityColorTypes {
		/**
		 * Codes run 0 to 20 with no gaps, each naming the color asked of setPreferencesForUIColor.
		 */
		BKACTIVITY_BG_COLOR(0), BKACTIVITY_SURVEY_HEADER_COLOR(
				1), BKACTIVITY_BOTTOM_COLOR(2), BKACTIVITY_TRIVIA_HEADER_COLOR(
						3), BKACTIVITY_TRIVIA_GRADE_COLOR(4), BKACTIVITY_SURVEY_PAGINATION_COLOR(
								5), BKACTIVITY_PAGINATION_ANSWERED_COLOR(
										6), BKACTIVITY_PAGINATION_DEFAULT_COLOR(
												7), BKACTIVITY_PAGINATION_BORDER_COLOR(8), BKACTIVITY_XAXIS_TEXT_COLOR_COLOR(
														9), BKACTIVITY_YAXIS_TEXT_COLOR_COLOR(
																10), BKACTIVITY_XAXIS_COLOR(
																		11), BKACTIVITY_YAXIS_COLOR(
																				12), BKACTIVITY_TRIVIA_TITLE_COLOR(
																						13), BKACTIVITY_OPTION_SEPARATOR_COLOR(
																								14), BKACTIVITY_OPTION_SEPARATOR_STROKE_COLOR(
																										15), BKACTIVITY_OPTION_DEF_BORDER(
																												16), BKACTIVITY_OPTION_SEL_BORDER(
																														17), BKACTIVITY_VISUAL_INBOX_TILE_BG_COLOR(
																																18), BKACTIVITY_VISUAL_INBOX_UNREAD_ICON_COLOR(
																																		19), BKACTIVITY_PERCENTAGE_COLOR(
																																				20);

		private final int value;

		private BKActivityColorTypes(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * As a class declared in an interface it is implicitly public and static, so it is created as
	 * new BKUIPrefComponents.BKUIRating() without any implementing object; its fields are public
	 * too, so the accessors are optional.
	 */
	public class BKUIRating {
		public Bitmap selectedRating;
		public Bitmap unSelectedRating;

		public Bitmap getSelectedRating() {
			return selectedRating;
		}

		public void setSelectedRating(Bitmap selectedRating) {
			this.selectedRating = selectedRating;
		}

		public Bitmap getUnSelectedRating() {
			return unSelectedRating;
		}

		public void setUnSelectedRating(Bitmap unSelectedRating) {
			this.unSelectedRating = unSelectedRating;
		}
	}

	/**
	 * Both bitmaps stay null until set, and setCheckBoxRadioSelectorResource, returning void, can
	 * hand bitmaps back only through this object.
	 */
	public class BKUICheckBox {
		public Bitmap unselectedCheckBox;

		public Bitmap selectedCheckBox;

		public Bitmap getSelectedCheckBox() {
			return selectedCheckBox;
		}

		public Bitmap getUnselectedCheckBox() {
			return unselectedCheckBox;
		}

		public void setSelectedCheckBox(Bitmap selectedCheckBox) {
			this.selectedCheckBox = selectedCheckBox;
		}

		public void setUnselectedCheckBox(Bitmap unselectedCheckBox) {
			this.unselectedCheckBox = unselectedCheckBox;
		}
	}

	/**
	 * Holds one int color, 0 until set; setPreferencesForUIColor returns void, so any color it
	 * provides reaches the caller only through this object.
	 */
	public class BKBGColors {
		public int color;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
	}

	/**
	 * Receives the TextView itself with the screen type and the text element, so one
	 * implementation can give each element of each screen its own style.
	 */
	public void setPreferencesForTextView(TextView textView, BKActivityTypes type,
			BKActivityTextViewTypes textViewType);

	public void setPreferencesForEditText(EditText editText, BKActivityTypes type,
			BKActivityEditTextTypes activityEditTextType);

	public void setPreferencesForImageButton(ImageButton imageButton, BKActivityTypes type,
			BKActivityImageButtonTypes imageButtonType);

	public void setPreferencesForButton(Button button, BKActivityTypes type, BKActivityButtonTypes buttonType);

	/**
	 * Unlike the other view methods it takes no element enum, only the screen type.
	 */
	public void setPreferencesForOptionsSeparatorView(View separatorView, BKActivityTypes type);

	public void setPreferencesForImageView(ImageView imageView, BKActivityTypes type,
			BKActivityImageViewType imageViewType);

	/**
	 * The only method here with a return value: an int for the view named by viewType on the given
	 * screen.
	 */
	public int getPositionPercentageFromBottom(BKActivityTypes type, BKViewType viewType);

	/**
	 * The same BKUICheckBox holder serves both cases; isRadio tells the implementation which one
	 * is meant.
	 */
	public void setCheckBoxRadioSelectorResource(BKUICheckBox checkBox, BKActivityTypes type, boolean isRadio);

	/**
	 * Takes separate lists for selected and unselected states; with a void return, any bitmaps it
	 * supplies reach the caller only through these lists.
	 */
	public void setRatingSelectorResource(List<Bitmap> selectedStates, List<Bitmap> unSelectedStates,
			BKActivityTypes type, BKActivityRatingTypes ratingType);

	/**
	 * As with the rating lists, any colors it supplies reach the caller only through colorList,
	 * since it returns void.
	 */
	public void setPreferencesForGraphColor(BKGraphType graphType, List<Integer> colorList,
			BKActivityTypes activityType);

	/**
	 * The only layout method with a setSize flag; setPreferencesForLinearLayout has no such
	 * parameter.
	 */
	public void setPreferencesForRelativeLayout(RelativeLayout relativeLayout, BKActivityTypes type,
			BKActivityRelativeLayoutTypes relativeLayoutType, boolean setSize);

	public void setPreferencesForLinearLayout(LinearLayout linearLayout, BKActivityTypes type,
			BKActivityLinearLayoutTypes linearLayoutType);

	public void setPreferencesForSeekBar(SeekBar seekBar, BKActivityTypes type, BKActivitySeekBarTypes seekBarType);

	/**
	 * Pairs a BKBGColors holder with one BKActivityColorTypes code for the given screen.
	 */
	public void setPreferencesForUIColor(BKBGColors bgColors, BKActivityTypes type, BKActivityColorTypes colorType);
}
