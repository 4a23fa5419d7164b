/*
 * Downloads the images and maps that the media store reports as not yet synced for one content
 * pack, and hands each downloaded byte array back to the store for insertion. Creating the object
 * starts the work. The store lookup fills the two name lists, then each name becomes a queued
 * download op, and a small executor keeps at most five of those ops counted as running. A counter
 * for each kind advances on every download result. When both counters reach their list sizes, the
 * listener gets either the last recorded exception or a success message.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;

import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.store.MediaStore;
import se.calnefen.quizkey.utility.network.MediaAPI;

public class MediaSyncOperation {

    /**
     * Public and static, so the nested executor logs under the same tag.
     */
    public static final String LOG_TAG = "MediaSyncOperation";
    /**
     * May be null, and then results are dropped without notice by syncError and syncDone.
     */
    private ServiceListener syncListener;

    /**
     * The created object is not returned: its constructor starts the whole sync, so the result
     * arrives only through the listener.
     */
    public static void sync(Context ctx, ContentPack cpk, ServiceListener listener) {
        new MediaSyncOperation(ctx, cpk, listener);
    }

    private ContentPack currentContentPack;
    /**
     * Count download results, successful or failed, per kind; rendevouz compares them with the
     * list sizes to decide when everything has answered.
     */
    private int currentImageIndex = 0;
    private int currentMapIndex = 0;
    /**
     * Null until the store lookup succeeds; sync and rendevouz read their sizes, so they must not
     * run before that callback.
     */
    private List<String> images;
    private List<String> maps;
    private Context mContext;
    private boolean imageSyncDone = false;
    private boolean mapSyncDone = false;
    /**
     * Each failed download overwrites this, so one failure turns the final report into an error
     * even when every other item succeeded, and only the latest exception is passed on.
     */
    private Exception lastException = null;

    public MediaSyncOperation(Context context, ContentPack cpk, ServiceListener listener) {
        this.syncListener = listener;
        this.mContext = context;
        this.currentContentPack = cpk;
        syncMedia();
    }

    private void syncMedia() {
        Log.v(toString(), "syncMedia()");
        // The lookup answers asynchronously with two lists of names still missing locally; the
        // downloads can only be built once both are known.
        MediaStore.getNonSynced(mContext, currentContentPack, new MediaStore.Callback() {
            @Override
            public void onSuccess(List<String> unsyncedImages, List<String> unsyncedMaps) {

                images = unsyncedImages;
                maps = unsyncedMaps;


                sync();
            }

            @Override
            public void onError(Exception e) {
                // A failed lookup is reported at once and no downloads are queued.
                syncError(e);
            }
        });
    }

    private void sync() {
        Log.v("MediaSyncOperation","Nr of images to Sync: " + images.size());
        Log.v("MediaSyncOperation","Nr of maps to Sync: " + maps.size());

        // Shared by every op below: the ops call it on download errors, and it is handed to the
        // store as the insert listener, so a slot frees when an insert reports back.
        OpExecutor ex = new OpExecutor();
        for (final String name : images) {
            ex.addOp(new Op() {
                @Override
                public void run() {
                    // The request path is the image API string resource with the media name
                    // appended, e.g. a prefix plus "cat.png".
                    MediaAPI.get(currentContentPack, mContext.getString(R.string.media_image_API) + name, mContext, new ConnectionListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] responseObject, int statusCode, Header[] headers) {

                            // Passing the executor here is what releases this op's slot; if the
                            // store never called it back, ops beyond the first five would stay
                            // queued forever.
                            MediaStore.insertImage(currentContentPack, name, responseObject, mContext, ex);
                            // Counts the download result, not the finished insert, so completion
                            // is judged when downloads have returned.
                            currentImageIndex++;
                            rendevouz();
                        }

                        @Override
                        public void onError(Exception error, int statusCode, Header[] headers) {
                            Log.w(LOG_TAG,"Failed to download image: " + name);
                            lastException = error;
                            currentImageIndex++;
                            rendevouz();
                            // No insert happens on a failed download, so the slot is released here
                            // directly instead of through the store.
                            ex.onError(error);
                        }
                    });


                }
            });
        }
        for (final String name : maps) {
            ex.addOp(new Op() {
                @Override
                public void run() {
                    // Same scheme as images, with the map API string resource as the path prefix.
                    MediaAPI.get(currentContentPack, mContext.getString(R.string.media_map_API) + name, mContext, new ConnectionListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] responseObject, int statusCode, Header[] headers) {
                            MediaStore.insertMap(currentContentPack, name, responseObject, mContext, ex);
                            currentMapIndex++;
                            rendevouz();
                        }

                        @Override
                        public void onError(Exception error, int statusCode, Header[] headers) {
                            Log.w(LOG_TAG,"Failed to download map: " + name);
                            lastException = error;
                            currentMapIndex++;
                            rendevouz();
                            ex.onError(error);
                        }
                    });

                }
            });
        }

        // Nothing to download, so no callback will ever finish the sync
        if (images.isEmpty() && maps.isEmpty()) {
            rendevouz();
        }

    }

    /**
     * Fires only when both counters have reached their list sizes. With 3 images and 2 maps, the
     * fifth download result makes 3 >= 3 and 2 >= 2 true and triggers the report; earlier results
     * fall through. With both lists empty, 0 >= 0 holds on the first call.
     */
    private void rendevouz() {
        if(currentImageIndex >= images.size() &&
                currentMapIndex >= maps.size() ) {
            Log.v(LOG_TAG, "MediaSync: DONE");
            // Any recorded failure wins over success, regardless of how many items downloaded.
            if(lastException != null)
                syncError(lastException);
            else
                syncDone("MediaSyncOperation Done!");
        }
    }


    private void syncError(Exception e) {
        if (syncListener != null) {
            syncListener.onError(e);
        }
    }

    private void syncDone(String data) {
        if (syncListener != null) {
            syncListener.onSuccess(data);
        }
    }

    private void syncImage(final int imageIndex) {
        if (imageIndex < images.size() && images.size() > 0) {
            final String name = images.get(imageIndex);
            Log.v(toString(), "Syncing image:" + name);

            MediaAPI.get(currentContentPack, mContext.getString(R.string.media_image_API) + name, mContext, new ConnectionListener<byte[]>() {
                @Override
                public void onSuccess(byte[] responseObject, int statusCode, Header[] headers) {
                    Log.v(toString(), "Synced image: " + name);
                    MediaStore.insertImage(currentContentPack, name, responseObject, mContext, null);
                    currentImageIndex++;
                    syncImage(currentImageIndex);
                }

                @Override
                public void onError(Exception error, int statusCode, Header[] headers) {
                    Log.w(toString(), "Failed to download: " + name);
                    lastException = error;
                    currentImageIndex++;
                    syncImage(currentImageIndex);

                }
            });

        } else {
            // done
            Log.v(toString(), "MediaSyncOperation Images Done!");
            imageSyncDone = true;
            syncFinished();

        }
    }

    private void syncMapImage(final int mapIndex) {
        if (mapIndex < maps.size() && maps.size() > 0) {
            final String name = maps.get(mapIndex);
            Log.v(toString(), "Syncing map:" + name);
            MediaAPI.get(currentContentPack, mContext.getString(R.string.media_map_API) + name, mContext, new ConnectionListener<byte[]>() {
                @Override
                public void onSuccess(byte[] responseObject, int statusCode, Header[] headers) {
                    Log.v(toString(), "Synced map: " + name);
                    MediaStore.insertMap(currentContentPack, name, responseObject, mContext, null);
                    currentMapIndex++;
                    syncMapImage(currentMapIndex);
                }

                @Override
                public void onError(Exception error, int statusCode, Header[] headers) {
                    Log.w(toString(), "Failed to download: " + name);
                    lastException = error;
                    currentMapIndex++;
                    syncMapImage(currentMapIndex);

                }
            });

        } else {
            Log.v(toString(), "MediaSyncOperation Map Done!");
            mapSyncDone = true;
            syncFinished();
        }
    }

    private void syncFinished() {
        if (imageSyncDone && mapSyncDone) {
            if(lastException != null)
                syncError(lastException);
            else
                syncDone("MediaSyncOperation Done!");
        }
    }

    /**
     * Bounded runner for download ops: numParallel counts ops started but not yet released, and
     * each release through onSuccess or onError pulls the next queued op.
     */
    private static class OpExecutor implements MediaStore.InsertListener {

        protected int numParallel = 0;
        /**
         * With 7 ops added in a row, the first five start inside their addOp calls and the last
         * two wait in the queue until releases arrive.
         */
        protected int maxNumParallel = 5;
        private Queue<Op> opQueue = new LinkedList<>();
        private List<Exception> errors = new LinkedList<>();

        public void addOp(Op op) {
            opQueue.add(op);
            runIfPossible();
        }

        /**
         * Runs queued ops in FIFO order on the calling thread until five are counted as running or
         * the queue is empty.
         */
        public void runIfPossible() {
            while (numParallel < maxNumParallel) {
                Log.v(LOG_TAG, "numParallel=" + numParallel + " maxNumParallel=" + maxNumParallel + " opQueue.size()=" + opQueue.size());
                if (opQueue.isEmpty())
                    break;
                Op op = opQueue.remove();
                // Counted before run, so a release that arrives while run is still executing
                // cannot push the count below the number of ops really started.
                numParallel++;
                Log.v(LOG_TAG, "Running an op");
                op.run();
            }
        }

        private void rendevouz() {
            // Frees one slot and immediately tries to start the next waiting op, keeping up to
            // five in flight.
            numParallel--;
            runIfPossible();
        }

        @Override
        public void onSuccess() {
            rendevouz();
        }

        @Override
        public void onError(Exception e) {
            // The error is kept in the list, and the slot is still released so the remaining ops
            // continue.
            errors.add(e);
            rendevouz();
        }

    }

    /**
     * A deferred unit of work that the executor invokes when a slot is free.
     */
    private interface Op {
        public void run();
    }

}
