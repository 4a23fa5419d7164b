/*
 * Keeps one signed-in user's profile in the app's default SharedPreferences and derives MD5
 * request signatures from it. Every getter reads the preference store directly, so any two
 * instances built from contexts of the same app see the same values. The JSON constructor writes
 * all eight keys and clearUserInfo removes them. updateUserFromServer refreshes four of them
 * asynchronously through HubAPI. signString and signUrl hash stored values through md5.
 */
package se.calnefen.quizkey.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

import se.calnefen.android.library.network.listener.JSONObjectConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.utility.network.HubAPI;

public class User {
	public static final String LOG_TAG = "User";
	public static final String PREF_USER_ID = "user_id";
	public static final String PREF_USER_NAME = "user_name";
	public static final String PREF_USER_PASS_HASH = "user_password_hash";
	public static final String PREF_USER_PASS_SALT = "user_password_salt";
	public static final String PREF_USER_DISPLAYNAME = "user_displayname";
	public static final String PREF_USER_KEY = "user_key";
	public static final String PREF_USER_AVATAR_URL = "user_avatar_url";
	public static final String PREF_USER_FB_ID = "user_fb_id";
	
	/**
	 * No profile value is cached in a field, so a write made through any instance is visible at
	 * once to every getter.
	 */
	private SharedPreferences settings;
	private Context context;
	
	public User(Context context) {
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Creates a user object and stores the information from the JSON object in the shared preferences.
	 * 
	 * @param userInfo JSON object containing the user's information
	 */
	public User(JSONObject userInfo, Context context) {
		// Chaining first sets context and settings, which the editor below needs.
		this(context);
		Log.v(LOG_TAG, "Creating new user from JSON, id: "+userInfo.optString("id"));
		SharedPreferences.Editor editor = settings.edit();
		// optString yields "" for a missing key, so a partial JSON object overwrites earlier
		// values with empty strings rather than keeping them.
		editor.putString(PREF_USER_ID, userInfo.optString("id"));
		editor.putString(PREF_USER_NAME, userInfo.optString("username"));
		editor.putString(PREF_USER_PASS_HASH,userInfo.optString("password_hash"));
		editor.putString(PREF_USER_PASS_SALT,userInfo.optString("password_salt"));
		editor.putString(PREF_USER_DISPLAYNAME, userInfo.optString("displayname"));
		editor.putString(PREF_USER_KEY, userInfo.optString("userkey"));
		editor.putString(PREF_USER_AVATAR_URL, userInfo.optString("avatar_url"));
		// isNull is true both for a missing key and for an explicit JSON null, and either case
		// stores an empty string.
		if (!userInfo.isNull("fb_id")){
			Log.v(LOG_TAG,"fb_id is NOT null: "+userInfo.optString("fb_id"));
			editor.putString(PREF_USER_FB_ID, userInfo.optString("fb_id"));	
		} else {
			Log.v(LOG_TAG,"fb_id is null");
			editor.putString(PREF_USER_FB_ID, "");	
		}
		
		// Commit the edits!
		editor.commit();
	}
	/**
	 * Removes all eight keys, so every getter then falls back to "".
	 */
	public void clearUserInfo(){
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PREF_USER_ID);
		editor.remove(PREF_USER_NAME);
		editor.remove(PREF_USER_PASS_HASH);
		editor.remove(PREF_USER_PASS_SALT);
		editor.remove(PREF_USER_DISPLAYNAME);
		editor.remove(PREF_USER_KEY);
		editor.remove(PREF_USER_AVATAR_URL);
		editor.remove(PREF_USER_FB_ID);
		editor.commit();
	}
	public String getID(){
		// The "" default is what callers get when no user has been stored.
		return settings.getString(PREF_USER_ID, "");
	}
	public String getUsername(){
		return settings.getString(PREF_USER_NAME, "");
	}
	public void setUsername(String username){
		SharedPreferences.Editor edit = settings.edit();
		// A null argument is stored as "", so a getter never returns null.
		edit.putString(PREF_USER_NAME, username == null ? "" : username);
		edit.commit();
	}
	public String getPassword_hash(){
		return settings.getString(PREF_USER_PASS_HASH, "");
	}
	public String getPassword_salt(){
		return settings.getString(PREF_USER_PASS_SALT, "");
	}
	public String getDisplayname(){
		return settings.getString(PREF_USER_DISPLAYNAME, "");
	}
	public void setDisplayname(String displayname){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(PREF_USER_DISPLAYNAME, displayname == null ? "" : displayname);
		edit.commit();
	}
	public String getUserkey(){
		return settings.getString(PREF_USER_KEY, "");
	}
	public String getAvatarUrl(){
		return settings.getString(PREF_USER_AVATAR_URL, "");
	}
	public void setAvatarUrl(String url){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(PREF_USER_AVATAR_URL, url == null ? "" : url);
		edit.commit();
	}
	public String getFbID(){
		return settings.getString(PREF_USER_FB_ID, "");
	}
	public void setFbID(String url){
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(PREF_USER_FB_ID, url == null ? "" : url);
		edit.commit();
	}
	
