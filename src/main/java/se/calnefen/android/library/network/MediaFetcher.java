package se.calnefen.android.library.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;

import se.calnefen.android.library.network.listener.ConnectionListener;

/**
 * Use this class to download a file from a URL.
 * 
 * The onSuccess() method of the listener is called with a byte array.
 */
public class MediaFetcher extends ApiLayer {

	private ConnectionListener<byte[]> listener = null;
	
	/**
	 * Instances are made only through call().
	 */
	protected MediaFetcher(ConnectionListener<byte[]> listener){
		this.listener = listener;
	}
	
	/**
	 * Require that the user uses the purpose built method in order to interact with this class.
	 * 
	 * @param url URL as string, may not contain escaped params.
	 * @param params Map of GET parameters.
	 * @param extraHeaders Set of HTTP headers.
	 * @param listener Listener instance, may not be null.
	 * @param ctx Context, may not be null.
	 */
	public static void call(String url, Map<String,String> params, Header[] extraHeaders, ConnectionListener<byte[]> listener, Context ctx){
		// Always GET with no request object, so no body is ever encoded.
		NetworkConnection.call(url, "GET", null, params, extraHeaders, new MediaFetcher(listener), ctx, true);
	}

	/**
	 * Convert the input stream to a bytearray.
	 */
	@Override
	protected Object decodeResponseStream(InputStream responseStream) throws IOException, IllegalStateException {
		// The whole response is held in memory, read one byte at a time. An empty body gives a
		// zero-length array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c=responseStream.read()) != -1){
			bos.write(c);
		}
		return bos.toByteArray();
	}
	
	@Override
	public void onSuccess(Object responseObject, int statusCode, Header[] headers) {
		// With a null listener the downloaded bytes are dropped.
		if (listener != null)
			listener.onSuccess((byte[]) responseObject, statusCode, headers);
	}

	@Override
	public void onError(Exception e, int httpStatus, Header[] headers) {
		if (listener != null)
			listener.onError(e, httpStatus, headers);
	}

}
