/*
 * Uploads a content pack's unsynced answers. It loads them from AnswerStore, stops early if there
 * are not more than a threshold, posts them as one JSON array to the admin answer endpoint, and
 * marks as synced only those the server confirms by $ref. A static flag allows one run at a time.
 * A call made while a run is active is dropped, and its listener is never called. Each path
 * through the run ends in syncComplete or syncError, and both clear the flag.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Answer;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.store.AnswerStore;
import se.calnefen.quizkey.utility.network.AdmAPI;

public class AnswerSyncOperation {

    private static final String LOG_TAG = "AnswerSyncOperation";

    /**
     * Shared by all instances. It is set in sync and cleared only in syncComplete or syncError.
     */
    private static boolean isSyncingAnswers = false;

    private Context mContext;
    private ContentPack contentPack;
    private ServiceListener syncListener;


    public static void sync(Context ctx, ContentPack cpk, ServiceListener listener) {
        sync(ctx, cpk, listener, 0);
    }

    /**
     * onlyIfMoreThan is a threshold. With 5, five unsynced answers are not uploaded, while six are
     * all uploaded. With 0, the upload runs whenever at least one answer exists.
     */
    public static void sync(Context ctx, ContentPack cpk, ServiceListener listener, int onlyIfMoreThan) {
        if (isSyncingAnswers) {
            Log.w(LOG_TAG, "Sync called, but already syncing... ignoring this call");
        } else {
            isSyncingAnswers = true;
            // The constructor starts the asynchronous work. The instance stays reachable only
            // through the callbacks it registers.
            new AnswerSyncOperation(ctx, cpk, listener, onlyIfMoreThan);
        }
    }

    private void syncError(Exception e) {
        isSyncingAnswers = false;
        if (syncListener != null) {
            syncListener.onError(e);
        }
    }

    private void syncComplete(String data) {
        isSyncingAnswers = false;
        if (syncListener != null) {
            syncListener.onSuccess(data);
        }
    }

    private AnswerSyncOperation(Context ctx, ContentPack cpk, ServiceListener syncListener, final int onlyIfMoreThan) {
        mContext = ctx;
        this.syncListener = syncListener;
        contentPack = cpk;
        Log.v(toString(), "AnswerSyncOperation Start!");

        AnswerStore.getNonSyncedAnswers(ctx, cpk, new AnswerStore.Callback() {
            @Override
            public void onSuccess(Map<String, Answer> unsyncedAnswers) {
                // The count is zero or below the threshold, so success is reported without any
                // network call.
                if (unsyncedAnswers.size() <= onlyIfMoreThan) {
                    Log.v(LOG_TAG, unsyncedAnswers.size() + " unsynced answers (<=" + onlyIfMoreThan + "). Will not sync yet.");
                    syncComplete("AnswerSyncOperation Done! no answers to sync");
                } else {
                    postAnswers(unsyncedAnswers);
                }
            }

            @Override
            public void onError(Exception e) {
                syncError(e);
            }
        });
    }

    private void postAnswers(final Map<String, Answer> unsyncedAnswers) {
        JSONArray answerJSONArray = new JSONArray();
        for (Answer a : unsyncedAnswers.values()) {
            try {
                answerJSONArray.put(a.toJSONObject());
            } catch (JSONException e) {
                // One answer that fails to serialise aborts the whole upload before any request is
                // sent.
                syncError(e);
                return;
            }
        }
        AdmAPI.post(answerJSONArray, mContext.getString(R.string.answer_API), contentPack, null, null, mContext, new JSONArrayConnectionListener() {
            @Override
            public void onSuccess(JSONArray responseObject, int statusCode, Header[] headers) {
                ArrayList<Answer> list = new ArrayList<>();
                for (int i = 0; i < responseObject.length(); i++) {
                    String ref = responseObject.optJSONObject(i).optString("$ref", null);
                    if (ref == null) {
                        Log.w(LOG_TAG, "A server answer confirmation lacked the $ref attribute. Ignoring...");
                    } else {
                        // Removing each confirmed entry has two effects. A repeated $ref is logged
                        // as unknown the second time, and whatever remains in the map afterwards
                        // was not confirmed. For example, sending a, b and c and getting back a, a
                        // and c marks a and c, logs the second a, and leaves b unsynced.
                        Answer a = unsyncedAnswers.remove(ref);
                        if (a == null) {
                            Log.w(LOG_TAG, "Received server answer confirmation for an answer we didn't sync. Ignoring...");
                        } else {
                            list.add(a);
                        }
                    }
                }
                if (!unsyncedAnswers.isEmpty()) {
                    Log.w(LOG_TAG, mContext.getString(R.string.errorNotAllAnswersSynced));
                }
                // Only confirmed answers are marked. This runs even when the list is empty, and
                // completion is reported after the store callback returns.
                markAnswersAsSynced(list);
            }

            @Override
            public void onError(Exception e, int statusCode, Header[] headers) {
                syncError(e);
            }
        });
    }

    private void markAnswersAsSynced(List<Answer> answers) {
        AnswerStore.markAnswersAsSynced(answers, mContext, contentPack, new AnswerStore.Callback() {
            @Override
            public void onSuccess(Map<String, Answer> unsyncedAnswers) {
                syncComplete("AnswerSyncOperation Done!");
            }

            @Override
            public void onError(Exception e) {
                syncError(e);
            }
        });
    }


}
