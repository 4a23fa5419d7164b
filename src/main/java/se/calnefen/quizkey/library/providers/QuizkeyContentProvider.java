/*
 * Serves quiz data through a content provider in which the first path segment of each URI names a
 * separate SQLCipher database and the next segment names one of five tables: questions, answers,
 * scores, images or assets. Every operation reads that name from the URI, fetches a per-name
 * DatabaseHelper from a static cache, and opens the database with one fixed key. The URI matcher
 * exists only after onCreate has run, because it is built from the authority of the package's
 * first declared provider. Insert, update and delete notify observers of the URI they touched, and
 * query cursors watch their own URI.
 */
package se.calnefen.quizkey.library.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

import se.calnefen.quizkey.model.GameImage;
import se.calnefen.quizkey.model.store.AnswerStore;
import se.calnefen.quizkey.model.store.AssetStore;
import se.calnefen.quizkey.model.store.QuestionStore;
import se.calnefen.quizkey.model.store.ScoreStore;

public class QuizkeyContentProvider extends ContentProvider {

	private static final String TAG = "QuizkeyContentProvider";

	private static UriMatcher sUriMatcher;

	/**
	 * Key passed on every open of every database this provider manages, including opens made
	 * through getDb.
	 */
	private static final String password = "DB_PASSWORD_PLACEHOLDER";

	private static final int QUESTION = 1;
	private static final int QUESTION_ID = 2;
	private static final int ANSWER = 3;
	private static final int ANSWER_ID = 4;
	private static final int SCORE = 5;
	private static final int SCORE_ID = 6;
	private static final int IMAGE = 7;
	private static final int IMAGE_ID = 8;
	private static final int ASSET = 9;
	private static final int ASSET_ID = 10;

