/*
 * Floating screen that shows one campaign. It takes the campaign from ActivityPresenter in
 * onCreate and records the requested event. Then it builds the view for the campaign's type. The
 * views call back through SurveyActivityData or RatingActionListener. Completing records a taken
 * event with the collected answers; closing or back records a skipped event and marks the campaign
 * skipped. Ratings run a local flow: stars, then feedback, store redirection or completion.
 */
package com.quadavan.activitymanager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKAbsActivity;
import com.quadavan.BKBaseActivity;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.inappmessage.views.InAppMessageFrame;
import com.quadavan.activity.opinionpoll.Views.OpinionPollView;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.ratings.views.BKRatingActivityLayout;
import com.quadavan.activity.ratings.views.BKRatingFeedbackView;
import com.quadavan.activity.ratings.views.BKRatingRedirectionView;
import com.quadavan.activity.ratings.views.RatingActionListener;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activity.survey.views.BKSurveyView;
import com.quadavan.activity.trivia.views.BKTriviaView;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIRatingBar;

import java.util.HashMap;

/**
 * The screen of every campaign: the presenter starts it with the campaign, and it shows the view
 * of the campaign's type in a floating window (one case per type in showContent). It records the
 * requested, taken and skipped activity events; the views report back through SurveyActivityData.
 */
public class BKCampaignActivity extends BKAbsActivity implements SurveyActivityData, RatingActionListener {

	/** Ids the rating redirection view reads: OK (stay) and go to the store. */
	public static final int ID_OK_BUTTON = 500;
	/**
	 * createButton maps these ids to the rating no and yes button preferences; any other id gets
	 * the submit button preferences.
	 */
	public static final int ID_REDIRECT_BUTTON = 501;

