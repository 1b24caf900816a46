/*
 * Builds one legend row: a 12dp square filled with the option's colour, then the option's label on
 * a single line, cut with an ellipsis when too long. Both values are stored in the constructor
 * before the row is built, because the two view builders read them.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

public class BKOpinionPollSummaryListRow extends LinearLayout {

    private final int legendColor;
    private String label;

    public BKOpinionPollSummaryListRow(Context context, String label, int color) {
        super(context);
        this.label = label;
        this.legendColor = color;
        // label and legendColor must already be assigned here, since createRowLayout reads them
        // through getLabelView and getLegendColorView.
        addView(createRowLayout());
    }

    public LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The colour swatch comes first and the label after it, in one horizontal line.
        row.addView(getLegendColorView());
        row.addView(getLabelView());
        return row;
    }

    public View getLabelView() {
        TextViewOpenSansRegular tv = new TextViewOpenSansRegular(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv.setTextSize(new BKSurveyDimens(getContext()).getLegendTextSize());
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setPadding(0, 0, 0, 0);
        tv.setSingleLine(true);
        // Grey is the default text colour; when uiPrefs exists, the legend text style for the
        // opinion poll type is applied on top of it.
        tv.setTextColor(Color.parseColor("#777777"));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setText(label);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(tv, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEGEND_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Opinion Poll legend text(options of graph) view");
        }

        return tv;
    }

    public View getLegendColorView() {
        Context context = getContext();
        View leggendColorView = new View(context);
        // The swatch is 12dp converted to pixels for this context, cast down to whole pixels.
        int size = (int) DensityUtils.dpToPx(12, context);
        LinearLayout.LayoutParams paramters = new LinearLayout.LayoutParams(size, size);
        paramters.gravity = Gravity.CENTER_VERTICAL;
        // The right margin equals the swatch size, so the 12dp square is followed by a 12dp gap
        // before the label.
        paramters.setMargins(0, 0, size, 0);
        leggendColorView.setLayoutParams(paramters);
        leggendColorView.setBackgroundColor(legendColor);

        return leggendColorView;
    }
}
