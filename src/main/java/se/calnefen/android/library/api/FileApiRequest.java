/*
 * Downloads a resource as raw bytes with a GET request run through ApiService. An anonymous
 * HttpApiRequest reads the whole body into a byte array, then passes it, or the error, to the
 * caller's listener, which may be null.
 */
package se.calnefen.android.library.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;

import se.calnefen.android.library.network.listener.ConnectionListener;

public class FileApiRequest {

	public static void get(String url, Map<String, String> requestParams, Map<String, String> requestHeaders, final ConnectionListener<byte[]> listener,
			Context ctx) {

		// The base listener is null because both callbacks are overridden below; encode is true,
		// so buildUri normalises the URL.
		ApiService.call(new HttpApiRequest("GET", url, null, requestParams, requestHeaders, ctx, null, true) {

			@Override
			protected Object decodeResponseStream(InputStream responseStream) throws Exception {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				// Copies one byte per read call until -1 marks the end, so the whole body is held
				// in memory.
				int value = 0;
				while ((value = responseStream.read()) != -1) {
					bos.write(value);
				}

				responseStream.close();

				return bos.toByteArray();
			}

			@Override
			public void onSuccess(Object responseObject, int responseStatusCode, Header[] responseHeaders) {

				if (listener != null) {
					listener.onSuccess((byte[]) responseObject, responseStatusCode, responseHeaders);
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
