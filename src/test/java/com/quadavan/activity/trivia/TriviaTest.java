package com.quadavan.activity.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseImageRow;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseRow;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The trivia campaign through getActivity: three questions (text, two image picks, text) answered
 * right and wrong, the results with score, grade and chart, and submit to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TriviaTest {
    private SdkStart sdk;
    private ActivityController<BKCampaignActivity> screen;
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void answersAreScoredGradedAndSubmitted() throws Exception {
        sdk = SdkStart.start("trivia/trivia.json");
        QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_TRIVIA, "quiz", new BKActivityCallback() {
            @Override
            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
                calls.add("performed");
            }

            @Override
            public void onActivityCreated(BKActivityTypes type) {
                calls.add("created");
            }

            @Override
            public void onActivityDestroyed(BKActivityTypes type) {
                calls.add("destroyed");
            }

            @Override
            public void onActivityError(int errorCode) {
                calls.add("error");
            }

            @Override
            public void onActivitySkipped(BKActivityTypes type) {
                calls.add("skipped");
            }
        });
        Intent[] started = new Intent[1];
        assertTrue(SdkStart.idleUntil(() -> (started[0] = shadowOf(sdk.app).getNextStartedActivity()) != null,
                SdkStart.TIMEOUT_MS));
        screen = Robolectric.buildActivity(BKCampaignActivity.class, started[0]).setup();
        SdkStart.idle();

        assertTrue(text("2 + 2?").isShown());
        assertFalse(button("Next").isEnabled());
        List<BKTriviaOptionsResponseRow> rows = find(BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        assertEquals(Color.GREEN, fill(rows.get(0)));
        assertEquals(Color.TRANSPARENT, fill(rows.get(1)));
        assertTrue(text("Score: 5").isShown());
        tap(button("Next"));

        List<BKTriviaOptionsResponseImageRow> images = find(BKTriviaOptionsResponseImageRow.class);
        assertEquals(3, images.size());
        tap(images.get(0));
        tap(images.get(1));
        tap(images.get(2));
        assertEquals("Two at most", ShadowToast.getTextOfLatestToast());
        assertTrue(text("Score: 10").isShown());
        tap(button("Next"));

        rows = find(BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        assertEquals(Color.RED, fill(rows.get(0)));
        assertEquals(Color.GREEN, fill(rows.get(1)));
        assertTrue(text("Score: 10").isShown());
        tap(button("Continue"));

        assertTrue(text("10").isShown());
        assertTrue(text("Gold").isShown());
        assertEquals(1, find(BKOpinionPollBarView.class).size());
        tap(button("Submit"));
        assertTrue(screen.get().isFinishing());
        assertTrue(SdkStart.idleUntil(() -> result() != null, SdkStart.TIMEOUT_MS));
        assertEquals(10, result().getInt("score"));
        assertEquals("A", result().getString("grade"));
        screen.pause().stop().destroy();
        assertEquals("[created, destroyed]", calls.toString());
    }

    /** The trivia result the server received. */
    private JSONObject result() {
        try {
            JSONArray events = sdk.server.state().getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject body = new JSONObject(events.getJSONObject(i).get("body").toString());
                if (body.has("score") && "t1".equals(body.getString("activityId"))) {
                    return body;
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The fill colour of a text answer's row. */
    private static int fill(BKTriviaOptionsResponseRow row) {
        RelativeLayout option = find(row, RelativeLayout.class).get(0);
        return ((GradientDrawable) option.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        assertTrue(view.performClick());
        SdkStart.idle();
    }

    private Button button(String label) {
        for (Button button : find(Button.class)) {
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private TextView text(String value) {
        for (TextView view : find(TextView.class)) {
            if (value.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no text " + value);
    }

    private <T extends View> List<T> find(Class<T> type) {
        return find(screen.get().getWindow().getDecorView(), type);
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
