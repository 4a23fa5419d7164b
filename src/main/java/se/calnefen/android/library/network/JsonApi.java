package se.calnefen.android.library.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.ConnectionListener;
import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;
import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;

/**
 * Use this class to call JSON HTTP APIs.
 * 
 * This class will send and receive JSON encoded bodies, and create JSONObject and JSONArray objects for the onSuccess()
 * method of the listener class.
 *  
 * The listener should be a JSONObjectConnectionListener or JSONArrayConnectionListener, which prevents the need of
 * down-casting the Object.
 * 
 * It is possible to avoid instantiating JsonApi objects directly by using the call() static method (see below).
 *
 */
public class JsonApi extends ApiLayer {

	// the implementation listener
	ConnectionListener<?> listener = null;
	
	/**
	 * The listener may be null. onError checks for null, and onSuccess's type checks then match
	 * nothing, so results are dropped.
	 */
	protected JsonApi(ConnectionListener<?> listener){
		this.listener = listener;
	}

	/**
	 * Purpose built method for calling JsonApi.
	 * 
	 * @param url URL as string, may not contain escaped params.
	 * @param method HTTP method, e.g. "GET".
	 * @param requestObject JSONObject or JSONArray or NULL.
	 * @param params Map of GET parameters.
	 * @param extraHeaders Set of HTTP headers. Note that Content-Type should always be "application/json"
	 * @param listener Listener instance, may not be null.
	 * @param ctx Context, may not be null.
	 */
	public static void call(String url, String method, Object requestObject, Map<String,String> params, Header[] extraHeaders, ConnectionListener<?> listener, Context ctx){
		// The request object is passed on as its JSON text, so encodeRequestObject receives a
		// String. The final true makes buildUri decode and re-escape the URL.
		NetworkConnection.call(url, method, requestObject != null ? requestObject.toString() : null, params, extraHeaders, new JsonApi(listener), ctx, true);
	}

	/**
	 * Encodes the request object into an HttpEntity that will be placed in the request body.
	 */
	@Override
	protected HttpEntity encodeRequestObject(Object requestObject) throws UnsupportedEncodingException { 
		StringEntity requestContent = null;

		// POST and PUT should always have a Content-Type
		if (requestObject != null) {
			// Any non-null object is sent as its toString() text, encoded as UTF-8 and labelled
			// application/json.
			requestContent = new StringEntity(requestObject.toString(), "UTF-8");
			requestContent.setContentType("application/json");
		}

		return requestContent;
	}

	@Override
	protected Object decodeResponseStream(InputStream responseStream) throws IOException, IllegalStateException, JSONException {
		// The result stays null for a null stream or an empty body. It also stays null when the
		// listener is neither JSON listener type, and the body is then read but discarded.
		Object result = null;

		if (responseStream != null){
			// Parse JSON
			final String jsonString = streamToString(responseStream);
			if (jsonString != null && jsonString.length() != 0) {
				// The listener type picks the parser. An array body sent to a
				// JSONObjectConnectionListener throws JSONException, which reaches the listener
				// through onError.
				if (listener instanceof JSONObjectConnectionListener) {
					result = new JSONObject(jsonString);
				} else if (listener instanceof JSONArrayConnectionListener) {
					result = new JSONArray(jsonString);
				}
			}
		}

		return result;
	}


	/**
	 * Parses the error JSON object, if exists, and get the current status code message.
	 */
	@Override
	protected Exception decodeResponseError(InputStream responseStream, StatusLine statusLine) {
		Exception e;
		// Order matters: no status line, then no body, then a body to parse.
		if (statusLine == null){
			e = new IOException("No response status code from the server");
		} else if (responseStream == null){
			e = new Exception(statusLine.getReasonPhrase());
		} else {
			// Read the error string
			final String jsonString;
			try {
				jsonString = streamToString(responseStream);
			} catch (IOException e1) {
				// A read or parse failure is returned as the error itself, replacing the server's
				// reason phrase.
				return e1;
			}

			// Try to parse it as JSON
			final JSONObject jsonError;
			// A valid JSON object yields an IOException carrying its "message" field, or the
			// reason phrase when that field is absent.
			try {
				jsonError = new JSONObject(jsonString);
			} catch (JSONException e1) {
				return e1;
			}

			// Get the error message
			e =  new IOException(jsonError.optString("message", statusLine.getReasonPhrase()));
		}
		return e;
	}

	@Override
	public void onSuccess(Object responseObject, int statusCode, Header[] headers) {
		// A null response from an empty body reaches the listener as null. A listener of any other
		// type gets no success callback.
		if (listener instanceof JSONObjectConnectionListener) {
			((JSONObjectConnectionListener)listener).onSuccess((JSONObject) responseObject, statusCode, headers);
		} else if (listener instanceof JSONArrayConnectionListener) {
			((JSONArrayConnectionListener)listener).onSuccess((JSONArray) responseObject, statusCode, headers);
		}
	}

	@Override
	public void onError(Exception e, int statusCode, Header[] headers) {
		if (listener != null){ listener.onError(e, statusCode, headers); }
	}

}
