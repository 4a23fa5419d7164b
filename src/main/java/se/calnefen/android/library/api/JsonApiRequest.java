/*
 * Sends JSON requests through ApiService and returns parsed JSON. An anonymous HttpApiRequest
 * sends the request object's toString as a UTF-8 application/json body, parses the response as a
 * JSONObject or JSONArray depending on the listener's type, and turns error bodies into exceptions
 * carrying their message field.
 */
package se.calnefen.android.library.api;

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

public class JsonApiRequest {

	/**
	 * The unchecked casts come from the wildcard listener, which onSuccess casts to its
	 * JSON-specific subtype.
	 */
	@SuppressWarnings("unchecked")
	public static void call(String method, String url, Object data, Map<String, String> requestParams, Map<String, String> requestHeaders, Context ctx, final ConnectionListener<?> listener) {

		ApiService.call(new HttpApiRequest(method, url, data, requestParams, requestHeaders, ctx, null, true) {

			@Override
			protected HttpEntity encodeRequestObject(Object requestObject) throws UnsupportedEncodingException {

				HttpEntity entity;

				if (requestObject == null) {
					entity = null;

				} else {

					// Any object is sent through toString, so a JSONObject, a JSONArray or an
					// already-built JSON string all give the same kind of body.
					StringEntity requestContent = new StringEntity(requestObject.toString(), "UTF-8");
					requestContent.setContentType("application/json");

					entity = requestContent;
				}

				return entity;
			}

			@Override
			protected Object decodeResponseStream(InputStream responseStream) throws Exception {

				Object o = null;

				if (responseStream != null) {

					String str = HttpApiRequest.streamToString(responseStream);

					// An empty body, or a listener of neither JSON type, leaves the result null;
					// JSON that doesn't match the listener's type throws JSONException, which
					// fails the request.
					if (str != null && str.length() != 0) {

						// Response body is JSON
						if (listener instanceof JSONObjectConnectionListener) {
							o = new JSONObject(str);

						} else if (listener instanceof JSONArrayConnectionListener) {
							o = new JSONArray(str);
						}
					}
				}

				return o;
			}

			@Override
			protected Exception decodeResponseError(InputStream responseStream, StatusLine statusLine) {

				Exception e;

				if (statusLine == null) {
					e = new IOException("No response status code from the server");

				} else if (responseStream == null) {
					e = new Exception(statusLine.getReasonPhrase());

				} else {

					String str;

					try {
						str = HttpApiRequest.streamToString(responseStream);
					} catch (IOException e1) {
						return e1;
					}

					JSONObject jsonError;
					try {
						// Example: a 404 with body {"message":"Not found"} yields IOException("Not
						// found"); a body of {} falls back to the reason phrase, and a non-JSON
						// body returns the JSONException itself.
						jsonError = new JSONObject(str);
					} catch (JSONException e1) {
						return e1;
					}

					e = new IOException(jsonError.optString("message", statusLine.getReasonPhrase()));
				}

				return e;
			}
			
			@Override
			public void onSuccess(Object responseObject, int responseStatusCode, Header[] responseHeaders) {

				// A listener of neither JSON type, including null, gets no success callback.
				if (listener instanceof JSONObjectConnectionListener) {
					((JSONObjectConnectionListener) listener).onSuccess((JSONObject) responseObject, responseStatusCode, responseHeaders);

				} else if (listener instanceof JSONArrayConnectionListener) {
					((JSONArrayConnectionListener) listener).onSuccess((JSONArray) responseObject, responseStatusCode, responseHeaders);
				}
			}

			@Override
			public void onError(Exception e, int responseStatusCode, Header[] responseHeaders) {

				if (listener != null) {
					listener.onError(e, responseStatusCode, responseHeaders);
				}
			}
		});
	}

}
