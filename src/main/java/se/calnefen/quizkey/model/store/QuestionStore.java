package se.calnefen.quizkey.model.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import se.calnefen.android.library.db.DbOperation;
import se.calnefen.android.library.db.DbService;
import se.calnefen.quizkey.library.providers.QuizkeyContentProvider;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.question.ImageQuestion;

/**
 * Static helpers that run question reads and writes as DbService operations and report back
 * through Callback.
 */
public class QuestionStore
{
  public static final String LOG_TAG = "QuestionStore";
  
  public static final String TABLE_NAME = "questions";
  private static final int MIN_PRIORITY = 100;
  private static final int LOAD_NUM_QUESTIONS = 100;

  public static Uri getContentUri(Context context, String cpkID)
  {
    return Uri.parse(QuizkeyContentProvider.getContentUriBase(context) + cpkID + "/questions");
  }

  private static double generateInitialPriority(int previousVote)
  {
    previousVote = Math.max(Math.min(previousVote, 5), -5);
    double intervalWidth = MIN_PRIORITY - 33;
    double intervalStart = intervalWidth * (5 - previousVote) / 10;
    return (new Random().nextInt(33) + intervalStart) % 33 + intervalStart;
  }

  /**
   * Asynchronous upsert through the ContentResolver: queries by _ID, then updates or inserts. It
   * takes no callback, so callers get no result.
   */
  public static void saveQuestion(Question question, Context ctx)
  {
    Log.v(LOG_TAG, "saveQuestion");
    
    DbService.run(
        new DbOperation(ctx)
        {
          @Override
          public void onDbThread() throws Exception
          {
            Log.v("BgOperation", "DB: saveQuestion: run()");
            
            ContentResolver cR = ctx.getContentResolver();
            
            String[] projection = {"_ID"};
            String selection = "_ID=?";
            String[] selectionArgs = {String.valueOf(question.getID())};
            
            // A null cursor is handled like "not found", so the question gets inserted.
            Cursor c = cR.query(getContentUri(ctx, question.getCpkID()), projection, selection, selectionArgs, null);
            try
            {
              // Update when the question already exists, otherwise insert it
              if(c != null && c.getCount() > 0)
              {
                 cR.update(getContentUri(ctx, question.getCpkID()), question.getContentValues(), selection, selectionArgs);
              }
              else
              {
                cR.insert(getContentUri(ctx, question.getCpkID()), question.getContentValues());
              }
            }
            finally
            {
              if(c != null) c.close();
            }
          }
    
          @Override
          public void onSuccess()
          {
          }
    
          @Override
          public void onError(Exception e)
          {
          }
        });
  }

