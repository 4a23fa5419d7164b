/*
 * Stores and loads image assets belonging to a content pack through the content provider URI built
 * by getContentUri. saveAsset hands the image bytes to an AsyncTask that rescales images that are
 * not nine-patch to the device's screen height, then queues an insert-or-update on the DbService
 * database thread. loadDrawable queues a highest-priority database read that decodes the stored
 * bytes into a NinePatchDrawable or BitmapDrawable. If that read fails, it looks the key up among
 * the bundled R.drawable resources instead. Loaded drawables go back through the Callback
 * interface, while saving reports only to the log.
 */
package se.calnefen.quizkey.model.store;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import se.calnefen.android.library.db.DbOperation;
import se.calnefen.android.library.db.DbService;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.library.providers.QuizkeyContentProvider;
import se.calnefen.quizkey.model.Asset;
import se.calnefen.quizkey.model.ContentPack;

public class AssetStore {

    public static final String TABLE_NAME = "assets";
    public static final String LOG_TAG = "AssetStore";

    /**
     * Builds the per-pack table URI as provider base + pack id + "/assets". For example, pack id
     * "p1" gives base + "p1/assets". Saving and loading both address rows through it, so they must
     * be given the same pack id.
     */
    public static Uri getContentUri(Context ctx, String cpkID) {
        return Uri.parse(QuizkeyContentProvider.getContentUriBase(ctx) + cpkID + "/" + TABLE_NAME);
    }

    /**
     * Returns at once. Resizing and the database write happen later on other threads, and the
     * caller gets no completion signal.
     */
    public static void saveAsset(Asset asset, ContentPack cpk, byte[] image, Context ctx) {
        ResizeTask task = new ResizeTask(asset, cpk, image, ctx);
        task.execute();
    }

    /**
     * Runs the decode-and-scale step off the calling thread, then passes the result to DbService
     * for the write. The fields capture everything the inner DbOperation needs.
     */
    private static class ResizeTask extends AsyncTask<Void, Void, Void> {
        byte[] resizedImageData;
        final byte[] originalImageData;
        Context ctx;
        ContentPack cpk;
        Asset asset;

        public ResizeTask(Asset asset, ContentPack cpk, byte[] image, Context ctx) {
            this.originalImageData = image;
            this.ctx = ctx;
            this.cpk = cpk;
            this.asset = asset;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.v(LOG_TAG, "saveAsset: " + asset.getId());

            // Any resize failure (undecodable bytes, or a scaling or PNG encoding failure) falls
            // back to storing the original bytes, so the save still goes ahead with unscaled data.
            try {
                resizedImageData = resize(originalImageData, ctx);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Failed resizing image: " + asset.getId() + ". Will use original...", e);
                resizedImageData = originalImageData;
            }

            // Run the operation on the DatabaseThread
            DbService.run(new DbOperation(ctx) {
                @Override
                public void onDbThread() throws Exception {
                    Log.v("BgOperation", "DB: saveAsset: run(): " + asset.getId());
                    ContentResolver cR = ctx.getContentResolver();
                    String whereClause = "_ID=?";
                    String[] selectionArgs = {asset.getFilename()};
                    String[] projection = {"_ID"};

                    // Checks whether a row with this filename as _ID already exists, to choose
                    // between insert and update. The same where clause is reused for the update,
                    // so only that row changes.
                    Cursor c = cR.query(getContentUri(ctx, cpk.getUUID()), projection, whereClause, selectionArgs, null);
                    try {
                        if (c.getCount() == 0) {
                            cR.insert(getContentUri(ctx, cpk.getUUID()), asset.getContentValues(resizedImageData));
                        } else {
                            cR.update(getContentUri(ctx, cpk.getUUID()), asset.getContentValues(resizedImageData), whereClause, selectionArgs);
                        }
                    } finally {
                        if(c != null) {
                            c.close();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    Log.v("BgOperation", "DB: saveAsset: onSuccess(): " + asset.getId());
                }

                @Override
                public void onError(Exception e) {
                    Log.w("BgOperation", "DB: saveAsset: onError(): " + asset.getId(), e);
                }
            });

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Decodes with inScaled off so the bitmap keeps its pixel size, then scales it by the ratio of
     * the real display height to 640 density-independent pixels and re-encodes it as PNG.
     * Nine-patch images skip scaling, and the input array itself is returned. Each failure throws,
     * which saveAsset turns into a fallback to the original bytes.
     */
    private static byte[] resize(byte[] data, Context ctx) throws Exception {
        long startTime = System.currentTimeMillis();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;

        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bmp == null) {
            throw new Exception("Bitmap could not be decoded");
        } else {
            byte[] chunk = bmp.getNinePatchChunk();
            if (!NinePatch.isNinePatchChunk(chunk)) {

                //Screen reference height: 640
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displaymetrics);

                // Scale resize the image to account for different screen density
                float screenHeight = 640 * ctx.getResources().getDisplayMetrics().density;
                // Example: density 2.0 gives a reference of 1280 px. A display 1920 px high yields
                // 1920 / 1280 = 1.5, so a 400x300 image becomes 600x450. A display exactly 640 dp
                // tall gives 1.0 and keeps the size.
                float scaleFactor = displaymetrics.heightPixels / screenHeight;

                // Adding 0.5 before the int cast rounds to nearest, so 101 * 1.5 = 151.5 becomes
                // 152 rather than 151.
                int newWidth = (int) (bmp.getWidth() * scaleFactor + 0.5f);
                int newHeight = (int) (bmp.getHeight() * scaleFactor + 0.5f);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
                if (scaledBitmap == null) {
                    throw new Exception("Bitmap could not be scaled");
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 0 does not lower image quality. A
                    // false return from compress becomes an exception.
                    if (scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)) {

                        Log.v(LOG_TAG, "Resized image from: "
                                + bmp.getWidth() + "x" + bmp.getHeight()
                                + " to "
                                + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight()
                                + " in "
                                + (System.currentTimeMillis() - startTime) + " msec");

                        return bos.toByteArray();
                    } else {
                        throw new Exception("Failed encoding the resized image");
                    }
                }
            }
        }

        // NinePatch images are kept unscaled
        return data;
    }

