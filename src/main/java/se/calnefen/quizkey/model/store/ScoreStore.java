/*
 * Persists quiz scores per content pack through the app's content provider and tracks which ones
 * still need reporting. Every operation is wrapped in a DbOperation handed to DbService.run, so
 * the database work happens in onDbThread and the caller hears back through onSuccess or onError.
 * Saving a score starts a sync, which in turn can use getNonSynced to collect unreported rows and
 * markAsSynced to clear them once sent.
 */
package se.calnefen.quizkey.model.store;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.calnefen.android.library.db.DbOperation;
import se.calnefen.android.library.db.DbService;
import se.calnefen.quizkey.library.providers.QuizkeyContentProvider;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Score;
import se.calnefen.quizkey.utility.sync.ScoreSyncOperation;
import se.calnefen.quizkey.utility.sync.ServiceListener;

public class ScoreStore
{
  public static final String LOG_TAG = "ScoreStore";

  public static final String TABLE_NAME = "scores";
  
  public static Uri getContentUri(Context context, String cpkID)
  {
    return Uri.parse(QuizkeyContentProvider.getContentUriBase(context) + cpkID + "/scores");
  }
  
  /**
   * Inserts the score row and then starts a score sync for the same content pack, both on the DB
   * thread; the listener is passed to the sync and also receives this operation's own success
   * (with null) or error.
   */
  public static void saveScore(Score score, Context ctx, ContentPack cpk, ServiceListener listener)
  {
    Log.v(LOG_TAG, "saveScore");
    
    DbService.run(
      new DbOperation(ctx)
      {
        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: saveScore: run()");
          
          ContentResolver cR = ctx.getContentResolver();
  
          // Any exception thrown here reaches onError, and the sync below is then never started.
          cR.insert(getContentUri(ctx, cpk.getUUID()), score.getContentValues());
          
          // If we got this far fire off sync attempt
          ScoreSyncOperation.sync(ctx, cpk, listener);
        }
  
        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: saveScore: onSuccess()");
  
          if(listener != null) listener.onSuccess(null);
        }
  
        @Override
        public void onError(Exception e)
        {
          Log.v("BgOperation", "DB: saveScore: onError()");
  
          if(listener != null) listener.onError(e);
        }
      }
    );
  }
  
  /**
   * Delivers every score whose reported column is 0, keyed by Score.getRef(), to the callback.
   */
  public static void getNonSynced(Context ctx, ContentPack cpk, Callback callback)
  {
    Log.v(LOG_TAG, "getNonSynced");

    DbService.run(
      new DbOperation(ctx)
      {
        // Filled on the DB thread and read in onSuccess, so the callback only sees it after the
        // query loop has finished.
        Map<String, Score> unsynced = new HashMap<>();

        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: getNonSynced: run()");

          ContentResolver cR = ctx.getContentResolver();
          String selection = "reported=?";
          String[] selectionArgs = {"0"};
          Cursor c;
          Score s;

          // Get scores from database which have not been reported
          c = cR.query(getContentUri(ctx, cpk.getUUID()), null, selection, selectionArgs, null);

          if(c == null)
          {
            throw new Exception("Failed opening database");
          }
          else
          {
            try
            {
              // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
              // skipped and an empty map is delivered.
              c.moveToFirst();

              while(!c.isAfterLast())
              {
                s = new Score(c, cpk.getUUID());
                // Two rows with the same ref keep only the later one in the map.
                unsynced.put(s.getRef(), s);
                c.moveToNext();
              }
            }
            finally
            {
              if(c != null) c.close();
            }
          }
        }

        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: getNonSynced: onSuccess()");

          if(callback != null) callback.onSuccess(unsynced);
        }

        @Override
        public void onError(Exception e)
        {
          Log.v("BgOperation", "DB: getNonSynced: onError()");

          if(callback != null) callback.onError(e);
        }
      }
    );
  }
  
  /**
   * Removes each given score's row by its _ID; callers get null on success.
   */
  public static void markAsSynced(
    final List<Score> scores,
    Context ctx,
    ContentPack cpk,
    Callback callback)
  {
    Log.v(LOG_TAG, "markAsSynced");
    
    DbService.run(
      new DbOperation(ctx)
      {
        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: markAsSynced: run()");
          
          ContentResolver cR = ctx.getContentResolver();
                  
          String selection = "_ID=?";
          
          for(Score s : scores)
          {
            // Mark score as reported
            s.setReported(true);
            // The reported flag set above changes only the in-memory Score, while the row itself
            // is deleted below.
            String[] selectionArgs = {String.valueOf(s.getID())};
            
            cR.delete(getContentUri(ctx, cpk.getUUID()), selection, selectionArgs);
          }
  
        }
        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: markAsSynced: onSuccess()");
          
          if(callback != null) callback.onSuccess(null);
        }
  
        @Override
        public void onError(Exception e)
        {
          Log.v("BgOperation", "DB: markAsSynced: onError()");
          
          if(callback != null) callback.onError(e);
        }
      }
    );
  }

  /**
   * getNonSynced passes the map of unreported scores to onSuccess, whereas markAsSynced always
   * passes null.
   */
  public interface Callback
  {
    void onSuccess(Map<String, Score> map);
    void onError(Exception e);
  }
}
