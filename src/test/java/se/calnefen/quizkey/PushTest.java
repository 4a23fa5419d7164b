package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import hub.HubStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the device token reaches the hub, and a message shows a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification push(Device device, Intent message) {
        Robolectric.setupService(GCMIntentService.class).onStartCommand(message, 0, 1);
        device.settle();
        // Earlier notifications from the same test stay in the manager's list, so the last entry
        // is the one this message produced.
        return shown().isEmpty() ? null : shown().get(shown().size() - 1);
    }

    @Test
    public void theTokenReachesTheHubAndMessagesShowNotifications() throws Exception {
        Device device = new Device().launch();
        String token = GCMRegistrar.getRegistrationId(app);
        assertEquals(token, HubStandIn.startHub().deviceTokens.get(HubStandIn.startHub().deviceTokens.size() - 1));
        int posted = HubStandIn.startHub().deviceTokens.size();
        new Device().launch();
        // The second launch must append the same token at the next index, so a relaunch sends it
        // again rather than skipping it.
        assertEquals(token, HubStandIn.startHub().deviceTokens.get(posted));

        // A message intent with no extras must post no notification.
        assertNull(push(device, new Intent()));

        Notification store = push(device, new Intent().putExtra("_text", "New pack").putExtra("_url", "quizkey://store"));
        assertEquals("New pack", shadowOf(store).getContentText());
        assertEquals(SettingsActivity.class.getName(), shadowOf(store.contentIntent).getSavedIntent().getComponent().getClassName());
        // Opened before any content pack is installed.
        store.contentIntent.send();
        device.settle();
        assertEquals(SettingsActivity.class, device.top().getClass());
        device.back();

        Notification menu = push(device, new Intent().putExtra("_text", "Hello"));
        assertEquals(MainActivity.class.getName(), shadowOf(menu.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
