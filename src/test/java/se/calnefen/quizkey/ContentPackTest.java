/*
 * Checks content-pack installation against the hub from HubStandIn: the default pack's rows after
 * the first sign-in, the error dialog and retry when the hub is stopped, and the upload of saved
 * answers once enough are waiting. Each test drives a Device and counts rows through the app's
 * content provider URIs with count.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import hub.HubStandIn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.calnefen.quizkey.model.Answer;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Game;
import se.calnefen.quizkey.model.GameImage;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.model.store.AnswerStore;
import se.calnefen.quizkey.model.store.AssetStore;
import se.calnefen.quizkey.model.store.QuestionStore;
import se.calnefen.quizkey.utility.ContentPackHelper;

/** The first run installs the default content pack from the hub into the pack's database. */
@RunWith(RobolectricTestRunner.class)
public class ContentPackTest {

    /**
     * Counts the rows the content resolver returns for the URI and selection, with args bound to
     * the ? marks in order; the cursor is closed before returning.
     */
    static int count(Uri uri, String selection, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theFirstSignInInstallsTheDefaultPack() {
        // The one-second wait gives the pack download and database install time to finish before
        // the rows are counted.
        Device device = AuthTest.signUp("gus", "pw").waitSeconds(1);
        Context ctx = device.top();
        assertEquals("Content installed", ShadowToast.getTextOfLatestToast());
        assertEquals("ecochallenge", ContentPackHelper.getCurrentContentPack(ctx).getUUID());
        assertEquals(21, count(QuestionStore.getContentUri(ctx, "ecochallenge"), null));
        assertEquals(0, count(QuestionStore.getContentUri(ctx, "ecochallenge"), "_ID=?", "22"));
        assertEquals(5, count(GameImage.getContentUri(ctx, "ecochallenge"), null));
        assertEquals(2, count(AssetStore.getContentUri(ctx, "ecochallenge"), null));
    }

    @Test
    public void aFailedInstallShowsTheErrorDialogAndRetryInstalls() throws Exception {
        // This User is built before launch, and the test then expects the launch to reach content
        // installation, which fails because the hub is stopped.
        new User(new JSONObject().put("id", "77").put("username", "hal").put("displayname", "hal"), RuntimeEnvironment.getApplication());
        HubStandIn.startHub().stop();
        Device device;
        try {
            device = new Device().launch();
            AlertDialog dialog = (AlertDialog) device.dialog();
            assertNotNull(device.screen(), dialog);
            assertEquals("Could not install content", shadowOf(dialog).getTitle());
            // A failed install leaves no current pack.
            assertNull(ContentPackHelper.getCurrentContentPack(device.top()));
        } finally {
            // The hub restarts in finally so later tests have it even if an assertion failed; the
            // retry below needs it running too.
            HubStandIn.startHub().start();
        }
        // Try again repeats the install against the restarted hub; the wait lets it finish before
        // the toast and question count are checked.
        device.press("Try again").waitSeconds(1);
        assertNull(device.dialog());
        assertEquals("Content installed", ShadowToast.getTextOfLatestToast());
        assertEquals(21, count(QuestionStore.getContentUri(device.top(), "ecochallenge"), null));
    }

    @Test
    public void answersAreUploadedOnceMoreThanNineAreUnsynced() throws Exception {
        Device device = AuthTest.signUp("ida", "pw").waitSeconds(1);
        final Context ctx = device.top();
        final ContentPack cpk = ContentPackHelper.getCurrentContentPack(ctx);
        final List<Question> questions = new ArrayList<>();
        // The callback fills questions; the settle below lets the load finish before the list is
        // used.
        QuestionStore.loadQuestions(ctx, cpk, new QuestionStore.Callback() {
            public void onSuccess(List<Question> list) {
                questions.addAll(list);
            }

            public void onError(Exception e) {
            }
        });
        device.settle();
        // computeIfAbsent gives an empty list when the hub holds no answers for the pack yet; the
        // test reads this list's size after each save to see what arrived.
        List<JSONObject> received = HubStandIn.startHub().answers.computeIfAbsent("ecochallenge", k -> new ArrayList<>());
        int before = received.size();
        for (int i = 0; i < 10; i++) {
            questions.get(i).getShuffledOptions();
            AnswerStore.saveAnswer(new Answer(questions.get(i), 0, 1, 1500, Game.SURVIVAL), ctx, cpk);
            device.settle();
            // Saves one to nine send nothing, so for i from 0 to 8 the size stays at before; the
            // tenth save, at i = 9, sends all ten answers at once.
            assertEquals(i < 9 ? before : before + 10, received.size());
        }
        // After the upload the local answer table is empty.
        assertEquals(0, count(AnswerStore.getContentUri(ctx, "ecochallenge"), null));
        Set<Integer> sent = new HashSet<>();
        for (JSONObject answer : received.subList(before, before + 10)) {
            // Each uploaded answer carries its question's ID in the field i; all ten saved
            // questions must appear among them.
            sent.add(answer.getInt("i"));
        }
        for (Question q : questions.subList(0, 10)) {
            assertTrue(sent.contains(q.getID()));
        }
    }
}