	@Override
	public String toString(){
		return "PREF_USER_ID: "+getID()+
				"\nPREF_USER_NAME: "+getUsername()+
				"\nPREF_USER_PASS_HASH: "+getPassword_hash()+
				"\nPREF_USER_PASS_SALT: "+getPassword_salt()+
				"\nPREF_USER_FB_ID: "+getFbID()+
				"\nPREF_USER_DISPLAYNAME: "+getDisplayname();
	}


	public void updateUserFromServer() {
		Log.v(LOG_TAG, "updateUserFromServer()");
		// The request path is the user_API string resource with the stored id appended. The call
		// returns before the response arrives, so stored values change later, on the listener.
		HubAPI.get(
				context.getString(R.string.user_API)+getID(), 
				null,
				null, 
				context, 
				new JSONObjectConnectionListener() {
					@Override
					public void onSuccess(JSONObject response, int statusCode, Header[] headers) {
						// Only id, displayname, avatar_url and fb_id are rewritten. Username,
						// password hash, salt and user key keep their stored values.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(PREF_USER_ID, response.optString("id"));
						editor.putString(PREF_USER_DISPLAYNAME, response.optString("displayname"));
						editor.putString(PREF_USER_AVATAR_URL, response.optString("avatar_url"));
						editor.putString(PREF_USER_FB_ID, response.optString("fb_id"));
						editor.commit();
					}
					@Override
					public void onError(Exception error, int statusCode, Header[] headers) {
						// On failure the error is only logged and every stored value stays as it
						// was.
						Log.e(LOG_TAG, error.getLocalizedMessage(), error);
					}
		}); 
	}	

    public String signString(String string) {
    	// The input, the stored user key and the apiPrivateKey resource are joined in that order,
    	// for example "abc" + "K" + "P" is hashed as "abcKP".
    	string = string + this.getUserkey() + this.context.getString(R.string.apiPrivateKey);
    	return md5(string);
    }

    public String signUrl(String resourcePath, Date dateNow) {
    	SimpleDateFormat formatter = CommonSimpleDateFormats.getTIMESTAMPFormatter();
    	// Formatting in GMT gives the same timestamp text for the same instant whatever the
    	// device's time zone.
    	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	String strTimeStamp = formatter.format(dateNow);
    	// Only the id, the timestamp and the user key go into the digest; resourcePath is not part
    	// of the hashed string.
    	String url = getID() + strTimeStamp + getUserkey();
    	return md5(url);
    }
	
    /**
     * Returns 32 lowercase hex characters, or "" if the platform has no MD5 provider. getBytes
     * uses the platform default charset.
     */
    protected final static String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int idx = 0; idx < messageDigest.length; ++idx) {
	        	// Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff" and
	        	// not a negative value.
	        	String h = Integer.toHexString(0xFF & messageDigest[idx]);
	            // Padding keeps two characters per byte, for example 0x0a gives "a" and is stored
	            // as "0a".
	            while (h.length() < 2)
	                     h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}	
}
