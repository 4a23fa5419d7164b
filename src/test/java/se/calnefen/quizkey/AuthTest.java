/*
 * Drives the app end to end on a Device talking to the hub from HubStandIn: each test launches as
 * the launcher does, types into the sign-in screen and taps its buttons, then checks the top
 * activity, the shown texts and dialogs, the stored User and the hub's records. signUp and submit
 * are also used by ContentPackTest. A test that changes the hub, such as obsoleteBelow, restores
 * it in finally, since every Device reaches the hub through HubStandIn.startHub().
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import hub.HubStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.calnefen.quizkey.auth.AuthActivity;
import se.calnefen.quizkey.auth.AuthManager;
import se.calnefen.quizkey.ecochallenge.EcoChallengeActivity;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.ContentPackHelper;

/** Sign-up, log-in and Facebook sign-in from the sign-in screen, ending on the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    static Device signUp(String username, String password) {
        // A fresh Device resets the app's static state before the sign-up, so no earlier test's
        // user or pack is current.
        return submit(new Device().launch(), username, password, "signUpButton");
    }

    static Device submit(Device device, String username, String password, String button) {
        return device.type("usernameEditText", username).type("passwordEditText", password).tap(button);
    }

    private static String text(Device device, String id) {
        return ((android.widget.TextView) device.find(id)).getText().toString();
    }

    @Test
    public void signingUpLandsOnTheMainMenuWithTheNewUser() {
        Device device = signUp("ann", "pw");
        assertEquals(EcoChallengeActivity.class, device.top().getClass());
        assertEquals("ann", text(device, "userNameTextView"));
        assertEquals("ann", new User(device.top()).getUsername());
    }

    /** The user signs up and signs out again, so the hub knows the name and the app knows no user. */
    private static Device signUpAndOut(String username, String password) {
        AuthManager.getInstance().logout(signUp(username, password).top());
        // A new Device resets the app's static state as a new process would, and its launch opens
        // on the sign-in screen.
        return new Device().launch();
    }

    private static String dialogMessage(Device device) {
        return shadowOf((AlertDialog) device.dialog()).getMessage().toString();
    }

    @Test
    public void aTakenUsernameShowsTheHubsError() {
        // Signs up with the same name again, with another password, on the sign-in screen that
        // signUpAndOut left open.
        Device device = submit(signUpAndOut("bea", "pw"), "bea", "other", "signUpButton");
        assertEquals(AuthActivity.class, device.top().getClass());
        assertEquals("The username is already taken", dialogMessage(device));
    }

    @Test
    public void aWrongPasswordShowsAnErrorAndTheRightOneTheMenu() {
        Device device = submit(signUpAndOut("cid", "right"), "cid", "wrong", "logInButton");
        assertEquals(AuthActivity.class, device.top().getClass());
        assertEquals("Wrong username or password", dialogMessage(device));

        // OK closes the error dialog, so the second log-in runs on the sign-in screen alone.
        device.press("OK");
        submit(device, "cid", "right", "logInButton");
        assertEquals("cid", text(device, "userNameTextView"));
    }

    @Test
    public void anEmptyFieldOnlyMovesTheFocus() {
        Device device = new Device().launch().type("usernameEditText", "dan").tap("logInButton");
        assertEquals(AuthActivity.class, device.top().getClass());
        assertTrue(device.find("passwordEditText").isFocused());
        assertNull(device.dialog());
    }

    @Test
    public void theFacebookButtonSignsIn() throws Exception {
        Device device = new Device().launch().tap("faceBookButton");
        assertEquals(EcoChallengeActivity.class, device.top().getClass());
        // The new account is the last one in the hub's users list; the stored user's ID and
        // Facebook ID must match its id and fb_id.
        JSONObject user = HubStandIn.startHub().users.get(HubStandIn.startHub().users.size() - 1);
        assertEquals(new User(device.top()).getID(), user.getString("id"));
        assertFalse(user.isNull("fb_id"));
        assertEquals(user.getString("fb_id"), new User(device.top()).getFbID());
    }

    @Test
    public void theMenuFollowsThePack() throws Exception {
        Device device = signUp("eve", "pw");
        // The menu's social title and mode buttons reflect the current content pack, here the one
        // installed at the first sign-in.
        assertEquals("Follow us", text(device, "socialTitleTextView"));
        assertEquals(View.VISIBLE, device.find("survival").getVisibility());
        assertEquals(View.GONE, device.find("linkedinButton").getVisibility());

        device.tap("homepageButton");
        // Opening the home page is an intent without a component, so Device records it in outside
        // instead of starting it; it is the first such intent of this device.
        assertEquals(HubStandIn.URL + "/", device.outside.get(0).getData().toString());

        // A menu that was stopped under another screen still follows a new pack.
        device.tap("one_player").waitSeconds(0.2).back().waitSeconds(0.2);
        // By now the menu has been stopped under the one-player screen and resumed by back; a pack
        // holding only a uuid is set through its context, and settle lets the menu react before
        // the check.
        ContentPackHelper.setCurrentContentPack(new ContentPack(new JSONObject().put("uuid", "energy")), device.top());
        device.settle();
        assertEquals(View.GONE, device.find("survival").getVisibility());
    }

    @Test
    public void anObsoleteVersionShowsTheObsoleteDialog() {
        HubStandIn.startHub().obsoleteBelow = "2.0";
        try {
            Device device = signUp("fay", "pw");
            AlertDialog dialog = (AlertDialog) device.dialog();
            // screen() is the failure message, so a missing dialog reports what was on screen
            // instead.
            assertNotNull(device.screen(), dialog);
            assertEquals("This version of the app is no longer supported. Please upgrade.", dialogMessage(device));

            device.press("Upgrade");
            assertEquals(HubStandIn.URL + "/upgrade", device.outside.get(device.outside.size() - 1).getData().toString());
        } finally {
            // Reset in finally so the later tests, which reach the same hub, see no obsolete
            // version even if an assertion above failed.
            HubStandIn.startHub().obsoleteBelow = "";
        }
    }
}
