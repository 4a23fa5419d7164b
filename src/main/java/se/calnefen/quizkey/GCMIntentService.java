/*
 * Receives push messages and turns each one that has extras into a status-bar notification. setup
 * registers the device, or sends an already stored id straight to the server. onRegistered
 * forwards newly issued ids the same way, so syncGCMToken posts the id and the device language to
 * the /notification endpoint. For a message, the _text extra becomes the notification body. The
 * _url extra chooses which activity a tap opens, through getActivityClass and getPendingIntent.
 */
package se.calnefen.quizkey;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.utility.network.HubAPI;

/**
 * Intent service for receiving push notification messages.
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	public static final String LOG_TAG = GCMIntentService.class.getSimpleName();
	
	public static final String KEY_URL = "_url";
	public static final String KEY_TEXT = "_text";
	
	/**
	 * The same id goes to the base constructor and to register, so both refer to one sender.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context ctx, String regId) {
		Log.v(LOG_TAG, "onRegistered: " + regId);
		
		// Each new registration id is sent to the server, so the server follows every id change.
		syncGCMToken(ctx, regId);
	}

	@Override
	protected void onUnregistered(Context ctx, String regId) {
		Log.v(LOG_TAG, "onUnregistered: " + regId);
	}

	@Override
	protected void onError(Context ctx, String errorId) {
		Log.w(LOG_TAG, "onError: " + errorId);
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		Log.v(LOG_TAG, "onMessage: " + intent);
		
		// Drop empty intents.
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.w(this.toString(), "No extras in PUSH message intent...");
			return;
		}

		// A missing _text entry leaves the notification body null; only the title is then set.
		generateNotification(ctx, intent.getExtras());
	}
	
	
	//
	// Static methods
	//
	
	public static void setup(Context ctx) {
		  // Make sure the device has the proper dependencies.
		  GCMRegistrar.checkDevice(ctx);

		  // Either branch ends with the server receiving the id: a fresh registration reaches it
		  // through onRegistered, and an existing one through syncGCMToken directly.
		  GCMRegistrar.checkManifest(ctx);
		  // Get GCM registration id
		  String regId = GCMRegistrar.getRegistrationId(ctx);

		  // Check if regid already presents
		  if (regId.equals("")) {
		    // Registration is not present, register now with GCM   
		    GCMRegistrar.register(ctx, SENDER_ID);
		  } else {
		    // Device is already registered on GCM
		      Log.v(LOG_TAG, "Already registered: " + regId);
		      // Send the existing token to the server.
		      GCMIntentService.syncGCMToken(ctx, regId);
		  }
		}
	
	public static void syncGCMToken(final Context ctx, String regId) {
		JSONObject o = new JSONObject();
		try {
			o.put("device_token", regId);
			// Locale.getLanguage gives the lowercase language code only, such as "sv" for a
			// Swedish locale, without the country.
			o.put("pref_lang", Locale.getDefault().getLanguage());
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Failed registering device for GCM with server", e);
			e.printStackTrace();
			return;
		}

		// The outcome is only logged; a failed post is not retried here.
		HubAPI.post(o, "/notification", null, null, ctx,
			new JSONArrayConnectionListener() {
				@Override
				public void onSuccess(JSONArray data, int status, Header[] headers) {
					Log.i(LOG_TAG, "Successfully registered device for GCM with server");
				}

				@Override
				public void onError(Exception e, int errorCode, Header[] headers) {
					Log.w(LOG_TAG, "Failed registering device for GCM with server", e);
				}
		});
	}
	
	
	
	
	
	//
	// Related to Notification Manager
	//
	
	protected Class<? extends Activity> getActivityClass(String url) {
		if (url.equals("quizkey://store")) {
			return SettingsActivity.class;
		} else {
			return MainActivity.class;			
		}
	}
	
	private PendingIntent getPendingIntent(Context ctx, Bundle extras) {
		String url = extras.getString(KEY_URL);
		if (url == null) {
			url = "quizkey://";
		}
		Class<? extends Activity> activityClass = getActivityClass(url);
		Intent resultIntent = new Intent(ctx, activityClass);
		
		// The builder adds the manifest-declared parent activities below the target, so Back from
		// the opened screen goes to them instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(activityClass);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications that target the same
		// activity share one PendingIntent, which is updated in place.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

	}
	
	private static int getNotificationId(Bundle extras) {
		// Because the id is always 0, each new notification replaces the one already shown.
		return 0;
	}
	
	private void generateNotification(Context ctx, Bundle extras) {
		String message = extras.getString(KEY_TEXT);
		Log.v(LOG_TAG, "generateNotification: " + message);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setSmallIcon(R.drawable.icon);
		builder.setContentTitle(ctx.getString(R.string.app_name));
		builder.setContentText(message);
		// The notification is removed as soon as the user taps it.
		builder.setAutoCancel(true);
		
		PendingIntent pendingIntent = getPendingIntent(ctx, extras);
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}
		
		NotificationManager nManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		nManager.notify(getNotificationId(extras), builder.build());
	}

}
