/*
 * Opens the settings screen as a newly signed-up user and checks what several entries do: the
 * music switch, manual sync, switching content pack, the signed question-creation link, and the
 * about and licence pages. openSettings is shared with ProfileTest and asserts that the settings
 * screen is on top before returning. summary reads a preference's summary text by key from the top
 * PreferenceActivity.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.preference.PreferenceActivity;
import android.webkit.WebView;

import hub.HubStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.settings.CreditsActivity;
import se.calnefen.quizkey.settings.LicensesActivity;
import se.calnefen.quizkey.utility.ContentPackHelper;

/** The settings screen, from the main menu's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Device openSettings(String user) {
        Device device = AuthTest.signUp(user, "pw").waitSeconds(1).tap("settingsButton");
        assertEquals(SettingsActivity.class, device.top().getClass());
        return device;
    }

    private static CharSequence summary(Device device, String key) {
        return ((PreferenceActivity) device.top()).findPreference(key).getSummary();
    }

    @Test
    public void turningMusicOffPausesIt() {
        Device device = openSettings("ola");
        device.tap("Play music in the menus and games");
        // Switching music off must leave the service's player PAUSED, not stopped or released.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(MusicTest.player(device)).getState());
    }

    @Test
    public void syncNowRunsAndSaysJustNow() {
        Device device = openSettings("pia");
        device.tap("Sync now");
        assertEquals("Last synced just now", summary(device, "sync"));
        // After a manual sync the entry must read "Last synced just now" and be enabled again.
        assertTrue(((PreferenceActivity) device.top()).findPreference("sync").isEnabled());
    }

    @Test
    public void choosingTheSecondPackInstallsItAndTheMenuFollows() {
        Device device = openSettings("rut");
        assertEquals("Eco Challenge", summary(device, "question_source"));
        // Picking Energy Quiz and waiting a second must change the summary and the current pack's
        // uuid to energy. The create-a-question entry disappears for this pack.
        device.tap("Content pack").press("Energy Quiz").waitSeconds(1);
        assertEquals("Energy Quiz", summary(device, "question_source"));
        assertEquals("energy", ContentPackHelper.getCurrentContentPack(device.top()).getUUID());
        assertNull(((PreferenceActivity) device.top()).findPreference("create_user_question"));

        device.back();
        // Back on the main menu, the social title must be hidden while the energy pack is current.
        assertFalse(device.find("socialTitleTextView").isShown());
    }

    @Test
    public void createAQuestionOpensTheSignedPageOfThePack() {
        Device device = openSettings("sam");
        device.tap("Create a question");
        // device.outside collects intents sent outside the app. The first one's URL must be the
        // pack's www/question page with u set to the user id, s 32 characters long and t 14
        // characters long.
        Uri page = device.outside.get(0).getData();
        assertEquals(HubStandIn.URL + "/cpk/ecochallenge/www/question", page.toString().split("\\?")[0]);
        User user = new User(device.top());
        assertEquals(user.getID(), page.getQueryParameter("u"));
        assertEquals(32, page.getQueryParameter("s").length());
        assertEquals(14, page.getQueryParameter("t").length());
    }

    @Test
    public void aboutAndLicencesOpenTheirPages() {
        Device device = openSettings("tom");
        // The about entry is labelled with the pack name and version, and opens CreditsActivity
        // showing the bundled credits page.
        device.tap("Eco Challenge 1.0");
        assertEquals(CreditsActivity.class, device.top().getClass());
        assertEquals("file:///android_asset/credits.html", shadowOf((WebView) device.find("webView")).getLastLoadedUrl());
        device.back().tap("Licences");
        assertEquals(LicensesActivity.class, device.top().getClass());
        assertEquals("file:///android_asset/licenses.html", shadowOf((WebView) device.find("webView")).getLastLoadedUrl());
    }
}
