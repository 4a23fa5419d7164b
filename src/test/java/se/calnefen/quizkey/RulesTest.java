/*
 * Checks rules the sync jobs rest on by calling the model and utility classes directly. These are
 * how a streamed question object becomes ContentValues, how response headers set the version
 * status, when a content pack is due for sync, and that a question sync asks only for changes.
 * Only the last test signs a user up, so that a current pack and its question store exist before
 * it syncs.
 */
package se.calnefen.quizkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.store.QuestionStore;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.utility.VersionManager;
import se.calnefen.quizkey.utility.sync.ContentPackSyncOperation;
import se.calnefen.quizkey.utility.sync.QuestionSyncOperation;
import se.calnefen.quizkey.utility.sync.ServiceListener;
import se.calnefen.quizkey.utility.sync.SyncManager;

/** Rules that the jobs rest on: question parsing, version status, when to sync. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aStreamedQuestionSkipsNullsAndUnknownKeysAndStartsUnused() throws Exception {
        // Worked case: i 5 becomes _ID 5; the null m is left out; the unknown x is skipped; the
        // four o entries fill a to d; d 1 becomes deleted 1; and used is added as 0.
        ContentValues cv = Question.parseJsonStream(new JsonReader(new StringReader(
                "{\"i\":5,\"t\":\"TXT\",\"m\":null,\"x\":[1,2],\"o\":[\"A\",\"B\",\"C\",\"D\"],\"d\":1}")), new ContentValues());
        assertEquals(5, cv.get("_ID"));
        assertFalse(cv.containsKey("media"));
        assertEquals("A", cv.get("a"));
        assertEquals("D", cv.get("d"));
        assertEquals(1, cv.get("deleted"));
        assertEquals(0, cv.get("used"));
    }

    @Test
    public void theVersionStatusNeedsTheExactHeaderAndEndsWithAnUpgrade() {
        new Device();
        VersionManager versions = VersionManager.getInstance(app);
        // The lowercase x-device-version header must not set the obsolete status; only the exact
        // X-Device-Version spelling, sent next, takes effect.
        versions.versionCheck(new Header[] { new BasicHeader("x-device-version", "OBSOLETE") });
        assertFalse(versions.isCurrentVersionObsolete());

        versions.versionCheck(new Header[] { new BasicHeader("X-Upgrade-Url", "http://u"), new BasicHeader("X-Device-Version", "DEPRECATED") });
        assertTrue(versions.isCurrentVersionDeprecated());
        assertEquals("http://u", versions.getUpgradeUrl());

        // After the package manager reports versionName 1.1, the same manager must stop reporting
        // deprecated without any new header check.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        assertFalse(versions.isCurrentVersionDeprecated());
    }

    @Test
    public void aPackSyncedWithinItsIntervalIsNotSyncedAgain() throws Exception {
        // Worked case with syncInterval 3600 (the second sync time below shows it is seconds). A
        // last sync 60,000 ms ago returns null and hands the pack straight to the listener's
        // onSuccess. One 7,200,000 ms ago returns a sync operation, and a null listener is
        // accepted there.
        ContentPack pack = new ContentPack(new JSONObject().put("uuid", "p").put("syncInterval", 3600));
        final ContentPack[] told = new ContentPack[1];
        ContentPackSyncOperation.Listener listener = new ContentPackSyncOperation.Listener() {
            public void onSuccess(ContentPack cpk) {
                told[0] = cpk;
            }

            public void onError(Exception e) {
            }
        };
        pack.setLastSynced(new Date(System.currentTimeMillis() - 60 * 1000), app);
        assertNull(SyncManager.syncIfNecessary(pack, app, listener));
        assertEquals(pack, told[0]);

        pack.setLastSynced(new Date(System.currentTimeMillis() - 2 * 3600 * 1000), app);
        assertNotNull(SyncManager.syncIfNecessary(pack, app, null));
    }

    @Test
    public void aQuestionSyncFetchesOnlyWhatChangedSinceTheLastOne() throws Exception {
        Device device = AuthTest.signUp("yan", "pw").waitSeconds(1);
        ContentPack pack = ContentPackHelper.getCurrentContentPack(app);
        assertEquals("Thu, 01 Oct 2026 12:00:00 +0000", new JSONObject(pack.getJsonObject().toString()).optString("question_last_modified"));
        // Question 1 is removed locally first. The expected 20 rows afterwards checks that the
        // sync, limited to changes after the stored stamp, does not bring it back.
        app.getContentResolver().delete(QuestionStore.getContentUri(app, "ecochallenge"), "_ID=?", new String[] { "1" });

        final String[] result = new String[1];
        QuestionSyncOperation.sync(app, pack, new ServiceListener() {
            public void onSuccess(String data) {
                result[0] = data;
            }

            public void onError(Exception e) {
                result[0] = e.toString();
            }
        });
        device.settle();
        // The listener must receive this exact success text; an error arrives as the exception's
        // toString and fails the comparison.
        assertEquals("QuestionSyncOperation Done!", result[0]);
        assertEquals(20, ContentPackTest.count(QuestionStore.getContentUri(app, "ecochallenge"), null));
    }
}
