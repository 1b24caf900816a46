/*
 * Builds one survey answer row: an optional label, a star or emoji rating bar, an optional
 * free-form field and a skip-reason field, stacked in a scroll view inside a bordered content
 * layout. The row reads and writes the rating stored on its BKSurveyOption. When the user rates,
 * the listener stores the value, shows or hides the skip field against the question's skip
 * threshold, updates the option's selected flag and the question's answered flag, notifies the
 * callback, then recolours the border. Emoji bars show ratings mirrored on a 1 to 5 scale, and
 * invertRating converts between shown and stored values. setOption rebinds the existing views to
 * another option, and UI preferences from QuadaVanCore, when present, override the default
 * colours, text styles and images.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.BKSurveyQuestionType;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activity.DensityUtils;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;
import com.quadavan.uicomponents.BKUIRatingBar;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that represents a single survey rating response row
 */
public class BKSurveyRatingResponseRow extends LinearLayout {
    /**
     * Built in buildContainer; updateBorders dereferences these, so it assumes it has already run.
     * freeFormText stays null when the option has no free-form field.
     */
    private LinearLayout contentLayout;
    /**
     * skipText is created in createSkipText. Until then it is null, and setSkipSurveyVisibility
     * does nothing.
     */
    private EditText freeFormText, skipText;
    private BKSurveyOption mOption;
    /**
     * Outer layout returned by buildContainer and added as this row's child. setIndex stores the
     * row index as its tag.
     */
    private LinearLayout container;
    /**
     * Shared with the sibling rows of the same question. The rating listener reads every option of
     * this question to decide the answered flag.
     */
    private final BKSurveyQuestion mQuestion;
    private final OptionSelectedCallback mCallback;

    public BKSurveyRatingResponseRow(Context context, BKSurveyQuestion question, BKSurveyOption option, OptionSelectedCallback optionCallback) {
        super(context);
        mOption = option;
        mQuestion = question;
        mCallback = optionCallback;
        LayoutParams layoutParams
                = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        // buildContainer reads mOption and mQuestion, so both are assigned before it runs.
        addView(buildContainer());
    }

    /**
     * builds option and adds it to a container
     *
     * @return container
     */
    public LinearLayout buildContainer() {
        Context context = getContext();
        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        int verticalPadding = BKSurveyDimens.getVerticalPadding(context);
        container.setPadding(0, verticalPadding, 0, verticalPadding);
        // A ScrollView hosts a single direct child, so every piece of content goes into
        // contentLayout rather than into the scroll view itself.
        ScrollView scrollView = new ScrollView(getContext());
        LayoutParams scrollViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollViewParams);
        container.addView(scrollView);

