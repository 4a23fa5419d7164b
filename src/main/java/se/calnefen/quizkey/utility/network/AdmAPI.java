/*
 * Sends requests to a content pack's own administration API. Each URL is that pack's API host,
 * then its API prefix, then the endpoint, and every request is signed. Dispatch and headers are
 * handled by API.call.
 */
package se.calnefen.quizkey.utility.network;

import android.content.Context;

import java.util.Map;

import se.calnefen.android.library.api.JsonStreamApi;
import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.quizkey.model.ContentPack;

/**
 * AdmAPI is intended to communicate with Adminstration features.
 */
public class AdmAPI {

    /**
     * The two get overloads differ only in listener type; API.call picks the streaming path at
     * runtime by checking the listener's type.
     */
    public static void get(String endpoint, ContentPack cpk, Map<String, String> params, Map<String, String> headers, Context ctx, JsonStreamApi.Listener listener) {
        call(cpk, "GET", endpoint, params, headers, null, ctx, listener, true);
    }

    public static void get(String endpoint, ContentPack cpk, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<?> listener) {
        call(cpk, "GET", endpoint, params, headers, null, ctx, listener, true);
    }

    public static void post(Object object, String endpoint, ContentPack cpk, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<?> listener) {
        call(cpk, "POST", endpoint, params, headers, object, ctx, listener, true);
    }

    protected static void call(ContentPack cpk, String method, String endpoint, Map<String, String> params, Map<String, String> headers,
                               Object body, Context ctx, ConnectionListener<?> listener, boolean signRequest) {
        // The parts are joined as given, with no separators added: host "H", prefix "/v1/" and
        // endpoint "answers" give "H/v1/answers".
        String url = cpk.getApiHost() + cpk.getApiPrefix() + endpoint;
        API.call(method, url, params, headers, body, ctx, listener, signRequest);
    }
}
