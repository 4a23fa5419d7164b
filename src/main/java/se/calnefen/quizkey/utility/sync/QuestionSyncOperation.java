/*
 * Fetches changed questions for one content pack from the server and writes them into the question
 * store, following partial responses page by page. Each request sends the pack's stored questions
 * timestamp as If-Modified-Since, with a limit of 1000. A response's Last-Modified header is saved
 * back to the pack, so the next page, or the next sync, asks from that point. A 206 status sends
 * the body to a store update and requests again, while any other status ends the server side. The
 * listener hears success, or the last store error, only when the server side is done and no store
 * update is pending.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import se.calnefen.android.library.api.JsonStreamApi;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.store.QuestionStore;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.utility.network.AdmAPI;

public class QuestionSyncOperation {

    private ContentPack contentPack;

    private ServiceListener syncListener;

    /**
     * Set at construction; used only for the elapsed-time log line of the final report.
     */
    private Date syncStartDate;

    private Context mContext;

    /**
     * Becomes true on the first response that is not 206, meaning no more pages will be requested.
     */
    private boolean serverSyncDone = false;
    /**
     * Number of store updates started but not yet answered; incremented in dbSync and decremented
     * in its callbacks.
     */
    private int numDbTasks;
    private Exception lastException = null;

    public static void sync(Context ctx, ContentPack cpk, ServiceListener listener) {
        new QuestionSyncOperation(ctx, cpk, listener);
    }

    /**
     * Private, so instances come only from sync; the constructor sends the first request.
     */
    private QuestionSyncOperation(Context context, ContentPack contentPack, ServiceListener serviceSyncListener) {
        this.numDbTasks = 0;

        this.contentPack = contentPack;
        syncStartDate = new Date();
        this.syncListener = serviceSyncListener;
        this.mContext = context;
        syncQuestions();
    }

    private void syncReturnsWithError(Exception e) {
        Log.v(toString(), "QuestionSyncOperation failed (elapsed time: " + msecondsSince(syncStartDate) + " msecs)");
        if (syncListener != null) {
            syncListener.onError(e);
        }
    }

    private void syncReturns(String data) {
        Log.v(toString(), "QuestionSyncOperation done (elapsed time: " + msecondsSince(syncStartDate) + " msecs)");
        if (syncListener != null) {
            syncListener.onSuccess(data);
        }
    }

    /**
     * Also re-entered for each further page after a 206 response, each time rereading the pack's
     * stored timestamp.
     */
    public void syncQuestions() {
        Date questionsLastModified = contentPack.getQuestionsLastModified();
        // A pack that was never synced asks from the epoch, so the server treats everything as
        // modified.
        if (questionsLastModified == null) questionsLastModified = new Date(0);
        String prefLastSync = CommonSimpleDateFormats.parseRFC1123DateToString(questionsLastModified);
        Log.v(toString(), "Syncing questions since: " + prefLastSync);


        final HashMap<String, String> params = new HashMap<>();
        params.put("limit", "1000");

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("If-Modified-Since", prefLastSync);

        AdmAPI.get(mContext.getString(R.string.question_API), contentPack, params, headers, mContext, new JsonStreamApi.Listener() {
            @Override
            public void onSuccess(JsonReader reader, int statusCode, Header[] headers) {

                // Read the Last-Modified header of the response
                String lastmodified = null;
                Date questionsLastModified = null;
                // Header names are matched case-insensitively, and only the first Last-Modified
                // header is used.
                for (Header h : headers) {
                    if (h.getName().equalsIgnoreCase("Last-Modified")) {
                        lastmodified = h.getValue();
                        break;
                    }
                }

                if (lastmodified != null) {
                    try {
                        questionsLastModified = CommonSimpleDateFormats.parseRFC1123StringToDate(lastmodified);
                    } catch (ParseException e) {
                        // On a parse failure the date stays null and is still stored below,
                        // because the raw header string was present.
                        e.printStackTrace();
                    }
                } else {
                    questionsLastModified = null;
                }


                // Update the database to store the header values
                if (lastmodified != null)
                    contentPack.setQuestionsLastModified(questionsLastModified, mContext);

                // Set before dbSync so that a store callback arriving during dbSync already sees
                // the server side finished and can report.
                if (statusCode != 206) {
                    serverSyncDone = true;
                }


                // 206 means a partial response, more questions follow
                if (statusCode == 206 || statusCode == 200) {
                    dbSync(reader, statusCode);
                } else {
                    // Other statuses, such as 304 Not Modified (the standard answer to
                    // If-Modified-Since), carry no questions to store, so the operation only
                    // checks whether it can finish.
                    rendevouz();
                }

                if (statusCode == 206) {
                    Log.v(toString(), "Code = 206 there are more questions from server");
                    // The next page asks from the Last-Modified value just stored on the pack, so
                    // each page continues where the previous one ended.
                    syncQuestions();
                }
            }

            @Override
            public void onError(Exception e, int statusCode, Header[] headers) {
                Log.v(toString(), e.getLocalizedMessage(), e);
                // A network error is reported at once, even if store updates from earlier pages
                // are still pending.
                syncReturnsWithError(e);
            }
        });
    }

    private void dbSync(JsonReader reader, int statusCode) {
        numDbTasks++;
        QuestionStore.updateQuestions(reader, mContext, contentPack, new QuestionStore.Callback() {
            @Override
            public void onSuccess(List<Question> list) {
                numDbTasks--;
                rendevouz();
            }

            @Override
            public void onError(Exception e) {
                lastException = e;
                numDbTasks--;
                rendevouz();
            }
        });
    }

    /**
     * Example trace: a 206 then a 200 response. The first starts a store update (count 1) and
     * requests again, and that update's callback finds serverSyncDone false and does nothing. The
     * 200 sets the flag and starts another update, and the report comes when the count drops back
     * to 0.
     */
    private void rendevouz() {
        if (serverSyncDone && numDbTasks == 0) {
            if (lastException == null)
                syncReturns("QuestionSyncOperation Done!");
            else
                syncReturnsWithError(lastException);
        }
    }

    /**
     * Milliseconds from the given date to now, computed from epoch times.
     */
    private long msecondsSince(Date d) {
        return new Date().getTime() - d.getTime();
    }
}
