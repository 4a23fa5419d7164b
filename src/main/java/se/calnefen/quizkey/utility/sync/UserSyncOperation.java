/*
 * Pushes a set of user changes to the server and hands back the server's version of the user.
 * postChange sends the change object as a PUT through HubAPI and answers asynchronously through
 * the listener. A successful response is parsed into a User, and any failure is passed on as its
 * exception.
 */
package se.calnefen.quizkey.utility.sync;

import android.content.Context;

import org.apache.http.Header;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.network.HubAPI;

/**
 * Sends user changes to the user API and reports the user returned by the server.
 */
public class UserSyncOperation{
    
    public static void postChange(String userId, JSONObject userChanges, final Context ctx,
            final UserSyncListener listener) {
        // The target URL is the user API resource string with the id appended as is; no separator
        // is added here.
        HubAPI.put(userChanges, ctx.getString(R.string.user_API)+userId,
                null, null, ctx, new JSONObjectConnectionListener(){
                    @Override
                    public void onSuccess(JSONObject response, int statusCode, Header[] headers) {
                        // The user is rebuilt from the response rather than from the sent changes,
                        // so the listener sees what the server returned.
                        User userFromServer = new User(response, ctx);
                        listener.userChanged(userFromServer);
                    }
                    @Override
                    public void onError(Exception e, int statusCode, Header[] headers) {
                        listener.userSyncFailed(e);
                    }
                });
    }

    public void sync() {}

    public void serverReturnUser() {}

    public void done() {}
}