    /**
     * Runs at the highest DbOperation priority. The callback may be null, in which case the result
     * is discarded.
     */
    public static void loadDrawable(final String imageKey, final ContentPack cpk, final Context ctx, final Callback callback) {

        DbService.run(new DbOperation(ctx, DbOperation.HIGHEST_PRIORITY) {
            // Written on the database thread in onDbThread and read later in onSuccess.
            private Drawable drawable = null;

            @Override
            public void onDbThread() throws Exception {

                // Load drawable from CPK-specific Content Provider
                try {
                    // Any exception here, including a missing row, switches to the bundled
                    // resource. An exception from loadFromBundle itself propagates out of
                    // onDbThread.
                    drawable = loadFromDb();
                } catch (Exception e) {
                    // ... failed, try falling back on bundled drawable
                    drawable = loadFromBundle();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(drawable);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            public Drawable loadFromDb() throws Exception {
                ContentResolver cR = ctx.getContentResolver();
                String whereClause = "_ID=?";
                // The key is looked up with ".png" appended, so key "logo" matches the row whose
                // _ID is "logo.png".
                String[] selectionArgs = {imageKey + ".png"};
                Cursor c = cR.query(AssetStore.getContentUri(ctx, cpk.getUUID()), null, whereClause, selectionArgs, null);
                if (c == null) {
                    throw new Exception("DB Query failed");
                } else {
                    try {
                        if (c.moveToFirst()) {

                            byte[] imageBytes = c.getBlob(c.getColumnIndex("image"));

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // inScaled off keeps the stored pixel size, which is the size resize
                            // wrote when saving.
                            opts.inScaled = false;

                            Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
                            if (bmp == null) {
                                throw new Exception("Bitmap could not be decoded");
                            } else {


                                // Approximate in-memory size in bytes, used only for the log. For
                                // example, 100 rows of 400 bytes give 40000.
                                int size = bmp.getRowBytes() * bmp.getHeight();
                                Log.v("BgOperation", "Loaded '" + imageKey + "': size=" + size + " height=" + bmp.getHeight() + " width=" + bmp.getWidth());

                                byte[] chunk = bmp.getNinePatchChunk();
                                // Bitmaps decoded from nine-patch PNGs carry a chunk and get a
                                // stretchable NinePatchDrawable with empty padding. All others get
                                // a plain BitmapDrawable.
                                if (NinePatch.isNinePatchChunk(chunk)) {
                                    return new NinePatchDrawable(ctx.getResources(), bmp, chunk, new Rect(), null);
                                } else {
                                    return new BitmapDrawable(ctx.getResources(), bmp);
                                }
                            }
                        } else {
                            throw new Exception("CPK-specific image for key '" + imageKey + "' does not exist");
                        }
                    } finally {
                        if(c != null) {
                            c.close();
                        }
                    }
                }
            }

            /**
             * @return Bundled drawable
             * @throws SecurityException
             * @throws NoSuchFieldException
             * @throws IllegalArgumentException
             * @throws IllegalAccessException
             */
            public Drawable loadFromBundle() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
                // Uses reflection to look up a public field on R.drawable whose name equals
                // imageKey. A key with no such field throws NoSuchFieldException, and getInt(null)
                // reads it as a static field.
                Class<R.drawable> res = R.drawable.class;
                Field field = res.getField(imageKey);
                int drawableId = field.getInt(null);
                return ctx.getResources().getDrawable(drawableId);
            }
        });
    }

    /**
     * Delivers the outcome of loadDrawable: either the loaded drawable or the exception that
     * stopped it.
     */
    public interface Callback {
        void onSuccess(Drawable drawable);

        void onError(Exception e);
    }
}