        //content of the option.
        contentLayout = new LinearLayout(getContext());
        LayoutParams contentParams
                = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.setMargins(verticalPadding, verticalPadding, verticalPadding, verticalPadding);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(0, verticalPadding, 0, verticalPadding);
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);
        // updateBorders sets contentLayout's background, so it can run only after contentLayout
        // exists. The border colour comes from the option's current rating.
        updateBorders();

        // Children are stacked in this order: label (only when the label is non-empty), rating
        // bar, free-form field (only when the option has one), skip field.
        if (!TextUtils.isEmpty(mOption.getLabel())) {
            contentLayout.addView(createLabel());
        }
        // The rating bar is built before the skip field. On the first build skipText is still
        // null, so the skip check inside createRatingBar does nothing, and createSkipText then
        // decides the visibility itself.
        contentLayout.addView(createRatingBar());
        if (mOption.hasFreeForm()) {
            contentLayout.addView(createFreeFormText());
        }
        contentLayout.addView(createSkipText());

        container.setLayoutParams(containerLayoutParams);
        container.setOnClickListener(null);
        contentLayout.setOnClickListener(null);
        return container;
    }

    /**
     * Tags the outer container, not this row view, with the given index.
     */
    public void setIndex(int index) {
        container.setTag(index);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The free-form field follows the row's visibility. The null check covers options built
        // without that field. The border is then refreshed from the current rating.
        if (freeFormText != null)
            freeFormText.setVisibility(visibility);
        updateBorders();
    }

    private View createSkipText() {
        BKSurveyDimens dimens = new BKSurveyDimens(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.getEditTextHeight());

        // Margins are 24 dp on the sides and 12 dp above and below, converted to pixels for this
        // device.
        int sidePadding = (int) DensityUtils.dpToPx(24, getContext());
        int verticalPadding = (int) DensityUtils.dpToPx(12, getContext());

        layoutParams.setMargins(sidePadding, verticalPadding, sidePadding, verticalPadding);
        skipText = new EditTextOpenSansRegular(getContext());
        skipText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        skipText.setTextSize(new BKSurveyDimens(getContext()).getEditTextSize());
        skipText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
        skipText.setGravity(Gravity.START | Gravity.TOP);
        skipText.setCursorVisible(true);
        skipText.addTextChangedListener(new AnswerTextWatcher(mQuestion, null, 3));
        skipText.setLayoutParams(layoutParams);
        skipText.setHint(mQuestion.getSkipHint());
        skipText.setHintTextColor(Color.parseColor("#B1B1B1"));
        skipText.setTextColor(Color.parseColor("#717171"));
        skipText.setPadding(10, 10, 0, 0);

        // Preferences run after the defaults above, so any style they set replaces those defaults.
        // Without preferences the defaults stay and an error is logged.
        if (QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(skipText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
        } else{
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }

        // The field is prefilled from the question-level answer, not from this option. Nothing is
        // set when that answer is null or empty.
        String freeFormResponse = mQuestion.getAnswer();
        if (!TextUtils.isEmpty(freeFormResponse)) {
            skipText.setText(freeFormResponse);
        }
        // Takes this row's own option's rating; 0 means it is not rated yet, and the field then
        // stays hidden.
        int rating = (int) mOption.getRating();
        if(rating != 0)
            setSkipSurveyVisibility(rating);
        else
            skipText.setVisibility(GONE);

        return skipText;
    }

    public TextView createLabel() {
        LinearLayout.LayoutParams layoutParams
                = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, 5, 15, 10);
        TextView optionLabelText = new TextViewOpenSansRegular(getContext());
        optionLabelText.setTextSize(new BKSurveyDimens(getContext()).getLabelTextSize());
        optionLabelText.setLayoutParams(layoutParams);
        optionLabelText.setTypeface(Typeface.DEFAULT);
        optionLabelText.setEllipsize(TextUtils.TruncateAt.END);
        optionLabelText.setTextColor(Color.parseColor("#717171"));

        if (QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(optionLabelText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        } else{
            BKUtilLogger.showErrorLog("bk_test", "Cant apply ui customization : Survey option text view");
        }

        optionLabelText.setText(mOption.getLabel());
        optionLabelText.setId(R.id.RATING_LABEL);
        return optionLabelText;
    }


    /**
     * Decodes each resource id in the order given and returns the bitmaps in that same order.
     */
    private List<Bitmap> loadBitmaps(int...ids) {
        List<Bitmap> list = new ArrayList<>();
        for (int id : ids) {
            list.add(BitmapFactory.decodeResource(getContext().getResources(), id));
        }
        return list;
    }

    /**
     * Shows the skip field and focuses it when the question is skippable and the rating is at or
     * below skipThreshold; otherwise it hides the field and dismisses the soft keyboard. Example:
     * threshold 2 with rating 2 shows it, while rating 3 hides it.
     */
    private void setSkipSurveyVisibility(int rating){
        try {
            if(skipText != null){
                int maxRating = mQuestion.skipThreshold;
                // For emoji-rating questions, both the threshold and the rating are mirrored
                // before the comparison. Example: threshold 2 becomes 4 and rating 5 becomes 1;
                // since 1 ≤ 4, the field is shown.
                if(mQuestion.getQuestionType() == BKSurveyQuestionType.Q_EMOJI_RATING) {
                    maxRating = invertRating(maxRating);
                    rating = invertRating(rating);
                }
                if (mQuestion.isSkippable() && rating <= maxRating) {
                    skipText.setVisibility(VISIBLE);
                    skipText.requestFocus();
                }else{
                    skipText.setVisibility(GONE);
                    InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(skipText.getWindowToken(), 0);
                }
            }
        }catch (Exception e){}



    }

   /**
    * Builds the bar with default or preference-supplied images, sets its starting value from the
    * option, and installs the listener that writes user ratings back to the option and question.
    */
   public View createRatingBar() {
        BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
        Bitmap starSelected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_selected_new);
        Bitmap starUnselected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_unselected_new);
        // The default star's size caps the size of every custom star and emoji, through
        // scaleBitmap.
        int starHeight = starSelected.getHeight();
        int starWidth = starSelected.getWidth();
        List<Bitmap> starSelectedList = new ArrayList<>();
        List<Bitmap> starUnSelectedList = new ArrayList<>();

       if (QuadaVanCore.getInstance().uiPrefs != null){
           QuadaVanCore.getInstance().uiPrefs.setRatingSelectorResource(starSelectedList, starUnSelectedList, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_STAR_RATING);
       }else{
           BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - star rating");
       }
        // Only the first bitmap of each custom star list is used. If either list is empty, the
        // default stars stay.
        if( (starSelectedList.size() > 0 && starUnSelectedList.size() > 0)) {
            starSelected = scaleBitmap(starSelectedList.get(0), starWidth, starHeight);
            starUnselected = scaleBitmap(starUnSelectedList.get(0),starWidth,starHeight);
        }else{
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - star rating : minimum size is 1 for selected and unselected star list");
        }

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

       List<Bitmap> emojiSelected = loadBitmaps(R.drawable.verybad_smiley_select,
               R.drawable.bad_smiley_select,
               R.drawable.nuetral_smiley_select,
               R.drawable.good_smiley_select,
               R.drawable.verygood_smiley_select);

       List<Bitmap> emojiUnselected = loadBitmaps(R.drawable.verybad_smiley_defult,
               R.drawable.bad_smiley_defult,
               R.drawable.nuetral_smiley_defult,
               R.drawable.good_smiley_defult,
               R.drawable.verygood_smiley_defult);

       List<Bitmap> emojiListSelected = new ArrayList<>();
       List<Bitmap> emojiListUnselected = new ArrayList<>();

       if (QuadaVanCore.getInstance().uiPrefs != null){
           QuadaVanCore.getInstance().uiPrefs.setRatingSelectorResource(emojiListSelected, emojiListUnselected, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
       } else{
           BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - emoji rating");
       }
       // Custom emojis replace the defaults only when both lists hold at least five bitmaps, and
       // only the first five are used. A shorter list keeps all default emojis.
       if(emojiListSelected.size() >= 5 && emojiListUnselected.size() >= 5){
           emojiSelected.clear();
           emojiUnselected.clear();
           for(int i=0; i < 5; i++){
               emojiSelected.add(scaleBitmap(emojiListSelected.get(i),starWidth,starHeight));
               emojiUnselected.add(scaleBitmap(emojiListUnselected.get(i),starWidth,starHeight));
           }
       }else{
           BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - emoji rating : minimum size is 5 for active and inactive emojis");
       }

        // Emoji and star bars both start from this row's own option.
        int rating = (int) mOption.getRating();
        boolean emoji = false;
       BKUIAbsRatingBar bkRatingBar;
        if(mQuestion.getQuestionType() == BKSurveyQuestionType.Q_EMOJI_RATING || mQuestion.getQuestionType() == BKSurveyQuestionType.Q_MULTIPLE_EMOJI) {
            bkRatingBar = new BKUIEmojiBar(getContext(), emojiSelected, emojiUnselected);
            // Emoji bars display the mirrored value. Example: a stored rating of 2 is shown as 4.
            rating = invertRating(rating);
            emoji = true;
            bkRatingBar.setRating(rating);
        }else{
            rating = (int) mOption.getRating();
            bkRatingBar = new BKUIRatingBar(getContext(), starSelected, starUnselected);
            bkRatingBar.setRating(rating);
        }
        setSkipSurveyVisibility(rating);
        bkRatingBar.setId(R.id.RATING_BAR);
        // The tag is this option's position in the question's option list, or -1 if the option is
        // not in that list. The listener checks this tag before updating the answered flag for
        // multi-option questions.
        bkRatingBar.setTag(mQuestion.getOptions().indexOf(mOption));

        bkRatingBar.setLayoutParams(lp);
        // The anonymous listener can capture only an effectively final local, so the emoji flag is
        // copied here.
        final boolean finalEmoji = emoji;
        bkRatingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
                        // The value the bar reports is converted back to the stored scale for
                        // emoji bars. Example: touching the first emoji reports 1, which is stored
                        // as 5.
                        mOption.setRating(finalEmoji ? invertRating((int)rating): rating);
                        setSkipSurveyVisibility((int) mOption.getRating());

                // For these two types, the answered flag and the option's selected flag mirror
                // this row alone: any rating above 0 sets both, and 0 clears both. The callback
                // fires either way.
                if(mQuestion.getQuestionType() == BKSurveyQuestionType.Q_RATING || mQuestion.getQuestionType() == BKSurveyQuestionType.Q_EMOJI_RATING) {

                    if (rating > 0) {
                        mOption.setSelected(true);
                        mQuestion.setAnswered(true);
                        mCallback.onResponseReceived();
                    }else{
                        mQuestion.setAnswered(false);
                        mOption.setSelected(false);
                        mCallback.onResponseReceived();
                    }
                }else {
                    // For other types, the question counts as answered while any of its options is
                    // selected. Example: with three options, clearing one while another keeps a
                    // rating leaves the question answered.
                    Object tag = ratingBar.getTag();
                    if (tag instanceof Integer) {
                        mOption.setSelected(rating > 0);
                        boolean isSelected = false;
                        List<BKSurveyOption> options = mQuestion.getOptions();
                        for (BKSurveyOption option : options) {
                            isSelected |= option.isSelected();
                        }
                        mQuestion.setAnswered(isSelected);
                        mCallback.onResponseReceived();
                    }
                }
                // The border is recoloured last, so it reflects the rating just written to the
                // option.
                updateBorders();
                }
        });
        return bkRatingBar;
    }

    /**
     * Points the row at another option and pushes that option's rating, label and free-form text
     * into the views already built, without creating new ones. mOption is replaced first so that
     * the tag and the skip check use the new option.
     */
    public void setOption(BKSurveyOption option){
        mOption = option;
        View view =  findViewById(R.id.RATING_BAR);
        if(view == null){
            return;
        }
        if(view instanceof BKUIAbsRatingBar) {
            float rating =  option.getRating();
            view.setTag(mQuestion.getOptions().indexOf(mOption));
            // Emoji bars show the stored rating reversed, as createRatingBar sets them up.
            ((BKUIAbsRatingBar) view).setRating(view instanceof BKUIEmojiBar ? invertRating((int) rating) : rating);
            setSkipSurveyVisibility((int)rating);
            updateBorders();
        }

        // A view the row was built without is skipped; the lookups after it still run.
        view =  findViewById(R.id.RATING_LABEL);
        if(view instanceof TextView){
            ((TextView) view).setText(option.getLabel());
        }
        // The free-form field is overwritten only when the new option's text is non-empty, and
        // that text must not be null because isEmpty is called on it.
        view =  findViewById(R.id.SURVEY_FREE_FORM_TEXT);
        if(view instanceof EditText){
            if(!option.getFreeFormText().isEmpty()) {
                ((EditText) view).setText(option.getFreeFormText());
            }
        }
    }




    /**
     * Picks the border colour from the option's rating. If reading the rating throws, rating stays
     * 0 and the default border is used.
     */
    private void updateBorders() {
        int rating = 0;
        try {
            rating = (int) mOption.getRating();
        } catch (Exception e) {

        }

        BKUIPrefComponents.BKBGColors defaultBorder = new BKUIPrefComponents.BKBGColors();
        defaultBorder.setColor(Color.parseColor("#E6E6E6"));
        BKUIPrefComponents.BKBGColors selectedBorder = new BKUIPrefComponents.BKBGColors();
        selectedBorder.setColor(Color.parseColor("#50C8FF"));

        // Preferences may replace both colours before one of them is picked.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(defaultBorder, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(selectedBorder, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
        } else{
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to options borders in survey.");
        }

        // Any non-zero rating, including a mirrored emoji value, selects the highlighted border.
        // Only 0 keeps the default one.
        int border = rating != 0 ? selectedBorder.getColor() : defaultBorder.getColor();
        Drawable background = UiUtils.createRectDrawable(
                Color.TRANSPARENT,
                border,
                true, BKActivityTypes.ACTIVITY_SURVEY);
        contentLayout.setBackground(background);

    }

    /**
     * The field is stored in freeFormText so that setVisibility can show or hide it along with the
     * row.
     */
    private View createFreeFormText() {
        BKSurveyDimens dimens = new BKSurveyDimens(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimens.getEditTextHeight());
        layoutParams.setMargins(5, new BKSurveyDimens(getContext()).getFreeFormMarginTop(), 5, 10);
        freeFormText = new EditTextOpenSansRegular(getContext());
        freeFormText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        freeFormText.setHint(mOption.getFreeFormHint());
        freeFormText.setTextSize(new BKSurveyDimens(getContext()).getEditTextSize());
        freeFormText.setId(R.id.SURVEY_FREE_FORM_TEXT);
        freeFormText.setGravity(Gravity.START | Gravity.TOP);
        freeFormText.setCursorVisible(true);
        freeFormText.addTextChangedListener(new AnswerTextWatcher(mQuestion, null, 2));
        freeFormText.setLayoutParams(layoutParams);
        freeFormText.setHintTextColor(Color.parseColor("#B1B1B1"));
        freeFormText.setTextColor(Color.parseColor("#717171"));
        freeFormText.setPadding(10, 10, 0, 0);

        if (QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForEditText(freeFormText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else{
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }

        return freeFormText;
    }

    /**
     * Returns the same bitmap instance when it already fits; otherwise it returns a new copy scaled
     * down to fit, keeping its proportions.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        if (maxWidth >= bm.getWidth() && maxHeight >= bm.getHeight()) {
            return bm;
        }
        // Uses the smaller of the two ratios so that both sides fit. Example: a 200×100 bitmap
        // with a 100×100 limit gives min(0.5, 1.0) = 0.5, producing 100×50.
        float ratioBitmap = Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight());
        return Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratioBitmap), (int) (bm.getHeight() * ratioBitmap), true);
    }


    /**
     * Mirrors a 1 to 5 rating: 1 becomes 5, 2 becomes 4, 3 stays 3. 0, meaning unrated, is
     * returned unchanged, so applying this twice gives back the original value.
     */
    private int invertRating(int rating){
        if(rating != 0)
            return 6 - rating;
        return rating;
    }

}
