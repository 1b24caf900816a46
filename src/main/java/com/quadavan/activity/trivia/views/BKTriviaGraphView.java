/*
 * Builds the results screen of a trivia activity: a header with the title, the user's score and
 * grade, a chart area holding either a bar or a pie graph, a one-column list of grades hidden
 * behind the chart, and a submit button pinned to the bottom. The constructor builds the whole
 * view tree through buildLayout, which fills the shared fields for the chart, list, slide handles
 * and submit button. Data reaches the graph only when animateAndSetData is called afterwards. That
 * call turns grade response counts into values and labels, picks colors, stores them back in the
 * trivia config and refreshes the list adapter. A swipe on the graph or a touch on the bottom
 * handle hides the chart and slides the list in, and the top handle reverses this; a click on the
 * submit button is forwarded to the callback.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.trivia.TriviaGraphType;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;
import com.quadavan.utils.DeviceUtils;
import com.quadavan.utils.SwipeGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout whose only child is the tree returned by buildLayout, built once in the
 * constructor.
 */
public class BKTriviaGraphView extends RelativeLayout {

    /**
     * Vertical container holding the axis labels and the graph; set in createChartView and shown
     * or hidden in turn with gridView.
     */
    private LinearLayout chartLayout;
    /**
     * One-column list of grades, set in createGridView; it starts GONE and occupies the same area
     * as chartLayout.
     */
    private GridView gridView;
    /**
     * Created in getSubmitButtonLayout; buildLayout reads its background color back to tint both
     * slide handles.
     */
    private Button submitButton;
    /**
     * Handles for switching views: the bottom one is visible while the chart shows, the top one
     * while the list shows.
     */
    private ImageView topSlideImage, bottomSlideImage;
    /**
     * Built from triviaData in createGridView; animateAndSetData calls notifyDataSetChanged on it
     * once the grade colors are final.
     */
    private BKLeaderboardOptionsAdapter adapter;
    /**
     * Only one of barView and pieView is created, chosen by graphType in getGraphLayout; the other
     * stays null, so animateAndSetData depends on graphType matching the value used at build time.
     */
    private BKOpinionPollBarView barView;
    /**
     * Compared against TriviaGraphType.bar_graph's value; any other value is treated as a pie
     * graph.
     */
    private int graphType;
    private BKOpinionPollPieView pieView;
    private TriviaConfig triviaData;
    private SubmitListener callback;
    /**
     * Created in getGraphLayout and fed by touchListener; its swipe callback calls showGridView.
     */
    private GestureDetector gestureDetector;
    /**
     * Pixel height given to both the bottom container and the submit button inside it.
     */
    private int submitButtonHeight;
    /**
     * Supplies the large text size for the title and the grid padding for large layouts.
     */
    private final BKSurveyDimens styleHelper;

    /**
     * Every field that buildLayout reads (graphType, triviaData, submitButtonHeight, styleHelper)
     * is assigned before addView(buildLayout()), so these assignments must stay ahead of that
     * call. The factory argument is not read in the shown code.
     */
    public BKTriviaGraphView(Context context, int graphType, TriviaConfig triviaData,
                             SubmitListener callback, BKActivityLayout factory, final int submitButtonHeight) {
        super(context);
        styleHelper = new BKSurveyDimens(context);
        this.graphType = graphType;
        this.triviaData = triviaData;
        this.callback = callback;
        this.submitButtonHeight = submitButtonHeight;
        addView(buildLayout());
    }

