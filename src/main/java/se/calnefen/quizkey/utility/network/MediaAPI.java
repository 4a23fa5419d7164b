/*
 * Downloads raw media bytes, either from a content pack's resource host plus a resource name or
 * from a full URL, through API.getFile with standard headers and no signing.
 */
package se.calnefen.quizkey.utility.network;

import android.content.Context;

import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.quizkey.model.ContentPack;

public class MediaAPI extends API {

    public static void get(ContentPack cpk, String resourceName, Context ctx, ConnectionListener<byte[]> connectionListener) {
        String url = cpk.getResourceHost() + resourceName;
        API.getFile(url, null, null, ctx, connectionListener);
    }
    public static void get(String url, Context ctx, ConnectionListener<byte[]> connectionListener) {
        API.getFile(url, null, null, ctx, connectionListener);
    }
}