	/**
	 * Reads the authority of the first provider listed in the app's own package info; if the
	 * package lookup throws NameNotFoundException it logs the message and returns null.
	 */
	public static String getAuthority(Context mContext) {
		String authority = null;
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_PROVIDERS);
			ProviderInfo providerInfo = pInfo.providers[0];
			authority = providerInfo.authority;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return authority;
	}

	public static String getContentUriBase(Context mContext) {
		return "content://" + getAuthority(mContext) + "/";
	}

	/**
	 * Lets code outside the provider open a database. It shares the provider's helpers, one per
	 * database name.
	 */
	public static SQLiteDatabase getDb(Uri uri, Context ctx) {
		// Uses the same first-segment name as the provider's own operations, so it reaches the
		// very helper, and the already-open database, that the provider uses for that name.
		return getDbHelper(getCPKNameFromUri(uri), ctx)
				.getWritableDatabase(password);
	}

	/**
	 * Cache of helpers keyed by database name; being static, it is shared by the provider instance
	 * and getDb, and it is only touched inside the synchronized getDbHelper.
	 */
	private static HashMap<String, DatabaseHelper> dbHelpers = new HashMap<String, DatabaseHelper>();

	/**
	 * Each exposed column maps to itself; the query builder resolves requested columns through
	 * this map, so a name missing here can't be selected, and a null projection selects all of
	 * them. Keys must match the columns created in DatabaseHelper.onCreate.
	 */
	private static HashMap<String, String> questionsProjectionMap = new HashMap<String, String>();

	static {
		questionsProjectionMap.put("_ID", "_ID");
		questionsProjectionMap.put("cid", "cid");
		questionsProjectionMap.put("type", "type");
		questionsProjectionMap.put("media", "media");
		questionsProjectionMap.put("score", "score");
		questionsProjectionMap.put("vote", "vote");
		questionsProjectionMap.put("user_evaluation", "user_evaluation");
		questionsProjectionMap.put("text", "text");
		questionsProjectionMap.put("a", "a");
		questionsProjectionMap.put("b", "b");
		questionsProjectionMap.put("c", "c");
		questionsProjectionMap.put("d", "d");
		questionsProjectionMap.put("author", "author");
		questionsProjectionMap.put("source_url", "source_url");
		questionsProjectionMap.put("deleted", "deleted");
		questionsProjectionMap.put("used", "used");
	}

	private static HashMap<String, String> answersProjectionMap = new HashMap<String, String>();

	static {
		answersProjectionMap.put("_ID", "_ID");
		answersProjectionMap.put("question_id", "question_id");
		answersProjectionMap.put("answer", "answer");
		answersProjectionMap.put("evaluation", "evaluation");
		answersProjectionMap.put("date", "date");
		answersProjectionMap.put("elapsed_time", "elapsed_time");
		answersProjectionMap.put("game_mode", "game_mode");
		answersProjectionMap.put("is_reported", "is_reported");
	}

	private static HashMap<String, String> scoresProjectionMap = new HashMap<String, String>();

	static {
		scoresProjectionMap.put("_ID", "_ID");
		scoresProjectionMap.put("date_completed", "date_completed");
		scoresProjectionMap.put("game_mode", "game_mode");
		scoresProjectionMap.put("total_time", "total_time");
		scoresProjectionMap.put("nr_of_answers", "nr_of_answers");
		scoresProjectionMap.put("nr_of_correct", "nr_of_correct");
		scoresProjectionMap.put("score", "score");
		// The spelling "finised" matches the column name in the scores table, and both must stay
		// identical.
		scoresProjectionMap.put("finised", "finised");
		scoresProjectionMap.put("reported", "reported");
	}

	private static HashMap<String, String> imagesProjectionMap = new HashMap<String, String>();

	static {
		imagesProjectionMap.put("_ID", "_ID");
		imagesProjectionMap.put("name", "name");
		imagesProjectionMap.put("image", "image");
	}

	private static HashMap<String, String> assetProjectionMap = new HashMap<String, String>();

	static {
		assetProjectionMap.put("_ID", "_ID");
		assetProjectionMap.put("url", "url");
		assetProjectionMap.put("image", "image");
	}

	@Override
	public boolean onCreate() {
		// SQLCipher's native libraries must be loaded before any database in this process is
		// opened.
		SQLiteDatabase.loadLibs(getContext());
		String authority = getAuthority(getContext());
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "*" matches the database-name segment and "#" matches a numeric row id, so
		// "/quiz1/questions/7" gives QUESTION_ID.
		sUriMatcher.addURI(authority, "*/questions", QUESTION);
		sUriMatcher.addURI(authority, "*/questions/#", QUESTION_ID);
		sUriMatcher.addURI(authority, "*/answers", ANSWER);
		sUriMatcher.addURI(authority, "*/answers/#", ANSWER_ID);
		sUriMatcher.addURI(authority, "*/scores", SCORE);
		sUriMatcher.addURI(authority, "*/scores/#", SCORE_ID);
		sUriMatcher.addURI(authority, "*/images", IMAGE);
		sUriMatcher.addURI(authority, "*/images/#", IMAGE_ID);
		sUriMatcher.addURI(authority, "*/assets", ASSET);
		sUriMatcher.addURI(authority, "*/assets/#", ASSET_ID);
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// The database is opened before the URI is matched, so an unknown URI still opens or
		// creates the database named by its first segment before the exception is thrown.
		SQLiteDatabase db = getDbHelper(getCPKNameFromUri(uri))
				.getWritableDatabase(password);
		int count;
		// Only the collection codes are handled; rows are chosen by where alone, and an id URI
		// such as "/quiz1/answers/3" falls to the default branch.
		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			count = db
					.delete("questions", where, whereArgs);
			break;
		case ANSWER:
			count = db.delete("answers", where, whereArgs);
			break;
		case SCORE:
			count = db.delete("scores", where, whereArgs);
			break;
		case IMAGE:
			count = db.delete("images", where, whereArgs);
			break;
		case ASSET:
			count = db.delete("assets", where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// All ten matcher codes have a type: "dir" for a table URI and "item" for one with a row
		// id.
		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			type = "vnd.android.cursor.dir/question";
			break;
		case QUESTION_ID:
			type = "vnd.android.cursor.item/question";
			break;
		case ANSWER:
			type = "vnd.android.cursor.dir/answer";
			break;
		case ANSWER_ID:
			type = "vnd.android.cursor.item/answer";
			break;
		case SCORE:
			type = "vnd.android.cursor.dir/score";
			break;
		case SCORE_ID:
			type = "vnd.android.cursor.item/score";
			break;
		case IMAGE:
			type = "vnd.android.cursor.dir/image";
			break;
		case IMAGE_ID:
			type = "vnd.android.cursor.item/image";
			break;
		case ASSET:
			type = "vnd.android.cursor.dir/asset";
			break;
		case ASSET_ID:
			type = "vnd.android.cursor.item/asset";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = new ContentProviderResult[operations
				.size()];
		// An empty list returns an empty array without opening any database.
		if (operations.size() > 0) {
			// Any content provider operation will do, same db anyway!
			SQLiteDatabase db = getDbHelper(
					getCPKNameFromUri(operations.get(0).getUri()))
					.getWritableDatabase(password);
			try {
				db.beginTransaction();

				int i = 0;
				for (ContentProviderOperation op : operations) {
					// Passing the result array lets an operation use back-references to rows
					// produced by earlier operations in the batch.
					result[i] = op.apply(this, result, i);
					i++;
				}

				// If any apply throws, this line is skipped and endTransaction rolls back every
				// earlier operation before the exception propagates.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] allValues) {
		int rowsAdded = 0;

		SQLiteDatabase db = getDbHelper(getCPKNameFromUri(uri))
				.getWritableDatabase(password);

		// As in delete, only table URIs are accepted, and the second argument in each case is the
		// column that SQLite fills with NULL when a row has no values.
		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			rowsAdded = bulkTransactionInsert(db, "questions",
					"text", allValues);
			break;
		case ANSWER:
			rowsAdded = bulkTransactionInsert(db, "answers",
					"answer", allValues);
			break;
		case SCORE:
			rowsAdded = bulkTransactionInsert(db, "scores",
					"score", allValues);
			break;
		case IMAGE:
			rowsAdded = bulkTransactionInsert(db, "images",
					"name", allValues);
			break;
		case ASSET:
			rowsAdded = bulkTransactionInsert(db, "assets",
					"url", allValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return rowsAdded;
	}

	/**
	 * Inserts all rows in one transaction, all or nothing. With three values whose third insert
	 * fails, the first two are rolled back and the caller gets the SQLException rather than a
	 * count of 2.
	 */
	private int bulkTransactionInsert(SQLiteDatabase db, String tableName,
			String keyText, ContentValues[] allValues) {
		int rowsAdded = 0;
		SQLException error = null;
		try {
			db.beginTransaction();
			for (ContentValues initialValues : allValues) {
				ContentValues values;
				if (initialValues == null) {
					values = new ContentValues();
				} else {
					// The values are copied so the caller's ContentValues is never modified, and a
					// null entry becomes an empty row.
					values = new ContentValues(initialValues);
				}
				long rowId = db.insert(tableName, keyText, values);
				// insert returns -1 on failure, and any row id that is not positive is treated as
				// a failure here.
				if (rowId > 0) {
					rowsAdded++;
				} else {
					throw new SQLException("Failed to insert row into "
							+ tableName);
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			error = e;
		} finally {
			db.endTransaction();
		}
		if (error != null) {
			throw error;
		}
		return rowsAdded;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			// The copy leaves the caller's values untouched, and null becomes an empty row.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = getDbHelper(getCPKNameFromUri(uri))
				.getWritableDatabase(password);
		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			long rowId = db.insert("questions", "text",
					values);
			if (rowId > 0) {
				// The new row's URI names the same database, the path's first segment.
				uri = ContentUris
						.withAppendedId(
								QuestionStore.getContentUri(getContext(),
										getCPKNameFromUri(uri)), rowId);
				// Notifying the new row's URI also reaches cursors registered on its table URI,
				// because a notification URI covers its descendants.
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case ANSWER:
			// rowId was declared in the QUESTION case; all cases of a switch share one scope, so
			// each later case reassigns that variable.
			rowId = db.insert("answers", "answer",
					values);
			if (rowId > 0) {
				uri = ContentUris
						.withAppendedId(
								AnswerStore.getContentUri(getContext(),
										getCPKNameFromUri(uri)), rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case SCORE:
			rowId = db.insert("scores", "score", values);
			if (rowId > 0) {
				uri = ContentUris
						.withAppendedId(
								ScoreStore.getContentUri(getContext(),
										getCPKNameFromUri(uri)), rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case IMAGE:
			rowId = db.insert("images", "name", values);
			if (rowId > 0) {
				uri = ContentUris
						.withAppendedId(
								GameImage.getContentUri(getContext(),
										getCPKNameFromUri(uri)), rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		case ASSET:
			// The assets _ID is a text primary key, so the id returned here and appended to the
			// URI is SQLite's internal rowid, not the _ID value.
			rowId = db.insert("assets", "url", values);
			if (rowId > 0) {
				uri = ContentUris
						.withAppendedId(
								AssetStore.getContentUri(getContext(),
										getCPKNameFromUri(uri)), rowId);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Here the URI is matched before any database is opened, so an unknown URI throws without
		// creating a database file.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			qb.setTables("questions");
			qb.setProjectionMap(questionsProjectionMap);
			break;
		case ANSWER:
			qb.setTables("answers");
			qb.setProjectionMap(answersProjectionMap);
			break;
		case SCORE:
			qb.setTables("scores");
			qb.setProjectionMap(scoresProjectionMap);
			break;
		case IMAGE:
			qb.setTables("images");
			qb.setProjectionMap(imagesProjectionMap);
			break;
		case ASSET:
			qb.setTables("assets");
			qb.setProjectionMap(assetProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A readable database is enough here; the helper keeps one cached connection per name.
		SQLiteDatabase db = getDbHelper(getCPKNameFromUri(uri))
				.getReadableDatabase(password);

		// Grouping and having are always null, and selection and sortOrder are passed through
		// unchanged.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// The cursor registers for this URI and its descendants, so later notifyChange calls on
		// the table or its rows tell its observers to re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = getDbHelper(getCPKNameFromUri(uri))
				.getWritableDatabase(password);

		int count;
		// Same matching rule as delete: id URIs are rejected, so rows are chosen by where only.
		switch (sUriMatcher.match(uri)) {
		case QUESTION:
			count = db.update("questions", values, where,
					whereArgs);
			break;
		case ANSWER:
			count = db.update("answers", values, where, whereArgs);
			break;
		case SCORE:
			count = db.update("scores", values, where, whereArgs);
			break;
		case IMAGE:
			count = db.update("images", values, where, whereArgs);
			break;
		case ASSET:
			count = db.update("assets", values, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Get the quiz name from content provider key
	 */
	private static String getCPKNameFromUri(Uri uri) {
		// For the path "/quiz1/questions/5", the split gives ["", "quiz1", "questions", "5"], and
		// index 1 yields "quiz1". A path with no segment after the leading slash throws
		// ArrayIndexOutOfBoundsException.
		return uri.getPath().split("\\/")[1];
	}

	private DatabaseHelper getDbHelper(String name) {
		// Convenience form that passes the provider's own Context.
		return getDbHelper(name, getContext());
	}

	/**
	 * Returns the helper for the named database. Each name keeps its own helper, so asking for one
	 * database never closes another that a cursor or another thread is still using.
	 */
	private static synchronized DatabaseHelper getDbHelper(String name, Context ctx) {
		// The helper is built with the Context of the first caller for that name; a Context passed
		// by later callers is ignored.
		DatabaseHelper dbHelper = dbHelpers.get(name);
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(ctx, name);
			dbHelpers.put(name, dbHelper);
		}
		return dbHelper;
	}

	/**
	 * One helper exists per database name, and that name is also the database file name, so each
	 * quiz lives in its own file holding all five tables.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {

		private String dbname;

		/**
		 * Raising this value makes the next open run onUpgrade, which drops every table and its
		 * data.
		 */
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context, String dbname) {
			super(context, dbname, null, DATABASE_VERSION);
			this.dbname = dbname;
		}

		public String getCurrentDBName() {
			return dbname;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onUpgrade call this method again after its drops. The column
			// names here must stay in step with the projection maps above.
			db.execSQL("CREATE TABLE IF NOT EXISTS questions ( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "cid UNSIGNED INTEGER NOT NULL DEFAULT '0',"
					+ "type TEXT NOT NULL DEFAULT 'TXT',"
					+ "media VARCHAR(255) DEFAULT NULL,"
					+ "score tinyint(3) NOT NULL DEFAULT '0',"
					+ "vote tinyint(3) NOT NULL DEFAULT '0',"
					+ "user_evaluation tinyint(3) NOT NULL DEFAULT '0',"
					+ "text VARCHAR(255) NOT NULL DEFAULT '0',"
					+ "a VARCHAR(255) NOT NULL DEFAULT '',"
					+ "b VARCHAR(255) NOT NULL DEFAULT '',"
					+ "c VARCHAR(255) NOT NULL DEFAULT '',"
					+ "d VARCHAR(255) NOT NULL DEFAULT '',"
					+ "author VARCHAR(255) NOT NULL DEFAULT '',"
					+ "source_url VARCHAR(255) DEFAULT NULL,"
					+ "deleted tinyint(3) NOT NULL DEFAULT '0',"
					+ "used UNSIGNED int(11) NOT NULL DEFAULT '0' )");

			db.execSQL("CREATE TABLE IF NOT EXISTS answers ( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "question_id UNSIGNED INTEGER NOT NULL,"
					+ "answer tinyint(3) NOT NULL,"
					+ "evaluation tinyint(3) NOT NULL,"
					+ "date VARCHAR(255) NOT NULL DEFAULT '',"
					+ "elapsed_time INTEGER NOT NULL,"
					+ "game_mode INTEGER NOT NULL,"
					+ "is_reported INTEGER NOT NULL DEFAULT '0' )");

			db.execSQL("CREATE TABLE IF NOT EXISTS scores ( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "date_completed INTEGER NOT NULL,"
					+ "game_mode INTEGER NOT NULL,"
					+ "total_time INTEGER NOT NULL,"
					+ "nr_of_answers INTEGER NOT NULL,"
					+ "nr_of_correct INTEGER NOT NULL,"
					+ "score INTEGER NOT NULL,"
					+ "finised VARCHAR(255) NOT NULL,"
					+ "reported INTEGER NOT NULL DEFAULT '0' )");

			db.execSQL("CREATE TABLE IF NOT EXISTS images ( "
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "name VARCHAR(255) NOT NULL DEFAULT '',"
					+ "image BLOB  )");

			// Unlike the other tables, assets uses a text _ID as its primary key, so rows are
			// keyed by a string that the caller supplies.
			db.execSQL("CREATE TABLE IF NOT EXISTS assets ( "
					+ "_ID VARCHAR(255) PRIMARY KEY NOT NULL,"
					+ "url VARCHAR(255) NOT NULL,"
					+ "image BLOB )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This runs whenever the stored version is lower than DATABASE_VERSION; nothing is
			// migrated.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS questions");
			db.execSQL("DROP TABLE IF EXISTS answers");
			db.execSQL("DROP TABLE IF EXISTS scores");
			db.execSQL("DROP TABLE IF EXISTS images");
			db.execSQL("DROP TABLE IF EXISTS assets");
			// The drops must precede this call; otherwise IF NOT EXISTS would keep the old tables
			// in place.
			onCreate(db);
		}
	}
}
