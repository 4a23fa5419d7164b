package se.calnefen.quizkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import hub.HubStandIn;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.calnefen.android.library.api.FileApiRequest;
import se.calnefen.android.library.network.JsonApi;
import se.calnefen.android.library.network.MediaFetcher;
import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;

/** The network library's own public calls, which the app does not make, against the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLibraryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One slot for whatever the last listener delivered; JUnit 4 builds a new test object for each
     * test method, so no value carries over between tests.
     */
    private final Object[] result = new Object[1];

    @Test
    public void jsonApiFetchesJson() throws Exception {
        Device device = new Device();
        JsonApi.call(HubStandIn.URL + "/cpk/list", "GET", null, null, null, new JSONArrayConnectionListener() {
            public void onSuccess(JSONArray data, int status, Header[] headers) {
                result[0] = data;
            }

            public void onError(Exception e, int errorCode, Header[] headers) {
                result[0] = e;
            }
        }, ctx);
        device.settle();
        assertEquals("energy", ((JSONArray) result[0]).getJSONObject(1).getString("uuid"));
    }

    @Test
    public void mediaFetcherFetchesBytes() throws Exception {
        Device device = new Device();
        MediaFetcher.call(HubStandIn.URL + "/avatars/einstein.png", null, null, new ConnectionListener<byte[]>() {
            public void onSuccess(byte[] data, int status, Header[] headers) {
                result[0] = data;
            }

            public void onError(Exception e, int errorCode, Header[] headers) {
                result[0] = e;
            }
        }, ctx);
        device.settle();
        // The expected bytes are read from stubs/hub/images by a path relative to the working
        // directory, so the test must run from the project root.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/hub/images/einstein.png")), (byte[]) result[0]);
    }

    @Test
    public void reservedCharactersInAParameterReachTheServerUnchanged() throws Exception {
        Device device = new Device();
        final String[] pages = new String[2];
        String url = HubStandIn.URL + "/cpk/energy/web/highscore";
        // The value mixes &, =, + and %, each of which would split, join or decode differently if
        // it were not encoded. The highscore page echoes the gamemode in an h1, so finding the
        // exact text proves the value arrived unchanged.
        MediaFetcher.call(url, Collections.singletonMap("gamemode", "A&B=C+D%"), null, new ConnectionListener<byte[]>() {
            public void onSuccess(byte[] data, int status, Header[] headers) {
                pages[0] = new String(data);
            }

            public void onError(Exception e, int errorCode, Header[] headers) {
            }
        }, ctx);
        // The same request goes through FileApiRequest.get with an empty header map, so both
        // request paths are held to the same encoding rule.
        FileApiRequest.get(url, Collections.singletonMap("gamemode", "A&B=C+D%"), new HashMap<String, String>(), new ConnectionListener<byte[]>() {
            public void onSuccess(byte[] data, int status, Header[] headers) {
                pages[1] = new String(data);
            }

            public void onError(Exception e, int errorCode, Header[] headers) {
            }
        }, ctx);
        device.settle();
        // The error handlers are empty and leave a page null, so a failed request shows here as a
        // NullPointerException rather than an assertion message.
        assertTrue(pages[0], pages[0].contains("<h1>A&B=C+D%</h1>"));
        assertTrue(pages[1], pages[1].contains("<h1>A&B=C+D%</h1>"));
    }
}
