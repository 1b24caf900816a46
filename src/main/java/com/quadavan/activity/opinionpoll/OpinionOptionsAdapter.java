/*
 * Backs a list of radio rows with the poll's option objects and keeps the choice in each option's
 * selected flag, so the choice lives in the shared poll data rather than in the adapter. The
 * constructor applies a starting index when it is in range. A row click reselects and asks the
 * list to rebind, which redraws each row's checked state from those flags.
 */
package com.quadavan.activity.opinionpoll;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollOption;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activitymanager.BKActivityTypes;

/**
 * One radio row per poll option. Tapping a row selects its option and clears the others.
 */
public class OpinionOptionsAdapter extends BaseAdapter {

	private final Context context;
	private final OpinionPollData pollData;
	private final BKSurveyDimens dimens;

	public OpinionOptionsAdapter(Context context, OpinionPollData pollData, int selectedIndex) {
		this.context = context;
		this.pollData = pollData;
		this.dimens = new BKSurveyDimens(context);
		// A negative or too-large index, such as -1, leaves the options' existing flags as they
		// are.
		if (selectedIndex >= 0 && selectedIndex < pollData.getOptions().size()) {
			select(selectedIndex);
		}
	}

	/**
	 * Leaves exactly one option selected: position 2 of four options gives the flags false, false,
	 * true, false.
	 */
	private void select(int position) {
		for (int i = 0; i < pollData.getOptions().size(); i++) {
			pollData.getOptions().get(i).selected = i == position;
		}
	}

	@Override
	public int getCount() {
		return pollData.getOptions().size();
	}

	@Override
	public OpinionPollOption getItem(int position) {
		return pollData.getOptions().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a RadioButton; text, style, checked state and
		// listener are all set again, so a reused row keeps nothing from another option.
		RadioButton row = convertView instanceof RadioButton ? (RadioButton) convertView : new RadioButton(context);
		row.setText(getItem(position).getText());
		row.setTextSize(dimens.getOptionTextSize());
		row.setTextColor(Color.parseColor("#393535"));
		row.setPadding(dimens.getOptionPadding(), dimens.getOptionPadding(), dimens.getOptionPadding(), dimens.getOptionPadding());
		// The UI preferences are applied after the defaults above, so whatever they set takes
		// effect.
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(row, BKActivityTypes.ACTIVITY_OPINION_POLL,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
		}
		row.setChecked(getItem(position).selected);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(position);
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
