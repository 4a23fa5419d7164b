/*
 * Sends JSON requests through ApiService but hands the response over as an unread streaming
 * JsonReader instead of a parsed tree. Request encoding and error decoding work as in
 * JsonApiRequest; only response decoding and the listener type differ.
 */
package se.calnefen.android.library.api;

import android.content.Context;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.ConnectionListener;

public class JsonStreamApi {

	/**
	 * No-op implementation, so callers override only the callbacks they need.
	 */
	public static class Listener implements ConnectionListener<JsonReader> {

		@Override
		public void onSuccess(JsonReader object, int statusCode, Header[] headers) {
		}

		@Override
		public void onError(Exception e, int statusCode, Header[] headers) {
		}
	}
	
	public static void call(String method, String url, Object object, Map<String, String> requestParams, Map<String, String> requestHeaders, Context ctx, final Listener listener) {

		ApiService.call(new HttpApiRequest(method, url, object, requestParams, requestHeaders, ctx, null, true) {

			@Override
			protected HttpEntity encodeRequestObject(Object requestObject) throws UnsupportedEncodingException {

				HttpEntity entity;

				if (requestObject == null) {
					entity = null;

				} else {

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

					// Only wraps the stream as UTF-8 after gzip has been unwrapped; the body stays
					// unread until the listener reads from the JsonReader in onSuccess.
					o = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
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
						// The error body is read in full and parsed; its message field, or the
						// reason phrase when absent, becomes the IOException message, and a
						// non-JSON body returns the parse exception.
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

				// The object is the JsonReader from decodeResponseStream, or null when a success
				// response had no body.
				if (listener != null) {
					listener.onSuccess((JsonReader) responseObject, responseStatusCode, responseHeaders);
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
