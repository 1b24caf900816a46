package com.quadavan.activity.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;
import com.quadavan.uicomponents.BKUIAbsRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The survey campaign through getActivity: a five-question survey (multiple choice with free
 * form, stars, emoji, NPS, slider) answered page by page and submitted to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SurveyTest {
    private SdkStart sdk;
    private final List<String> calls = new ArrayList<>();
    private Map<String, Object> performed;
    private ActivityController<BKCampaignActivity> screen;

    private final BKActivityCallback callback = new BKActivityCallback() {
        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
            performed = params;
        }

        @Override
        public void onActivityCreated(BKActivityTypes type) {
            calls.add("created " + type);
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes type) {
            calls.add("destroyed " + type);
        }

        @Override
        public void onActivityError(int errorCode) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onActivitySkipped(BKActivityTypes type) {
            calls.add("skipped " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        sdk = SdkStart.start("survey/survey.json");
        assertEquals(SdkStart.SUCCESS, sdk.authResult);
        QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_SURVEY, "feedback", callback);
        Intent[] started = new Intent[1];
        assertTrue(SdkStart.idleUntil(() -> (started[0] = shadowOf(sdk.app).getNextStartedActivity()) != null,
                SdkStart.TIMEOUT_MS));
        screen = Robolectric.buildActivity(BKCampaignActivity.class, started[0]).setup();
        SdkStart.idle();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void answersOfEveryQuestionTypeReachTheServer() throws Exception {
        assertEquals("[created ACTIVITY_SURVEY]", calls.toString());
        List<BKSurveyOptionsResponseRow> rows = find(BKSurveyOptionsResponseRow.class);
        assertEquals(2, rows.size());
        tap(firstClickable(rows.get(1)));
        editTextWithHint("Which?").setText("Push");
        editTextWithHint("Anything else?").setText("More charts");
        tap(button("Next"));

        tap(((ViewGroup) find(BKUIAbsRatingBar.class).get(0)).getChildAt(3));
        tap(button("Next"));
        tap(((ViewGroup) find(BKUIAbsRatingBar.class).get(0)).getChildAt(1));
        tap(button("Next"));
        for (TextView score : find(TextView.class)) {
            if ("9".equals(score.getTag())) {
                tap(score);
            }
        }
        tap(button("Next"));
        SeekBar slider = find(SeekBar.class).get(0);
        slider.setProgress(6);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        tap(button("Send"));

        JSONArray answers = sentAnswers();
        assertEquals(5, answers.length());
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
        assertEquals(7, option(new JSONArray((String) performed.get("responses")), 4).getInt("value"));
        screen.pause().stop().destroy();
        assertEquals("[created ACTIVITY_SURVEY, destroyed ACTIVITY_SURVEY]", calls.toString());
    }

    @Test
    public void requiredQuestionKeepsNextDisabledUntilAnswered() {
        Button next = button("Next");
        assertFalse(next.isEnabled());
        View inbox = firstClickable(find(BKSurveyOptionsResponseRow.class).get(0));
        tap(inbox);
        assertTrue(next.isEnabled());
        tap(firstClickable(find(BKSurveyOptionsResponseRow.class).get(0)));
        assertFalse(next.isEnabled());

        tap(firstClickable(find(BKSurveyOptionsResponseRow.class).get(1)));
        tap(next);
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
        tap(find(ImageButton.class).get(0));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("[created ACTIVITY_SURVEY, skipped ACTIVITY_SURVEY]", calls.toString());
        assertNull(performed);
        assertEquals(0, sentAnswersCount());
    }

    private JSONObject option(JSONArray answers, int question) throws Exception {
        return answers.getJSONObject(question).getJSONArray("options").getJSONObject(0);
    }

    private JSONArray sentAnswers() throws Exception {
        assertTrue(SdkStart.idleUntil(() -> sentAnswersCount() == 1, SdkStart.TIMEOUT_MS));
        JSONArray events = sdk.server.state().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject body = new JSONObject(events.getJSONObject(i).get("body").toString());
            if (body.has("responses")) {
                assertEquals("s1", body.getString("activityId"));
                return body.getJSONArray("responses");
            }
        }
        return null;
    }

    private int sentAnswersCount() {
        try {
            SdkStart.idle();
            return sdk.server.state().getJSONArray("events").toString().contains("responses") ? 1 : 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void tap(View view) {
        assertTrue(view.performClick());
        SdkStart.idle();
    }

    private Button button(String text) {
        for (Button button : find(Button.class)) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private EditText editTextWithHint(String hint) {
        for (EditText edit : find(EditText.class)) {
            if (edit.getVisibility() == View.VISIBLE && hint.contentEquals(edit.getHint())) {
                return edit;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private static View firstClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.get().getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
