/*
 * Starts content pack syncs and installs, and broadcasts their progress to app-wide listeners held
 * in static state. Starting a sync or install sets isSyncing and tells every registered listener
 * it is in progress. The caller's listener is wrapped, so that on finish the flag is cleared and
 * all registered listeners are notified before the result reaches the caller. syncIfNecessary
 * starts a sync only when the pack's last sync time is missing or older than its sync interval,
 * and otherwise answers the caller at once. The class also builds a localized "last synced"
 * summary from the pack's last sync time.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;

public class SyncManager {

    public static final String LOG_TAG = "SyncManager";
    /**
     * A single flag for all packs, so overlapping syncs share it and the first one to finish
     * clears it.
     */
    private static boolean isSyncing = false;
    private static List<SyncListener> syncListeners = new ArrayList<>();

    /**
     * All callbacks default to doing nothing, so a subclass overrides only the ones it needs.
     */
    public static abstract class SyncListener {
        public void onSyncInProgress() {

        }

        public void onSyncSuccess() {

        }

        public void onSyncError(Exception e) {

        }

        public void onSyncComplete() {

        }

    }

    /**
     * Returns null when no sync was started, and in that case the caller's onSuccess has already
     * run with the unchanged pack.
     */
    public static WeakReference<ContentPackSyncOperation> syncIfNecessary(ContentPack cpk, Context ctx, ContentPackSyncOperation.Listener syncListener) {

        if (isOutdated(cpk)) {
            Log.v(LOG_TAG, "Syncing!");

            return sync(cpk, ctx, syncListener);
        } else {
            if (syncListener != null) {
                syncListener.onSuccess(cpk);
            }
            Log.v(LOG_TAG, "Blir de någon sync? Nej, där blir det nej, bestämt nej, SyncOperation säger nej.");
            return null;
        }
    }

    public static WeakReference<ContentPackSyncOperation> install(String cpkID, Context ctx, ContentPackSyncOperation.Listener listener) {
        syncStarting();
        return ContentPackSyncOperation.install(cpkID, ctx, wrapListener(listener));
    }

    public static WeakReference<ContentPackSyncOperation> sync(ContentPack cpk, Context ctx, ContentPackSyncOperation.Listener syncListener) {
        syncStarting();
        return ContentPackSyncOperation.sync(cpk, ctx, wrapListener(syncListener));
    }

    /**
     * A listener registered while a sync is running is told about it immediately instead of
     * waiting for the next start.
     */
    public static void registerListener(SyncListener l) {
        syncListeners.add(l);

        if (isSyncing)
            l.onSyncInProgress();
    }

    public static void unregisterListener(SyncListener l) {
        syncListeners.remove(l);
    }

    private static void syncStarting() {
        isSyncing = true;
        for (SyncListener l : syncListeners) {
            l.onSyncInProgress();
        }
    }

    private static void syncSuccess() {
        isSyncing = false;
        for (SyncListener l : syncListeners) {
            // Every listener gets the specific outcome first and then the common completion call.
            l.onSyncSuccess();
            l.onSyncComplete();
        }
    }

    private static void syncError(Exception e) {
        isSyncing = false;
        for (SyncListener l : syncListeners) {
            l.onSyncError(e);
            l.onSyncComplete();
        }
    }

    /**
     * Global listeners are updated before the caller's own listener, and a null caller listener is
     * allowed.
     */
    private static ContentPackSyncOperation.Listener wrapListener(final ContentPackSyncOperation.Listener listener) {
        return new ContentPackSyncOperation.Listener() {
            @Override
            public void onSuccess(ContentPack cpk) {
                SyncManager.syncSuccess();
                if (listener != null)
                    listener.onSuccess(cpk);
            }

            @Override
            public void onError(Exception e) {
                SyncManager.syncError(e);
                if (listener != null)
                    listener.onError(e);
            }
        };

    }

    /**
     * Example: last synced two days ago with an interval of 86400 seconds gives 172800 > 86400, so
     * the pack is outdated; a pack never synced is always outdated.
     */
    private static boolean isOutdated(ContentPack cpk){
        Date lastSync = cpk.getLastSynced();
        if (lastSync == null) {
            return true;
        } else {
            Date now = new Date();
			// This one-day default is replaced by the pack's own interval, which is compared as
			// seconds.
			double intervalSeconds = (60 * 60 * 24); // Default to a day
            if (cpk != null)
                intervalSeconds = cpk.getSyncInterval();

            if (secondsBetween(lastSync, now) > intervalSeconds)
                return true;

            return false;
        }
    }

    /**
     * Returns -1 when the end lies before the start. Otherwise it returns whole seconds,
     * truncated, so 90,500 ms becomes 90.
     */
    protected static long secondsBetween(Date startDate, Date endDate) {

        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);


        long seconds;

        if (eDate.before(sDate)) {
            seconds = -1;
        } else {
            long diffInMs = endDate.getTime() - startDate.getTime();
            seconds = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
        }

        return seconds;
    }

    /**
     * The calendar holds the full instant, including the time of day, not just the date.
     */
    protected static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);            // set cal to date

        return cal;
    }

    /**
     * Picks the largest unit passed. 90 minutes (5,400,000 ms) falls in the hours bucket and gives
     * 1, while 30 seconds gives "just now". Over a day uses a fixed string with no count.
     */
    private static String getTimeIntervalStringSince(Date syncDate, Context ctx) {
        Date now = new Date();
        long interval = now.getTime() - syncDate.getTime();
        Log.v("SyncHelper", "getTimeSince: now: " + now + " syncDate: " + syncDate + " interval: " + interval);
        String strLastSync = null;
        if (interval > 24 * 60 * 60 * 1000) {     // 1 day
            strLastSync = ctx.getString(R.string.sync_summary_days_ago);
        } else if (interval > 60 * 60 * 1000) {  // 1 hour
            strLastSync = ctx.getString(R.string.sync_summary_hours_ago, (int) (interval / (60 * 60 * 1000)));
        } else if (interval > 60 * 1000) {       // 1 minute
            strLastSync = ctx.getString(R.string.sync_summary_minutes_ago, (int) (interval / (60 * 1000)));
        } else {
            strLastSync = ctx.getString(R.string.sync_summary_just_now);
        }
        // The chosen phrase is inserted into the outer summary string resource.
        return ctx.getString(R.string.sync_summary, strLastSync);
    }

    public static String getTimeIntervalSinceLastSync(ContentPack cpk, Context ctx) {
        return getTimeIntervalStringSince(cpk.getLastSynced(), ctx);
    }

}
