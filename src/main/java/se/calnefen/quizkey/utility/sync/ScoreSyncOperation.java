/*
 * Uploads the scores that the score store reports as not yet synced for one content pack, and
 * marks the scores the server confirms as synced. The unsynced scores arrive as a map keyed by
 * reference string, and all values are posted as one JSON array. Each element of the response
 * names a score by its "$ref" field. Confirmed scores are removed from the map and passed to the
 * store, so what remains afterwards is what the server did not confirm. The listener gets success
 * when nothing was pending or when marking finishes, and an error from any failing step.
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
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Score;
import se.calnefen.quizkey.model.store.ScoreStore;
import se.calnefen.quizkey.utility.network.AdmAPI;

public class ScoreSyncOperation {
	
	private static final String LOG_TAG = "ScoreSyncOperation";



    private ContentPack contentPack;

    private ServiceListener syncListener;

    private Context mContext;

    /**
     * Construction alone drives the sync; no handle is returned, and the outcome comes only
     * through the listener.
     */
    public static void sync(Context ctx, ContentPack cpk, ServiceListener syncListener){
        new ScoreSyncOperation(ctx, cpk, syncListener);
    }

    private ScoreSyncOperation(Context context, ContentPack contentPack, ServiceListener syncListener) {

        this.contentPack = contentPack;
        mContext = context;
        this.syncListener = syncListener;
        syncScore();

    }

    private void syncScore()  {


        ScoreStore.getNonSynced(mContext, contentPack, new ScoreStore.Callback() {
            @Override
            public void onSuccess(Map<String, Score> unsyncedMap) {
                // With nothing unsynced, success is reported without contacting the server.
                if(unsyncedMap.isEmpty())
                    syncComplete("ScoreSyncOperation Done! no scores to sync");
                else
                    postScores(unsyncedMap);
            }

            @Override
            public void onError(Exception e) {
                syncError(e);
            }
        });
    }

    private void postScores(final Map<String, Score> unsyncedMap) {
        JSONArray scoreJSONArray = new JSONArray();
        try {
            // If any score fails to convert, the whole upload is abandoned before posting.
            for (Score s : unsyncedMap.values()) {
                scoreJSONArray.put(s.toJSONObject());
            }
        }catch(JSONException e){
            syncError(e);
            return;
        }
        AdmAPI.post(scoreJSONArray,
                mContext.getString(R.string.score_API),
                contentPack,
                null,
                null,
                mContext,
                new JSONArrayConnectionListener() {
            @Override
            public void onSuccess(JSONArray responseObject, int statusCode, Header[] headers) {
                ArrayList<Score> markAsSyncedList = new ArrayList<>();
                for (int i = 0; i < responseObject.length(); i++) {
                    // The "$ref" value must equal the key under which the score sits in the
                    // unsynced map.
                    String ref = responseObject.optJSONObject(i).optString("$ref");
                    if (ref == null) {
                        Log.w(LOG_TAG, "A server score confirmation lacked the $ref attribute. Ignoring...");
                        continue;
                    }

                    // Removing rather than reading means a second confirmation for the same
                    // reference finds null and is skipped, so each score is marked at most once.
                    Score score = unsyncedMap.remove(ref);
                    if (score == null) {
                        Log.w(LOG_TAG, "Received server score confirmation for a score we didn't sync. Ignoring...");
                        continue;
                    }

                    markAsSyncedList.add(score);
                }
                // Unconfirmed leftovers are only logged; the sync still ends in success, and those
                // scores stay unsynced in the store for a later run.
                if (!unsyncedMap.isEmpty()) {
                    Log.w(LOG_TAG, mContext.getString(R.string.errorNotAllScoresSynced));
                }
                // Called even when no confirmation matched, so the listener always gets an answer
                // after a successful post.
                markAsSynced(markAsSyncedList);
            }

            @Override
            public void onError(Exception e, int statusCode, Header[] headers) {
                syncError(e);
            }
        });

      }

    private void markAsSynced(List<Score> scores) {
        ScoreStore.markAsSynced(scores, mContext, contentPack, new ScoreStore.Callback() {

            @Override
            public void onSuccess(Map<String, Score> unsynced) {
                // The map passed to this callback is not used; finishing the marking is enough to
                // report success.
                syncComplete("ScoreSyncOperation Done!");
            }

            @Override
            public void onError(Exception e) {
                syncError(e);
            }
        });
    }

    private void syncError(Exception e) {
        if (syncListener != null) {
            syncListener.onError(e);
        }
    }

    private void syncComplete(String data) {
        if (syncListener != null) {
            syncListener.onSuccess(data);
        }
    }

}
