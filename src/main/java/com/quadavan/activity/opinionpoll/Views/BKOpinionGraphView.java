package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.opinionpoll.OpinionPollActionListener;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollOption;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The poll results: a bar chart (graph type 0) or a pie chart (1) of the option vote counts, with
 * a legend of the options. The poll's own buttons act on it, so actionListener is not used here.
 */
public class BKOpinionGraphView extends RelativeLayout {

	private static final int PIE_GRAPH = 1;

	private final OpinionPollData pollData;
	private final int graphType;
	private BKOpinionPollBarView barView;
	private BKOpinionPollPieView pieView;
	private final LinearLayout legendLayout;

	public BKOpinionGraphView(Context context, int graphType, OpinionPollData pollData,
			OpinionPollActionListener actionListener) {
		super(context);
		this.graphType = graphType;
		this.pollData = pollData;
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		// As tall as the question panel it replaces, so the card keeps its size.
		column.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				BKActivityLayout.getContentHeight(pollData.isFullScreen(), context)));
		LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		if (graphType == PIE_GRAPH) {
			pieView = new BKOpinionPollPieView(context, BKActivityTypes.ACTIVITY_OPINION_POLL);
			pieView.setLayoutParams(chartParams);
			column.addView(pieView);
		} else {
			barView = new BKOpinionPollBarView(context, BKActivityTypes.ACTIVITY_OPINION_POLL);
			barView.setLabelsVisibilty(true);
			barView.setLayoutParams(chartParams);
			column.addView(barView);
		}
		legendLayout = new LinearLayout(context);
		legendLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = BKSurveyDimens.getDefaultPadding(context);
		legendLayout.setPadding(padding * 2, 0, padding, padding);
		column.addView(legendLayout);
		addView(column);
	}

	/**
	 * Draws the options' current vote counts, highlighting the option the user picked.
	 */
	public void showResults(int selectedIndex) {
		ArrayList<OpinionPollOption> options = pollData.getOptions();
		int[] counts = new int[options.size()];
		String[] labels = new String[options.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = options.get(i).getVoteCount();
			labels[i] = options.get(i).getText();
		}
		int[] colors = graphColors();
		if (barView != null) {
			barView.setDataToBarView(counts, labels, colors);
			barView.barChart.animateChart(1000);
		} else {
			pieView.setOpinionPollHighlightIndex(selectedIndex);
			pieView.setData(counts, labels, colors, null);
			pieView.pieChart.animateChart(1000, 1000);
		}
		legendLayout.removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			legendLayout.addView(new BKOpinionPollSummaryListRow(getContext(), labels[i] + " (" + counts[i] + ")",
					colors[i % colors.length]));
		}
	}

	private int[] graphColors() {
		List<Integer> custom = new ArrayList<>();
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForGraphColor(graphType == PIE_GRAPH
							? BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH : BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH,
					custom, BKActivityTypes.ACTIVITY_OPINION_POLL);
		}
		// Custom colours count only when at least four are given, as for the trivia results.
		return custom.size() >= 4 ? UiUtils.toIntArray(custom) : OpinionPollData.defaultGraphColors;
	}
}
