/*
 * Callbacks for a request's outcome: a typed result on success, or an exception and error code.
 */
package se.calnefen.android.library.network.listener;

import org.apache.http.Header;

public interface ConnectionListener<T> {

	public void onSuccess(T o, int status, Header[] headers);
	public void onError(Exception e, int errorCode, Header[] headers);
	
}
