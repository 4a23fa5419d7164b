/*
 * Plays two three-strikes games under Robolectric, using SurvivalTest's helpers and a Device. The
 * first game earns points once, then loses all three hearts: one to a time-out and two to wrong
 * answers. It then checks that the results screen reports just those points. The second game
 * checks that the score and a lost heart survive a rotation.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import se.calnefen.quizkey.singlePlayer.threeStrikes.ThreeStrikesGameActivity;
import se.calnefen.quizkey.singlePlayer.threeStrikes.ThreeStrikesResultsActivity;

/** Three strikes: points for right answers, a heart lost per wrong answer or time-out. */
@RunWith(RobolectricTestRunner.class)
public class ThreeStrikesTest {

    @Test
    public void threeLostHeartsEndTheGameWithItsPoints() {
        Device device = SurvivalTest.startGame("nia", "threestrikes");
        assertEquals(ThreeStrikesGameActivity.class, device.top().getClass());
        // Only the first answer is right, so this one value is what the running total and the
        // final score must show.
        int points = SurvivalTest.model(device).getCurrentQuestionValue();
        SurvivalTest.answer(device, true);
        assertEquals(points + "p", ((TextView) device.find("total")).getText().toString());

        device.tap("next");
        // Leaving 0.3 on the model's time field and then waiting 1.5 s lets the clock run out with
        // no answer. That costs the third heart while the second stays shown.
        ReflectionHelpers.setField(SurvivalTest.model(device), "time", 0.3f);
        device.waitSeconds(1.5);
        assertEquals(View.INVISIBLE, device.find("fullHeartImage3").getVisibility());
        assertTrue(device.find("fullHeartImage2").isShown());

        device.tap("next");
        SurvivalTest.answer(device, false);
        device.tap("next");
        SurvivalTest.answer(device, false);
        // The time-out took the third heart and the two wrong answers took the second and the
        // first, so this is the third strike.
        assertEquals(View.INVISIBLE, device.find("fullHeartImage1").getVisibility());
        // After the third strike, next opens the results screen instead of another question.
        device.tap("next");

        assertEquals(ThreeStrikesResultsActivity.class, device.top().getClass());
        assertEquals("You scored " + points + " points", ((TextView) device.find("scores")).getText().toString());
    }

    @Test
    public void aRotatedGameKeepsItsPointsAndLives() {
        Device device = SurvivalTest.startGame("zoe", "threestrikes");
        int points = SurvivalTest.model(device).getCurrentQuestionValue();
        SurvivalTest.answer(device, true);
        device.tap("next");
        SurvivalTest.answer(device, false);
        // The rotation comes after the wrong answer, so the rebuilt activity must bring back both
        // the points and the lost heart.
        device.waitSeconds(1).rotate();
        assertEquals(points + "p", ((TextView) device.find("total")).getText().toString());
        assertEquals(View.INVISIBLE, device.find("fullHeartImage3").getVisibility());
        assertTrue(device.find("fullHeartImage2").isShown());
    }
}