    /**
     * Builds the weighted cell that holds the graph inside the chart column. Its 0.8 weight shares
     * the column's height with the two axis labels, which are weighted 0.1 each.
     */
    private RelativeLayout getGraphLayout() {
        Context context = getContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams relLayoutParams = null;
        // In landscape the cell is half the content width and wraps its height. In portrait it
        // spans the width with height 0, so its height comes entirely from the weight.
        if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            int width = BKActivityLayout.getContentWidth(true, context);
            relLayoutParams = new LinearLayout.LayoutParams(width / 2, LayoutParams.WRAP_CONTENT);
        } else {
            relLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        relLayoutParams.weight = 0.8f;

        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(relLayoutParams);

        RelativeLayout chartPadding = new RelativeLayout(context);
        RelativeLayout.LayoutParams chartPaddingParams = null;
        // Inner frame size: in landscape the width is graph height / 1.3 (a graph height of 1040
        // gives 800). In a large portrait layout it is graph height / 2, where graph height is the
        // content width (1200 gives 600). Otherwise it spans the width and is exactly the graph
        // height tall.
        if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            chartPaddingParams = new RelativeLayout.LayoutParams((int) (getGraphHeight(context) / 1.3),
                    LayoutParams.WRAP_CONTENT);
            chartPaddingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT
                && triviaData.isLargeLayout()) {
            chartPaddingParams = new RelativeLayout.LayoutParams((getGraphHeight(context) / 2),
                    LayoutParams.WRAP_CONTENT);
            chartPaddingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            chartPaddingParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGraphHeight(context));
        }
        chartPadding.setLayoutParams(chartPaddingParams);

        // Any swipe the listener reports switches to the list; dy is only logged, so the direction
        // of the swipe does not matter here.
        SwipeGestureListener gestureListener = new SwipeGestureListener();
        gestureListener.setSwipeCallback(new SwipeGestureListener.SwipeCallback() {
            @Override
            public void onSwipe(float dy) {
                BKUtilLogger.devD("onTouch dy :" + dy);
                showGridView();
            }
        });

        // Assigned before either chart gets touchListener, so the listener always finds a detector
        // when touches arrive.
        gestureDetector = new GestureDetector(context, gestureListener);

        // A bar graph is built only for the bar_graph value; everything else gets a pie graph, and
        // both get the same touch listener.
        if (graphType == TriviaGraphType.bar_graph.getValue()) {
            barView = new BKOpinionPollBarView(context, BKActivityTypes.ACTIVITY_TRIVIA);
            barView.setLabelsVisibilty(true);
            chartPadding.addView(barView);

            barView.setOnTouchListener(touchListener);

        } else {
            pieView = new BKOpinionPollPieView(context, BKActivityTypes.ACTIVITY_TRIVIA);
            pieView.setLabelsVisibilty(true);
            chartPadding.addView(pieView);
            pieView.setOnTouchListener(touchListener);
        }

        relativeLayout.addView(chartPadding);
        return relativeLayout;
    }

    /**
     * Shared by both chart views. It hands every event to gestureDetector and returns true, so the
     * detector sees the whole gesture from down to up and the chart's own onTouchEvent is never
     * reached.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            BKTriviaGraphView.this.gestureDetector.onTouchEvent(motionEvent);
            return true;
        }
    };

    /**
     * Produces one response count per grade, in the grade list's order; getGraphLabels indexes
     * this array with the same positions. An empty grade list yields an empty array, and a null
     * count fails when it is unboxed into the int slot.
     */
    private int[] getGraphValues() {
        ArrayList<TriviaGrade> gradesList = triviaData.getGradeConfig().getGrades();

        int[] graphValues = new int[gradesList.size()];

        for (int i = 0; i < gradesList.size(); i++) {
            graphValues[i] = gradesList.get(i).getResponseCount();
        }
        return graphValues;
    }

    /**
     * Compares trimmed grade names without regard to case. A user grade of " b" therefore matches
     * a grade named "B" and returns that grade's localized name. With no match, the raw user grade
     * is returned in upper case and untrimmed.
     */
    private String getLocalizedGradeString() {
        for (TriviaGrade grade : triviaData.getGradeConfig().getGrades()) {
            if (grade.getGradeName().toUpperCase().trim().equalsIgnoreCase(triviaData.getUserGrade().toUpperCase().trim())) {
                return grade.getLocalizedName();
            }
        }
        return triviaData.getUserGrade().toUpperCase();
    }

    /**
     * Builds the bottom bar. Its id TRIVIA_SUBMIT_BUTTON_NEXT is the anchor that the list, the
     * chart and the bottom handle are placed ABOVE, so changing it moves all of them.
     */
    private View getSubmitButtonLayout() {
        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setId(R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
        bottomLayout.setContentDescription("bottomLayout");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                submitButtonHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);

        Context context = getContext();
        // The config decides between the rounded and the plain button class; both get the same
        // defaults below.
        if (triviaData.isRoundedButton()) {
            submitButton = new RoundedButtonOpenSansSemiBold(context);
        } else {
            submitButton = new ButtonOpenSansSemiBold(context);
        }
        submitButton.setMaxLines(1);
        submitButton.setSingleLine();
        submitButton.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                submitButtonHeight);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Fixed color, white bold 16sp text and centered gravity are defaults only; the UI
        // preferences applied afterwards can override any of them, so this order matters.
        submitButton.setBackgroundColor(Color.parseColor("#50C8FF"));
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTypeface(null, Typeface.BOLD);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setLayoutParams(buttonParams);

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        }
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to "Submit".
        String buttonText = "Submit";
        if (!TextUtils.isEmpty(triviaData.getSubmitText())) {
            buttonText = triviaData.getSubmitText();
        }
        submitButton.setText(buttonText);
        submitButton.setOnClickListener(submitClickListener);
        bottomLayout.addView(submitButton);
        return bottomLayout;
    }

    /**
     * Assembles header, top handle, list, chart, bottom handle and submit bar in one
     * RelativeLayout. The BELOW and ABOVE rules name sibling ids, and RelativeLayout resolves
     * those at layout time, so views may refer to siblings added later in this method.
     */
    private View buildLayout() {
        Context context = getContext();
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout headerLayout = createHeaderLayout(context);
        relativeLayout.addView(headerLayout);

        topSlideImage = new ImageView(context);
        RelativeLayout.LayoutParams topSlideImageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        topSlideImageParam.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        topSlideImageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topSlideImage.setLayoutParams(topSlideImageParam);
        topSlideImage.setId(R.id.TRIVIA_TOP_SLIDE_GRAPH_LAYOUT);
        topSlideImage.setImageResource(R.drawable.graph_slide_top);
        // INVISIBLE rather than GONE keeps the handle's space reserved below the header while the
        // chart shows.
        topSlideImage.setVisibility(View.INVISIBLE);
        // Reverses showGridView: the chart becomes visible and slides in from the top, the list is
        // removed, and the handles swap visibility.
        topSlideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BKTriviaGraphView.this.chartLayout != null) {
                    BKTriviaGraphView.this.chartLayout.setVisibility(View.VISIBLE);
                    animateSlideTop(BKTriviaGraphView.this.chartLayout);
                }
                if (BKTriviaGraphView.this.gridView != null) {
                    BKTriviaGraphView.this.gridView.setVisibility(View.GONE);
                }
                if (BKTriviaGraphView.this.bottomSlideImage != null) {
                    BKTriviaGraphView.this.bottomSlideImage.setVisibility(View.VISIBLE);
                }
                if (BKTriviaGraphView.this.topSlideImage != null) {
                    BKTriviaGraphView.this.topSlideImage.setVisibility(View.INVISIBLE);
                }

            }
        });

        relativeLayout.addView(topSlideImage);

        // The list and the chart share the same BELOW/ABOVE rules and margins and overlap exactly;
        // the visibility set just below decides which one is seen, starting with the chart.
        relativeLayout.addView(createGridView());
        relativeLayout.addView(createChartView());
        gridView.setVisibility(View.GONE);
        chartLayout.setVisibility(View.VISIBLE);

        bottomSlideImage = new ImageView(context);
        RelativeLayout.LayoutParams bottomSlideImageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bottomSlideImageParam.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
        bottomSlideImageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomSlideImage.setLayoutParams(bottomSlideImageParam);
        bottomSlideImage.setId(R.id.TRIVIA_BOTTOM_SLIDE_GRAPH_LAYOUT);
        bottomSlideImage.setImageResource(R.drawable.graph_slide_bottom);

        // Switches to the list on the first ACTION_DOWN instead of waiting for release, and
        // returns true to consume the rest of the touch.
        bottomSlideImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showGridView();
                }

                return true;
            }
        });
        bottomSlideImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGridView();
            }
        });

        relativeLayout.addView(bottomSlideImage);

        // Added before the tint step below, because that step reads submitButton, which is created
        // here.
        relativeLayout.addView(getSubmitButtonLayout());

        // The cast succeeds only when the button's background, after preferences, is a
        // ColorDrawable. In that case both handles take the button's color; any other drawable
        // throws and is caught.
        try {
            int color = ((ColorDrawable) submitButton.getBackground()).getColor();
            topSlideImage.setColorFilter(color);
            bottomSlideImage.setColorFilter(color);
        } catch (Exception e) {
            // Button background is not a plain color; the slide images keep their own color
        }

        return relativeLayout;
    }

    /**
     * Must be called after construction, because barView or pieView and the adapter are created
     * while the layout is built. It fills the graph, starts its animation and shares the chosen
     * colors with the list.
     */
    public void animateAndSetData() {
        BKUtilLogger.showDebugLog("bk_test", " OP animateViewAndSetData");

        int[] graphValues = getGraphValues();
        // Default palette, replaced only when UI preferences supply at least four colors.
        int[] colors = OpinionPollData.defaultGraphColors;
        List<Integer> chartColors = new ArrayList<>();
        List<Integer> pieChartColors = new ArrayList<>();
        if (graphType == TriviaGraphType.bar_graph.getValue()) {

            // Bar labels are the plain upper-case grade names, with no percentages.
            String[] axisLabel = getGraphLabels(false, graphValues);

            // The list handed to setPreferencesForGraphColor is read back below. Fewer than four
            // entries, including when no preferences exist, leaves the default palette in place.
            if (QuadaVanCore.getInstance().uiPrefs != null) {
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH, chartColors,
                        BKActivityTypes.ACTIVITY_TRIVIA);

            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph");
            }

            if (chartColors.size() >= 4) {
                colors = UiUtils.toIntArray(chartColors);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph - should provide minimum four colors");
            }
            barView.setDataToBarView(graphValues, axisLabel, colors);
            barView.barChart.animateChart(1000);

        } else {

            if (QuadaVanCore.getInstance().uiPrefs != null) {
                QuadaVanCore.getInstance().uiPrefs.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH, pieChartColors,
                        BKActivityTypes.ACTIVITY_TRIVIA);

            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph");
            }

            if (pieChartColors.size() >= 4) {
                colors = UiUtils.toIntArray(pieChartColors);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph - should provide minimum four colors");
            }

            // Pie labels carry percentages, and the user's grade in upper case is passed along
            // with them for the pie view.
            pieView.setData(graphValues, getGraphLabels(true, graphValues), colors,
                    triviaData.getUserGrade().toUpperCase());
            pieView.pieChart.animateChart(1000, 1000);

        }
        // Stored on the shared config so the list rows can use the same colors the graph just
        // used; the adapter refresh then redraws them.
        triviaData.setGradeColors(colors);
        if (gridView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the default colors on the config before creating the adapter, so the list has colors
     * even if it draws before animateAndSetData replaces them.
     */
    public View createGridView() {
        int[] colors = OpinionPollData.defaultGraphColors;
        triviaData.setGradeColors(colors);

        Context context = getContext();
        gridView = new GridView(getContext());
        gridView.setId(R.id.ID_INNER_LAYOUT);
        gridView.setNumColumns(1);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        params.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);

        // Same 5dp side and 10dp vertical margins as the chart, so switching between the two keeps
        // the content in the same place.
        int leftRightMargin = (int) DensityUtils.dpToPx(5, context);
        int topBottomMargin = (int) DensityUtils.dpToPx(10, context);

        params.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);

        gridView.setLayoutParams(params);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setVerticalScrollBarEnabled(false);
        adapter = new BKLeaderboardOptionsAdapter(triviaData);
        gridView.setAdapter(adapter);

        // Extra inner padding only for large layouts; the value comes from styleHelper.
        if (triviaData.isLargeLayout()) {
            int padding = styleHelper.getGridPadding();
            gridView.setPadding(padding, padding, padding, padding);
        }

        return gridView;
    }

    /**
     * Loads the slide-in animation and then overrides it to 300 ms, keeping its final state. The
     * shared animationListener clears it when it ends.
     */
    private void animateSlideBottom(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.trivia_graph_slide_bottom);
        view.setAnimation(animation);

        animation.setAnimationListener(animationListener);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Hides the chart at once (GONE, so it leaves the layout) and slides the list in. It then
     * swaps the handles so only the top one, which leads back, is visible.
     */
    private void showGridView() {
        if (chartLayout != null) {
            chartLayout.setVisibility(View.GONE);
        }
        if (gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            this.animateSlideBottom(gridView);
        }
        if (bottomSlideImage != null) {
            bottomSlideImage.setVisibility(View.INVISIBLE);
        }
        if (topSlideImage != null) {
            topSlideImage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shared by both slide animations. When either animation ends it clears the animation from
     * both the list and the chart, so a finished slide does not keep applying its end transform.
     * Both fields are set during buildLayout, before any animation can start.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            gridView.clearAnimation();
            chartLayout.clearAnimation();
        }
    };

    /**
     * Builds the header, whose id ID_HEADER_LAYOUT anchors the handles, list and chart below it.
     * It stacks a title row over a row holding the score and grade columns.
     */
    private LinearLayout createHeaderLayout(Context context) {
        int padding = (int) DensityUtils.dpToPx(10, context);
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setBackgroundColor(Color.parseColor("#50C8FF"));
        headerLayout.setPadding(0, padding, 0, padding);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TextView title = new TextViewOpenSansRegular(getContext());
        // A null or empty results title falls back to "RESULTS".
        String titleString = "RESULTS";
        if (!TextUtils.isEmpty(triviaData.getResultsTitle())) {
            titleString = triviaData.getResultsTitle();
        }
        styleTextView(title, View.VISIBLE, true, titleString, LayoutParams.MATCH_PARENT, 5);
        // Replaces the default size set by styleTextView. The following cast to
        // LinearLayout.LayoutParams works because styleTextView gave the view that params type.
        title.setTextSize(styleHelper.getLargeTextSize());
        ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // Preferences run after the local styling so they can override size, color and font.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(title, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_TITLE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");

        }
        headerLayout.addView(title);

        // Preferences for the header background are applied after the fixed background color, so a
        // configured background wins.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForLinearLayout(headerLayout, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);

        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addView(linearLayout);

        // Score and grade columns each have width 0 and weight 1, so they split the row's width
        // evenly.
        LinearLayout scoreLayout = new LinearLayout(context);
        scoreLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        scoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scoreLayout.setLayoutParams(layoutParams);
        TextView scoreTextView = new TextViewOpenSansRegular(getContext());
        String score = "Score";
        if (!TextUtils.isEmpty(triviaData.getScoreTitle())) {
            score = triviaData.getScoreTitle();
        }
        styleTextView(scoreTextView, View.VISIBLE, true, score, LayoutParams.WRAP_CONTENT, 5);

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(scoreTextView, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");

        }

        scoreLayout.addView(scoreTextView);

        TextView scoreValueLabel = new TextViewOpenSansSemiBold(getContext());
        // The score is rendered with String.valueOf, so a null score would show as the text "null"
        // rather than fail.
        styleTextView(scoreValueLabel, View.VISIBLE, true, String.valueOf(triviaData.getScore()), LayoutParams.WRAP_CONTENT, 5);
        scoreValueLabel.setTextColor(Color.parseColor("#E42E46"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(scoreValueLabel, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test",
                    "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");

        }

        scoreLayout.addView(scoreValueLabel);
        linearLayout.addView(scoreLayout);

        LinearLayout gradeLayout = new LinearLayout(context);
        gradeLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        gradeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        gradeLayout.setLayoutParams(layoutParams);

        TextView gradeTextView = new TextViewOpenSansRegular(getContext());

        String gradeString = "Grade";
        if (!TextUtils.isEmpty(triviaData.getGradeTitle())) {
            gradeString = triviaData.getGradeTitle();
        }
        styleTextView(gradeTextView, View.VISIBLE, true, gradeString, LayoutParams.WRAP_CONTENT, 5);

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(gradeTextView, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");

        }
        gradeLayout.addView(gradeTextView);

        TextView gradeValueLabel = new TextViewOpenSansSemiBold(getContext());
        // Shows the localized grade name when a grade matches the user's grade, otherwise the
        // upper-cased raw grade.
        styleTextView(gradeValueLabel, View.VISIBLE, true, getLocalizedGradeString(), LayoutParams.WRAP_CONTENT, 5);
        gradeValueLabel.setTextColor(Color.parseColor("#E42E46"));
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(gradeValueLabel, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");

        }
        gradeLayout.addView(gradeValueLabel);
        linearLayout.addView(gradeLayout);
        headerLayout.setLayoutParams(headerParams);

        return headerLayout;
    }

    /**
     * Mirror of animateSlideBottom using the top animation, with the same 300 ms duration,
     * fill-after and shared listener.
     */
    private void animateSlideTop(View view) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.trivia_graph_slide_top);
        view.setAnimation(animation);

        animation.setAnimationListener(animationListener);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Applies the common text style and returns the same view. The height and padding arguments
     * become the params height and the top and bottom margins; the 10 side margins are raw pixels.
     * Text color is forced to white, so callers that want another color must set it after this
     * call.
     */
    private TextView styleTextView(TextView textView, int visibility, boolean singleLine, String text, int height, int padding) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
        params.setMargins(10, padding, 10, padding);
        textView.setVisibility(visibility);
        textView.setGravity(Gravity.CENTER);
        BKSurveyDimens styleHelper = new BKSurveyDimens(getContext());
        textView.setTextSize(styleHelper.getDefaultTextSize());
        textView.setText(text);
        textView.setSingleLine(singleLine);
        textView.setLayoutParams(params);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    // Chart container with the axis labels around the bar or pie graph
    private View createChartView() {
        Context context = getContext();
        // The chart uses the same BELOW/ABOVE rules and margins as the list so the two overlap.
        chartLayout = new LinearLayout(context);
        chartLayout.setContentDescription("chartView");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);

        params.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);

        int leftRightMargin = (int) DensityUtils.dpToPx(5, context);
        int topBottomMargin = (int) DensityUtils.dpToPx(10, context);

        params.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
        chartLayout.setLayoutParams(params);
        chartLayout.setOrientation(LinearLayout.VERTICAL);
        chartLayout.setGravity(Gravity.CENTER);
        LinearLayout linlay = new LinearLayout(getContext());
        // The starting value is overwritten in both branches: the inner column spans the width in
        // portrait and wraps in landscape.
        int scrW = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scrW = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            scrW = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        linlay.setLayoutParams(new LinearLayout.LayoutParams(scrW, LayoutParams.WRAP_CONTENT));
        linlay.setOrientation(LinearLayout.VERTICAL);
        TextView rightYaxis, bottomXaxis;
        rightYaxis = new TextViewOpenSansRegular(getContext());
        rightYaxis.setId(R.id.BAR_Y_TEXT);
        // Label stacked above the graph, defaulting to "Responses" when the config leaves it
        // empty; its 0.1 weight and zero height take a slice of the column's height.
        rightYaxis.setText(TextUtils.isEmpty(triviaData.getResponsesLabel()) ? "Responses" : triviaData.getResponsesLabel());
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(rightYaxis, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_BAR_RESPONSES_TV);
        }
        LinearLayout.LayoutParams rightYaxisParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);

        rightYaxisParams.gravity = Gravity.LEFT;
        rightYaxisParams.weight = 0.1f;
        rightYaxis.setLayoutParams(rightYaxisParams);

        bottomXaxis = new TextViewOpenSansRegular(getContext());
        bottomXaxis.setId(R.id.BAR_X_TEXT);

        // Uses the same grade title as the header, defaulting to "Grade". It sits right-aligned
        // below the graph, with a right margin equal to the 10dp vertical margin.
        bottomXaxis.setText(TextUtils.isEmpty(triviaData.getGradeTitle()) ? "Grade" : triviaData.getGradeTitle());
        LinearLayout.LayoutParams gravityBottomParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        gravityBottomParams.setMargins(0, 0, topBottomMargin, 0);
        gravityBottomParams.gravity = Gravity.RIGHT;
        gravityBottomParams.weight = 0.1f;
        bottomXaxis.setLayoutParams(gravityBottomParams);
        bottomXaxis.setGravity(Gravity.RIGHT);

        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(bottomXaxis, BKActivityTypes.ACTIVITY_TRIVIA,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_BAR_GRADES_TV);
        }
        // Order in the vertical column is label, graph, label, giving the 0.1 / 0.8 / 0.1 height
        // split.
        linlay.addView(rightYaxis);
        linlay.addView(getGraphLayout());
        linlay.addView(bottomXaxis);
        // Axis labels make sense only for the bar graph; they are GONE for the pie, so the graph
        // cell takes the whole column.
        if (graphType == TriviaGraphType.bar_graph.getValue()) {
            rightYaxis.setVisibility(View.VISIBLE);
            bottomXaxis.setVisibility(View.VISIBLE);
        } else {
            rightYaxis.setVisibility(View.GONE);
            bottomXaxis.setVisibility(View.GONE);
        }
        chartLayout.addView(linlay);
        return chartLayout;
    }

    /**
     * Normal layouts use the content height; large layouts use the content width. getGraphLayout
     * then scales the result for landscape and large portrait frames.
     */
    private int getGraphHeight(Context context) {
        int graphHeight;
        if (!triviaData.isLargeLayout()) {
            graphHeight = BKActivityLayout.getContentHeight(false, context);
        } else {
            graphHeight = BKActivityLayout.getContentWidth(false, context);
        }

        return graphHeight;
    }

    /**
     * Returns one label per grade, aligned by index with graphValues. The percentage base is the
     * sum of all counts.
     */
    private String[] getGraphLabels(boolean isPie, int[] graphValues) {
        ArrayList<TriviaGrade> gradesList = triviaData.getGradeConfig().getGrades();
        String[] axisLabel = new String[gradesList.size()];
        int sumForCalculatingPercentage = ChartMath.sum(graphValues);
        for (int i = 0; i < gradesList.size(); i++) {
            // Pie labels: a grade with zero responses gets an empty label, so its slice has no
            // text. Otherwise the label reads NAME-P% with a literal percent sign from %%; if
            // ChartMath.percentage gives 75 for 3 of 4 responses, grade "a" shows "A-75%".
            if (isPie) {
                try {
                    if (gradesList.get(i).getResponseCount().intValue() == 0) {
                        axisLabel[i] = "";
                    } else {
                        axisLabel[i] = String.format("%1$s-%2$s%%", gradesList.get(i).getGradeName().toUpperCase(), ChartMath.percentage(graphValues[i], sumForCalculatingPercentage));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    axisLabel[i] = gradesList.get(i).getGradeName().toUpperCase();
                }
            } else {
                axisLabel[i] = gradesList.get(i).getGradeName().toUpperCase();
            }
        }
        return axisLabel;
    }

    /**
     * Wired to the submit button in getSubmitButtonLayout; with a null callback a click does
     * nothing.
     */
    OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onSubmit();
            }
        }
    };

}
