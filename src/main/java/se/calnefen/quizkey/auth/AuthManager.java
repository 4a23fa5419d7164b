/*
 * Singleton that handles username/password login and signup, Facebook login, linking or unlinking
 * a Facebook account to the stored user, and logout. Credentials become JSON objects posted
 * through HubAPI.unsignedPost. bindListener turns the network callbacks into AuthListener calls,
 * building a User from the response on success and clearing the Facebook session on error. The
 * Facebook paths go through getOpenedFBSession, which finds or creates the active Session and then
 * opens it, asks for missing permissions or reuses it. A StatusCallback acts once the state is
 * opened or closed and then removes itself. Activities that host these flows must forward
 * onActivityResult here.
 */
package se.calnefen.quizkey.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.utility.network.HubAPI;
import se.calnefen.quizkey.utility.sync.UserSyncListener;
import se.calnefen.quizkey.utility.sync.UserSyncOperation;

public class AuthManager {

  /**
   * The only read permission requested. A session that is already open is checked for it before
   * being reused.
   */
  private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("email");

  /**
   * These are the JSON keys that getCredentials and getFBCredentials write into the request
   * bodies.
   */
  public static final String  USERNAME              = "username";
  public static final String  PASSWORD              = "password";
  public static final String  ACCESS_TOKEN          = "access_token";
  public static final String  ACCESS_EXPIRES        = "access_expires";
  public static final String EXPIRATION_DATE        = "expiration_date";

  private static AuthManager instance = null;

  /**
   * Created on the first call, and that same instance is returned on every later call.
   */
  public static AuthManager getInstance() {
    if (instance == null) {
      instance = new AuthManager();
    }
    return instance;
  }

  private AuthManager() {
  }

  /**
   * Reads the stored user through User(context) and returns null when its ID or username is an
   * empty string, so null means no stored user.
   */
  public User getCurrentUser(Context context) {
    User user = new User(context);

    if (user.getID().equals("") || user.getUsername().equals("")) {
      user = null;
    }

    return user;
  }

  public boolean currentUserIsConnectedToFacebook(Context context) {
    User user = new User(context);
    Log.v(AuthManager.getInstance().toString(), "currentUserIsConnectedToFacebook: user.getFbId() = " + user.getFbID());
    // A Facebook ID counts as linked only when it is non-null, non-empty and not the literal text
    // "null".
    return (user.getFbID() != null && !user.getFbID().equals("null") && !user.getFbID().equals("") && !user.getFbID().equals(JSONObject.NULL));
  }

