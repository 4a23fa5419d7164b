/*
 * Preference screen that sends each clickable item to one shared click listener and shows the
 * display name, current content pack and time since the last sync as summaries. It also keeps
 * music playback in step with the music preference. onResume registers a sync listener, binds the
 * music service and listens for preference changes, and onPause undoes all three. onUpdate
 * rebuilds the summaries whenever the pack, the sync state or the screen's visibility changes.
 * Picking a content pack fetches the list from the hub API, shows a single-choice dialog and
 * installs the chosen pack, offering a retry on failure. The user-question item is removed
 * whenever the pack is missing or forbids user questions.
 */
package se.calnefen.quizkey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;

import se.calnefen.android.library.network.listener.JSONArrayConnectionListener;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.services.QMusicServiceInterface;
import se.calnefen.quizkey.settings.CreditsActivity;
import se.calnefen.quizkey.settings.LicensesActivity;
import se.calnefen.quizkey.settings.ProfileSettingsActivity;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.utility.ContentPackHelper.InstallListener;
import se.calnefen.quizkey.utility.network.HubAPI;
import se.calnefen.quizkey.utility.sync.SyncManager;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Its enabled flag also marks whether a sync is running; onUpdate checks it before overwriting
     * the summary.
     */
    private Preference syncPreference;
    private Preference profilePreference;
    private Preference questionSourcePreference;
    private ContentPack currentContentPack;
    private SharedPreferences settings;
    /**
     * Registered only between onResume and onPause. onSyncInProgress disables the item before
     * calling onUpdate, so onUpdate keeps the in-progress summary. onSyncComplete re-enables the
     * item first, so onUpdate replaces the summary with the time since the last sync.
     */
    private SyncManager.SyncListener syncListener = new SyncManager.SyncListener() {

        @Override
        public void onSyncInProgress() {
            syncPreference.setSummary(R.string.sync_inprogress);
            syncPreference.setEnabled(false);
            onUpdate();
        }

        @Override
        public void onSyncComplete() {
            syncPreference.setEnabled(true);
            onUpdate();
        }

    };


    /**
     * Dispatches on the preference key. It returns false in every case, so any default action a
     * preference defines still runs after the branch below.
     */
    private OnPreferenceClickListener mOnPreferenceClickListener = new OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {

            if (preference.getKey().equals("user_profile_settings")) {
                Intent intent = new Intent(SettingsActivity.this, ProfileSettingsActivity.class);
                startActivity(intent);
            } else if (preference.getKey().equals("question_source")) {
                // Load the cpk list
                showContentPackChoser();
            } else if (preference.getKey().equals("create_user_question")) {
                // Create a user question only if allowed in the currentContentPack!
                if (currentContentPack.getAllowUserQuestions()) {
                    // Opens the pack's web page only when the current pack allows user questions.
                    showCreateUserQuestion();
                }
            } else if (preference.getKey().equals("sync")) {
                // No completion listener is passed. The item is disabled at once so it cannot
                // start a second sync, and the registered syncListener re-enables it when the sync
                // completes.
                SyncManager.sync(currentContentPack, SettingsActivity.this, null);
                preference.setSummary(R.string.sync_inprogress);
                preference.setEnabled(false);
            } else if (preference.getKey().equals("about_ver")) {
                Intent intent = new Intent(SettingsActivity.this, CreditsActivity.class);
                startActivity(intent);
            } else if (preference.getKey().equals("licences")) {
                Intent intent = new Intent(SettingsActivity.this, LicensesActivity.class);
                startActivity(intent);
            }
            return false;
        }
    };
	/**
	 * Null until the music service connects and again after it disconnects;
	 * onSharedPreferenceChanged checks for null before using it.
	 */
	private QMusicServiceInterface mpInterface;


    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences come from XML. The custom layout set next must still contain the list
        // view that PreferenceActivity fills.
        addPreferencesFromResource(R.xml.quizkey_preferences);
        setContentView(R.layout.preferences);

        currentContentPack = ContentPackHelper.getCurrentContentPack(this);

        // load the user data
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Each key looked up here must exist in the preferences XML, or the following
        // setOnPreferenceClickListener call throws a NullPointerException.
        profilePreference = getPreferenceScreen().findPreference("user_profile_settings");
        profilePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        syncPreference = getPreferenceScreen().findPreference("sync");
        syncPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        Preference userquestionPreference = getPreferenceScreen().findPreference("create_user_question"); 
        userquestionPreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        questionSourcePreference = getPreferenceScreen().findPreference("question_source");
        questionSourcePreference.setOnPreferenceClickListener(mOnPreferenceClickListener);

        Preference pref = getPreferenceScreen().findPreference("about_ver");
        pref.setOnPreferenceClickListener(mOnPreferenceClickListener);
        Preference licencepref = getPreferenceScreen().findPreference("licences");
        licencepref.setOnPreferenceClickListener(mOnPreferenceClickListener);

        try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        // The about title is formatted from a resource that takes the app name and this
	        // package's versionName. If the package lookup fails, the XML title is kept.
	        pref.setTitle(getString(R.string.about_ver, getString(R.string.app_name), pInfo.versionName));
		} 
        catch (NameNotFoundException e) {
			// nothing
		}

        // Hide user questions if the content pack doesn't allow them
        if (currentContentPack == null || currentContentPack.getAllowUserQuestions() == false) {
            // Removes the user-question item from its category and tells the root adapter to
            // redraw the list. onUpdate repeats this check later, after the pack may have changed.
            PreferenceCategory pCat = (PreferenceCategory) getPreferenceScreen().findPreference("sources_settings");
            if (pCat != null) {
                pCat.removePreference(userquestionPreference);
            }
            ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered before onUpdate, so a sync that starts during the refresh is
        // still reported. Binding the service makes mConnection apply the music preference once it
        // connects. onUpdate refreshes summaries that may have changed while another screen was in
        // front.
        SyncManager.registerListener(syncListener);
        bindService(new Intent(this, QMusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        onUpdate();
        
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SyncManager.unregisterListener(syncListener);
        // Pairs with the bind in onResume, so the service is bound only while this screen is in
        // the foreground.
        unbindService(mConnection);

        settings.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void showCreateUserQuestion() {
        // Opens the pack's web page in an external viewer with the user's id, a signature and a
        // timestamp, giving <WWWUrl>?u=<id>&s=<signature>&t=<timestamp>.
        User user = new User(this);
        
        SimpleDateFormat formatter = CommonSimpleDateFormats.getTIMESTAMPFormatter();
        // The timestamp is written in GMT, so the value sent does not depend on the device's time
        // zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The same Date is used for signing and for the t parameter, so the signed time matches
        // the time sent.
        Date now = new Date(); // get current date time with Date()
        String signature = user.signUrl(currentContentPack.getWWWUrl(), now);

        String urlString = currentContentPack.getWWWUrl();

        urlString		+= "?u="+user.getID()+
                "&s="+signature+ // signature
                "&t="+formatter.format(now); // timestamp

        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override 
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.v(this.toString(), "onSharedPreferenceChanged: "+ key);
        
        // Reloads the pack and refreshes the screen. onUpdate can only remove the user-question
        // item, so it stays hidden until the screen is rebuilt, even if the new pack allows user
        // questions.
        if(key.equals("current_contentpack")) {
            // Refresh the current contentPack and run configuration
            currentContentPack = ContentPackHelper.getCurrentContentPack(this);
            onUpdate();
        }else if(key.equals("music") && mpInterface != null) {
        	Log.v(this.toString(), "music");
        	try {
        		if(settings.getBoolean("music", false)) {
	                mpInterface.resumeMusic();
	        	}else {
	                mpInterface.pauseMusic();
	        	}
    		} 
        	catch (RemoteException e) {
    			// nothing
    		}
        }
    }

    // Refresh ui
    private void onUpdate() {
        // An empty string is shown when no display name is stored.
        profilePreference.setSummary(settings.getString("user_displayname", ""));
        questionSourcePreference.setSummary(currentContentPack != null ? currentContentPack.getName() : null);
        
        // The enabled check skips the summary while a sync is running. With no pack, the item is
        // disabled and cleared, and only syncListener's onSyncComplete re-enables it.
        if (syncPreference.isEnabled()) {
            // Update summary only if we're not in the middle of syncing
            if(currentContentPack != null) {
                syncPreference.setSummary(SyncManager.getTimeIntervalSinceLastSync(currentContentPack, this));
            }
            else {
                syncPreference.setEnabled(false);
                syncPreference.setSummary(null);
            }
        }

        // Post updates of sources if we should
        if (currentContentPack == null || currentContentPack.getAllowUserQuestions() == false) {
            PreferenceCategory pCat = (PreferenceCategory) getPreferenceScreen().findPreference("sources_settings");
            // onUpdate runs many times, so the item is removed only while it is still present.
            if (pCat != null && findPreference("create_user_question") != null) {
                pCat.removePreference(findPreference("create_user_question"));
            }
            ((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
        }
    }

    public void showContentPackChoser() {
        // The dialog is indeterminate and cancelable, so the user may dismiss it before the list
        // arrives.
        ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.cpk_list_loader), true, true);

        // The endpoint is the cpk_list_API string followed by the cpk_list_path string. No extra
        // parameters are sent.
        HubAPI.get(getString(R.string.cpk_list_API) + getString(R.string.cpk_list_path), null, null, this, new JSONArrayConnectionListener() {
            @Override
            public void onSuccess(JSONArray responseObject, int statusCode, org.apache.http.Header[] headers) {

                // Store the cpkList
                final ArrayList<ContentPack> arrayList = ContentPackHelper.takeCpkNamesFromJSON(responseObject);

                // The names array is filled in the same order as arrayList, so a dialog index
                // selects the matching pack. For example, item 2 installs arrayList.get(2).
                int len = arrayList.size();
                String[] cpkArray = new String[len];
                for (int i=0; i < len; i++) {
                    cpkArray[i]= arrayList.get(i).getName();
                }

                // Create and show an alert dialog
                AlertDialog.Builder cpkAlert  = new AlertDialog.Builder(SettingsActivity.this);
                cpkAlert .setTitle("WHAT! is your content pack!?");
                cpkAlert.setIcon(R.drawable.icon);
                // -1 means no item is pre-selected, so the first tap on a name is the choice.
                cpkAlert.setSingleChoiceItems(cpkArray, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // The dialog is closed before the install starts, because the install
                        // opens its own progress dialog.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // install cpk of choice
                        installContentPack(arrayList.get(item).getUUID());
                    }
                });

                cpkAlert.setNegativeButton(R.string.cancel,
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alert  = cpkAlert .create();

                // The progress dialog may already have been cancelled by the user, so it is
                // dismissed only if still showing.
                if (progress.isShowing()) {
                    progress.dismiss();
                }

                alert.show();
            }

            @Override
            public void onError(Exception e, int statusCode, org.apache.http.Header[] headers) {
            	if (progress.isShowing()) {
                    progress.dismiss();
                }
            	// Shows the loader error text followed by the exception's message; no dialog is
            	// opened in this case.
            	Toast.makeText(SettingsActivity.this, 
            			SettingsActivity.this.getString(R.string.cpk_list_loader_error)+" : "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });
    }

    private void installContentPack(String cpkId)
    {
        // Unlike the list loader, this dialog cannot be cancelled, so it stays up until the
        // install listener dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this,null, getString(R.string.CPK_install_dialog),true);
        
        // install the cpk from server
        ContentPackHelper.installContentPack(this, cpkId, new InstallListener() {
			
			@Override
			public void onSuccess(ContentPack cpk) {
				// finished
				Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.CPK_install_finished), Toast.LENGTH_SHORT).show();
				
				if(progress.isShowing()) {
					progress.dismiss();
				}
			}
			
			@Override
			public void onError(Exception e) {
				if(progress.isShowing()) {
					progress.dismiss();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder
				.setTitle(R.string.CPK_install_error)
				.setMessage(e.getLocalizedMessage())
				.setCancelable(true)
				.setPositiveButton(R.string.error_positivebutton, new DialogInterface.OnClickListener() {
					// Retrying calls installContentPack again with the same id, which opens a new
					// progress dialog and starts a fresh install.
					public void onClick(DialogInterface dialog, int id) {
						// try install again
						installContentPack(cpkId);
					}
				})
				.setNegativeButton(R.string.error_negativebutton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
    }
    
    /**
     * On connect, the music preference is applied with a default of true, so music plays when the
     * preference was never set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the music service, get its interface from the IBinder
        	mpInterface = QMusicServiceInterface.Stub.asInterface(service);
            
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            	if(prefs.getBoolean("music", true)) {
            		// Turn on music
            		mpInterface.resumeMusic();
            	}else {
            		// Turn off music
            		mpInterface.pauseMusic();
            	}
            } 
            catch (RemoteException e) {
                Log.e(getString(R.string.app_name), e.getMessage(), e);
            }
        }

        // Clearing the interface makes onSharedPreferenceChanged skip music changes until the
        // service connects again.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mpInterface = null;
        }
    };

}
