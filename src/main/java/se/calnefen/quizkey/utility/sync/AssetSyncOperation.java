/*
 * Downloads every asset of a content pack and stores each one through AssetStore. All requests are
 * started at once, and a shared counter goes down as each one answers. When the counter reaches
 * zero, the listener's onSuccess is called with null. Failed downloads are logged and counted like
 * successes, and the listener's onError is never called here.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;
import android.util.Log;

import org.apache.http.Header;

import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.quizkey.model.Asset;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.store.AssetStore;
import se.calnefen.quizkey.utility.network.MediaAPI;

public class AssetSyncOperation {
    public static final String LOG_TAG = "AssetSyncOperation";

    public static void sync(final ContentPack cpk, final Context ctx, final ServiceListener listener) {
        // The counter is kept in a one-element array so that the anonymous callbacks, which can
        // only capture final variables, can decrement it.
        final int[] numAssetsLeft = {cpk.getAssets().size()};
        // No assets to sync...
        if (numAssetsLeft[0] == 0) {
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            for (final Asset a : cpk.getAssets()) {
                Log.v(LOG_TAG, "Syncing image asset:" + a.getId());
                // a.getUrl(ctx) is used as the full URL, so the content pack's resource host is
                // not added.
                MediaAPI.get(a.getUrl(ctx), ctx, new ConnectionListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] responseObject, int statusCode, Header[] headers) {
                        AssetStore.saveAsset(a, cpk, responseObject, ctx);
                        numAssetsLeft[0]--;
                        Log.v(toString(), "Synced image asset: " + a.getId());
                        if (listener != null && numAssetsLeft[0] <= 0) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Exception e, int statusCode, Header[] headers) {
                        Log.w(toString(), "Failed to sync image asset: " + a.getId());
                        // A failure still counts down, so the listener's onSuccess is reached once
                        // every asset has answered, whatever the outcome.
                        numAssetsLeft[0]--;
                        if (listener != null && numAssetsLeft[0] <= 0) {
                            listener.onSuccess(null);
                        }
                    }
                });
            }
        }

    }
}
