/*
 * Runs the profile preference screen built from quizkey_profile_preferences. Edits to the display
 * name or avatar are posted to the hub through UserSyncOperation, and userSyncListener then
 * refreshes the summaries on success or shows a toast on failure. The Facebook and sign-out
 * entries ask for confirmation through confirm before calling AuthManager. While the screen is
 * resumed it listens to the shared preferences, so any stored change redraws the summaries.
 */
package se.calnefen.quizkey.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.quizkey.auth.AuthManager;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Avatar;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.sync.UserSyncListener;
import se.calnefen.quizkey.utility.sync.UserSyncOperation;

/**
 * The user's profile: display name and avatar, which are sent to the hub when changed, the link
 * to a Facebook account, and sign-out.
 */
public class ProfileSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String KEY_FACEBOOK = "facebook";
	private static final String KEY_SIGN_OUT = "signOut";

	/**
	 * Built in onCreate and refreshed from the server there; changeListener reads its ID and
	 * updateSummaries its display name.
	 */
	private User user;

	private final UserSyncListener userSyncListener = new UserSyncListener() {
		@Override
		public void userChanged(User user) {
			updateSummaries();
		}

		@Override
		public void userSyncFailed(Exception e) {
			Toast.makeText(ProfileSettingsActivity.this, R.string.update_settings_to_service_error, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Sends the new display name, or the chosen Avatar's URL, to the hub; the preference itself
	 * stores the value under the key User keeps.
	 */
	private final Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// newValue is an Avatar only for the avatar preference, and its URL is sent as
			// avatar_url; any other value, here the display name, goes out as displayname.
			JSONObject change = new JSONObject();
			try {
				if (newValue instanceof Avatar) {
					change.put("avatar_url", ((Avatar) newValue).getUrlString());
				} else {
					change.put("displayname", newValue);
				}
			} catch (JSONException e) {
				// Reports the failure through the same toast as a failed sync and returns false,
				// so the preference keeps its old value.
				userSyncListener.userSyncFailed(e);
				return false;
			}
			// Returning true lets the preference store the new value at once, before the hub has
			// answered; a later failure only shows the toast.
			UserSyncOperation.postChange(user.getID(), change, ProfileSettingsActivity.this, userSyncListener);
			return true;
		}
	};

	private final Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals(KEY_FACEBOOK)) {
				// Read once at click time and captured, so the confirmed action matches the
				// message the dialog showed, even if the link changes while it is open.
				final boolean connected = AuthManager.getInstance().currentUserIsConnectedToFacebook(ProfileSettingsActivity.this);
				confirm(connected ? R.string.facebook_dialog_off : R.string.facebook_dialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (connected) {
							AuthManager.getInstance().disassociateUserWithFBAccount(ProfileSettingsActivity.this, userSyncListener);
						} else {
							AuthManager.getInstance().associateUserWithFBAccount(ProfileSettingsActivity.this, userSyncListener);
						}
					}
				});
			} else if (preference.getKey().equals(KEY_SIGN_OUT)) {
				confirm(R.string.signOut_message, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AuthManager.getInstance().logout(ProfileSettingsActivity.this);
						// Back to a new main menu, which asks for sign-in as no user is stored.
						Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
						// FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing main menu,
						// and finish closes this one, so back cannot return to the signed-out
						// profile.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}
			return true;
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be added before the findPreference calls below, which would
		// otherwise return null.
		addPreferencesFromResource(R.xml.quizkey_profile_preferences);
		user = new User(this);
		user.updateUserFromServer();

		findPreference(User.PREF_USER_DISPLAYNAME).setOnPreferenceChangeListener(changeListener);
		findPreference(User.PREF_USER_AVATAR_URL).setOnPreferenceChangeListener(changeListener);
		findPreference(KEY_FACEBOOK).setOnPreferenceClickListener(clickListener);
		findPreference(KEY_SIGN_OUT).setOnPreferenceClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed and removed in onPause; the updateSummaries call covers
		// changes made while the screen was paused.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updateSummaries();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}

	@SuppressWarnings("deprecation")
	private void updateSummaries() {
		// Called on resume, on each stored preference change and after a successful sync, so both
		// summaries follow the stored user and the current Facebook link.
		findPreference(User.PREF_USER_DISPLAYNAME).setSummary(user.getDisplayname());
		findPreference(KEY_FACEBOOK).setSummary(AuthManager.getInstance().currentUserIsConnectedToFacebook(this)
				? R.string.facebook_summary : R.string.facebook_summary_off);
	}

	/**
	 * Shows the message with yes and no buttons; only yes runs onYes, and no just closes the
	 * dialog.
	 */
	private void confirm(int message, DialogInterface.OnClickListener onYes) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.yes, onYes)
				.setNegativeButton(R.string.no, null)
				.show();
	}
}