  /**
   * Loads <i>LOAD_NUM_QUESTIONS</i> random questions from the database.
   *
   * @param ctx Context to use when communicating with database
   * @param cpk {@link ContentPack} to load questions for
   * @param callback Callback to use for delivering a list of questions
   */
  public static void loadQuestions(Context ctx, ContentPack cpk, final Callback callback)
  {
    Log.v(LOG_TAG, "loadQuestions");

    // Only this operation passes HIGH_PRIORITY to DbOperation; the others here use the
    // default constructor.
    DbService.run(
      new DbOperation(ctx, DbOperation.HIGH_PRIORITY)
      {
        // The list is created with the operation, filled in onDbThread and handed to the
        // callback in onSuccess.
        List<Question> loadedQuestions = new ArrayList<>(LOAD_NUM_QUESTIONS);

        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: loadQuestions: run()");

          ContentResolver cR = ctx.getContentResolver();
          // Picks only rows not yet marked used and not of type TXTMAP, within the content pack
          // chosen by the URI.
          String selection = "type!=? AND " +
                             "used=?";
          // The LIMIT rides on the sort order because this query call has no separate limit
          // argument, so at most LOAD_NUM_QUESTIONS rows come back in random order.
          String sortOrder = "RANDOM() LIMIT " + LOAD_NUM_QUESTIONS;
          String[] selectionArgs = {"TXTMAP", "0"};

          // Throwing here ends the operation before any query is made.
          if(cpk == null)
          {
            throw new Exception("No current ContentPack. Cannot fill pool!");
          }

          String cpkID = cpk.getUUID();

          // Get questions from database
          Cursor c = cR.query(getContentUri(ctx, cpkID),
                              null,
                              selection,
                              selectionArgs,
                              sortOrder);
          if(c == null)
          {
            throw new Exception("Failed opening database");
          }
          else
          {
            // On an empty result the cursor is closed, the list stays empty and the used flags are
            // left as they are.
            if(c.moveToFirst())
            {
              try
              {
                // Collect text and image questions, skipping duplicates
                while(!c.isAfterLast())
                {
                  // Rows of a type other than TXTIMG or TXT are skipped but still count toward the
                  // LIMIT.
                  String type = c.getString(c.getColumnIndex("type"));

                  if (type.equals("TXTIMG"))
                  {
                    ImageQuestion q = new ImageQuestion(c, cpkID);
                    // Duplicate detection relies on the equals of Question and ImageQuestion.
                    if(!loadedQuestions.contains(q))
                    {
                      loadedQuestions.add(q);
                    }
                  }
                  else if(type.equals("TXT"))
                  {
                    Question q = new Question(c, cpkID);
                    if(!loadedQuestions.contains(q))
                    {
                      loadedQuestions.add(q);
                    }
                  }

                  c.moveToNext();
                }
              }
              finally
              {
                if(c != null)
                {
                  c.close();
                }
              }

              // Fewer rows than one batch means the unused pool was smaller than
              // LOAD_NUM_QUESTIONS. Every row of the pack is then reset to unused so the next load
              // draws from the full set. The short list is still delivered: with 37 unused, 37 are
              // returned and all rows reset.
              if(loadedQuestions.size() < LOAD_NUM_QUESTIONS)
              {
                // All questions have been used... set KEY_USED to 0 for all entities
                ContentValues values = new ContentValues();
                values.put("used", 0);

                // Update all KEY_USED columns with value 0
                cR.update(getContentUri(ctx, cpkID), values, "used!=?", new String[] {"0"});
                Log.v("BgOperation", "All questions have been used... setting KEY_USED" +
                                     " to 0 across the board");
              }
            }
            else
            {
              c.close();
            }
          }
        }

        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: loadQuestions: onSuccess()");

          // The list may be empty or shorter than LOAD_NUM_QUESTIONS.
          if(callback != null) callback.onSuccess(loadedQuestions);
        }

        @Override
        public void onError(Exception e)
        {
          Log.v("BgOperation", "DB: loadQuestions: onError()");

          if(callback != null) callback.onError(e);
        }
      }
    );
  }

  private static double intervalStartForUsedQuestion(int previousVote)
  {
    previousVote = Math.max(Math.min(previousVote, 5), -5);
    return 100.0 * (50/2.0 - previousVote) / (50 - 10);
  }

  private static int generateSequenceNo(double intervalStart)
  {
    double intervalWidth = 50;
    double sequenceNo = intervalStart + new Random().nextInt((int)intervalWidth);

    if(sequenceNo > 100) sequenceNo = 100;
    if(sequenceNo < 1) sequenceNo = 1;

    return (int)sequenceNo;
  }

  /**
   * Stream and update question contents into the internal database. This method
   * expects to read an array of question objects from the reader.
   *
   * @param reader a JsonReader object to read from
   * @param ctx the context to re-use when accessing the ContentProvider
   * @param cpk {@link ContentPack} to update question for
   * @param callback a callback to notify on success or error
   */
  public static void updateQuestions(
    JsonReader reader,
    Context ctx,
    ContentPack cpk,
    final Callback callback)
  {
    Log.v(LOG_TAG, "updateQuestions");

    DbService.run(
      new DbOperation(ctx)
      {
        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: updateQuestions: run()");

          int count, deletedCount, numDeletesFlagged, numInsertedUpdated;
          List<String> deleteFlagged;
          ContentValues cv;
          Date opTick, opStart;

          deletedCount = numDeletesFlagged = numInsertedUpdated = 0;
          deleteFlagged = new ArrayList<>();
          cv = new ContentValues();
          opStart = new Date();

          // cpk must be non-null here; its UUID is read without a check.
          final Uri uri = getContentUri(ctx, cpk.getUUID());
          SQLiteDatabase db = QuizkeyContentProvider.getDb(uri, ctx);

          try
          {
            // Phase one writes all upserts in a single transaction, while deletes are only
            // collected. If parsing fails partway, the finally block ends the transaction without
            // marking it successful, so every upsert from this stream is rolled back.
            db.beginTransaction();
            reader.beginArray();

            while(reader.hasNext())
            {
              cv.clear();
              Question.parseJsonStream(reader, cv);

              // If item is flagged for delete, add its ID to a list
              if(((Number)cv.get("deleted")).intValue() == 1)
              {
                Number id = (Number)cv.get("_ID");
                deleteFlagged.add(id.toString());
              }
              // Insert or replace entry into database
              else if(db.insertWithOnConflict(
                TABLE_NAME,
                "text",
                cv,
                SQLiteDatabase.CONFLICT_REPLACE) > 0)
              {
                ++numInsertedUpdated;
              }
            }

            reader.endArray();
            db.setTransactionSuccessful();
            // Committing and ending here keeps the upserts even if the delete phase fails. The
            // finally block then ends only the transaction begun below.
            db.endTransaction();
            // toString() belongs to this anonymous operation and serves as the log tag.
            Log.d(toString(), "Inserted/updated: " + numInsertedUpdated + " questions in "
                              + msecondsSince(opStart) + " msecs");

            opTick = new Date();
            db.beginTransaction();

            // Execute delete operation if necessary for any deprecated questions
            for(String id : deleteFlagged)
            {
              // A missing ID deletes 0 rows, so deletedCount can be lower than numDeletesFlagged.
              count = db.delete(
                TABLE_NAME,
                "_ID=?",
                new String[] {id});

              deletedCount += count;
              numDeletesFlagged++;
            }

            db.setTransactionSuccessful();
            Log.d(toString(), "Deleted: " + deletedCount + " " +
                             "questions (of " + numDeletesFlagged + " flagged) in " + msecondsSince(opTick) + " msecs");
          }
          finally
          {
            if(db != null && db.isOpen())
            {
              db.endTransaction();
              db.close();
            }

            // The reader is closed on every path, including after a failed parse.
            reader.close();
          }
        }

        private long msecondsSince(Date d)
        {
          return new Date().getTime() - d.getTime();
        }

        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: updateQuestions: onSuccess()");

          if(callback != null)
            callback.onSuccess(null);
        }

        @Override
        public void onError(Exception e)
        {
          if(callback != null)
            callback.onError(e);
        }
      }
    );
  }

  /**
   * Store questions from a JSONArray object to the
   * current instance's ContentProvider. This method works well for
   * smaller collections of questions.
   *
   * @param questions JSONArray of questions
   * @param ctx Context to use for communicating with ContentProvider
   * @param cpk {@link ContentPack} to update question for
   * @param callback a Callback to notify when done or in case of error
   */
  public static void updateQuestions(
    JSONArray questions,
    Context ctx,
    ContentPack cpk,
    final Callback callback)
  {
    Log.v(LOG_TAG, "updateQuestions");

    DbService.run(
      new DbOperation(ctx)
      {
        @Override
        public void onDbThread() throws Exception
        {
          Log.v("BgOperation", "DB: updateQuestions: run()");

          JSONObject json;
          String sid;
          final int totalItems;
          int insCount, delCount, count, procCount;
          Date opTick, opStart;
          ContentValues cv;

          opStart = new Date();

          final Uri uri = getContentUri(ctx, cpk.getUUID());
          SQLiteDatabase db = QuizkeyContentProvider.getDb(uri, ctx);

          // Cache some information about the JSON collection
          delCount = insCount = procCount = 0;
          totalItems = questions.length();

          try
          {
            // This variant runs in the reverse order of the streaming one: deletes commit first in
            // their own transaction, then upserts run. An item flagged with d == 1 is never
            // inserted.
            db.beginTransaction();

            // Try to do a bulk delete first
            for(int i = 0; i < totalItems; i++)
            {
              // Every array element must be a JSON object; optJSONObject yields null otherwise.
              json = questions.optJSONObject(i);
              // "i" holds the row ID. optInt returns 0 for a missing "d", so an item without it is
              // upserted.
              sid = json.optString("i");

              // Handle delete request
              if(json.optInt("d") == 1)
              {
                count = db.delete(
                  TABLE_NAME,
                  "_ID=?",
                  new String[] {sid});

                delCount += count;
                procCount++;
              }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(toString(), "Deleted: " + delCount + " " +
                             "questions (of " + procCount + " flagged) in " + msecondsSince(opStart) + " msecs");

            opTick = new Date();
            db.beginTransaction();
            cv = new ContentValues();

            // INSERT/UPDATE
            for(int i = 0; i < totalItems; i++)
            {
              json = questions.optJSONObject(i);
              // Insert or update if no delete request detected
              if(json.optInt("d") != 1)
              {
                cv.clear();
                Question.populateContentValues(json, cv);

                // Update the question or insert new question
                if(db.insertWithOnConflict(
                    TABLE_NAME,
                    "text",
                    cv,
                    SQLiteDatabase.CONFLICT_REPLACE) > 0)
                {
                  insCount++;
                }
              }
            }

            db.setTransactionSuccessful();
            Log.d(toString(), "Inserted/updated: " + insCount + " questions in "
                              + msecondsSince(opTick) + " msecs");
          }
          finally
          {
            // After a failure in the first phase this ends that transaction uncommitted, so no
            // deletes are kept.
            if(db != null && db.isOpen())
            {
              db.endTransaction();
              db.close();
            }
          }
        }

        private long msecondsSince(Date d)
        {
          return new Date().getTime() - d.getTime();
        }

        @Override
        public void onSuccess()
        {
          Log.v("BgOperation", "DB: updateQuestions: onSuccess()");

          if(callback != null)
            callback.onSuccess(null);
        }

        @Override
        public void onError(Exception e)
        {
          if(callback != null)
            callback.onError(e);
        }
      }
    );
  }

  /**
   * Callback interface for loading of a set of questions.
   *
   */
  public interface Callback
  {
    /**
     * Called when a question or list of questions has been successfully loaded
     * from DB. Returns a list of questions if the calling method expects it.
     *
     * @param questions an optional list of loaded questions
     */
    void onSuccess(List<Question> questions);

    /**
     * Called in the event of an error or failure. In this case no questions are
     * returned.
     *
     * @param e the error that occurred
     */
    void onError(Exception e);
  }
}
