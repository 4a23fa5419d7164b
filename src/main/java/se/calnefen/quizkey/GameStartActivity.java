/*
 * Shows the start screen for one game mode. It looks up the current content pack, gets that pack's
 * question pool, and keeps the start button disabled until the pool reports data. A WebView loads
 * a high-score page built from the pack's URL, the mode and the user ID. A music service is bound
 * on each resume and unbound on each pause, and it plays the menu track when the music setting is
 * on.
 */
package se.calnefen.quizkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.QuestionPool;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.services.QMusicServiceInterface;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.widgets.InAppWebViewClient;
import se.calnefen.quizkey.widgets.InfoPanel;
import se.calnefen.quizkey.widgets.ShadowTextView;

public class GameStartActivity extends Activity {

	/**
	 * Read only in onCreate to build the high-score URL. A subclass must therefore set it in its
	 * own field initializer, which runs before onCreate; a value assigned after super.onCreate
	 * returns never reaches the URL.
	 */
	protected String gamemode = "UNSPECIFIED GAMEMODE";
	protected WebView myWebView;
	protected ProgressBar loadingProgressBar;
    protected Button startButton;
    protected InfoPanel info_panel;
    protected ShadowTextView game; 
	protected TextView info_head; 
	protected TextView info_body; 
    protected QMusicServiceInterface mpInterface;
    private Animation animation_in, animation_out;
    private ContentPack currentContentPack;  
    
    /**
     * Filled in onCreate from the current content pack and used again by makeReadyToStart on every
     * resume.
     */
    protected QuestionPool questionPool = null;

    
	/**
	 * JavaScript is enabled for the high-score page, and the lint suppression covers that call.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentContentPack = ContentPackHelper.getCurrentContentPack(this);
        // The pool is requested even when the pack is null; only the high-score load below checks
        // for a null pack.
        questionPool = QuestionPool.getInstance(currentContentPack);
		
		setContentView(R.layout.game_start);

		String font_path = getResources().getString(R.string.font_game_start_header);
        Typeface tf = Typeface.createFromAsset(getAssets(), font_path);

        this.startButton = (Button) findViewById(R.id.start_button);        

        this.info_panel = (InfoPanel) findViewById(R.id.info_panel);
        
        // Set typeface for the game title.
        this.game = (ShadowTextView) findViewById(R.id.game);
        this.game.setTypeface(tf);
      
        this.loadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);

        // Set typeface for the info button:
        Button infoButton = (Button) findViewById(R.id.info_button);
        infoButton.setTypeface(tf);        
        int infoButtonTextColor = getResources().getColor(R.color.infoButtonTextColor);
        infoButton.setTextColor(infoButtonTextColor);
        
        
        myWebView = (WebView) findViewById(R.id.highscorelist);
  	   	myWebView.getSettings().setJavaScriptEnabled(true);
  	   	
		InAppWebViewClient webclient = new InAppWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
		    	// The progress bar is hidden only when the base client takes over the URL;
		    	// otherwise the WebView loads it itself and the bar is left as it is.
		    	if (super.shouldOverrideUrlLoading(view, url)) {
		    		loadingProgressBar.setVisibility(View.INVISIBLE);
		    		result = true;
		    	}
		    	return result;
			}
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	// A failed load hides the spinner and reveals a separate error text in place of
		    	// the list.
		    	loadingProgressBar.setVisibility(View.INVISIBLE);
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		    	
		    	TextView errorTextView = (TextView)findViewById(R.id.highscoreErrorTextView);			    	
		    	errorTextView.setVisibility(View.VISIBLE);
		    }
			
		};  	         

  	   	myWebView.setWebViewClient(webclient);
  	   	myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
  	   	myWebView.setBackgroundColor(Color.TRANSPARENT);
  	   	myWebView.setVisibility(View.INVISIBLE);
  	   	
  	   	User user = new User(this);
  	   	String userID = user.getID();
		
  	   	if (currentContentPack != null) {
	
  	   		// For example, a pack URL P, gamemode X and user u1 give
  	   		// P/highscore?gamemode=X&user=u1.
  	   		String urlString = currentContentPack.getWebViewsUrl() + "/highscore?gamemode=" + gamemode + "&user=" + userID;
			Log.v(this.toString(), urlString);
			myWebView.loadUrl(urlString);
	
  	   	}

  	    	
        animation_out = AnimationUtils.loadAnimation(this, R.anim.info_panel_out);        
        animation_in = AnimationUtils.loadAnimation(this, R.anim.info_panel_in);		
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs before binding, so the start button is disabled again each time the screen returns
		// to the foreground.
		makeReadyToStart();		
		
		// Paired with unbindService in onPause, so there is one binding per visible period;
		// onServiceConnected then applies the music setting.
		bindService( new Intent(this, QMusicService.class ), mConnection, BIND_AUTO_CREATE);
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		unbindService(mConnection);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The WebView state goes into the same bundle as the activity state, so
		// onRestoreInstanceState can hand it back to restoreState.
		myWebView.saveState(outState);
	    super.onSaveInstanceState(outState);	    
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    myWebView.restoreState(savedInstanceState);	    
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void onBackButtonClick(final View view) {
	}
	
	public void onStartButtonClick(final View view) {
	}
	
    public void onInfoPanelClick(final View view) {
        // Slides the panel out and removes it from the layout; onInfoButtonClick plays the
        // reverse.
        info_panel.startAnimation(animation_out);
        info_panel.setVisibility(View.GONE);			
	}
    
    public void onInfoButtonClick(final View view) {
        info_panel.startAnimation(animation_in);
        info_panel.setVisibility(View.VISIBLE);			    	
	}
	
    private ServiceConnection mConnection = new ServiceConnection() {
    	// Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Wraps the binder as the AIDL interface; it stays null from an unexpected disconnect
        	// until the next connection.
        	mpInterface = QMusicServiceInterface.Stub.asInterface(service);
        	
    		SharedPreferences menuSettings = PreferenceManager.getDefaultSharedPreferences(GameStartActivity.this);

            try {
            	// The setting counts as on when it was never stored. The inner handler catches and
            	// logs enqueue failures, so the outer one only sees failures from pauseMusic.
            	if (menuSettings.getBoolean("music", true) == true) {
    	    		try {
    	    			mpInterface.enqueueFile(R.raw.menu_256kbps);
    	    		} catch (RemoteException ex) {
    	    			Log.e(getString(R.string.app_name), ex.getMessage(), ex);
    	    		}
    	    		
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
    
    
    protected void makeReadyToStart() {
    	// Disabled first so that a retry after an error also blocks starting until the pool is
    	// ready again.
    	startButton.setEnabled(false);
    	
    	questionPool.whenReady(this, new QuestionPool.Listener(){

			@Override
			public void onPoolHasData() {				
		    	startButton.setEnabled(true);				
			}

			@Override
			public void onPoolError(Exception e) {
				AlertDialog alertDialog = new AlertDialog.Builder( GameStartActivity.this ).create();
				alertDialog.setTitle(getString(R.string.errorQuestionPoolNotFilled));
				alertDialog.setMessage(e.getLocalizedMessage());
				
		        // Retry re-enters makeReadyToStart, so each new failure raises a new dialog;
		        // Cancel hands a null view to onBackButtonClick.
		        alertDialog.setButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	makeReadyToStart();
		            }});
		    	
		    	alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	onBackButtonClick(null);
		            }});
				
				// A dialog cannot be shown on a finishing activity, so in that case the error is
				// dropped without any message.
				if (!isFinishing())
					alertDialog.show();
				
			}});
    }

}
