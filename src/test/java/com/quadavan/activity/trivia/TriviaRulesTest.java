/*
 * Checks the trivia scoring rules without a screen. question() builds a new TriviaConfig with two
 * grades and a question with three answers, optionally with an answerRule, and wraps it in a
 * BKTriviaOptionsResponseAdapter. pick() clicks answers in order through onOptionClicked and
 * returns the score the config holds afterwards, so each question() call brings its own config and
 * score. The grade test raises that score one point at a time and records the grade reached at
 * each step.
 */
package com.quadavan.activity.trivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaOptionImage;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The trivia rules: how picks are taken and scored per answer rule, and which grade a score
 * reaches. Answers A (right, 3 points), B (right, 2), C (wrong, 1).
 */
@RunWith(RobolectricTestRunner.class)
public class TriviaRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every question() call; pick and the grade test read it afterwards.
     */
    private TriviaConfig trivia;

    private BKTriviaOptionsResponseAdapter question(String rule) throws Exception {
        trivia = new TriviaConfig(app, new JSONObject("{\"grades\":{\"grades\":[{\"name\":\"A\",\"minScore\":5},"
                + "{\"name\":\"B\",\"minScore\":3}]}}"));
        JSONObject question = new JSONObject("{\"answers\":[{\"correct\":true,\"points\":3},"
                + "{\"correct\":true,\"points\":2},{\"points\":1}]}");
        // putOpt with a null value leaves answerRule out; the single-answer test shows such a
        // question acts like selectionMode 1.
        question.putOpt("answerRule", rule == null ? null : new JSONObject(rule));
        return new BKTriviaOptionsResponseAdapter(new TriviaOptionImage(question), () -> { }, trivia, null);
    }

    /** The score after these picks (a pick of a picked answer takes it back). */
    private int pick(BKTriviaOptionsResponseAdapter adapter, int... answers) {
        for (int answer : answers) {
            adapter.onOptionClicked(adapter.getQuestion().getOptions().get(answer), app);
        }
        return trivia.getScore();
    }

    @Test
    public void severalPicksScoreTheRightOnesWhenTheValidationModeHolds() throws Exception {
        // per validation mode: the score of picks A, A+C, A+B, A+B+C
        int[][] expected = {{3, 3, 5, 5}, {3, 0, 5, 0}, {0, 0, 5, 0}, {0, 0, 5, 5}};
        for (int mode = 1; mode <= 4; mode++) {
            // Unlimited picks (maxSelections 0), with scoringMode 2 adding the points of the right
            // picks: under mode 1, A gives 3, A+C 3, A+B 3+2=5 and A+B+C 5, while mode 2 drops to
            // 0 once C is picked.
            String rule = "{\"selectionMode\":2,\"maxSelections\":0,\"scoringMode\":2,\"validationMode\":" + mode + "}";
            int[] scores = {pick(question(rule), 0), pick(question(rule), 0, 2), pick(question(rule), 0, 1),
                    pick(question(rule), 0, 1, 2)};
            assertArrayEquals("validation mode " + mode, expected[mode - 1], scores);
        }
        // scoringMode 1 gives fixedScore 7 for A with C; picking A twice takes it back, so no
        // right pick remains and the score is 0.
        String fixed = "{\"selectionMode\":2,\"scoringMode\":1,\"fixedScore\":7,\"validationMode\":1}";
        assertEquals(7, pick(question(fixed), 0, 2));
        assertEquals(0, pick(question(fixed), 0, 0));
    }

    @Test
    public void picksStopAtTheRuleLimitAndOnePickLocksASingleAnswerQuestion() throws Exception {
        BKTriviaOptionsResponseAdapter limited = question("{\"selectionMode\":2,\"maxSelections\":2,"
                + "\"errorMessage\":\"Two at most\",\"validationMode\":4}");
        // With maxSelections 2, A and B give 3+2=5; the third pick shows errorMessage as a toast,
        // and C stays unpicked.
        assertEquals(5, pick(limited, 0, 1, 2));
        assertEquals("Two at most", ShadowToast.getTextOfLatestToast());
        assertFalse(limited.getQuestion().getOptions().get(2).isSelected());
        // On a new question, B with C scores 0 under mode 4.
        assertEquals(0, pick(limited, 1, 2));

        for (String rule : new String[]{null, "{\"selectionMode\":1}"}) {
            BKTriviaOptionsResponseAdapter single = question(rule);
            // After A is picked, B is ignored and a second pick of A does not take it back, so the
            // score stays at A's 3.
            assertEquals(3, pick(single, 0, 1, 0));
            assertFalse(single.getQuestion().getOptions().get(1).isSelected());
        }
    }

    @Test
    public void theGradeIsTheHighestOneTheScoreReaches() throws Exception {
        question(null);
        String[] grades = new String[7];
        // The grade is read before each increment, for scores 0 to 6: below 3 gives the empty
        // string, 3 and 4 reach B (minScore 3), and 5 and up reach A (minScore 5).
        for (int score = 0; score < grades.length; score++) {
            grades[score] = trivia.getUserGrade();
            trivia.updateScore(1);
        }
        assertArrayEquals(new String[]{"", "", "", "B", "B", "A", "A"}, grades);
    }
}
