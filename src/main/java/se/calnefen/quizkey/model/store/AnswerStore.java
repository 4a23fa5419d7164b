/*
 * Keeps answers in a per-content-pack table reached through the Quizkey content provider. Each
 * operation runs on the DbService thread and reports back through DbOperation callbacks.
 * saveAnswer inserts or updates a row and then starts answer syncing. getNonSyncedAnswers collects
 * rows not yet reported. markAnswersAsSynced removes the rows of answers that have been sent.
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
import se.calnefen.quizkey.model.Answer;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.utility.sync.AnswerSyncOperation;

public class AnswerStore {
	public static final String LOG_TAG = "AnswerStore";
	
	public static final String TABLE_NAME = "answers";
	public static final String KEY_ID = "_ID";

	
	/**
	 * The URI is the provider base, then the pack id, then "/answers", so each content pack has
	 * its own answer table.
	 */
	public static Uri getContentUri(Context ctx, String ownerCpkID){
		return Uri.parse(QuizkeyContentProvider.getContentUriBase(ctx)+ownerCpkID+"/"+TABLE_NAME);
	}
	
	

	
	
	
	/**
	 * An upsert keyed on the answer's _ID: a lookup with no matching row inserts the row,
	 * otherwise the row is updated with the same ContentValues.
	 */
	public static void saveAnswer(final Answer answer, final Context ctx, final ContentPack cpk){
		Log.v(LOG_TAG, "saveAnswer");
		 DbService.run(new DbOperation(ctx) {
			
			@Override
			public void onDbThread() throws Exception {
				Log.v("BgOperation", "DB: saveAnswer: run()");
				ContentResolver cR = ctx.getContentResolver();
			   	String where = KEY_ID+"=?";
		    	String[] selectionArgs = new String[]{String.valueOf(answer.getID())};
		    	String[] projection =  new String[] { KEY_ID };
		    	
			   	Cursor c = null;    	
		    	try {
		    		c = cR.query(getContentUri(ctx, cpk.getUUID()), projection, where, selectionArgs, null);
		    		if(c.getCount() == 0){
		    			cR.insert(getContentUri(ctx, cpk.getUUID()), answer.getContentValues());
		    		} else {
		    			cR.update(getContentUri(ctx, cpk.getUUID()), answer.getContentValues(), where, selectionArgs);
		    		}
		    	} finally {
		    	 if(c != null){
		    	 	c.close();
		    	 }
		    	}
		    	
		    	// Runs on the DB thread only after the write above, so the sync sees the new
		    	// answer.
		    	AnswerSyncOperation.sync(ctx, cpk, null, 9);
			}
			
			@Override
			public void onSuccess() {
				Log.v("BgOperation", "DB: saveAnswer: onSuccess()");
			}
			
			@Override
			public void onError(Exception error) {
				Log.v("BgOperation", "DB: saveAnswer: onError()", error);
			}
	   });
	   
	   // Runs on the calling thread right after the DB operation is queued. Saving the question is
	   // not ordered after the answer write.
	   Question q = answer.getQuestion();
	   q.setUserEvaluation(answer.getEvaluation());
	   QuestionStore.saveQuestion(q, ctx);
	   
	}

	/**
	 * Shared by both reading and marking: getNonSyncedAnswers passes a map, while
	 * markAnswersAsSynced always passes null.
	 */
	public interface Callback{
		public void onSuccess(Map<String, Answer> unsyncedAnswers);
		public void onError(Exception error);
	}
	public static void getNonSyncedAnswers(final Context ctx, final ContentPack cpk, final AnswerStore.Callback callback) {
		Log.v(LOG_TAG, "getNonSyncedAnswers");
		
		DbService.run(new DbOperation(ctx) {
			// Filled in onDbThread and handed over in onSuccess. An empty table gives an empty
			// map, not null.
			private Map<String, Answer> unsyncedAnswers = new HashMap<String, Answer>();
		
			@Override
			public void onDbThread() throws Exception {
				Log.v("BgOperation", "DB: getNonSyncedAnswers: run()");
		     	ContentResolver cR = ctx.getContentResolver();
		     	// Selects rows whose is_reported column equals "0".
		     	String where = "is_reported=?";
		    	String[] selectionArgs = new String[]{"0"};
		    	Cursor c = cR.query(getContentUri(ctx, cpk.getUUID()), null, where, selectionArgs, null);
		    	if(c == null){
					throw new Exception("Failed opening database");
		    	}
		    	try {
			    	c.moveToFirst();
			    	while (!c.isAfterLast() ) {
			    		Answer a = new Answer(c);
			    		// Keyed by the answer's ref, so two rows with the same ref keep only the
			    		// later one.
			    		unsyncedAnswers.put(a.getRef(), a);
			    		c.moveToNext();
			    		
			    	}
		    	} finally {
		    		if(c != null) c.close();
		    	}
			}
			
			@Override
			public void onSuccess() {
				Log.v("BgOperation", "DB: getNonSyncedAnswers: onSuccess()");
				callback.onSuccess(unsyncedAnswers);
			}
			
			@Override
			public void onError(Exception error) {
				Log.v("BgOperation", "DB: getNonSyncedAnswers: onError()");
				callback.onError(error);
			}
	   });
	}
	/**
	 * Each answer's row is deleted by _ID, and setReported(true) changes only the in-memory
	 * object. An empty list deletes nothing and still ends in onSuccess.
	 */
	public static void markAnswersAsSynced(final List<Answer> syncedAnswers, final Context ctx, final ContentPack cpk, final Callback callback){
		Log.v(LOG_TAG, "markAnswersAsSynced");
		DbService.run(new DbOperation(ctx) {
			@Override
			public void onDbThread() throws Exception {
				Log.v("BgOperation", "DB: markAnswersAsSynced: run()");
				ContentResolver cR = ctx.getContentResolver();
		     	String where = KEY_ID+"=?";
		     	for (Answer a : syncedAnswers) {
		     		a.setReported(true);
			    	String[] selectionArgs = new String[]{String.valueOf(a.getID())};
					cR.delete(getContentUri(ctx, cpk.getUUID()), where, selectionArgs);
				}    
			}
			
			@Override
			public void onSuccess() {
				Log.v("BgOperation", "DB: markAnswersAsSynced: onSuccess()");
				callback.onSuccess(null);
			}
			
			@Override
			public void onError(Exception error) {
				Log.v("BgOperation", "DB: markAnswersAsSynced: onError()");
				callback.onError(error);				
			}
	   });

	}	
}
