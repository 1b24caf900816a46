/*
 * Builds one horizontal row from a colour swatch and two equally wide text columns, then binds it
 * to a grade or to the header. The constructor creates the views once and ends by calling bind;
 * bind can be called again to show another grade in the same row. The swatch colour and the index
 * tag are set separately through setGradeColor and setIndex. Text styling comes from the UI
 * preferences when the core instance has them.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * One row of the trivia grade list: the grade's chart colour, its name and how many users reached
 * it. Bound to no grade, it is the header row with the column titles.
 */
public class BKLeaderboardOptionsRow extends LinearLayout {

    private final TriviaConfig trivia;
    private final View colorView;
    private final TextView gradeText;
    private final TextView countText;

    public BKLeaderboardOptionsRow(Context context, TriviaConfig trivia, TriviaGrade grade) {
        super(context);
        this.trivia = trivia;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One padding value is used for all four sides of the row and as the gap after the swatch.
        int padding = new BKSurveyDimens(context).getContentPadding();
        setPadding(padding, padding, padding, padding);
        // The swatch is a 12 dp square, converted to pixels for this screen's density.
        int size = (int) DensityUtils.dpToPx(12, context);
        colorView = new View(context);
        LayoutParams colorParams = new LayoutParams(size, size);
        colorParams.setMargins(0, 0, padding, 0);
        addView(colorView, colorParams);
        gradeText = createText(context);
        // Width 0 with weight 1 on both text columns splits the space left after the swatch evenly
        // between the grade name and the count.
        addView(gradeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        countText = createText(context);
        countText.setGravity(Gravity.END);
        addView(countText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // bind runs last because it uses the swatch and both text views created above.
        bind(grade);
    }

    private static TextView createText(Context context) {
        TextView text = new TextViewOpenSansRegular(context);
        text.setTextSize(new BKSurveyDimens(context).getDefaultTextSize());
        text.setTextColor(Color.parseColor("#393535"));
        return text;
    }

    public void bind(TriviaGrade grade) {
        // For the header the swatch is INVISIBLE rather than GONE, so it keeps its space and the
        // header titles line up with the data columns.
        if (grade == null) {
            colorView.setVisibility(INVISIBLE);
            // An empty or missing title from the trivia data falls back to the literal "Grade",
            // and the responses label to "Responses".
            gradeText.setText(TextUtils.isEmpty(trivia.getGradeTitle()) ? "Grade" : trivia.getGradeTitle());
            countText.setText(TextUtils.isEmpty(trivia.getResponsesLabel()) ? "Responses" : trivia.getResponsesLabel());
            style(gradeText, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_GRADE_HEADER_TABLE_TV);
            style(countText, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_RESPONSE_HEADER_TABLE_TV);
        } else {
            colorView.setVisibility(VISIBLE);
            gradeText.setText(grade.getLocalizedName());
            // The count is shown as a number string, "0" when the grade's JSON had no count.
            countText.setText(String.valueOf(grade.getResponseCount()));
            style(gradeText, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_GRADE_DATA_TABLE_TV);
            style(countText, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_RESPONSE_DATA_TABLE_TV);
        }
    }

    private static void style(TextView text, BKUIPrefComponents.BKActivityTextViewTypes type) {
        // Without UI preferences no styling is applied, and the text keeps the size and colour set
        // in createText.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(text, BKActivityTypes.ACTIVITY_TRIVIA, type);
        }
    }

    public void setGradeColor(int color) {
        colorView.setBackgroundColor(color);
    }

    public void setIndex(int index) {
        setTag(index);
    }
}
