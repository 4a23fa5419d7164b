/*
 * Runs the home screen. It starts the music service, checks whether the app version is obsolete or
 * deprecated, sends users who are not logged in to an authentication screen, and fills the menu
 * from the current content pack. When no pack is installed, a default one is installed behind a
 * progress dialog, and an error dialog offers a retry. updateWithContentPack hides every mode and
 * social button and then shows only the ones the pack lists; it runs on resume and whenever the
 * current_contentpack preference changes. Notifications from the version manager open a fresh
 * instance of this screen.
 */
package se.calnefen.quizkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handlerexploit.prime.widgets.RemoteImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import se.calnefen.quizkey.auth.AuthActivity;
import se.calnefen.quizkey.auth.AuthManager;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Social;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.services.QMusicServiceInterface;
import se.calnefen.quizkey.singlePlayer.survival.SurvivalStartActivity;
import se.calnefen.quizkey.singlePlayer.threeStrikes.ThreeStrikesStartActivity;
import se.calnefen.quizkey.utility.AssetManager;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.utility.VersionManager;
import se.calnefen.quizkey.utility.sync.SyncManager;
import se.calnefen.quizkey.widgets.BigButton;

public class MainActivity extends Activity implements Observer {
	public static final String LOG_TAG = "QuizkeyActivity";
	private ImageView backgroundImage;
    private RelativeLayout button_panel;
    private QMusicServiceInterface mpInterface;
    private Intent musicService;
    private Animation animationSlideInLeft;
    private Animation animationSlideOutLeft;
    /**
     * Holds the most recent version or install-error dialog. The version dialogs dismiss the
     * previous one before replacing it, and onDestroy dismisses whatever is left.
     */
    private AlertDialog alert;
    
    
    private RemoteImageView userAvatarImageView;
    private TextView userNameTextView;
    private TextView socialTitleTextView;
    private Button facebookButton;
    private Button twitterButton;
    private Button linkedinButton;
    private Button homepageButton;
    
    private BigButton survivalButton;
    private BigButton threestrikesButton;

    /**
     * Duration in milliseconds of both slide animations; onPlayerButtonClick waits exactly this
     * long before hiding the panel.
     */
    public static final long SLIDE_ANIMATION_TIME = 150;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GCMIntentService.setup(this);
		
		initMusic();
		
		musicService = new Intent(this, QMusicService.class);
		// Started, not only bound, so the service keeps running across the unbinds in onPause
		// until onDestroy stops it.
		startService(musicService);
		
		//get content views into class variables
		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		button_panel = (RelativeLayout) findViewById(R.id.button_panel);
		
        animationSlideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);        
        animationSlideInLeft.setDuration(SLIDE_ANIMATION_TIME);
        animationSlideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        animationSlideOutLeft.setDuration(SLIDE_ANIMATION_TIME);
        
        userAvatarImageView = (RemoteImageView) findViewById(R.id.userAvatarImageView);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        socialTitleTextView = (TextView) findViewById(R.id.socialTitleTextView);
        facebookButton = (Button) findViewById(R.id.facebookButton);
        twitterButton = (Button) findViewById(R.id.twitterButton);
        linkedinButton = (Button) findViewById(R.id.linkedinButton);
        homepageButton = (Button) findViewById(R.id.homepageButton);
        
        survivalButton = (BigButton) findViewById(R.id.survival);
        threestrikesButton = (BigButton) findViewById(R.id.threestrikes);
        

        String tfUrl = getString(R.string.font_main_user_name);
        Typeface tf = Typeface.createFromAsset(getAssets(), tfUrl);        
        
        userNameTextView.setTypeface(tf);
        socialTitleTextView.setTypeface(tf);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered on every start, as onStop unregisters it. The listener is kept in a field
		// because SharedPreferences holds its listeners only weakly. An inline listener could be
		// collected and stop firing.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.mOnPreferenceChangeListener);
	}	
	
	@Override
	protected void onResume()
	{		
		// Observable.addObserver skips an observer that is already registered, so adding it on
		// every resume still registers it once; onDestroy removes it.
		VersionManager.getInstance(this).addObserver(this);
		// The version dialogs are raised only while the window lacks focus. An obsolete version
		// takes precedence over a deprecated one, and both use the same upgrade URL.
		if (!this.hasWindowFocus()) {
			if (VersionManager.getInstance(this).isCurrentVersionObsolete()) {			
				showObsoleteDialog(VersionManager.getInstance(this).getUpgradeUrl());			
			} else if (VersionManager.getInstance(this).isCurrentVersionDeprecated()) {
				showDeprecatedDialog(VersionManager.getInstance(this).getUpgradeUrl());
			}
		}	
		
		
		User user = new User(this);
		if (!AuthActivity.isLoggedIn(this, user)) {			
			
			Intent authIntent = new Intent(this,AuthActivity.class);
			// The request code is checked in onActivityResult. Any result other than
			// RESULT_FIRST_USER closes this activity.
			startActivityForResult(authIntent, AuthActivity.REQUEST_CODE);
			
		} else {
			
			userNameTextView.setText(user.getDisplayname());
			userAvatarImageView.setImageURL(user.getAvatarUrl());
			
			ContentPack contentPack = ContentPackHelper.getCurrentContentPack(this);
			// A null pack means none is installed yet. Installation runs asynchronously, and this
			// resume does not call updateWithContentPack.
			if (contentPack == null) {
				installDefaultContentPack();
				
			} else {
				updateWithContentPack(contentPack);
				// Sync is requested only after the menu has been filled from the stored pack.
				SyncManager.syncIfNecessary(contentPack, this, null);
				
			}
			
		}

		bindService( new Intent(this, QMusicService.class ), mConnection, BIND_AUTO_CREATE);

		// The panel is hidden when the single player screen opens, so it slides back in on return.
		if (button_panel.getVisibility() != View.VISIBLE) {
			button_panel.startAnimation(animationSlideInLeft);
	        button_panel.setVisibility(View.VISIBLE);			
		}
		
		super.onResume();
	}	
	

	@Override
	protected void onPause()
	{
		super.onPause();
		// Releases the binding made in onResume.
		unbindService(mConnection);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Pairs with the registration in onStart, so preference changes are handled only while the
		// activity is started.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.mOnPreferenceChangeListener);
	}
	
	
	@Override
	public void onDestroy(){

		// Stops the service started in onCreate; the binding from onResume was already released in
		// onPause.
		stopService(musicService);

		if (alert != null) {
			alert.dismiss();
		}
		VersionManager.getInstance(this).deleteObserver(this);
		
		super.onDestroy();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(this.toString(), "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode + " intent data: " + data);
        if (requestCode == AuthActivity.REQUEST_CODE) {
        	if (resultCode != RESULT_FIRST_USER) {
        		finish();
        	}
        }
        // Every result, including the authentication one, is also forwarded to AuthManager, even
        // after finish has been requested.
        AuthManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }	
    
	
	@Override
	public void update(Observable observable, Object data) {
		// Any notification from the version manager starts a new instance of this same activity;
		// the data argument is ignored.
		startActivity(new Intent(this, getClass()));
	}

	
	protected void initMusic() {
		Log.v(LOG_TAG, "initMusic");	
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);		
		SharedPreferences.Editor editor = settings.edit();
		// Overwrites any stored choice with true, so a music setting turned off elsewhere is reset
		// each time this activity is created.
		editor.putBoolean("music", true);
		editor.commit();
	}
	
	public void onPlayerButtonClick(View view) {
        button_panel.startAnimation(animationSlideOutLeft);		
		Handler handler = new Handler();   
		// The delay equals the slide-out duration, so the panel is hidden and the next screen
		// opens just as the animation ends; FLAG_ACTIVITY_NO_ANIMATION suppresses the system
		// transition on top of it.
		handler.postDelayed(new Runnable() {  
		     public void run() {  
		        button_panel.setVisibility(View.INVISIBLE);
		        Intent intent = new Intent(MainActivity.this, SinglePlayerActivity.class);							
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
				startActivity(intent);						
		     }  
		}, SLIDE_ANIMATION_TIME);  
	}
	
	public void onSurvivalButtonClick(View view) {
		Intent intent = new Intent(this, SurvivalStartActivity.class);
		startActivity(intent);
		// Replaces the default transition with a slide pair; the single player button uses its own
		// panel animation instead.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void onThreestrikesButtonClick(View view) {		
		Intent intent = new Intent(this, ThreeStrikesStartActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void onSettingsButtonClick(View view) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}		
	
	
	private void showObsoleteDialog(final String upgradeUrl) {
		
		// Only one dialog is kept in alert, so the previous one is closed before this one replaces
		// it.
		if (alert != null) {
			alert.dismiss();
		}
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelling this dialog, for example with Back, finishes the activity. The positive
        // button opens upgradeUrl with ACTION_VIEW and leaves the activity running.
        builder.setTitle(R.string.obsolete_dialog_title)
               .setMessage(R.string.obsolete_dialog_message)
               .setCancelable(true)
               .setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {			
					MainActivity.this.finish();
				}
			})
               .setPositiveButton(R.string.depricated_dialog_positive, new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   Intent intent = new Intent( Intent.ACTION_VIEW );
            		   intent.setData( Uri.parse( upgradeUrl ) );
            		   startActivity( intent );
            	   }
               });
        alert = builder.create();
        alert.show();
		
	}
	
	private void showDeprecatedDialog(final String upgradeUrl) {

        if (alert != null) {
        	alert.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back cannot close this dialog. The negative button cancels it so the user can carry on,
        // and the positive button opens upgradeUrl.
        builder.setTitle(R.string.depricated_dialog_title)
               .setMessage(R.string.depricated_dialog_message)
               .setCancelable(false)
               .setPositiveButton(R.string.depricated_dialog_positive, new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
            		   Intent intent = new Intent( Intent.ACTION_VIEW );
            		   intent.setData( Uri.parse( upgradeUrl ) );
            		   startActivity( intent );
            	   }
               })
               .setNegativeButton(R.string.depricated_dialog_negative, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	    dialog.cancel();            	   		
                   }
               });
        alert = builder.create();
        alert.show();
		
	}
	
	
	
    /**
     * A change to current_contentpack reloads the pack and redraws the menu; changes to any other
     * key are ignored.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mOnPreferenceChangeListener =   
    	new SharedPreferences.OnSharedPreferenceChangeListener() {
		
			@Override
	        public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
				
				if (key.equals("current_contentpack")) {
					ContentPack cpk = ContentPackHelper.getCurrentContentPack(MainActivity.this);
	        		updateWithContentPack(cpk);
	        		
				} 
	            
	        }
		
    };
    
    
    private void installDefaultContentPack() {
    	
		// An indeterminate spinner that the user cannot cancel; both install callbacks close it.
		final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.CPK_install_dialog), true);
		ContentPackHelper.installContentPack(this, getString(R.string.defaultContentPack), new ContentPackHelper.InstallListener() {
			
			@Override
			public void onSuccess(ContentPack cpk) {
				// Only reports success; the menu is not refreshed from here.
				Toast.makeText(MainActivity.this, getString(R.string.CPK_install_finished), Toast.LENGTH_SHORT).show();
				
				if (progress.isShowing()) {
					progress.dismiss();
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				if (progress.isShowing()) {
					progress.dismiss();
				}
				
				// The wrapper is used only for the log entry; the dialog below shows the original
				// error's message.
				Exception e2 = new Exception(getString(R.string.CPK_install_error), e);
				Log.w(MainActivity.LOG_TAG, e2);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		        builder.setTitle(R.string.CPK_install_error)
		               .setMessage(e.getLocalizedMessage())
		               .setCancelable(false)
		               .setPositiveButton(R.string.error_positivebutton, new DialogInterface.OnClickListener() {
		                   // Retry calls installDefaultContentPack again, which opens a new
		                   // progress dialog. The error dialog cannot be cancelled, so retry is
		                   // its only exit.
		                   public void onClick(DialogInterface dialog, int id) {
		                	   installDefaultContentPack();
		                   }
		               });
		        // Replaces alert without dismissing any dialog it held before.
		        alert = builder.create();
		        alert.show();
				
			}
			
		} );
    	
    }
    
    private void updateWithContentPack(ContentPack cp) {
		
		// Everything pack-specific is hidden first, so buttons left from a previous pack
		// disappear; a null pack leaves them all hidden.
		facebookButton.setVisibility(View.GONE);
		twitterButton.setVisibility(View.GONE);
		linkedinButton.setVisibility(View.GONE);
		homepageButton.setVisibility(View.GONE);
		
		survivalButton.setVisibility(View.GONE);
		threestrikesButton.setVisibility(View.GONE);
		
		socialTitleTextView.setVisibility(View.GONE);

		
		if (cp != null) {
			// The background is loaded asynchronously and set in the callback; with a null pack
			// the previous image stays.
			AssetManager.loadDrawable("bg_startscreen", cp, this, new AssetManager.DrawableCallback() {
				
				@Override
				public void onComplete(Drawable d) {
					backgroundImage.setImageDrawable(d);
					
				}
			});
			
			ArrayList<String> gameModes = cp.getGameModes();
			// Only exact SURVIVAL and THREESTRIKES entries reveal a button; other names are
			// skipped, and repeated entries change nothing.
			for(final String s : gameModes) {
				if (s.equals("SURVIVAL")) {
					survivalButton.setVisibility(View.VISIBLE);			
					
				} else if (s.equals("THREESTRIKES")) {
					threestrikesButton.setVisibility(View.VISIBLE);
					
				}
				
			}
			
			
			if (cp.getSocialLabel() != null  && !cp.getSocialLabel().equals("")) {
				socialTitleTextView.setVisibility(View.VISIBLE);
				socialTitleTextView.setText(cp.getSocialLabel());
			}
			
			final ArrayList<Social> socialList = cp.getSocial();
			// Each of the four known types reveals its button and sets its click handler; other
			// types are ignored. If a type appears twice, the later entry's listener replaces the
			// earlier one.
			for(final Social s : socialList) {
				if (s.getType().equals("facebookProfile")) {
					facebookButton.setVisibility(View.VISIBLE);
					facebookButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent intent = null;
									try { 
										intent = new Intent("android.intent.action.VIEW", Uri.parse("fb://profile/" + s.getValue()));
										MainActivity.this.startActivity(intent);
									}
									catch(ActivityNotFoundException e) {
										Uri uri = Uri.parse("https://www.facebook.com/" + s.getValue()); 
										intent = new Intent("android.intent.action.VIEW", uri);
										MainActivity.this.startActivity(intent);
									}
								}
							});

				}
				
				if (s.getType().equals("twitterHandle")) {
					twitterButton.setVisibility(View.VISIBLE);
					twitterButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent twitterIntent = null;

									try {
										// Same fallback as the Facebook button: the app's user URI
										// is tried first, then the web page for the same handle.
										twitterIntent = new Intent("android.intent.action.VIEW", Uri.parse("twitter://user?screen_name=" + s.getValue()));
										MainActivity.this.startActivity(twitterIntent);
									} catch (ActivityNotFoundException e) {
										twitterIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/#!/" + s.getValue()));
										MainActivity.this.startActivity(twitterIntent);
                                    }
								}
							});
					
				}
					
				if (s.getType().equals("linkedinGroup")) {
					linkedinButton.setVisibility(View.VISIBLE);
					linkedinButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View arg0) {
									// No fallback here: the value is appended as the group ID to a
									// fixed group URL.
									Uri uri = Uri.parse("http://www.linkedin.com/groups?gid=" + s.getValue()); 
									Intent intent = new Intent("android.intent.action.VIEW", uri);
									startActivity(intent);
								}
							});
					
				}
					
				if (s.getType().equals("webUrl")) {
					homepageButton.setVisibility(View.VISIBLE);
					homepageButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View arg0) {
									// The value is used as the complete URL.
									Uri uri = Uri.parse(s.getValue()); 
									Intent intent = new Intent("android.intent.action.VIEW", uri);
									startActivity(intent);
								}
							});
				}
				
			}
			
		}

	
	}
    
	
    private ServiceConnection mConnection = new ServiceConnection() {
    	// Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Resumes whatever the service was already playing rather than enqueueing a track;
        	// when the setting was never stored, it counts as on.
        	mpInterface = QMusicServiceInterface.Stub.asInterface(service);
        	
    		SharedPreferences menuSettings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            try {
            	if (menuSettings.getBoolean("music", true) == true) {
            		mpInterface.resumeMusic();
            	} else {
            		mpInterface.pauseMusic();
            	}
            } catch (RemoteException ex) {
            	Log.e(getString(R.string.app_name), ex.getMessage(), ex);            	
            }

        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
        	mpInterface = null;
        }
    };
	
}
