/*
 * Runs trivia campaigns on screen. The first test answers a three-question quiz right and wrong,
 * watching each row's fill colour and the running score. It then checks the results page, and the
 * score and grade sent to the server. The second test supplies graph colours through a proxy
 * BKUIPrefComponents, then checks the pie chart and the grade grid. Both tests start the SDK
 * themselves and share the Recorder callback, and fill() reads a text row's colour from the
 * drawable its background shows.
 */
package com.quadavan.activity.trivia;

import static com.quadavan.testsupport.Screens.button;
import static com.quadavan.testsupport.Screens.find;
import static com.quadavan.testsupport.Screens.tap;
import static com.quadavan.testsupport.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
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

import java.lang.reflect.Proxy;
import java.util.List;

/**
 * The trivia campaign through getActivity: three questions (text, two image picks, text) answered
 * right and wrong, the results with score, grade and chart, and submit to the stand-in server;
 * then a pie chart with the app's trivia colours over an empty grade list.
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
        // Next stays disabled until an answer is picked.
        assertFalse(button(quiz, "Next").isEnabled());
        List<BKTriviaOptionsResponseRow> rows = find(quiz, BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        // A right pick turns its row green while the other stays transparent, and the score shows
        // 5 at once.
        assertEquals(Color.GREEN, fill(rows.get(0)));
        assertEquals(Color.TRANSPARENT, fill(rows.get(1)));
        assertTrue(text(quiz, "Score: 5").isShown());
        tap(button(quiz, "Next"));

        List<BKTriviaOptionsResponseImageRow> images = find(quiz, BKTriviaOptionsResponseImageRow.class);
        // Three image answers: the third tap goes past the limit and shows the toast, and the
        // score reaches 10.
        assertEquals(3, images.size());
        tap(images.get(0));
        tap(images.get(1));
        tap(images.get(2));
        assertEquals("Two at most", ShadowToast.getTextOfLatestToast());
        assertTrue(text(quiz, "Score: 10").isShown());
        tap(button(quiz, "Next"));

        rows = find(quiz, BKTriviaOptionsResponseRow.class);
        tap(rows.get(0));
        // A wrong pick turns red and the right answer is shown green, with the score unchanged at
        // 10.
        assertEquals(Color.RED, fill(rows.get(0)));
        assertEquals(Color.GREEN, fill(rows.get(1)));
        assertTrue(text(quiz, "Score: 10").isShown());
        // The last question shows Continue instead of Next.
        tap(button(quiz, "Continue"));

        // The results page shows score 10, the grade name Gold and one bar chart, while the server
        // receives grade A.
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

    @Test
    @SuppressWarnings("unchecked")
    public void thePieTakesTheTriviaColoursAndAnEmptyGradeListShowsItsHeader() throws Exception {
        sdk = SdkStart.start("trivia/trivia.json");
        int[] palette = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
        QuadaVan.getBKInstance().setUIPreferences((BKUIPrefComponents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BKUIPrefComponents.class}, (proxy, method, args) -> {
                    // Only the trivia graph-colour call is answered, by adding the four colours to
                    // the list passed as its second argument; every other preference call returns
                    // null.
                    if (method.getName().equals("setPreferencesForGraphColor") && args[2] == BKActivityTypes.ACTIVITY_TRIVIA) {
                        for (int colour : palette) {
                            ((List<Integer>) args[1]).add(colour);
                        }
                    }
                    return null;
                }));
        BKCampaignActivity quiz = Screens.show(sdk, BKActivityTypes.ACTIVITY_TRIVIA, "pie_quiz", callback).get();
        SdkStart.idle();
        tap(find(quiz, BKTriviaOptionsResponseRow.class).get(0));
        tap(button(quiz, "Continue"));
        assertEquals(1, find(quiz, BKOpinionPollPieView.class).size());
        // The config keeps the colours in the palette's order.
        assertArrayEquals(palette, quiz.getActivityDelegate().getTriviaConfig().getGradeColors());

        // Tapping the graph layout comes before looking for the grade GridView.
        tap(quiz.findViewById(R.id.TRIVIA_BOTTOM_SLIDE_GRAPH_LAYOUT));
        GridView grades = find(quiz, GridView.class).get(0);
        // The grid is measured and laid out by hand at 1080 by 1000, so its child count reflects
        // the rows it would show.
        grades.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grades.layout(0, 0, 1080, 1000);
        // the header row alone
        assertEquals(1, grades.getChildCount());
    }

    /** The fill colour of a text answer's row. */
    private static int fill(BKTriviaOptionsResponseRow row) {
        RelativeLayout option = find(row, RelativeLayout.class).get(0);
        // getCurrent picks the drawable for the row's present state, whose colour is then read as
        // a GradientDrawable.
        return ((GradientDrawable) option.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