	/** Answers that go with the taken event. */
	private final HashMap<String, Object> response = new HashMap<>();
	/**
	 * Set only by showRating, so the rating flow methods rely on it and it stays null for every
	 * other type.
	 */
	private BKRatingActivityLayout ratingLayout;
	private RatingData ratingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// takePendingConfig clears the shared slot. A second onCreate for the same start, such as
		// a recreation, gets null and finishes.
		activityDelegate = ActivityPresenter.takePendingConfig();
		if (activityDelegate == null) {
			finish();
			return;
		}
		// Alpha 140 of 255 is black at about 55% opacity behind the card.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(140, 0, 0, 0)));
		// The requested event carries only the campaign ids, and it is recorded before any view is
		// built.
		requestActivityEvent(activityProperties());
		showContent();
	}

	private void showContent() {
		// The cases are the same five types for which ActivityPresenter.loadPayload fills a
		// payload, so each view finds its data already parsed.
		switch (activityDelegate.getActivityType()) {
			case ACTIVITY_RATINGS:
				showRating();
				break;
			case ACTIVITY_OPINION_POLL:
				setContentView(new OpinionPollView(this, activityDelegate, this).buildPollLayout(this));
				break;
			case ACTIVITY_SURVEY:
				setContentView(new BKSurveyView(this, activityDelegate.getSurveyData(), activityDelegate, this));
				break;
			case ACTIVITY_TRIVIA:
				setContentView(new BKTriviaView(this, activityDelegate.getTriviaConfig(), activityDelegate, this));
				break;
			case ACTIVITY_IN_APP_MESSAGE:
				setContentView(new InAppMessageFrame(this, activityDelegate, this));
				break;
			default:
				finish();
				break;
		}
	}

	/** The campaign's ids, as every activity event of this screen carries them. */
	private HashMap<String, Object> activityProperties() {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("activityId", activityDelegate.getActivityId());
		properties.put("activityType", activityDelegate.getActivityType().getValue());
		properties.put("campaignId", activityDelegate.getCampaignId());
		properties.put("msgId", activityDelegate.getMessageId());
		properties.put("allUsersFlag", activityDelegate.getAllUsersFlag());
		if (!TextUtils.isEmpty(activityDelegate.getJid())) {
			properties.put("jid", activityDelegate.getJid());
		}
		if (!TextUtils.isEmpty(activityDelegate.getJeId())) {
			properties.put("jeId", activityDelegate.getJeId());
		}
		return properties;
	}

	@Override
	public void onActionComplete() {
		// Closes without a taken or skipped event, unlike onActivityCompleted and
		// onCloseRequested.
		dismissActivity();
		finish();
	}

	@Override
	public void onActivityCompleted() {
		HashMap<String, Object> properties = activityProperties();
		// Answers are added after the ids, e.g. rating 4 and feedback text next to activityId and
		// campaignId.
		properties.putAll(response);
		takeActivityEvent(properties);
		dismissActivity();
		finish();
	}

	@Override
	public void onCloseRequested() {
		BKBaseActivity.skipped = true;
		// The skipped event is recorded and then the stored campaign is marked skipped (true).
		skipActivityEvent(activityProperties());
		new InAppStatusUpdater(this).updateStatus(activityDelegate.getActivityId(), activityDelegate.getCampaignId(), true);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back counts as a skip, with the same event and status update as the close button.
		onCloseRequested();
	}

	// Rating: stars, then feedback for a rating below minRating, or the store redirection for an
	// app-store campaign.

	private void showRating() {
		ratingData = activityDelegate.getRatingData();
		ratingLayout = new BKRatingActivityLayout(this, BKActivityTypes.ACTIVITY_RATINGS, this, activityDelegate);
		ratingLayout.setSkipVisibility(ratingData.isSkippable());
		setContentView(ratingLayout);

		BKSurveyDimens dimens = new BKSurveyDimens(this);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER_HORIZONTAL);
		page.setPadding(dimens.getTextPadding(), dimens.getTextPadding(), dimens.getTextPadding(), dimens.getTextPadding());
		if (!TextUtils.isEmpty(ratingData.getTitle())) {
			TextViewOpenSansSemiBold title = new TextViewOpenSansSemiBold(this);
			title.setText(ratingData.getTitle());
			title.setTextSize(dimens.getHeaderTextSize());
			title.setTextColor(Color.parseColor("#393535"));
			title.setGravity(Gravity.CENTER);
			style(title, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
			page.addView(title);
		}
		TextViewOpenSansRegular question = new TextViewOpenSansRegular(this);
		question.setText(ratingData.getRatingQuestion());
		question.setTextSize(dimens.getQuestionTextSize());
		question.setTextColor(Color.parseColor("#717171"));
		question.setGravity(Gravity.CENTER);
		style(question, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		page.addView(question);

		// One star per step of the scale; the stars shrink to fit the card.
		BKUIRatingBar stars = new BKUIRatingBar(this, BitmapFactory.decodeResource(getResources(), R.drawable.star_selected_new),
				BitmapFactory.decodeResource(getResources(), R.drawable.star_unselected_new), Math.max(1, ratingData.getRatingScale()));
		LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		page.addView(stars, starParams);
		ratingLayout.setDescriptionView(page, true);

		final Button submit = createButton(ratingData.getSubmitLabel(), View.NO_ID);
		// Submit stays disabled until the listener sees a rating above 0, so onRated never gets 0
		// from this button.
		submit.setEnabled(false);
		stars.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
				// The cast truncates, so 3.5 becomes 3.
				ratingData.setSelectedRating((int) rating);
				submit.setEnabled(rating > 0);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRated(ratingData.getSelectedRating());
			}
		});
		ratingLayout.setBottomView(buttonBar(submit));
	}

	private void onRated(int rating) {
		ratingData.setSelectedRating(rating);
		ratingData.setRated(true);
		response.put("rating", rating);
		// Low ratings are checked first so they never reach the store: with minRating 3, a 2 goes
		// to feedback; a 4 goes to the store when isAppStore is set, otherwise it completes at
		// once.
		if (rating < ratingData.getMinRating()) {
			showFeedback();
		} else if (ratingData.isAppStore()) {
			showRedirection();
		} else {
			completeRating();
		}
	}

	private void showFeedback() {
		ratingLayout.setDescriptionView(new BKRatingFeedbackView(this, ratingData), true);
		Button submit = createButton(ratingData.getSubmitLabel(), View.NO_ID);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedback = ratingData.getFeedbackText();
				int max = ratingData.getFeedbackMaxLength();
				// A max of 0 or less means no limit; with max 10, a 25-character text keeps its
				// first 10.
				if (feedback != null && max > 0 && feedback.length() > max) {
					feedback = feedback.substring(0, max);
				}
				response.put("feedback", feedback);
				completeRating();
			}
		});
		ratingLayout.setBottomView(buttonBar(submit));
	}

	private void showRedirection() {
		BKRatingRedirectionView redirectionView = new BKRatingRedirectionView(this, this, ratingData);
		ratingLayout.setDescriptionView(redirectionView, true);
		Button ok = createButton(ratingData.getCloseLabel(), ID_OK_BUTTON);
		Button redirect = createButton(getString(R.string.rate_now_label), ID_REDIRECT_BUTTON);
		// Set after createButton, so the gray overrides both the default blue and any preference
		// background.
		ok.setBackgroundColor(Color.GRAY);
		ok.setOnClickListener(redirectionView);
		redirect.setOnClickListener(redirectionView);
		ratingLayout.setBottomView(buttonBar(ok, redirect));
	}

	@Override
	public void onOkButtonClicked(View view) {
		completeRating();
	}

	@Override
	public void onRedirectionClicked(View view) {
		String url = ratingData.getAppStoreUrl();
		response.put("appStoreUrl", url);
		try {
			// A null url makes Uri.parse throw NullPointerException, and a device without a
			// handler throws ActivityNotFoundException; both are caught so the flow continues.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException | NullPointerException e) {
			// no store app and no browser: the rating is still recorded
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("appStoreUrl", url);
		// The app hears the store url before the rating completes.
		BKActivityCallback callback = ActivityPresenter.callback();
		if (callback != null) {
			callback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.ACTIVITY_RATINGS, params);
		}
		completeRating();
	}

	private void completeRating() {
		// Every rating path ends here: the stored campaign is marked taken (false), then the taken
		// event with the answers is recorded and the screen closes.
		new InAppStatusUpdater(this).updateStatus(activityDelegate.getActivityId(), activityDelegate.getCampaignId(), false);
		onActivityCompleted();
	}

	private Button createButton(String label, int id) {
		Button button = new ButtonOpenSansSemiBold(this);
		button.setId(id);
		button.setText(label);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.parseColor("#50C7FF"));
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			// Only the two redirection ids get their own preference type; View.NO_ID and any other
			// id get the submit style.
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
					id == ID_OK_BUTTON ? BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_NO_BUTTON
							: id == ID_REDIRECT_BUTTON ? BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_YES_BUTTON
							: BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}
		return button;
	}

	/** The buttons side by side, filling the bottom section. */
	private RelativeLayout buttonBar(Button... buttons) {
		LinearLayout row = new LinearLayout(this);
		for (Button button : buttons) {
			// Width 0 with weight 1 shares the row equally, e.g. two buttons take half each.
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		RelativeLayout bar = new RelativeLayout(this);
		bar.addView(row, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		bar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		return bar;
	}

	private void style(TextView view, BKUIPrefComponents.BKActivityTextViewTypes type) {
		// Without uiPrefs the font class's look and the colors set by the caller stay.
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(view, BKActivityTypes.ACTIVITY_RATINGS, type);
		}
	}
}
