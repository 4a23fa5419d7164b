/*
 * Fixes the generic connection listener's result type to a JSONObject; the redeclared methods add
 * nothing new.
 */
package se.calnefen.android.library.network.listener;

import org.apache.http.Header;
import org.json.JSONObject;

public interface JSONObjectConnectionListener extends 
		ConnectionListener<JSONObject> {

	public void onSuccess(JSONObject data, int status, Header[] headers);
	public void onError(Exception e, int errorCode, Header[] headers);
	
}
