/*
 * Builds and drives an in-app opinion poll: a question with a single-column list of options and a
 * submit button, which after a valid submit flips to a results graph and, when pressed again, ends
 * the poll through a thanks screen. The constructor reads the poll data from the activity config
 * and adjusts full-screen mode for orientation. It also creates the graph and starts a network
 * request whose results are parsed into that same poll data. buildPollLayout must then be called
 * to create the views that the listeners and state restoration use. The poll data's state (1
 * submitted, 2 skipped) decides what is shown on rebuild, and rootLayout is the view the closing
 * slide animations move before the host is told the activity is complete.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.OpinionOptionsAdapter;
import com.quadavan.activity.opinionpoll.OpinionPollActionListener;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollOption;
import com.quadavan.activity.ratings.FlipAnimation;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.InAppStatusUpdater;
import com.quadavan.apirequests.ActivityJsonHelper;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.EventSender;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ContentStore;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class OpinionPollView
{
    /**
     * Configuration of this poll; its ids go into the event, the saved response and the status
     * update on skip.
     */
    private ActivityConfig activity = null;
    /**
     * Created in the constructor, so it exists before any flip or restored state 1 puts it on
     * screen.
     */
    private BKOpinionGraphView graphView = null;
    /**
     * Created in buildPollLayout. After the flip, or a restored state 1, its click handler changes
     * from submit to skip, so the same button first submits and then closes the poll.
     */
    Button submitButton;
    RelativeLayout centreLayout;
    RelativeLayout bottomBar;
    /**
     * Host callback. onActivityCompleted is called at once when there is no thanks message,
     * otherwise only at the end of the slide-in animation.
     */
    private SurveyActivityData surveyListener = null;
    /**
     * Assigned in the constructor rather than inline because it needs the context, which it holds
     * only weakly.
     */
    final Animation.AnimationListener flipListener;
    /**
     * Last step of the closing sequence: it fires after slideInView has carried the view
     * off-screen, and only then tells the host the activity is done.
     */
    final Animation.AnimationListener completionListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            surveyListener.onActivityCompleted();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private OpinionPollData pollData = null;
    private ContentStore pollDatabase;
    private TextView questionView = null;
    /**
     * Index into pollData's options. It stays 0 until onSubmit or a restored state 1 sets it. The
     * network callback in requestPollData reads it when the response arrives, not when the request
     * is made.
     */
    private int selectedIndex = 0;
    private BKSurveyDimens displayHelper;
    final BKActivityTypes activityType;
    final BKActivityLayout activityLayout;
    /**
     * Starts as the wrapper built in buildPollLayout and is replaced by activityLayout when the
     * flip starts; the closing slide animations move whichever view it holds at that moment.
     */
    private RelativeLayout rootLayout = null;
    final OpinionPollActionListener pollActionListener = new OpinionPollActionListener()
    {
        @Override
        public void onSkip(View view) {

            // Skipping, or pressing the button again once the graph shows, marks state 2 before
            // the event JSON is built from the activity. It then sends the event, stores the
            // response locally, updates the in-app status and starts the closing thanks sequence.
            pollData.setState(2);

            JSONObject eventJson = new ActivityJsonHelper().buildActivityJson(activity);
            new EventSender(view.getContext()).sendEvent(eventJson);

            saveResponse(activity.getActivityId(), activity.getCampaignId());
            new InAppStatusUpdater(view.getContext()).updateStatus(activity.getActivityId(), activity.getCampaignId(), false);
            showThanksScreen(view.getContext());
        }

        @Override
        public void onSubmit(int optionIndex, View view) {
            // selectedIndex is stored before the flip starts because the flip listener's
            // onAnimationEnd reads it in recordVote.
            pollData.setState(1);
            selectedIndex = optionIndex;

            animateToGraph(view.getContext());
        }
    };
    final View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // findSelectedIndex returns the first option flagged selected, so flags [false, true,
            // false] submit index 1. With none selected a toast is shown and the state does not
            // change.
            if (pollData.isOptionSelected())
            {
                pollActionListener.onSubmit(findSelectedIndex(), view);
            } else
            {
                Toast.makeText(view.getContext(), "Please select an option before submitting your opinion.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    final View.OnClickListener skipClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            pollActionListener.onSkip(view);
        }
    };

    /**
     * Chains the two closing animations: when the short slide left ends, the long slide right
     * starts on the same rootLayout.
     */
    final Animation.AnimationListener slideOutListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            slideInView(rootLayout);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public OpinionPollView(Context context, ActivityConfig activity, SurveyActivityData activityInterface)
    {
        // pollData must be set before applyOrientationSettings and createGraphView read it.
        // requestPollData runs last, and its response is parsed into the same pollData object the
        // graph was given.
        this.activity = activity;
        this.pollData = activity.getOpinionPollData();
        applyOrientationSettings(context);
        this.surveyListener = activityInterface;
        pollDatabase = new ContentStore(context);
        activityType = BKActivityTypes.ACTIVITY_OPINION_POLL;
        activityLayout = new BKOpinionPollActivityLayout(context, activityType, activityInterface, activity);
        displayHelper = new BKSurveyDimens(context);
        createGraphView(context);
        flipListener = new FlipAnimationListener(new WeakReference<>(context));
        requestPollData(context);
    }

    /**
     * Restores a poll already submitted or skipped; any other state leaves the question and
     * options as built. It uses submitButton and graphView, so it only works once buildPollLayout
     * has created the button.
     */
    private void showCurrentState(Context context)
    {
        // State 1: opinion already recorded, show the graph; state 2: skipped, show the thanks screen
        if (pollData.getState() == 1){
            activityLayout.setThanksView(graphView, false, false, false, false);
            submitButton.setOnClickListener(skipClickListener);
            // Any exception while reading the skip text is swallowed, and the button keeps its
            // submit text.
            try{
                String skipButtonText = pollData.getSkipButtonText();
                if(!TextUtils.isEmpty(skipButtonText))
                    submitButton.setText(skipButtonText);
            }catch (Exception e){
            }
            // Restoring state 1 shows the results of the stored selection, whose vote is already
            // counted.
            selectedIndex = findSelectedIndex();
            // false shows the stored vote counts unchanged, with no local increment for this user.
            recordVote(context, false);
        }else if(pollData.getState() == 2){
            showThanksScreen(context);
        }
    }

    private void applyOrientationSettings(Context context)
    {
        // Full-screen is reset from the configured value on each call and then forced off in
        // landscape. A poll configured full-screen is therefore full height in portrait but
        // default height in landscape.
        pollData.setFullScreen(pollData.isFullScreenConfigured());

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&  pollData.isFullScreen())
        {
            pollData.setFullScreen(false);
        }
    }

    private void showThanksScreen(Context context)
    {
        // With no thanks message the closing animations are skipped and the host is told at once
        // that the activity is complete.
        if(activity.getOpinionPollData().getThanksMessage().isEmpty()){
            surveyListener.onActivityCompleted();
            return;
        }

        showResultLayout(context);

        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the UI thread. The 800 ms delay keeps the thanks view visible before
        // rootLayout slides out.
        new Handler().postDelayed( new Runnable() {

            @Override
            public void run() {
                slideOutView(rootLayout);
            }
        }, 800);
    }

    private void showResultLayout(Context context)
    {
        activityLayout.setIsFullScreen(pollData.isFullScreen());
        // createThanksView is called twice because an Android view can have only one parent, so
        // the description slot and the thanks slot each need their own copy.
        activityLayout.setDescriptionView(createThanksView(context), true);
        activityLayout.setThanksView(createThanksView(context), true, true, false, false);
    }

    private void createGraphView(Context context)
    {
        BKUtilLogger.showInfoLog("bk_test", ":: :: ::OptionsSize: :: "+pollData.getOptions().size());
        graphView = new BKOpinionGraphView(context, pollData.getGraphType(), pollData, pollActionListener);
    }

    private void animateToGraph(Context context)
    {
        // The skip control is hidden for the graph, since from here the bottom button itself acts
        // as skip.
        activityLayout.setSkipVisibility(false);
        FlipAnimation oneToTwoAnimation = new FlipAnimation(centreLayout, graphView);
        oneToTwoAnimation.setAnimationListener(flipListener);
        // If the centre layout is already GONE, the flip runs in reverse.
        if(centreLayout.getVisibility() == View.GONE)
            oneToTwoAnimation.reverse();
        activityLayout.getInnerLayout().startAnimation(oneToTwoAnimation);
    }

    /**
     * Shared by the centre layout and the thanks view, so views swapped into the same slot get the
     * same height.
     */
    private int getLayoutHeight(Context context)
    {
        return pollData.isFullScreen() ? BKActivityLayout.getFullScreenHeight(false, context) : BKActivityLayout.getDefaultHeight(false, context);

    }
    private void requestPollData(Context context)
    {
        try
        {
            int activityTypeValue = BKActivityTypes.ACTIVITY_OPINION_POLL.getValue();
            ApiCredentialsProvider credsProvider = new ApiCredentialsProvider(context);
            // The signed URL is built from the poll type's numeric value, an empty second argument
            // and the campaign and activity ids.
            String signedUrl = credsProvider.getSignedUrl(String.valueOf(activityTypeValue), "", activity.getCampaignId(), activity.getActivityId());
            NetworkDispatcher.execute(signedUrl, new NetworkCallback()
            {
                @Override
                public void onResponse(int urlType, String url, int status, Object object, String requestId) {
                    // Only a status 0 response is parsed into pollData. Any other status, or an
                    // exception while signing or dispatching, leaves the poll data unchanged; the
                    // exception is only printed.
                    if(status == 0)
                        new ActivityJsonHelper().parsePollResults(object, pollData, selectedIndex);
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds the poll layout with the question, the options and the submit button.
     */
    public RelativeLayout buildPollLayout(Context context)
    {
        rootLayout = new RelativeLayout(context);
        LayoutParams mRLParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(mRLParams);

        centreLayout = new RelativeLayout(context);
        centreLayout.setContentDescription("centreLayout");

        // The centre layout gets the same full-screen or default height that createThanksView
        // uses.
        LayoutParams mRLCentreParams = new LayoutParams(LayoutParams.MATCH_PARENT,getLayoutHeight(context));
        centreLayout.setLayoutParams(mRLCentreParams);
        centreLayout.setPadding(20, 0, 20, 0);

        RelativeLayout descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-in-centre");
        LayoutParams descLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        descriptionLayout.setLayoutParams(descLayoutParams);

        TextViewOpenSansRegular questionView = new TextViewOpenSansRegular(context);
        LayoutParams questionRLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        questionView.setLayoutParams(questionRLParams);
        questionView.setId(R.id.OPINION_ID_DESCRIPTION);
        questionView.setTextSize(displayHelper.getTextSize());
        questionView.setMaxLines(4);
        questionView.setEllipsize(TextUtils.TruncateAt.END);
        questionView.setTextColor(Color.parseColor("#393535"));
        questionView.setPadding(displayHelper.getHorizontalPadding(), displayHelper.getVerticalPadding(), displayHelper.getHorizontalPadding(), displayHelper.getVerticalPadding());
        questionView.setGravity(Gravity.CENTER);
        // UI preferences, when configured, are applied after the default text styling above.
        if(QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(questionView, BKActivityTypes.ACTIVITY_OPINION_POLL,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        questionView.setText(pollData.getQuestion());
        descriptionLayout.addView(questionView);

        GridView mOptionsGridView = new GridView(context);
        mOptionsGridView.setContentDescription("GridView");
        mOptionsGridView.setNumColumns(1);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The options grid is placed below the question view through its id.
        gridParams.addRule(RelativeLayout.BELOW, R.id.OPINION_ID_DESCRIPTION);

        if (pollData.isFullScreen())
        {
            mOptionsGridView.setPadding(displayHelper.getGridPadding(), 0, displayHelper.getGridPadding(), 0);
            gridParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        mOptionsGridView.setLayoutParams(gridParams);
        mOptionsGridView.setScrollbarFadingEnabled(false);
        // The bottom margin grows by 5 px per option, so four options leave 20 px below the grid.
        gridParams.setMargins(10, 0, 10, pollData.getOptions().size()*5);
        // The adapter receives the index of an option already selected, or -1 when none is.
        OpinionOptionsAdapter gridAdapter = new OpinionOptionsAdapter(context, pollData,
                findSelectedIndex());
        mOptionsGridView.setAdapter(gridAdapter);
        descriptionLayout.addView(mOptionsGridView);

        bottomBar = new RelativeLayout(context);
        LayoutParams lpBottomBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpBottomBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Rounded buttons get equal padding on all sides from the display helper; flat ones get
        // only a 2 px top padding.
        if (pollData.hasRoundedButton())
        {
            int padding = displayHelper.getBottomBarPadding();
            bottomBar.setPadding(padding, padding, padding, padding);

        } else
        {
            bottomBar.setPadding(0, 2, 0, 0);
        }
        bottomBar.setId(R.id.OPINION_BOTTOM_BAR);

        if (pollData.hasRoundedButton())
            submitButton = new RoundedButtonOpenSansSemiBold(context);
        else
            submitButton = new ButtonOpenSansSemiBold(context);

        submitButton.setMaxLines(1);
        submitButton.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams submitBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        submitBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Both paddings are in dp, converted to pixels by screen density. At density 2.0 this
        // gives 10 px at the sides and 9 px at top and bottom, since the int cast truncates 9.6.
        int fiveDp = (int) (5 * context.getResources().getDisplayMetrics().density);
        int extraPadding = (int) (4.8 * context.getResources().getDisplayMetrics().density);
        submitButton.setPadding(fiveDp, extraPadding, fiveDp, extraPadding);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(displayHelper.getTextSize());
        submitButton.setGravity(Gravity.CENTER);
        BKUIPrefComponents.BKBGColors bgColors = new BKUIPrefComponents.BKBGColors();
        bgColors.setColor(Color.WHITE);

        submitButton.setBackgroundColor(Color.parseColor("#50C7FF"));

        submitButton.setLayoutParams(submitBtnParams);
        submitButton.setOnClickListener(submitClickListener);

        ImageView brandLogoIV = createLogoView(context);
        boolean isLogoVisible = false;
        // The logo is only styled when UI preferences exist. It counts as visible if they gave it
        // a drawable or a background, and that flag is passed to setThanksView with the centre
        // layout.
        if(QuadaVanCore.getInstance().uiPrefs != null){
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(submitButton,
                    BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
            LayoutParams logoParams = new LayoutParams(LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT);
            brandLogoIV.setLayoutParams(logoParams);
            if(DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT){
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageView(brandLogoIV, BKActivityTypes.ACTIVITY_OPINION_POLL,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            }else{
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageView(brandLogoIV, BKActivityTypes.ACTIVITY_OPINION_POLL,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }
            isLogoVisible = brandLogoIV.getDrawable() != null || brandLogoIV.getBackground() != null;
            activityLayout.setLogoVisibility(isLogoVisible);
            if(brandLogoIV.getVisibility() == View.VISIBLE)
                activityLayout.startLogoAnimation(brandLogoIV);
        }

        // The submit text is set after the UI preferences are applied to the button.
        submitButton.setText(pollData.getSubmitButtonText());
        bottomBar.addView(submitButton);

        centreLayout.addView(descriptionLayout);
        activityLayout.setThanksView(centreLayout, false, false, false, isLogoVisible);
        activityLayout.setBottomView(bottomBar);
        activityLayout.setSkipVisibility(pollData.isSkipEnabled());
        rootLayout.addView(activityLayout);

        // State is restored only after all views exist, since showCurrentState uses the button and
        // replaces the centre view.
        showCurrentState(context);

        return rootLayout;
    }

    private View createThanksView(Context context)
    {
        RoundedRelativeLayout mRRLayout = new RoundedRelativeLayout(context);
        int layoutHeight = getLayoutHeight(context);
        LayoutParams lpThanksView = new LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        mRRLayout.setLayoutParams(lpThanksView);
        mRRLayout.setGravity(Gravity.CENTER);

        TextViewOpenSansRegular thanksView = new TextViewOpenSansRegular(context);
        thanksView.setMaxLines(3);
        thanksView.setEllipsize(TextUtils.TruncateAt.END);
        thanksView.setPadding(15, 15, 15, 15);
        thanksView.setTextSize(displayHelper.getThanksTextSize());
        thanksView.setLayoutParams(lpThanksView);
        thanksView.setTextColor(Color.parseColor("#717171"));
        thanksView.setGravity(Gravity.CENTER);
        thanksView.setBackgroundResource(R.drawable.rounded_corners_blue);
        // When UI preferences exist, the inner layout style is reset to default before the
        // thank-you text is styled.
        if(QuadaVanCore.getInstance().uiPrefs != null){
            activityLayout.setInnerLayoutStyleToDefault();
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(thanksView, BKActivityTypes.ACTIVITY_OPINION_POLL,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }
        // An empty thanks message falls back to the thank-you string resource.
        if(pollData.getThanksMessage().isEmpty()){
            thanksView.setText(R.string.thank_you_label);
        }else
            thanksView.setText(pollData.getThanksMessage());

        mRRLayout.addView(thanksView);
        mRRLayout.setClipChildren(false);
        mRRLayout.setClipToPadding(false);
        return mRRLayout;
    }

    /**
     * Scans the options in order and returns the index of the first one flagged selected, or -1 if
     * none is; flags [false, false, true] give 2.
     */
    private int findSelectedIndex()
    {
        ArrayList<OpinionPollOption> options = pollData.getOptions();

        for(int index = 0; index < options.size(); index++)
        {
            if (options.get(index).selected) {
                return index;
            }
        }

        return -1;
    }

    /**
     * The logo starts VISIBLE, so buildPollLayout starts its animation whenever UI preferences
     * exist, unless they change the visibility.
     */
    private ImageView createLogoView(Context context)
    {
        ImageView brandLogoIV = new ImageView(context);
        brandLogoIV.setId(R.id.OPINION_LOGO_LAYOUT_ID);
        brandLogoIV.setVisibility(View.VISIBLE);
        LayoutParams logoParams = new LayoutParams(LayoutParams.MATCH_PARENT,	LayoutParams.MATCH_PARENT);
        brandLogoIV.setLayoutParams(logoParams);
        return brandLogoIV;
    }

    /**
     * Moves the view 45 px left over 350 ms. fillAfter holds it at -45, so slideInView starts from
     * that same offset with no jump.
     */
    private void slideOutView(View child)
    {
        final Animation slideAnimation = new TranslateAnimation(0, -45, 0, 0);
        child.setAnimation(slideAnimation);
        slideAnimation.setAnimationListener(slideOutListener);
        slideAnimation.setDuration(350);
        slideAnimation.setFillAfter(true);
        child.startAnimation(slideAnimation);
    }

    /**
     * Moves the view from -45 px to the full screen width over 700 ms, carrying it off the right
     * edge; completionListener then ends the activity. A local BKSurveyDimens built from the
     * view's context shadows the field here.
     */
    private void slideInView(View child)
    {
        BKSurveyDimens displayHelper = new BKSurveyDimens(child.getContext());
        final Animation slideAnimation = new TranslateAnimation(-45, displayHelper.getScreenWidth(), 0, 0);
        child.setAnimation(slideAnimation);
        slideAnimation.setAnimationListener(completionListener);
        slideAnimation.setDuration(700);
        slideAnimation.setFillAfter(true);
        child.startAnimation(slideAnimation);
    }

    /**
     * Drives the flip from question to graph. At the start it puts the graph in the centre slot
     * and turns the bottom button into skip; at the end it records the vote.
     */
    private class FlipAnimationListener implements Animation.AnimationListener
    {
        private final WeakReference<Context> contextRef;

        public FlipAnimationListener(WeakReference<Context> context)
        {
            super();
            this.contextRef = context;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            Context context = contextRef.get();

            // If the context has been garbage-collected by the end of the flip, no vote is counted
            // or shown and only an error is logged.
            if (context != null)
                recordVote(context, true);
            else
                BKUtilLogger.showErrorLog("bk_test", "on FlipAnimationEnd, context null");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            activityLayout.setThanksView(graphView, false, false, false, false);
            submitButton.setOnClickListener(skipClickListener);
            try{
                String skipButtonText = pollData.getSkipButtonText();
                if(!TextUtils.isEmpty(skipButtonText))
                    submitButton.setText(skipButtonText);
            }catch (Exception e){
            }
            // From here on the closing slide animations move activityLayout instead of the wrapper
            // built in buildPollLayout.
            rootLayout = activityLayout;
        }
    }


    private void recordVote(Context context, boolean isUserTapped)
    {
        // selectedIndex must be a valid position in the options list. It is set in onSubmit, or
        // from the stored selection when state 1 is restored. Only the user's submit adds the vote,
        // to the local count only, so the graph includes this user's choice before the server
        // results are shown.
        OpinionPollOption currentSelectedOption = pollData.getOptions().get(selectedIndex);
        // An option with 12 stored votes shows 13 after the user's submit, while a restored state
        // 1 shows it with 12.
        if (isUserTapped)
            currentSelectedOption.setVoteCount(currentSelectedOption.getVoteCount() + 1);
        graphView.showResults(selectedIndex);
    }

    /**
     * Stores the response through ContentStore with the app uid taken from the core singleton. The
     * result callback is empty, so nothing reacts to the outcome of the save.
     */
    public void saveResponse(String activityId, String activityTitle)
    {
        DbCallback resultCallback = new DbCallback()
        {
            @Override
            public void onResult(ArrayList<ContentValues> contents, byte queryType, int requestId)
            {

            }
        };

        String appUid = QuadaVanCore.getInstance().appUid;
        pollDatabase.saveActivityResponse(activityId, activityTitle, appUid, 44, resultCallback);
    }
}
