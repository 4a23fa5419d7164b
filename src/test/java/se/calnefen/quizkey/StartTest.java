/*
 * With no signed-in user the app opens on the sign-in screen, whose dump lists the sign-up button,
 * and back from there closes the app.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.calnefen.quizkey.auth.AuthActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutAUserTheSignInScreenOpensAndBackClosesTheApp() {
        Device device = new Device().launch();
        assertEquals(AuthActivity.class, device.top().getClass());
        // The screen dump is also the failure message, so a miss prints what was shown.
        assertTrue(device.screen(), device.screen().contains("signUpButton: Sign up"));

        device.back();
        assertTrue(device.isClosed());
    }
}
