/*
 * Fixes the generic connection listener's result type to a JSONArray; the redeclared methods add
 * nothing new.
 */
package se.calnefen.android.library.network.listener;

import org.apache.http.Header;
import org.json.JSONArray;

public interface JSONArrayConnectionListener extends 
		ConnectionListener<JSONArray> {

	public void onSuccess(JSONArray data, int status, Header[] headers);
	public void onError(Exception e, int errorCode, Header[] headers);
	
}
