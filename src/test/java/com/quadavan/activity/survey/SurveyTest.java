/*
 * Tests the survey campaign in two ways. On the full screen, setUp shows the feedback survey, and
 * tests tap rows, rating bars, scores and a slider page by page, then read what the server and the
 * Recorder callback received. Single answer rows and the slider adapter are also built straight
 * from question JSON and bound to one option, then to another. The view's shown state must follow
 * the option that is bound, not stay with the view. find and editTextWithHint look views up inside
 * the current BKCampaignActivity, and sentAnswers waits for the survey's server event.
 */
package com.quadavan.activity.survey;

import static com.quadavan.testsupport.Screens.button;
import static com.quadavan.testsupport.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.survey.pojos.BKSurveyOption;
import com.quadavan.activity.survey.pojos.BKSurveyQuestion;
import com.quadavan.activity.survey.pojos.BKSurveyQuestionSettings;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.activity.survey.views.BKSurveyRatingResponseRow;
import com.quadavan.activity.survey.views.SurveySliderAdapter;
import com.quadavan.activity.survey.views.surveywithimage.BKSurveyImageOptionsResponseRow;
import com.quadavan.activity.survey.views.surveywithimage.OptionClickListener;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.testsupport.Screens;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;
import com.quadavan.uicomponents.BKUIAbsRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The survey campaign through getActivity: a five-question survey (multiple choice with free
 * form, stars, emoji, NPS, slider) answered page by page and submitted to the stand-in server;
 * then answer rows bound again to another option, as their lists rebind them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SurveyTest {
    private SdkStart sdk;
    /**
     * Logs lifecycle calls as text such as created ACTIVITY_SURVEY, and keeps the params of the
     * performed action in performed.
     */
    private final Screens.Recorder callback = new Screens.Recorder();
    private ActivityController<BKCampaignActivity> screen;

    @Before
    public void setUp() throws Exception {
        sdk = SdkStart.start("survey/survey.json");
        assertEquals(SdkStart.SUCCESS, sdk.authResult);
        screen = Screens.show(sdk, BKActivityTypes.ACTIVITY_SURVEY, "feedback", callback);
        // Lets the screen finish its first layout and queued work before a test taps.
        SdkStart.idle();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void answersOfEveryQuestionTypeReachTheServer() throws Exception {
        assertEquals("[created ACTIVITY_SURVEY]", callback.log.toString());
        // The first question's two options; tapping the second selects it and shows its free-form
        // field, hinted Which?.
        List<BKSurveyOptionsResponseRow> rows = find(BKSurveyOptionsResponseRow.class);
        assertEquals(2, rows.size());
        tap(rows.get(1));
        editTextWithHint("Which?").setText("Push");
        editTextWithHint("Anything else?").setText("More charts");
        tap(button(screen.get(), "Next"));

        // Child 3 of the star bar is the fourth star, sent as rating 4.
        tap(((ViewGroup) find(BKUIAbsRatingBar.class).get(0)).getChildAt(3));
        tap(button(screen.get(), "Next"));
        // Child 1 of the emoji bar is the second emoji.
        tap(((ViewGroup) find(BKUIAbsRatingBar.class).get(0)).getChildAt(1));
        tap(button(screen.get(), "Next"));
        // NPS scores are TextViews tagged with their number as text; only the one tagged 9 is
        // tapped.
        for (TextView score : find(TextView.class)) {
            if ("9".equals(score.getTag())) {
                tap(score);
            }
        }
        tap(button(screen.get(), "Next"));
        SeekBar slider = find(SeekBar.class).get(0);
        // setProgress does not deliver touch events, so onStopTrackingTouch is called directly, as
        // a drag would call it; progress 6 arrives as value 7.
        slider.setProgress(6);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        tap(button(screen.get(), "Send"));

        JSONArray answers = sentAnswers();
        assertEquals(5, answers.length());
        // Each answer holds the question's text in answer and its chosen options in options; the
        // first holds only o2, with the text typed into its field.
        JSONObject choice = answers.getJSONObject(0);
        assertEquals("More charts", choice.getString("answer"));
        assertEquals(1, choice.getJSONArray("options").length());
        assertEquals("o2", option(answers, 0).getString("id"));
        assertEquals("Push", option(answers, 0).getString("freeFormText"));
        assertEquals(4, option(answers, 1).getDouble("rating"), 0);
        // the second of five emojis, stored on the inverted scale
        assertEquals(4, option(answers, 2).getDouble("rating"), 0);
        assertEquals(9, option(answers, 3).getDouble("rating"), 0);
        assertEquals(7, option(answers, 4).getInt("value"));
        // The same responses reach the app as a JSON string in the performed action's params.
        assertEquals(7, option(new JSONArray((String) callback.performed.get("responses")), 4).getInt("value"));
        screen.pause().stop().destroy();
        assertEquals("[created ACTIVITY_SURVEY, destroyed ACTIVITY_SURVEY]", callback.log.toString());
    }

    @Test
    public void requiredQuestionKeepsNextDisabledUntilAnswered() {
        Button next = button(screen.get(), "Next");
        // The first question needs an answer, so Next starts disabled.
        assertFalse(next.isEnabled());
        tap(find(BKSurveyOptionsResponseRow.class).get(0));
        assertTrue(next.isEnabled());
        // Tapping the selected option again deselects it and disables Next again.
        tap(find(BKSurveyOptionsResponseRow.class).get(0));
        assertFalse(next.isEnabled());

        tap(find(BKSurveyOptionsResponseRow.class).get(1));
        tap(next);
        // The rating question's third star, fetched once so the same view is tapped twice.
        View thirdStar = ((ViewGroup) find(BKUIAbsRatingBar.class).get(0)).getChildAt(2);
        assertFalse(next.isEnabled());
        tap(thirdStar);
        assertTrue(next.isEnabled());
        // tapping the given rating again clears it
        tap(thirdStar);
        assertFalse(next.isEnabled());
    }

    @Test
    public void closingBeforeTheEndReportsSkipped() throws Exception {
        // The first ImageButton on the screen closes the survey.
        tap(find(ImageButton.class).get(0));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("[created ACTIVITY_SURVEY, skipped ACTIVITY_SURVEY]", callback.log.toString());
        // Closing early sends no performed action and, after idling, no survey event to the
        // server.
        assertNull(callback.performed);
        SdkStart.idle();
        assertNull(Screens.activityEvent(sdk.server, "s1", -1));
    }

    @Test
    public void aRatingRowShowsItsOwnOptionsRatingAndHides() throws Exception {
        // Type 8 with two bare options; both are selected, with ratings 1 and 4, so the row can be
        // bound to either.
        BKSurveyQuestion question = new BKSurveyQuestion(new JSONObject("{\"type\":8,\"options\":[{},{}]}"));
        List<BKSurveyOption> options = question.getOptions();
        for (int i = 0; i < 2; i++) {
            options.get(i).setRating(i == 0 ? 1 : 4);
            options.get(i).setSelected(true);
        }
        // The row starts bound to the option rated 4.
        BKSurveyRatingResponseRow row = new BKSurveyRatingResponseRow(screen.get(), question, options.get(1), () -> { });
        BKUIAbsRatingBar emojis = row.findViewById(R.id.RATING_BAR);
        // emojis show the stored rating inverted: 4 as the second, 1 as the fifth
        assertEquals(2, (int) ReflectionHelpers.getField(emojis, "rating"));
        // Rebinding the same row must redraw the bar: on five emojis a rating r shows as 6 - r, so
        // 4 showed as 2 and 1 now shows as 5.
        row.setOption(options.get(0));
        assertEquals(5, (int) ReflectionHelpers.getField(emojis, "rating"));
        row.setVisibility(View.GONE);
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void aReboundSliderKeepsTheChosenValueAndSavesTheNewOptionsStart() throws Exception {
        // Type 10 is a slider question with two options, each ranging up to 10.
        BKSurveyQuestion question = new BKSurveyQuestion(new JSONObject(
                "{\"type\":10,\"options\":[{\"maxValue\":10},{\"maxValue\":10}]}"));
        SurveySliderAdapter adapter = new SurveySliderAdapter(question, () -> { });
        // The holder is created against a throwaway FrameLayout parent and bound first to option
        // 0.
        SurveySliderAdapter.SurveySliderViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen.get()), 0);
        adapter.onBindViewHolder(holder, 0);
        SeekBar slider = holder.itemView.findViewById(R.id.RATING_SLIDER);
        // Moving to 0 and releasing saves 0 as option 0's selected value.
        slider.setProgress(0);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Binding option 1 to the same holder marks it selected, so the slider's starting value
        // counts as that option's answer.
        adapter.onBindViewHolder(holder, 1);
        assertTrue(question.getOptions().get(1).isSelected());
        // Rebinding option 0 restores its saved 0, both in the option and on the slider, not the
        // position left by option 1.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(0, question.getOptions().get(0).getSelectedValue());
        assertEquals(0, slider.getProgress());
        holder.itemView.setVisibility(View.GONE);
        assertEquals(View.GONE, holder.itemView.getVisibility());
    }

    @Test
    public void anImageQuestionRowShowsTheAnswerFieldOnlyForItsSelectedInputOption() throws Exception {
        // Type 11 with two options: the first takes free-form input, the second does not.
        BKSurveyQuestion question = new BKSurveyQuestion(new JSONObject(
                "{\"type\":11,\"options\":[{\"label\":\"Other\",\"freeForm\":true},{\"label\":\"Cats\"}]}"));
        BKSurveyQuestionSettings settings = new BKSurveyQuestionSettings(false);
        // One OptionClickListener serves both rows, so the second row built below shows the field
        // because option 0's selection is kept outside the first row.
        OptionClickListener list = new OptionClickListener(question, () -> { }, settings, null);
        BKSurveyImageOptionsResponseRow row = new BKSurveyImageOptionsResponseRow(screen.get(), list, question, settings);
        row.bindOption(question.getOptions().get(0));
        // Tapping selects option 0 and shows its answer field.
        tap(row);
        EditText answer = row.findViewById(R.id.SURVEY_EDIT_VIEW);
        assertEquals(View.VISIBLE, answer.getVisibility());
        // Rebinding to the plain option hides the field that option 0 left visible.
        row.bindOption(question.getOptions().get(1));
        assertEquals(View.GONE, answer.getVisibility());

        BKSurveyImageOptionsResponseRow reused = new BKSurveyImageOptionsResponseRow(screen.get(), list, question, settings);
        reused.bindOption(question.getOptions().get(0));
        assertEquals(View.VISIBLE, ((EditText) reused.findViewById(R.id.SURVEY_EDIT_VIEW)).getVisibility());
    }

    /**
     * The first chosen option of one answer, by question index.
     */
    private JSONObject option(JSONArray answers, int question) throws Exception {
        return answers.getJSONObject(question).getJSONArray("options").getJSONObject(0);
    }

    private JSONArray sentAnswers() throws Exception {
        // Polls the server until the event for activity s1 arrives, then returns its responses
        // array.
        assertTrue(SdkStart.idleUntil(() -> Screens.activityEvent(sdk.server, "s1", -1) != null, SdkStart.TIMEOUT_MS));
        return Screens.activityEvent(sdk.server, "s1", -1).getJSONArray("responses");
    }

    private EditText editTextWithHint(String hint) {
        for (EditText edit : find(EditText.class)) {
            // Skips hidden fields, so a field only matches once its option shows it.
            if (edit.getVisibility() == View.VISIBLE && hint.contentEquals(edit.getHint())) {
                return edit;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    /**
     * Searches the survey screen's current view tree for views of the given type.
     */
    private <T extends View> List<T> find(Class<T> type) {
        return Screens.find(screen.get(), type);
    }
}
