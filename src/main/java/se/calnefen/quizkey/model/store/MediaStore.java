/*
 * Finds which question images a content pack still lacks locally, stores downloaded images, and
 * loads them as bitmaps for display. Every public method queues a DbOperation on DbService and
 * returns at once. The database work runs in onDbThread, fields of the anonymous operation carry
 * results across, and onSuccess or onError passes them to an optional listener. Image rows are
 * keyed by a name column built from ImageQuestion.path or MapQuestion.path plus the media name.
 * getNonSynced, the insert methods and the loaders must all use the same prefixes to match rows.
 */
package se.calnefen.quizkey.model.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.calnefen.android.library.db.DbOperation;
import se.calnefen.android.library.db.DbService;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.GameImage;
import se.calnefen.quizkey.model.question.ImageQuestion;
import se.calnefen.quizkey.model.question.MapQuestion;

public class MediaStore {
    public static final String LOG_TAG = "MediaStore";


    /**
     * Collects the option images of "TXTIMG" questions and the media of "TXTMAP" questions in the
     * pack. It then reports the ones that have no matching row in the GameImage table.
     */
    public static void getNonSynced(final Context ctx, final ContentPack cpk, final Callback callback) {

        Log.v(LOG_TAG, "getNonSynced");

        // Delegate the heavy stuff to the database background thread
        DbService.run(new DbOperation(ctx) {

            // Filled on the database thread by pruneCachedMedia and handed to the callback in
            // onSuccess. Their order follows set iteration, so callers should not rely on it.
            ArrayList<String> missingImages = new ArrayList<>();
            ArrayList<String> missingMaps = new ArrayList<>();

            @Override
            public void onDbThread() throws Exception {
                Log.v("BgOperation", "DB: getNonSynced: run()");
                // Sets drop duplicates, so an image shared by several questions or options is
                // checked and reported once.
                Set<String> cpkTxtImages = new HashSet<>();
                Set<String> cpkMapImages = new HashSet<>();

                ContentResolver cR = ctx.getContentResolver();
                String selection = "type=?";

                // image 4 options
                String[] projection = {"a", "b", "c", "d"};
                String[] selectionArgs = {"TXTIMG"};
                Cursor c = cR.query(QuestionStore.getContentUri(ctx, cpk.getUUID()), projection, selection, selectionArgs, null);

                // The loop runs by row count rather than by the result of moveToNext, so with zero
                // rows its body never runs.
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    cpkTxtImages.add(c.getString(c.getColumnIndex("a")));
                    cpkTxtImages.add(c.getString(c.getColumnIndex("b")));
                    cpkTxtImages.add(c.getString(c.getColumnIndex("c")));
                    cpkTxtImages.add(c.getString(c.getColumnIndex("d")));
                    c.moveToNext();
                }
                c.close();

                // map
                String[] mapProjection = {"media"};
                String[] mapSelectionArgs = {"TXTMAP"};
                c = cR.query(QuestionStore.getContentUri(ctx, cpk.getUUID()), mapProjection, selection, mapSelectionArgs, null);

                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    cpkMapImages.add(c.getString(c.getColumnIndex("media")));
                    c.moveToNext();
                }
                c.close();

                // Work the sets against the DB, cpkImages that has not been synced yet (i.e. are not listed in db) are returned. The result is regarded as
                // nonSynced images.
                pruneCachedMedia(cpkTxtImages, cpkMapImages, ctx, cpk, callback);
            }

            // For each name, queries GameImage by its prefixed name; a null cursor or a cursor
            // with no row counts as missing. For example, option "cat.jpg" is looked up as
            // ImageQuestion.path + "cat.jpg", and if absent, "cat.jpg" without the prefix is added
            // to missingImages.
            private void pruneCachedMedia(Set<String> cpkImages, Set<String> cpkMapImages, Context ctx, ContentPack cpk, Callback callback) {
                ContentResolver cR = ctx.getContentResolver();
                String whereClause = "name=?";

                for (String image : cpkImages) {
                    String[] projection = {"_ID"};
                    String[] selectionArgs = {ImageQuestion.path + image};
                    Cursor c = cR.query(GameImage.getContentUri(ctx, cpk.getUUID()), projection, whereClause, selectionArgs, null);
                    if (c == null || !c.moveToFirst()) {
                        missingImages.add(image);
                    }
                    if (c != null) {
                        c.close();
                    }
                }

                // Same check for map media, using MapQuestion.path so that lookups match the names
                // insertMap writes.
                for (String cpkMapImage : cpkMapImages) {
                    String[] projection = {"_ID"};
                    String[] selectionArgs = {MapQuestion.path + cpkMapImage};
                    Cursor c = cR.query(GameImage.getContentUri(ctx, cpk.getUUID()), projection, whereClause, selectionArgs, null);
                    if (c == null || !c.moveToFirst()) {
                        missingMaps.add(cpkMapImage);
                    }
                    if (c != null) {
                        c.close();
                    }

                }
            }

            @Override
            public void onSuccess() {
                Log.v("BgOperation", "DB: getNonSynced: onSuccess()");
                if (callback != null) {
                    callback.onSuccess(missingImages, missingMaps);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.v("BgOperation", "DB: getNonSynced: onError()");
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Stores the bytes under ImageQuestion.path + name, the form that getNonSynced and
     * loadImagesForQuestion look for. It always inserts and does not check for an existing row
     * first.
     */
    public static void insertImage(final ContentPack cpk, final String name, final byte[] data, final Context ctx, final InsertListener callback) {
        // Delegate the heavy stuff to the database background thread
        DbService.run(new DbOperation(ctx) {

            @Override
            public void onDbThread() throws Exception {
                //Open a database and insert image in database
                ContentValues values = new ContentValues();
                values.put("name", ImageQuestion.path + name);
                values.put("image", data);

                ContentResolver cR = ctx.getContentResolver();
                cR.insert(GameImage.getContentUri(ctx, cpk.getUUID()), values);
            }

            @Override
            public void onSuccess() {
                Log.v("BgOperation", "insertImage: onSuccess(): Saved: " + name);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.w("BgOperation", "insertImage: onError(): Failed saving: " + name);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Same as insertImage, but under MapQuestion.path, which matches the lookup done by
     * getNonSynced and loadMapImageForQuestion.
     */
    public static void insertMap(final ContentPack cpk, final String name, final byte[] data, final Context ctx, final InsertListener callback) {
        // Delegate the heavy stuff to the database background thread
        DbService.run(new DbOperation(ctx) {

            @Override
            public void onDbThread() throws Exception {
                //Open a database and insert image in database
                ContentValues values = new ContentValues();
                values.put("name", MapQuestion.path + name);
                values.put("image", data);

                ContentResolver cR = ctx.getContentResolver();
                cR.insert(GameImage.getContentUri(ctx, cpk.getUUID()), values);
            }

            @Override
            public void onSuccess() {
                Log.v("BgOperation", "insertMap: onSuccess(): Saved: " + name);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.v("BgOperation", "insertMap: onError(): Failed saving: " + name);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Loads a bitmap for every option of the question at high priority. The first missing or
     * undecodable image aborts the loop with an exception, so onDbThread completes only once every
     * option has a decoded bitmap.
     */
    public static void loadImagesForQuestion(final ImageQuestion question, final Context ctx, final MultiImgCallback callback) {

        Log.v(LOG_TAG, "loadImagesForQuestion");

        // Delegate the heavy stuff to the database background thread
        DbService.run(new DbOperation(ctx, DbOperation.HIGH_PRIORITY) {

            // Slot i holds the image for the option at position i in the list from
            // getShuffledOptions, so callers can pair images with options. Only four slots exist.
            Bitmap[] images = new Bitmap[4];

            @Override
            public void onDbThread() throws Exception {
                ContentResolver cR = ctx.getContentResolver();
                Cursor c;
                String[] projection = {"image"};
                String whereClause = "name=?";

                ArrayList<String> options = question.getShuffledOptions();

                for (String option : options) {
                    String[] selectionArgs = {ImageQuestion.path + option};

                    c = cR.query(GameImage.getContentUri(ctx, question.getCpkID()), projection, whereClause, selectionArgs, null);
                    if (c == null) {

                        // DB Query failed
                        throw new Exception("Failed to query DB");

                    } else if (!c.moveToFirst()) {

                        // Closed here because this branch throws before it reaches the try/finally
                        // below.
                        c.close();

                        // Image has not been synced for that question
                        throw new Exception("Image '" + option + "' does not exist in local DB (not been synced yet?)");

                    } else {

                        try {
                            byte[] imBytes = c.getBlob(c.getColumnIndex("image"));
                            Bitmap bmp = BitmapFactory.decodeByteArray(imBytes, 0, imBytes.length);
                            if (bmp == null) {
                                // Image is corrupt; the operation's onError tells the callback
                                throw new Exception("Image '" + option + "' is corrupt");
                            } else {
                                // indexOf finds the option's position in the list, so for example
                                // the third option goes to images[2].
                                images[options.indexOf(option)] = bmp;
                            }
                        } finally {
                            if(c != null) {
                                c.close();
                            }
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                Log.v("BgOperation", "DB: loadImagesForQuestion: onSuccess()");
                if (callback != null) {
                    callback.onSuccess(images);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public static void loadMapImageForQuestion(final MapQuestion question, final Context ctx, final MapImgCallback callback) {

        Log.v(LOG_TAG, "loadMapImageForQuestion");

        // Delegate the heavy stuff to the database background thread
        DbService.run(new DbOperation(ctx, DbOperation.HIGH_PRIORITY) {

            // Decoded on the database thread and read by onSuccess. It stays null unless decoding
            // succeeded.
            Bitmap bitmap = null;

            @Override
            public void onDbThread() throws Exception {
                Log.v("BgOperation", "DB: loadMapImageForQuestion: run()");
                ContentResolver cR = ctx.getContentResolver();
                Cursor c;
                String[] projection = {"image"};
                String whereClause = "name=?";
                // The key is MapQuestion.path plus the question's media id, the form that
                // insertMap writes.
                String[] selectionArgs = {MapQuestion.path + question.getMediaID()};

                c = cR.query(GameImage.getContentUri(ctx, question.getCpkID()), projection, whereClause, selectionArgs, null);
                if (c == null) {
                    // DB Query failed
                    throw new Exception("Failed to query DB");
                } else if (!c.moveToFirst()) {

                    // Closed here because this branch throws before it reaches the try/finally
                    // below.
                    c.close();

                    // Image has not been synced for that question
                    throw new Exception("Image has not been synced for that question");

                } else {

                    try {
                        byte[] imBytes = c.getBlob(c.getColumnIndex("image"));
                        bitmap = BitmapFactory.decodeByteArray(imBytes, 0, imBytes.length);
                        if (bitmap == null) {

                            c.close();

                            // Image is corrupt
                            throw new Exception("Image is corrupt");
                        }
                    } finally {
                        if(c != null) {
                            c.close();
                        }
                    }
                }
            }

            @Override
            public void onSuccess() {
                Log.v("BgOperation", "DB: loadMapImageForQuestion: onSuccess()");
                if (callback != null) {
                    callback.onSuccess(bitmap);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.v("BgOperation", "DB: loadMapImageForQuestion: onError()");
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Receives the lists from getNonSynced: image names and map media names that have no stored
     * row, given without their path prefixes.
     */
    public interface Callback {
        void onSuccess(List<String> missingImages, List<String> missingMaps);

        void onError(Exception e);
    }

    //Listener for db callbacks
    public interface InsertListener {
        void onSuccess();

        void onError(Exception e);
    }

    /**
     * Receives the option bitmaps, ordered by each option's position in the list that
     * loadImagesForQuestion iterates.
     */
    public interface MultiImgCallback {
        void onSuccess(Bitmap[] images);

        void onError(Exception e);
    }

    /**
     * Receives the single decoded map bitmap, or the exception that stopped loading it.
     */
    public interface MapImgCallback {
        void onSuccess(Bitmap bitmap);

        void onError(Exception e);
    }
}
