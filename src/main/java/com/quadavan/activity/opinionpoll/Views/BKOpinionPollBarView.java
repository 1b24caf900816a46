/*
 * Wraps a BarChart in a RelativeLayout and fills it with one bar per option. For the opinion poll
 * activity type, the constructor adds a "Responses" caption at the top left and an "Options"
 * caption at the bottom right, with the chart in a container held between them by id rules; other
 * types get the bare chart. configureChart applies fixed styling and takes axis and text colours
 * from the shared uiPrefs when it is set. setDataToBarView then turns counts, labels and colours
 * into a single data set with a percentage for each bar. Both constructor branches build barChart,
 * so the data and label methods can be called right after construction.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.charting.BarChart;
import com.quadavan.activity.opinionpoll.charting.BarData;
import com.quadavan.activity.opinionpoll.charting.BarDataSet;
import com.quadavan.activity.opinionpoll.charting.BarEntry;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activity.opinionpoll.charting.XAxis;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;

public class BKOpinionPollBarView extends RelativeLayout {

    /**
     * Assigned by getBarView, which the constructor calls exactly once in either branch; the data
     * and label methods all go through this field.
     */
    public BarChart barChart;
    /**
     * Key for every uiPrefs colour lookup in configureChart and setDataToBarView, so chart colours
     * follow the type passed in; the caption styles always use the opinion poll type.
     */
    private BKActivityTypes activityType;

    public BKOpinionPollBarView(Context context, BKActivityTypes activityType) {
        super(context);
        this.activityType = activityType;
        // Types are compared by getValue; only the opinion poll type gets captions and the
        // wrapping container.
        if (activityType.getValue() == BKActivityTypes.ACTIVITY_OPINION_POLL.getValue()) {
            // One 10dp value serves as both margin and padding for the two captions.
            int captionMargin = (int) DensityUtils.dpToPx(10, context);

            TextViewOpenSansRegular responsesLabelTv = new TextViewOpenSansRegular(getContext());
            responsesLabelTv.setId(R.id.BAR_Y_TEXT);
            responsesLabelTv.setText("Responses");
            LinearLayout.LayoutParams layoutParamsTv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamsTv.gravity = Gravity.LEFT;
            layoutParamsTv.setMargins(captionMargin, 0, 0, 0);
            responsesLabelTv.setLayoutParams(layoutParamsTv);
            responsesLabelTv.setPadding(captionMargin, 0, 0, 0);
            if (null != QuadaVanCore.getInstance().uiPrefs) {
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(responsesLabelTv, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_BAR_RESPONSES_TV);
            }
            TextViewOpenSansRegular optionsLabelTv = new TextViewOpenSansRegular(getContext());
            optionsLabelTv.setId(R.id.BAR_X_TEXT);
            optionsLabelTv.setText("Options");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, 0, captionMargin, 0);
            optionsLabelTv.setLayoutParams(layoutParams);
            optionsLabelTv.setGravity(Gravity.RIGHT);
            if (null != QuadaVanCore.getInstance().uiPrefs) {
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(optionsLabelTv, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_BAR_GRADES_TV);
            }
            RelativeLayout chartContainer = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams chartContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The container's rules refer to the caption ids, which resolve because all three are
            // added as siblings of this view below.
            chartContainerParams.addRule(RelativeLayout.ABOVE, R.id.BAR_X_TEXT);
            chartContainerParams.addRule(RelativeLayout.BELOW, R.id.BAR_Y_TEXT);
            chartContainer.setLayoutParams(chartContainerParams);
            chartContainer.addView(getBarView());

            addView(responsesLabelTv);
            addView(optionsLabelTv);
            addView(chartContainer);
        } else {
            // Any other activity type gets only the chart, with no captions.
            addView(getBarView());
        }
    }

    private void configureChart(BarChart barChart) {
        // Fixed behaviour: no pinch zoom, no bar shadow, no grid background, and values placed
        // above the bars.
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setDrawGridBackground(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelSpacing(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        // X-axis labels start hidden; setLabelsVisibilty is the only method here that turns them
        // on.
        xAxis.setDrawLabels(false);

        BKUIPrefComponents.BKBGColors xbgColors = new BKUIPrefComponents.BKBGColors();
        xbgColors.setColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(xbgColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_XAXIS_TEXT_COLOR_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to bar graph: x-axis labels.");
        }
        // Set in both branches, so without uiPrefs the x-axis labels stay black.
        xAxis.setTextColor(xbgColors.getColor());

        BKUIPrefComponents.BKBGColors lbgColors = new BKUIPrefComponents.BKBGColors();
        lbgColors.setColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(lbgColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_XAXIS_COLOR);
            // Set only when uiPrefs exists; otherwise the axis line keeps the chart's own colour
            // and the black preset goes unused.
            xAxis.setAxisLineColor(lbgColors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to bar graph: x-axis.");
        }

        barChart.getAxisLeft().setDrawGridLines(false);

        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawLabels(false);
        barChart.animateChart(1000);
        // Grey default for the y-axis labels, replaced only when uiPrefs exists.
        barChart.setYAxisTextColor(Color.parseColor("#777777"));
        BKUIPrefComponents.BKBGColors bgColors = new BKUIPrefComponents.BKBGColors();
        bgColors.setColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(bgColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_YAXIS_TEXT_COLOR_COLOR);
            barChart.setYAxisTextColor(bgColors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to bar graph: y-axis labels.");
        }

        BKUIPrefComponents.BKBGColors ysBgColors = new BKUIPrefComponents.BKBGColors();
        ysBgColors.setColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(ysBgColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_YAXIS_COLOR);
            // As with the x-axis line, the y-axis colour is applied only when uiPrefs exists.
            barChart.setYaxisColor(ysBgColors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to Bar graph: y-axis color.");
        }
        barChart.getLegend().setEnabled(false);
    }

    private View getBarView() {
        barChart = new BarChart(getContext());
        configureChart(barChart);
        return barChart;
    }

    /**
     * labels must have at least counts.length entries, because labels[index] is read for each
     * count. Extra labels still become x values, and colors goes to the single data set in bar
     * order.
     */
    public void setDataToBarView(int[] counts, String[] labels, int[] colors) {

        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int index = 0; index < counts.length; index++) {
            // Each bar's x position is its index in counts, with the matching label attached to
            // the entry.
            yVals.add(new BarEntry(counts[index], index, labels[index]));
        }
        ArrayList<String> xVals = new ArrayList<>();
        int xCount = labels.length;
        for (int indexOfLabels = 0; indexOfLabels < xCount; indexOfLabels++) {
            // Concatenating with an empty string turns a null label into the text "null" rather
            // than a null list entry.
            xVals.add(labels[indexOfLabels] + "");
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "");
        barDataSet.setColors(colors);
        barDataSet.setBarSpacePercent(20f);
        // Raw counts are not drawn on the bars; the percentages set just below are what the data
        // carries for display.
        barDataSet.setDrawValues(false);

        ArrayList<BarDataSet> sets = new ArrayList<>();
        sets.add(barDataSet);

        BarData data = new BarData(xVals, sets);
        data.setPercentValues(toPercentages(labels, counts));
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);
        // Percent text defaults to black and is replaced by the uiPrefs percentage colour when
        // uiPrefs exists.
        data.setPercentTextColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            BKUIPrefComponents.BKBGColors pbgColors = new BKUIPrefComponents.BKBGColors();
            pbgColors.setColor(Color.BLACK);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(pbgColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PERCENTAGE_COLOR);
            data.setPercentTextColor(pbgColors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to Bar graph: y-axis color.");
        }

        barChart.setData(data);
        // postInvalidate requests a redraw and may be called from a non-UI thread.
        barChart.postInvalidate();
    }

    public void setLabelsVisibilty(boolean isLabelsVisible) {
        // Toggles the x-axis labels that configureChart turned off.
        barChart.getXAxis().setDrawLabels(isLabelsVisible);
    }

    /**
     * The result is sized by labels but filled only for counts, so any extra label slots stay
     * null. For example, counts {3,1} give a total of 4, and each entry is percentage(count, 4).
     */
    private Float[] toPercentages(String[] labels, int[] counts) {
        int total = ChartMath.sum(counts);
        Float[] percFloats = new Float[labels.length];
        for (int index = 0; index < counts.length; index++) {
            percFloats[index] = ChartMath.percentage(counts[index], total);
        }
        return percFloats;
    }
}
