package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.utility.network.HubAPI;

/**
 * This class keeps track of a full sync operation.
 * It handles queing up top level operations and reporting back
 * on when everything is complete.
 */
public class ContentPackSyncOperation {

    public static final String LOG_TAG = "ContentPackSyncOperation";

    /**
     * Set by the constructor and cleared only in reportError or reportSuccess.
     */
    static boolean syncInProgress = false;

    private ContentPack cpk = null;
    private Listener listener = null;

    private List<Exception> errors = new ArrayList<Exception>();
    private boolean questionSyncComplete = false;
    private boolean assetSyncComplete = false;

    /**
     * install fetches the ContentPack information from the Hub,
     * then syncs the content of the ContentPack.
     *
     * @param cpkID    ContentPack UUID
     * @param ctx The Android `Context`
     * @param listener A listener for sync progress and completion
     * @return A reference to an ongoing `ContentPackSyncOperation`
     */
    static WeakReference<ContentPackSyncOperation> install(String cpkID, Context ctx, Listener listener) {
        return new WeakReference<>(new ContentPackSyncOperation(cpkID, ctx, listener));
    }

    /**
     * sync performs a full sync of the ContentPack, refetching its
     * information from the Hub by its UUID.
     *
     * @param cpk The ContentPack to sync
     * @param ctx The Android `Context`
     * @param listener A listener for sync progress and completion
     */
    static WeakReference<ContentPackSyncOperation> sync(ContentPack cpk, Context ctx, Listener listener) {
        return new WeakReference<>(new ContentPackSyncOperation(cpk.getUUID(), ctx, listener));
    }

    /**
     * If fetching the pack info from the Hub fails, the error is reported and no content sync
     * starts.
     */
    private ContentPackSyncOperation(String cpkID, final Context ctx, Listener listener) {
        syncInProgress = true;
        this.listener = listener;

        // Download cpk info from ID
        HubAPI.get(ctx.getString(R.string.cpk_API) + cpkID, null, null, ctx, new JSONObjectConnectionListener() {
            @Override
            public void onSuccess(JSONObject responseObject, int statusCode, Header[] headers) {
                // The Hub's version becomes the pack for this operation and is saved before its
                // content is synced.
                cpk = new ContentPack(responseObject);
                cpk.save(ctx);
                syncCpkContent(cpk, ctx);
            }

            @Override
            public void onError(Exception e, int statusCode, Header[] headers) {
                reportError(e);
            }
        });
    }

    /**
     * The asset and question syncs run concurrently, and rendevouz reports once both have
     * finished. Answer and score syncs start without a listener and are not awaited, so their
     * outcome does not affect the result.
     */
    private void syncCpkContent(final ContentPack cpk, final Context ctx) {
        AssetSyncOperation.sync(cpk, ctx, new ServiceListener() {
            @Override
            public void onSuccess(String responseObject) {
                assetSyncComplete = true;
                rendevouz();
            }

            @Override
            public void onError(Exception e) {
                assetSyncComplete = true;
                errors.add(e);
                rendevouz();
            }
        });

        QuestionSyncOperation.sync(ctx, cpk, new ServiceListener() {
            @Override
            public void onSuccess(String responseObject) {
                // The last-synced time is stamped only when the question sync succeeds.
                cpk.setLastSynced(new Date(), ctx);
                questionSyncComplete = true;
                rendevouz();
                // After a successful question sync, it might be necesarry to sync media.
                MediaSyncOperation.sync(ctx, cpk, null);
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
                questionSyncComplete = true;
                rendevouz();
            }
        });
        AnswerSyncOperation.sync(ctx, cpk, null);

        ScoreSyncOperation.sync(ctx, cpk, null);
    }

    /**
     * Each callback sets its completion flag before calling this method, so the report goes out
     * only after the second one finishes. Only the first collected error is reported.
     */
    private void rendevouz() {
        if (questionSyncComplete && assetSyncComplete) {
            if (errors.isEmpty()) {
                reportSuccess();
            } else {
                reportError(errors.get(0));
            }
        }
    }

    protected void reportError(Exception e) {
        Log.w(LOG_TAG, "ContentPack sync failed with error", e);
        syncInProgress = false;
        if (listener != null) {
            listener.onError(e);
        }
    }

    protected void reportSuccess() {
        Log.i(LOG_TAG, "ContentPack sync finished!");
        syncInProgress = false;
        if (listener != null) {
            listener.onSuccess(cpk);
        }
    }

    /**
     * A listener interface for getting the result from a ContentPack sync operation
     */
    public interface Listener {
        void onSuccess(ContentPack cpk);

        void onError(Exception e);
    }


}
