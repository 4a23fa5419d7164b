/*
 * Checks which raw track the music service's player has loaded, and that the player is started, as
 * a user goes from the main menu into survival and out through game over. The helpers read the
 * service's private player by reflection. They compare its data source with an android.resource
 * URI built from the top activity's package name and the raw resource id, so a track only matches
 * when both the package and the id agree.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.services.QMusicService;

/** The music service as the screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    static MediaPlayer player(Device device) {
        // Reads the private field named "player" by reflection, so renaming that field in the
        // service breaks these assertions and the music check in SettingsTest.
        return ReflectionHelpers.getField(device.service(QMusicService.class), "player");
    }

    static void assertPlaying(Device device, int rawId) {
        assertEquals(DataSource.toDataSource("android.resource://" + device.top().getPackageName() + "/" + rawId),
                shadowOf(player(device)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(device)).getState());
    }

    @Test
    public void theMenuSurvivalAndGameOverEachPlayTheirMusic() {
        Device device = AuthTest.signUp("mia", "pw");
        assertPlaying(device, R.raw.menu_256kbps);

        device.waitSeconds(1).tap("survival").tap("start_button");
        assertPlaying(device, R.raw.survival_loop_intro_256kbps);

        device.tap("exit").press("Quit");
        assertPlaying(device, R.raw.gameover_256kbps);
        // Idles the main looper for Device.TRACK_MS milliseconds; after that the game-over track
        // must have given way to the menu track again.
        ShadowLooper.idleMainLooper(Device.TRACK_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertPlaying(device, R.raw.menu_256kbps);
    }
}
