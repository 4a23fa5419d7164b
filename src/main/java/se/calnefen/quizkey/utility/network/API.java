/*
 * Builds and sends HTTP requests to the app's back ends. call first merges a fixed set of device
 * and app headers into a fresh map and can sign the request with the current user's key. It then
 * passes the request to a streaming JSON request or a buffered one, depending on the listener's
 * type. Buffered listeners are wrapped so that each response's headers go through
 * VersionManager.versionCheck before the caller sees them. getFile sends the same headers for byte
 * downloads but never signs. Signing must come after the headers are built, because the signed
 * text includes the Date header added there.
 */
package se.calnefen.quizkey.utility.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import se.calnefen.android.library.api.FileApiRequest;
import se.calnefen.android.library.api.JsonApiRequest;
import se.calnefen.android.library.api.JsonStreamApi;
import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;
import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.utility.VersionManager;

public class API {

    /**
     * Sent on every request as the X-Platform header.
     */
    public static final String PLATFORM = "ANDROID";

    protected static String LOG_TAG = "API";

    /**
     * Byte downloads get the standard headers but no user id or signature.
     */
    protected static void getFile(String url, Map<String, String> params, Map<String, String> headers, Context ctx, ConnectionListener<byte[]> connectionListener) {
        FileApiRequest.get(url, params, addApiHeaders(ctx, headers), connectionListener, ctx);
    }

    protected static void call(String method, String url, Map<String, String> params, Map<String, String> headers, Object json, Context ctx, ConnectionListener<?> listener, boolean signRequest) {
        // addApiHeaders returns a new map, so the signing headers below are added to this copy and
        // the caller's headers map is left as it was.
        Map<String, String> map = addApiHeaders(ctx, headers);
        if (signRequest) {
            // With no body, only the URL and the selected headers are signed, with an empty string
            // as the body part; otherwise the body's toString() text is signed.
            signRequest(url, map, json != null ? json.toString() : "", new User(ctx));
        }
        //if listener is JsonStreamApi.Listener, we use another implementation of call with specialised Listener
        if (listener instanceof JsonStreamApi.Listener) {
            JsonStreamApi.call(method, url, json, params, map, ctx, (JsonStreamApi.Listener) listener);
        } else {
            JsonApiRequest.call(method, url, json, params, map, ctx, bindListener(listener, ctx));
        }
    }

    /**
     * Wraps a buffered listener so versionCheck sees the response headers before the original
     * listener is called, on success and on error alike. Any other listener type throws
     * ClassCastException here, and because this runs while the arguments are evaluated, no request
     * is sent.
     */
    private static ConnectionListener<?> bindListener(ConnectionListener<?> listener, final Context ctx) {
        ConnectionListener boundListener = null;
        if (listener instanceof JSONArrayConnectionListener) {
            final JSONArrayConnectionListener oListener = (JSONArrayConnectionListener) listener;
            boundListener = new JSONArrayConnectionListener() {
                @Override
                public void onSuccess(JSONArray responseObject, int statusCode, Header[] headers) {
                    VersionManager.getInstance(ctx).versionCheck(headers);
                    oListener.onSuccess(responseObject, statusCode, headers);
                }

                @Override
                public void onError(Exception e, int statusCode, Header[] headers) {
                    VersionManager.getInstance(ctx).versionCheck(headers);
                    oListener.onError(e, statusCode, headers);
                }
            };
        } else if (listener instanceof JSONObjectConnectionListener) {
            final JSONObjectConnectionListener oListener = (JSONObjectConnectionListener) listener;
            boundListener = new JSONObjectConnectionListener() {
                @Override
                public void onSuccess(JSONObject responseObject, int statusCode, Header[] headers) {
                    VersionManager.getInstance(ctx).versionCheck(headers);
                    oListener.onSuccess(responseObject, statusCode, headers);
                }

                @Override
                public void onError(Exception e, int statusCode, Header[] headers) {
                    VersionManager.getInstance(ctx).versionCheck(headers);
                    oListener.onError(e, statusCode, headers);
                }
            };
        } else {
            throw new ClassCastException("listener is not an instance of either JSONArrayConnectionListener or JSONObjectConnectionListener");
        }
        return boundListener;
    }

    protected static Map<String, String> addApiHeaders(Context ctx) {
        return addApiHeaders(ctx, null);
    }

    /**
     * Caller headers are copied first and the standard headers are put afterwards. A caller entry
     * with the same name, such as Accept or Date, is therefore overwritten.
     */
    protected static Map<String, String> addApiHeaders(Context ctx, Map<String, String> extraHeaders) {
        Map<String, String> headers;
        if (extraHeaders == null) {
            headers = new HashMap<String, String>(10);
        } else {
            headers = new HashMap<String, String>(extraHeaders);
        }

        headers.put("Accept", "application/json");
        headers.put("Charset", "utf-8");

        // The current time is formatted as an RFC 1123 date; this value is also part of the text
        // that signRequest signs.
        headers.put("Date", CommonSimpleDateFormats.parseRFC1123DateToString(new Date()));

        headers.put("X-Device-Model", Build.MODEL);
        headers.put("X-Device-Os", ctx.getString(R.string.deviceos) + " " + Build.VERSION.RELEASE);
        try {
            // If the package can't be found, the X-Device-Version header is simply left out.
            headers.put("X-Device-Version", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //No problem
        }
        headers.put("X-Platform", PLATFORM);
        headers.put("X-App", ctx.getString(R.string.app_name));

        headers.put("Accept-Language", getCurrentAcceptLanguage());
        return headers;
    }


    /**
     * The signable text is built before X-User-Id and X-User-Signature are added, so neither of
     * these headers is covered by the signature.
     */
    private static void signRequest(String url, Map<String, String> headersMap, String body, User user) {
        String plainText = getSignableStringRepresentation(url, headersMap, body);
        String signature = user.signString(plainText);

        headersMap.put("X-User-Id", user.getID());
        headersMap.put("X-User-Signature", signature);
    }

    /**
     * Joins the URL, Date, If-Modified-Since, Range and body with no separators, skipping any
     * header that is absent. For example, URL "/a", a Date value D, no other headers and body "[]"
     * give "/aD[]".
     */
    private static String getSignableStringRepresentation(String url, Map<String, String> headersMap, String body){
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        String dateHeader = headersMap.get("Date");
        if (dateHeader != null) {
            sb.append(dateHeader);
        }
        String ifModifiedSince = headersMap.get("If-Modified-Since");
        if (ifModifiedSince != null) {
            sb.append(ifModifiedSince);
        }
        String range = headersMap.get("Range");
        if (range != null) {
            sb.append(range);
        }
        if (body != null)
        {
            sb.append(body);
        }
        return sb.toString();
    }

    /**
     * build the 'Accept-Language' header value.
     * example: sv-SE
     *
     * @return built 'Accept-Language' header value
     */
    private static String getCurrentAcceptLanguage() {
        Locale currentLocale = Locale.getDefault();
        StringBuffer localeStringBuffer = new StringBuffer();
        String language = currentLocale.getLanguage();
        if (null != language) {
            localeStringBuffer.append(language);
            String country = currentLocale.getCountry();
            // A locale with no country gives the language alone, for example "en".
            if (null != country && !country.isEmpty()) {
                localeStringBuffer.append("-");
                localeStringBuffer.append(country);
            }
        }
        return localeStringBuffer.toString();
    }
}
