/*
 * Plays the single-player menu and the survival game through the app's screens. It reads the
 * running Game model from the top GameActivity to learn which answer is right. answerView turns
 * the model's correct index into a view id, which answer taps and click presses. startGame signs
 * up, opens the chosen mode, requires the start button to be enabled and starts. The tests cover
 * the time rules, rating and source, exiting to results with the score sent, running out of time,
 * and an empty question pool.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import hub.HubStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Game;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.singlePlayer.survival.SurvivalGameActivity;
import se.calnefen.quizkey.singlePlayer.survival.SurvivalResultsActivity;
import se.calnefen.quizkey.singlePlayer.survival.SurvivalStartActivity;
import se.calnefen.quizkey.utility.ContentPackHelper;

/** The single-player menu and the survival game, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalTest {

    /**
     * Index order matches the model's correct index 0 to 3; view ids add Button or Image to these
     * names.
     */
    static final String[] ANSWERS = { "answerOne", "answerTwo", "answerThree", "answerFour" };

    static Game model(Device device) {
        return ((GameActivity) device.top()).model;
    }

    /** The answer button, or picture for a picture question, that is right or wrong. */
    static String answerView(Device device, boolean right) {
        int correct = model(device).getCurrentQuestionCorrectIndex();
        boolean picture = model(device).getCurrentQuestionType().equals("TXTIMG");
        // Worked case: with correct index 3, a wrong pick is (3 + 1) % 4 = 0, giving
        // answerOneButton, or answerOneImage for a TXTIMG question.
        return ANSWERS[right ? correct : (correct + 1) % 4] + (picture ? "Image" : "Button");
    }

    /** Taps the right answer, or a wrong one. */
    static void answer(Device device, boolean right) {
        device.tap(answerView(device, right));
    }

    /** Clicks the right or a wrong answer without letting time pass. */
    static void click(Device device, boolean right) {
        device.find(answerView(device, right)).performClick();
    }

    static Device startGame(String user, String mode) {
        Device device = AuthTest.signUp(user, "pw").waitSeconds(1).tap(mode);
        // The start button is disabled when the pool lacks questions, as the last test shows, so
        // this fails early instead of tapping a dead button.
        assertTrue(device.find("start_button").isEnabled());
        return device.tap("start_button");
    }

    @Test
    public void theSinglePlayerMenuOffersBothModesAndBackSlidesOut() {
        Device device = AuthTest.signUp("jon", "pw").tap("one_player").waitSeconds(0.2);
        assertEquals(SinglePlayerActivity.class, device.top().getClass());
        assertEquals(View.VISIBLE, device.find("threestrikes").getVisibility());

        device.tap("survival");
        assertEquals(SurvivalStartActivity.class, device.top().getClass());
        device.back().back().waitSeconds(0.2);
        // The top activity is a subclass of MainActivity, so its superclass is compared rather
        // than its own class.
        assertEquals(MainActivity.class, device.top().getClass().getSuperclass());
    }

    @Test
    public void aRightAnswerAddsTimeAndAWrongOneCostsTime() {
        Device device = startGame("kim", "survival");
        assertEquals(SurvivalGameActivity.class, device.top().getClass());

        // The answer pauses the game, so the time right after the click shows the rule alone.
        float before = model(device).getTime();
        click(device, false);
        // A wrong answer costs about 1.1 seconds within a 0.15 tolerance, for example 30.0 to
        // about 28.9.
        assertEquals(before - 1.1f, model(device).getTime(), 0.15f);

        device.settle().tap("next");
        before = model(device).getTime();
        click(device, true);
        // A right answer adds 6 seconds capped at 60: 20 becomes 26, while 57 becomes 60.
        assertEquals(Math.min(before + 6, 60), model(device).getTime(), 0.15f);
    }

    @Test
    public void theRatingIsStoredAndTheSourceOpens() {
        Device device = startGame("lea", "survival");
        // The question id is captured before answering so the rating row can be found after moving
        // on.
        int question = model(device).getCurrentQuestion().getID();
        answer(device, true);
        device.tap("sourceButton");
        WebView source = ((se.calnefen.quizkey.widgets.SourcePanel) device.find("sourcePanel")).webView;
        assertEquals(HubStandIn.URL + "/", shadowOf(source).getLastLoadedUrl());
        assertTrue(source.isShown());

        // rate_good must be stored as user_evaluation 1 on that question's row once next is
        // tapped.
        device.tap("closeButton").tap("rate_good").tap("next");
        assertEquals(1, ContentPackTest.count(se.calnefen.quizkey.model.store.QuestionStore.getContentUri(device.top(), "ecochallenge"),
                "_ID=? AND user_evaluation=?", String.valueOf(question), "1"));
    }

    @Test
    public void exitingShowsTheResultsWithTheScoreSavedAndSent() throws Exception {
        Device device = startGame("max", "survival");
        answer(device, true);
        device.tap("next").tap("exit").press("Quit");
        assertEquals(SurvivalResultsActivity.class, device.top().getClass());

        JSONObject score = HubStandIn.startHub().scores.get("ecochallenge").get(HubStandIn.startHub().scores.get("ecochallenge").size() - 1);
        // Quitting records f as CANCELLED, and c equals 1 after the single right answer.
        assertEquals("CANCELLED", score.getString("f"));
        assertEquals(1, score.getInt("c"));
        WebView page = (WebView) device.find("highscorelist");
        assertEquals(HubStandIn.URL + "/cpk/ecochallenge/web/highscore?gamemode=SURVIVAL&user=" + new User(device.top()).getID(),
                shadowOf(page).getLastLoadedUrl());
        assertTrue(page.isShown());

        int saved = HubStandIn.startHub().scores.get("ecochallenge").size();
        // Rotation recreates the results screen; an unchanged score count shows the score is not
        // sent a second time.
        device.rotate();
        assertEquals(saved, HubStandIn.startHub().scores.get("ecochallenge").size());
        device.tap("exit_button");
        assertEquals(MainActivity.class, device.top().getClass().getSuperclass());
    }

    @Test
    public void runningOutOfTimeEndsTheGame() {
        Device device = startGame("ned", "survival");
        // The private time field is set to 0.3 seconds, so a one-second wait runs out the clock
        // and brings up the next button.
        ReflectionHelpers.setField(model(device), "time", 0.3f);
        device.waitSeconds(1);
        assertTrue(device.find("next").isShown());
        device.tap("next");
        assertEquals(SurvivalResultsActivity.class, device.top().getClass());
    }

    @Test
    public void anEmptyPoolShowsTheErrorDialogWithRetry() throws Exception {
        Device device = AuthTest.signUp("ole", "pw").waitSeconds(1);
        ContentPack cpk = ContentPackHelper.getCurrentContentPack(device.top());
        // All questions of the current pack are deleted and QuestionPool's static instance is
        // cleared, so no earlier-built pool is reused.
        device.top().getContentResolver().delete(se.calnefen.quizkey.model.store.QuestionStore.getContentUri(device.top(), cpk.getUUID()), null, null);
        ReflectionHelpers.setStaticField(se.calnefen.quizkey.model.QuestionPool.class, "instance", null);

        device.tap("survival");
        assertEquals("Not enough questions", shadowOf((AlertDialog) device.dialog()).getTitle());
        assertTrue(!device.find("start_button").isEnabled());
        // With the store still empty, Retry must bring back the same dialog; Cancel then returns
        // to the main menu.
        device.press("Retry");
        assertEquals("Not enough questions", shadowOf((AlertDialog) device.dialog()).getTitle());
        device.press("Cancel");
        assertEquals(MainActivity.class, device.top().getClass().getSuperclass());
    }
}