  /**
   * Hands activity results to the active Facebook session, which finishes a pending login or
   * permission request. Nothing happens when there is no active session.
   */
  public void onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
    Session session = Session.getActiveSession();
    if (session != null) {
      session.onActivityResult(currentActivity, requestCode, resultCode, data);
    }
  }

  /**
   * Uses the active session, then one restored from savedInstanceState, then a new one. The result
   * is made active and then either opened, given the missing permissions, or reused, with
   * statusCallback told of each state change.
   */
  private Session getOpenedFBSession(Activity currentActivity, Bundle savedInstanceState, Session.StatusCallback statusCallback) {
    Log.v(AuthManager.getInstance().toString(), "getFBSession");
    Session session = Session.getActiveSession();
    if (session == null) {
      Log.v(AuthManager.getInstance().toString(), "No active session, we need to create one...");
      if (savedInstanceState != null) {
        Log.v(AuthManager.getInstance().toString(), "Trying to restore session from saved instance state");
        session = Session.restoreSession(currentActivity, null, statusCallback, savedInstanceState);
      }
      if (session == null) {
        Log.v(AuthManager.getInstance().toString(), "No saved session, creating a brand new one...");
        session = new Session(currentActivity);
      }
    }

    // A closed session cannot be opened again, so it is replaced with a new one.
    if (session.isClosed()) {
      // If the session is closed, we must re-create it
      Log.v(AuthManager.getInstance().toString(), "Session is closed, we must re-create it");
      session = new Session(currentActivity);
    }

    // The session is made active before it is opened, so that onActivityResult and clearFBSession
    // can find it through Session.getActiveSession.
    Session.setActiveSession(session);

    Log.v(AuthManager.getInstance().toString(), "Active, non-closed session is now: " + session.getState().toString());
    if (session.isClosed()) {
      Log.w(AuthManager.getInstance().toString(), "The FB session is closed, which it should not be!");
      // Failure is reported through the same callback. The callbacks built in this class then call
      // onAuthError or userSyncFailed with this exception.
      statusCallback.call(session, session.getState(), new Exception("Facebook session failed to open"));

    } else if (!session.isOpened()) {
      // The request carries both the callback and the email permission, so the callback hears
      // every state change while the login runs.
      Session.OpenRequest openRequest = new Session.OpenRequest(currentActivity);
      openRequest.setPermissions(FACEBOOK_PERMISSIONS);
      openRequest.setCallback(statusCallback);
      Log.v(AuthManager.getInstance().toString(), "Request created. Opening the FB session...");
      session.openForRead(openRequest);

    } else {
      Log.v(AuthManager.getInstance().toString(), "We have an opened, active session that we can reuse.");

      if (!session.getPermissions().containsAll(FACEBOOK_PERMISSIONS)) {
        // Somehow, the necessary FacebookPermissions has have been cleared. Re-authorize...
        Log.w(AuthManager.getInstance().toString(), "Somehow, the FB session no longer has all the necessary permissions ('email'). We need to re-authorize...");
        // The session is open but lacks email, so the new-permission request goes to this same
        // session.
        Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(currentActivity, FACEBOOK_PERMISSIONS);
        request.setCallback(statusCallback);
        session.requestNewReadPermissions(request);

      } else {
        Log.v(AuthManager.getInstance().toString(), "Opening active session...");
        Session.openActiveSession(currentActivity, true, statusCallback);
      }
    }

    return session;
  }

  /**
   * Besides closing the session, this also clears its token information, so the next Facebook
   * login starts over. It does nothing when no session is active.
   */
  private void clearFBSession() {
    Session session = Session.getActiveSession();
    if (session != null) {
      session.closeAndClearTokenInformation();
    }
  }

  public void fbLogin(final Activity currentActivity, final AuthListener listener) {
    Log.v(AuthManager.getInstance().toString(), "fbLogin");

    final Session.StatusCallback statusCallback = new Session.StatusCallback() {
      @Override
      public void call(Session session, SessionState state, Exception exception) {
        Log.v(toString(), "onSessionStateChange: " + state.toString());
        // Once the session is open, its token and expiry are posted to the Facebook login
        // endpoint, and the server's reply reaches the AuthListener through bindListener. The
        // callback then removes itself so later state changes cannot post again.
        if (state.isOpened()) {
          Log.v(toString(), "State is open, so we try to send the FB credentials to the server...");
          HubAPI.unsignedPost(currentActivity.getString(R.string.fblogin_API), AuthManager.getFBCredentials(session), currentActivity, AuthManager.bindListener(currentActivity, listener));
          session.removeCallback(this);

        } else  if (state.isClosed()) {
          Log.v(toString(), "State is closed - the session failed to open...");
          listener.onAuthError(exception);
          session.removeCallback(this);
        }
      }

      @Override
      protected void finalize() throws Throwable {
        Log.v(toString(), "Session.StatusCallback.finalize()");
        super.finalize();
      }
    };

    getOpenedFBSession(currentActivity, null, statusCallback);
  }

  public void login(String username, String password, Context ctx, AuthListener listener) {
    Log.v(AuthManager.getInstance().toString(), "login");

    // Both login and signup post the same username/password body; only the endpoint string
    // resource differs.
    JSONObject credentials = getCredentials(username, password);
    HubAPI.unsignedPost(ctx.getString(R.string.login_API), credentials, ctx, bindListener(ctx, listener));
  }

  public void signup(String username, String password, Context ctx, AuthListener listener) {
    Log.v(AuthManager.getInstance().toString(), "signup");

    JSONObject credentials = getCredentials(username, password);
    HubAPI.unsignedPost(ctx.getString(R.string.signup_API), credentials, ctx, bindListener(ctx, listener));
  }

  public void logout(Context context) {
    Log.v(AuthManager.getInstance().toString(), "logout");

    // Stored user info is cleared first, then the Facebook session.
    User user = new User(context);
    user.clearUserInfo();

    clearFBSession();
  }

  public void associateUserWithFBAccount(final Activity currentActivity, final UserSyncListener listener) {
    Log.v(AuthManager.getInstance().toString(), "associateUserWithFBAccount");

    final User currentUser = getCurrentUser(currentActivity);
    // Without a stored user it fails at once and never touches Facebook.
    if (currentUser == null) {
      Exception e = new Exception("Current user does not exist");
      listener.userSyncFailed(e);
    }
    else {
      Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
          Log.v(toString(), "onSessionStateChange: " + state.toString());
          if (state.isOpened()) {
            Log.v(toString(), "State is open, so we try to send the FB credentials to the server...");
            try {
              JSONObject obj = new JSONObject();
              // The session's access token is sent as fb_token in a user change. The finally block
              // removes the callback even when building the JSON throws.
              obj.putOpt("fb_token", session.getAccessToken());
              UserSyncOperation.postChange(currentUser.getID(), obj, currentActivity, listener);
            } catch (JSONException e) {
              listener.userSyncFailed(e);
            } finally {
              session.removeCallback(this);
            }
          } else  if (state.isClosed()) {
            listener.userSyncFailed(exception);
            session.removeCallback(this);
          }
        }
      };

      getOpenedFBSession(currentActivity, null, statusCallback);
    }
  }

  public void disassociateUserWithFBAccount(final Context context, final UserSyncListener listener) {
    Log.v(AuthManager.getInstance().toString(), "disassociateUserWithFBAccount");

    final User currentUser = getCurrentUser(context);
    if (currentUser == null) {
      Exception e = new Exception("Current user does not exist");
      listener.userSyncFailed(e);
    }
    else {
      try {
        JSONObject obj = new JSONObject();
        // Unlinking sends fb_token as JSON null. The local Facebook session is cleared right after
        // postChange returns.
        obj.putOpt("fb_token", JSONObject.NULL);
        UserSyncOperation.postChange(currentUser.getID(), obj, context, listener);
        clearFBSession();
      } catch (JSONException e) {
        listener.userSyncFailed(e);
      }
    }
  }

  /**
   * Wraps an AuthListener for HubAPI. On success it builds a User from the response and the
   * context. On any error it first clears the Facebook session (which does nothing for password
   * logins with no active session) and then reports the exception.
   */
  private static JSONObjectConnectionListener bindListener(final Context context, final AuthListener listener) {
    return (new JSONObjectConnectionListener() {
      @Override
      public void onSuccess(JSONObject responseObject, int statusCode, Header[] headers) {
        User u = new User(responseObject, context);

        listener.onAuthSuccess(u);
      }

      @Override
      public void onError(Exception e, int statusCode, Header[] headers) {
        AuthManager.getInstance().clearFBSession();
        listener.onAuthError(e);
      }

    });
  }

  /**
   * Transforms a completed Facebook session into a JSONObject for use with the backend.
   */
  public static JSONObject getFBCredentials(Session fbSession) {
    Date expiresDate = fbSession.getExpirationDate();
    // The expiry date is turned into text by CommonSimpleDateFormats.parseISO8601FullDateToString
    // before it goes into the JSON.
    String expiresString = CommonSimpleDateFormats.parseISO8601FullDateToString(expiresDate);
    JSONObject json = new JSONObject();
    
    try {
      // putOpt skips null values, so a missing token or date leaves its key out, and a
      // JSONException only prints a trace and returns what was built so far.
      json.putOpt(AuthManager.ACCESS_TOKEN, fbSession.getAccessToken());
      json.putOpt(AuthManager.EXPIRATION_DATE, expiresString);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return json;
  }
  
  /**
   * Transforms a set of username and password strings into a JSONObject for use with the backend.
   */
  public static JSONObject getCredentials(String username, String password) {
    JSONObject json = new JSONObject();
    
    try {
      // putOpt skips null values, so a null username or password leaves its key out. A
      // JSONException is ignored, and whatever was built is returned.
      json.putOpt(AuthManager.USERNAME, username);
      json.putOpt(AuthManager.PASSWORD, password);
    } catch (JSONException e) {
    }
    
    return json;
  }

}
