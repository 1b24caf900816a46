/*
 * Shows one text answer in a trivia question: the option text on the start side and a
 * non-clickable checkbox at the end, inside a box whose background marks its state. A default
 * state draws a 1px outline, grey unless uiPrefs supplies another colour. A selected or correct
 * state fills the box with the configured colour. bind sets the text and checkbox, and
 * updateBackground chooses the border from the bound answer. Taps on the row pass the bound answer
 * to the adapter's onOptionClicked.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DrawableUtils;

public class BKTriviaOptionsResponseRow extends LinearLayout {

    private final BKTriviaOptionsResponseAdapter selectListener;
    /**
     * Outer layout whose tag setIndex sets. The container variable inside createRow is a different
     * view.
     */
    private LinearLayout container;
    private TriviaAnswer option;
    private CheckBox checkBox;
    private TextView optionText;
    private final BKSurveyDimens scaleHelper;
    /**
     * The box whose background setBorder replaces. It is created in getOptionsRow, so setBorder
     * only works after construction.
     */
    private RelativeLayout optionLayout;
    private final TriviaConfig trivia;

    public BKTriviaOptionsResponseRow(Context context, BKTriviaOptionsResponseAdapter selectListener, TriviaConfig trivia) {
        super(context);
        this.selectListener = selectListener;
        this.trivia = trivia;
        scaleHelper = new BKSurveyDimens(context);
        this.addView(createContainer());
    }

    private StateListDrawable getCheckBoxDrawable() {
        return DrawableUtils.getCheckBoxSelector(getContext(), false, BKActivityTypes.ACTIVITY_TRIVIA);
    }

    public LinearLayout createContainer() {
        container = new LinearLayout(getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(param);
        container.addView(createRow());
        return container;
    }

    /**
     * Traced cases: selected only gives a solid fill in the selected colour; correct, whether or
     * not selected, gives a solid fill in the correct colour; neither gives the default outline.
     * Unlike the image row, the checkbox visibility is left unchanged. Until this method or
     * applyDefaultBorder runs, the box has no background from this class.
     */
    public void updateBackground() {
        // the correct-answer colour takes precedence over the selection colour
        boolean done = false;
        if (option.isSelected()) {
            setBorder(trivia.getSelectedColor(), false);
            done = true;
        }
        if (option.isCorrect()) {
            setBorder(trivia.getCorrectColor(), false);
        } else {
            if (!done) {
                applyDefaultBorder();
            }
        }
    }

    public View getOptionsRow() {
        LinearLayout optionRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        optionRow.setOrientation(LinearLayout.VERTICAL);
        optionRow.setLayoutParams(params);
        // The display density scales the checkbox spacing into pixels, and 0.8 is added before
        // truncating to int. For example, a spacing of 7 at density 1.5 gives 10.5 + 0.8 = 11.3,
        // which becomes 11.
        final float scale = this.getResources().getDisplayMetrics().density;

        optionLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerrlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = scaleHelper.getOptionMargin();
        containerrlp.setMargins(margin, margin, margin, margin);
        if (trivia.isLargeLayout()) {
            // The large layout gets 25px of vertical padding instead of 20px.
            optionLayout.setPadding(10, 25, 10, 25);
        } else {
            optionLayout.setPadding(10, 20, 10, 20);
        }

        optionLayout.setLayoutParams(containerrlp);

        RelativeLayout.LayoutParams checkboxParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkboxParam.addRule(RelativeLayout.CENTER_VERTICAL);
        checkboxParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        checkboxParam.setMargins(10, 0, 10, 0);
        checkBox = new CheckBox(getContext());
        // The id is needed because optionText's LEFT_OF rule refers to it.
        checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
        checkBox.setClickable(false);
        checkBox.setLayoutParams(checkboxParam);
        checkBox.setGravity(Gravity.CENTER);
        // The checkbox gets the same extra start padding as the text, made from the content
        // padding plus the scaled spacing.
        checkBox.setPadding(scaleHelper.getContentPadding() + (int) (scaleHelper.getCheckboxSpacing() * scale + 0.8f), scaleHelper.getContentPadding(), scaleHelper.getContentPadding(),
                scaleHelper.getContentPadding());
        checkBox.setTextColor(Color.BLACK);
        checkBox.setButtonDrawable(getCheckBoxDrawable());

        optionText = new TextViewOpenSansRegular(getContext());
        RelativeLayout.LayoutParams optionparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        optionparams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // Keeps the text between the start edge and the checkbox so the two never overlap.
        optionparams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
        optionparams.setMargins(10, 0, 10, 0);
        optionText.setLayoutParams(optionparams);
        optionText.setPadding(scaleHelper.getContentPadding() + (int) (scaleHelper.getCheckboxSpacing() * scale + 0.8f), scaleHelper.getContentPadding(),
                scaleHelper.getContentPadding(), scaleHelper.getContentPadding());
        BKSurveyDimens scaleHelper = new BKSurveyDimens(getContext());
        optionText.setTextSize(scaleHelper.getLargeTextSize());
        // Loads the font file from the app's assets each time a row is built. The default black
        // colour set below comes before the option-text preference is applied.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "OpenSans-Regular.ttf");
        optionText.setTypeface(tf);
        optionText.setEllipsize(TextUtils.TruncateAt.END);
        optionText.setGravity(Gravity.CENTER_VERTICAL);
        optionText.setTextColor(Color.parseColor("#000000"));

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(optionText, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_QUESTION_OPTION_TV");
        }

        optionLayout.addView(checkBox);
        optionLayout.addView(optionText);
        optionRow.addView(optionLayout);

        return optionRow;
    }

    public void setIndex(int index) {
        container.setTag(index);
    }

    /**
     * Starts from a light grey and lets uiPrefs replace the colour in the BKBGColors holder. It
     * then draws a transparent box with a 1px outline in the resulting colour.
     */
    public void applyDefaultBorder() {
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        colors.setColor(Color.parseColor("#E6E6E6"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to option borders in trivia.");
        }
        setBorder(colors.getColor(), true);
    }

    /**
     * When stroke is true, the fill is transparent with a 1px outline in color. When false, the
     * box is filled solid with color and no outline is drawn, because createBorderDrawable skips
     * the stroke.
     */
    private void setBorder(int color, boolean stroke) {
        if (stroke) {
            optionLayout.setBackground(createBorderDrawable(Color.TRANSPARENT, color, true));
        } else {
            optionLayout.setBackground(createBorderDrawable(color, color, false));
        }
    }

    /**
     * Same as the int overload, but the colour string is parsed with Color.parseColor first.
     */
    private void setBorder(String color, boolean stroke) {
        if (stroke) {
            optionLayout.setBackground(createBorderDrawable(Color.TRANSPARENT, Color.parseColor(color), true));
        } else {
            optionLayout.setBackground(createBorderDrawable(Color.parseColor(color), Color.parseColor(color), false));
        }
    }

    /**
     * Builds a plain rectangle with the given fill and, only when strokeRequired is true, a 1px
     * stroke. It is wrapped in a StateListDrawable whose WILD_CARD entry matches every state, so
     * pressed and other states look the same.
     */
    public static Drawable createBorderDrawable(int fillColor, int strokeColor, boolean strokeRequired) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        if (strokeRequired) {
            drawable.setStroke(1, strokeColor);
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(StateSet.WILD_CARD, drawable);
        return stateListDrawable;
    }

    /**
     * Sets only the checkbox state and text. The background and checkbox visibility stay as they
     * were until updateBackground runs.
     */
    public void bind(TriviaAnswer option) {
        this.option = option;
        checkBox.setChecked(option.isSelected());
        optionText.setText(option.text);
    }

    public LinearLayout createRow() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        container.addView(getOptionsRow());
        container.setLayoutParams(params);

        // Reads the option field when the tap happens, so it reports the answer bound last. A tap
        // before any bind passes null.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectListener.onOptionClicked(option, getContext());
            }
        });
        return container;
    }
}
