package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import hub.HubStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.calnefen.quizkey.auth.AuthActivity;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.settings.ProfileSettingsActivity;

/** Profile settings, from the settings screen's profile entry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static Device openProfile(String user) {
        Device device = SettingsTest.openSettings(user).tap("Profile");
        assertEquals(ProfileSettingsActivity.class, device.top().getClass());
        return device;
    }

    static JSONObject hubUser(Device device) {
        String id = new User(device.top()).getID();
        for (JSONObject user : HubStandIn.startHub().users) {
            if (user.optString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    @Test
    public void aNewDisplayNameReachesTheHubAndTheMenu() throws Exception {
        Device device = openProfile("uma");
        device.tap("Display name").type("edit", "Uma the Green").press("OK");
        assertEquals("Uma the Green", hubUser(device).getString("displayname"));

        // The first back leaves profile settings and the second leaves settings, which brings back
        // the main menu, whose name label must now show the new display name.
        device.back().back();
        assertEquals("Uma the Green", ((TextView) device.find("userNameTextView")).getText().toString());
    }

    @Test
    public void aChosenAvatarIsStoredAndSent() throws Exception {
        Device device = openProfile("vic");
        device.tap("Avatar").press("Gandhi");
        String url = HubStandIn.URL + "/avatars/gandhi.png";
        assertEquals(url, new User(device.top()).getAvatarUrl());
        assertEquals(url, hubUser(device).getString("avatar_url"));
    }

    @Test
    public void facebookConnectsAndDisconnects() throws Exception {
        Device device = openProfile("wes");
        // The first Facebook tap and Yes connects the account; the identical tap at 211
        // disconnects it again.
        device.tap("Facebook").press("Yes");
        String fbId = new User(device.top()).getFbID();
        assertFalse(fbId.isEmpty());
        assertEquals(fbId, hubUser(device).getString("fb_id"));

        device.tap("Facebook").press("Yes");
        assertEquals("", new User(device.top()).getFbID());
        // After disconnecting, the local fb id becomes an empty string while the hub record holds
        // JSON null, so each side is checked its own way.
        assertTrue(hubUser(device).isNull("fb_id"));
    }

    @Test
    public void signingOutAsksForSignInAgain() {
        Device device = openProfile("xia");
        device.tap("Sign out").press("Yes");
        assertEquals(AuthActivity.class, device.top().getClass());
        // Signing out leaves the sign-in screen on top and clears the stored user id to an empty
        // string.
        assertEquals("", new User(device.top()).getID());
    }
}
