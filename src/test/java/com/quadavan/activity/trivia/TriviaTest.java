package com.quadavan.activity.trivia;

import static com.quadavan.testsupport.Screens.button;
import static com.quadavan.testsupport.Screens.find;
import static com.quadavan.testsupport.Screens.tap;
import static com.quadavan.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.RelativeLayout;

import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseImageRow;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseRow;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.testsupport.Screens;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The trivia campaign through getActivity: three questions (text, two image picks, text) answered
 * right and wrong, the results with score, grade and chart, and submit to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TriviaTest {
    private SdkStart sdk;
    private final Screens.Recorder callback = new Screens.Recorder();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void answersAreScoredGradedAndSubmitted() throws Exception {
        sdk = SdkStart.start("trivia/trivia.json");
        ActivityController<BKCampaignActivity> screen = Screens.show(sdk, BKActivityTypes.ACTIVITY_TRIVIA, "quiz", callback);
        BKCampaignActivity quiz = screen.get();
        SdkStart.idle();

        assertTrue(text(quiz, "2 + 2?").isShown());
        assertFalse(button(quiz, "Next").isEnabled());
        List<BKTriviaOptionsResponseRow> rows = find(quiz, BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        assertEquals(Color.GREEN, fill(rows.get(0)));
        assertEquals(Color.TRANSPARENT, fill(rows.get(1)));
        assertTrue(text(quiz, "Score: 5").isShown());
        tap(button(quiz, "Next"));

        List<BKTriviaOptionsResponseImageRow> images = find(quiz, BKTriviaOptionsResponseImageRow.class);
        assertEquals(3, images.size());
        tap(images.get(0));
        tap(images.get(1));
        tap(images.get(2));
        assertEquals("Two at most", ShadowToast.getTextOfLatestToast());
        assertTrue(text(quiz, "Score: 10").isShown());
        tap(button(quiz, "Next"));

        rows = find(quiz, BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        assertEquals(Color.RED, fill(rows.get(0)));
        assertEquals(Color.GREEN, fill(rows.get(1)));
        assertTrue(text(quiz, "Score: 10").isShown());
        tap(button(quiz, "Continue"));

        assertTrue(text(quiz, "10").isShown());
        assertTrue(text(quiz, "Gold").isShown());
        assertEquals(1, find(quiz, BKOpinionPollBarView.class).size());
        tap(button(quiz, "Submit"));
        assertTrue(quiz.isFinishing());
        assertTrue(SdkStart.idleUntil(() -> Screens.activityEvent(sdk.server, "t1", -1) != null, SdkStart.TIMEOUT_MS));
        assertEquals(10, Screens.activityEvent(sdk.server, "t1", -1).getInt("score"));
        assertEquals("A", Screens.activityEvent(sdk.server, "t1", -1).getString("grade"));
        screen.pause().stop().destroy();
        assertEquals("[created ACTIVITY_TRIVIA, destroyed ACTIVITY_TRIVIA]", callback.log.toString());
    }

    /** The fill colour of a text answer's row. */
    private static int fill(BKTriviaOptionsResponseRow row) {
        RelativeLayout option = find(row, RelativeLayout.class).get(0);
        return ((GradientDrawable) option.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
