package se.calnefen.android.library.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;

import se.calnefen.android.library.network.listener.ConnectionListener;

/**
 * Extend this class to handle communications with a particular HTTP API (e.g., a JSON API)
 */
public class ApiLayer implements ConnectionListener<Object> {

	/**
	 * Encodes the request object into an HttpEntity that will be placed in the request body.
	 * 
	 * The default implementation accepts an existing HttpEntity object directly. To encode other Object classes
	 * (such as a JSONObject), subclass (e.g., JsonApi) and implement this method.
	 * 
	 * During requests that include a body, NetworkConnection will call this method to create the HttpEntity that 
	 * belongs to the body. If this method throws an exception, the request will not be sent.
	 */
	protected HttpEntity encodeRequestObject(Object requestObject) throws UnsupportedEncodingException { 
		// A null request object gives a null entity, so the request is sent without a body.
		HttpEntity entity = null;
		if (requestObject != null) {
			if (requestObject instanceof HttpEntity) {
				entity = (HttpEntity)requestObject;
			} else {
				// Any object that is not already an HttpEntity is rejected, and the request is not
				// sent.
				throw new UnsupportedEncodingException("HTTP request object " + requestObject.toString() + " of class '" + requestObject.getClass().getSimpleName() + "' is not encodable");
			}
		}

		return entity;
	}

	/**
	 * Default implementation returns the entire response entity as a String.
	 * 
	 * Override this to handle your communication with a specific API (e.g., returning JSONObjects).
	 * 
	 * NetworkConnection will call this method to decode the response body of a successful HTTP status from the server.
	 * 
	 * If this method throws an exception, the request will be considered to have failed and the exception provided to
	 * the ConnectionListener.
	 * 
	 */
	protected Object decodeResponseStream(InputStream responseStream) throws Exception {
		// An empty body gives an empty string, not null.
		return streamToString(responseStream);
	}

	/**
	 * Default implementation returns an IOException if the status line is missing, otherwise an Exception
	 * carrying the reason phrase.
	 *
	 * Override this to handle your communication with a specific API (e.g., decoding returned JsonObjects).
	 * 
	 * NetworkConnection will call this method to decode the response body of a failed HTTP status from the server.
	 * 
	 * Note that this method is only called if the server returns a status >= 400. If the server returns a status < 400,
	 * decodeResponseStream() will be called, and potentially trigger an exception.
	 *  
	 * If this method throws an exception, the server and its returned body or exception will be ignored and the 
	 * exception provided to the ConnectionListener.
	 * 
	 */
	protected Exception decodeResponseError(InputStream responseStream, StatusLine statusLine) {
		// A missing status line gives an IOException. Otherwise the reason phrase becomes the
		// message and the body is not read.
		if (statusLine == null){
			return new IOException("No status code from the server");
		} else {
			return new Exception(statusLine.getReasonPhrase());
		}
	}

	/**
	 * Called by NetworkConnection with the response object that resulted from a successful HTTP request.
	 * 
	 * Subclasses can cast the responseObject and pass it on to their own listener.
	 * 
	 */
	@Override
	public void onSuccess(Object responseObject, int statusCode, Header[] headers) {}

	/**
	 * Called by NetworkConnection with the exception that resulted from an error: typically server,
	 * connection, or response parsing error.
	 * 
	 * Subclasses can pass it on to their own listener.
	 * 	
	 */
	@Override
	public void onError(Exception e, int statusCode, Header[] headers) {}

	/**
	 * Utility method: read a stream into a string.
	 */
	protected static String streamToString(InputStream content) throws IOException {
		// No charset is given, so the bytes are decoded with the platform default charset.
		InputStreamReader inputStreamReader = new InputStreamReader(content);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();

		char[] buffer = new char[4096];
		int length;
		while ((length = reader.read(buffer)) != -1) {
			// Read in blocks, so line terminators are kept as they came.
			sb.append(buffer, 0, length);
		}
		return sb.toString();
	}

}
