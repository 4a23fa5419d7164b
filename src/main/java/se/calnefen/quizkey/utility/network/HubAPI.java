/*
 * Sends requests to the hub, whose base URL is read from a string resource. get, put and post sign
 * the request; unsignedPost does not, and it sends no query parameters or extra headers.
 */
package se.calnefen.quizkey.utility.network;

import android.content.Context;

import java.util.Map;

import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;

/**
 * HubAPI is intended to communicate with the Quizkey Hub.
 */
public class HubAPI extends API {

    public static void get(String endpoint, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<?> listener) {
        call("GET", endpoint, params, headers, null, ctx, listener, true);
    }

    public static void put(Object object, String endpoint, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<?> listener) {
        call("PUT", endpoint, params, headers, object, ctx, listener, true);
    }

    public static void post(Object object, String endpoint, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<?> listener) {
        call("POST", endpoint, params, headers, object, ctx, listener, true);
    }

    public static void unsignedPost(String endpoint, Object object, Context ctx, JSONObjectConnectionListener listener) {
        call("POST", endpoint, null, null, object, ctx, listener, false);
    }

    /**
     * This hides API.call and must name API.call explicitly, because an unqualified call here
     * would resolve back to this method and recurse without end.
     */
    protected static void call(String method, String endpoint, Map<String, String> params, Map<String, String> headers, Object body, Context ctx, ConnectionListener<?> listener, boolean signRequest) {
        String url = ctx.getString(R.string.hub_Quizkey_URL) + endpoint;
        API.call(method, url, params, headers, body, ctx, listener, signRequest);
    }
}
