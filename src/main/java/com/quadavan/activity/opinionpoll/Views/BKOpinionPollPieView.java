/*
 * Wraps a PieChart shown as a donut with a transparent hole, percentage values, no legend and no
 * slice text, and fills it from parallel arrays of counts, labels and colours. setData also picks
 * one slice to highlight. The option whose label starts with leaderId wins; otherwise the index
 * stored earlier through setOpinionPollHighlightIndex is used, and -1 means no highlight.
 * setLabelsVisibilty switches the on-chart percentage and slice text together.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.opinionpoll.charting.PieChart;
import com.quadavan.activity.opinionpoll.charting.PieData;
import com.quadavan.activity.opinionpoll.charting.PieDataSet;
import com.quadavan.activity.opinionpoll.charting.PieEntry;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.Collections;

public class BKOpinionPollPieView extends RelativeLayout {

    public final PieChart pieChart;
    /**
     * -1 means no stored highlight. It is read only inside setData, so
     * setOpinionPollHighlightIndex must be called before setData to have an effect.
     */
    private int highlightIndex = -1;
    private final BKActivityTypes activityType;

    public BKOpinionPollPieView(Context context, BKActivityTypes activityType) {
        super(context);
        this.activityType = activityType;
        pieChart = new PieChart(context);
        configureChart();
        addView(pieChart);
    }

    private void configureChart() {
        pieChart.setUsePercentValues(true);
        pieChart.setDrawPercentageLabelOnChart(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);
        pieChart.setRotationAngle(0);
        pieChart.setCenterText("");
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightEnabled(true);

        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setEnabled(false);
    }

    public void setData(int[] count, String[] labels, int[] colors, String leaderId) {
        ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        int selectedIndex = -1;
        for (int i = 0; i < count.length; i++) {
            yVals.add(new PieEntry(count[i], i));
            // An empty leaderId or "NONE" disables matching, and labels must be at least as long
            // as count. With several matches the last one wins: leaderId "A" with labels
            // {"A1","B","A2"} gives selectedIndex 2.
            if (!TextUtils.isEmpty(leaderId) && !leaderId.equals("NONE") && !TextUtils.isEmpty(labels[i]) && labels[i].startsWith(leaderId)) {
                selectedIndex = i;
            }
        }
        // Every label becomes an x value, even one beyond count.length.
        Collections.addAll(xVals, labels);
        PieDataSet pieDataSet = new PieDataSet(yVals, "");
        pieDataSet.setDrawValues(false);
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(8f);

        final ArrayList<Integer> colorsLst = new ArrayList<Integer>();
        for (int color : colors) {
            colorsLst.add(color);
        }
        pieDataSet.setColors(colorsLst);

        PieData pieData = new PieData(xVals, pieDataSet);
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setPercentLabelColor(Color.BLACK);
        if (null != QuadaVanCore.getInstance().uiPrefs) {
            BKUIPrefComponents.BKBGColors percentColors = new BKUIPrefComponents.BKBGColors();
            percentColors.setColor(Color.BLACK);
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(percentColors, activityType, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PERCENTAGE_COLOR);
            pieData.setPercentLabelColor(percentColors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization to Bar graph: y-axis color.");
        }
        pieChart.setData(pieData);
        // A leader match takes priority over the stored highlightIndex; with neither, nothing is
        // highlighted.
        if (leaderId != null && selectedIndex != -1) {
            pieChart.highlightValue(selectedIndex, 0);
        } else if (highlightIndex != -1) {
            pieChart.highlightValue(highlightIndex, 0);
        }
        pieChart.postInvalidate();
    }

    public void setLabelsVisibilty(boolean isLabelsVisible) {
        // Turning labels on draws percentage and slice text and turns extras off; turning them off
        // does the reverse.
        pieChart.setDrawPercentageLabelOnChart(isLabelsVisible);
        pieChart.setDrawSliceText(isLabelsVisible);
        pieChart.setExtras(!isLabelsVisible);
    }

    public void setOpinionPollHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }
}
