/*
 * Menu screen for single-player game modes. It shows a button for each mode listed in the
 * supportedModes resource array and skins the background from the current content pack. The button
 * panel slides in when the screen resumes, and the music service is bound only while the screen is
 * in the foreground, so the music preference is applied. The back key and the on-screen back
 * button share one path: the panel slides out, then the activity finishes after the slide time
 * with no system transition.
 */
package se.calnefen.quizkey;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.services.QMusicServiceInterface;
import se.calnefen.quizkey.singlePlayer.survival.SurvivalStartActivity;
import se.calnefen.quizkey.singlePlayer.threeStrikes.ThreeStrikesStartActivity;
import se.calnefen.quizkey.utility.AssetManager;
import se.calnefen.quizkey.utility.AssetManager.DrawableCallback;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.widgets.BigButton;

public class SinglePlayerActivity extends Activity {


    /**
     * Both slide animations use MainActivity.SLIDE_ANIMATION_TIME as their duration. The back
     * button's delayed finish uses the same constant, so the screen closes as the slide ends.
     */
    private Animation animationSlideInRight;
    private Animation animationSlideOutRight;
    private RelativeLayout button_panel;
    private ImageView backgroundImage;
    protected QMusicServiceInterface mpInterface;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.singleplayer);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        button_panel = (RelativeLayout) findViewById(R.id.button_panel);

        // Hidden at start so that onResume's visibility check plays the slide-in the first time
        // the screen appears.
        button_panel.setVisibility(View.INVISIBLE);
        animationSlideInRight = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        animationSlideOutRight = AnimationUtils.loadAnimation(this,android.R.anim.slide_out_right);
        animationSlideInRight.setDuration(MainActivity.SLIDE_ANIMATION_TIME);
        animationSlideOutRight.setDuration(MainActivity.SLIDE_ANIMATION_TIME);


        BigButton survivalButton = (BigButton) findViewById(R.id.survival);
        BigButton threestrikesButton = (BigButton) findViewById(R.id.threestrikes);

        // turn off all buttons
        survivalButton.setVisibility(View.GONE);
        // GONE removes both buttons from the layout; only the modes named in supportedModes bring
        // them back.
        threestrikesButton.setVisibility(View.GONE);

        // Load supported game modes
        Resources res = getResources();
        String supportedGameModes[] = res.getStringArray(R.array.supportedModes);

        int len = supportedGameModes.length;
        // For example, an array holding only "SURVIVAL" shows just the survival button. Unknown
        // names are ignored and duplicates have no extra effect.
        for (int i=0; i < len; i++) {
            if(supportedGameModes[i].equals("SURVIVAL")) {
                survivalButton.setVisibility(View.VISIBLE);
            }else if(supportedGameModes[i].equals("THREESTRIKES")) {
                threestrikesButton.setVisibility(View.VISIBLE);
            }
        }
        
        setSkin();
    }
    
    /**
     * Set new skin to activity
     */
    private void setSkin() {
		ContentPack cp = ContentPackHelper.getCurrentContentPack(this);
		// Without a current pack, the background from the layout stays. With a pack, the
		// "bg_startscreen" drawable is set whenever the loader's callback delivers it.
		if(cp != null) {
			AssetManager.loadDrawable("bg_startscreen", cp, this, new DrawableCallback() {
				
				@Override
				public void onComplete(Drawable d) {
					backgroundImage.setImageDrawable(d);
				}
			});
		}
	}

	public void onSurvivalButtonClick(View view) 
    {
        Intent intent = new Intent(SinglePlayerActivity.this, SurvivalStartActivity.class);
        startActivity(intent);
        // Called right after startActivity, so these animations replace the default transition
        // into the mode screen.
        overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }

    public void onThreestrikesButtonClick(View view)
    {
        Intent intent = new Intent(SinglePlayerActivity.this, ThreeStrikesStartActivity.class);
        startActivity(intent);
        overridePendingTransition (R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * The view is never read, which lets onKeyDown pass null. The Runnable hides the panel and
     * finishes once the slide-out has run its full time; overridePendingTransition(0,0) then stops
     * a system animation from playing after the panel's own slide.
     */
    public void onBackButtonClick(View view) {
        button_panel.startAnimation(animationSlideOutRight);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                button_panel.setVisibility(View.INVISIBLE);
                SinglePlayerActivity.this.finish();
                overridePendingTransition (0,0);
            }
        }, MainActivity.SLIDE_ANIMATION_TIME);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the animated exit. Other keys go to the default
        // handler, and false is returned for them.
        if (keyCode== KeyEvent.KEYCODE_BACK) {
            onBackButtonClick(null);
            return true;
        }
        else
        {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
	    
	    // Bound on every resume and unbound on every pause, so each bind has a matching unbind.
	    bindService(new Intent(this, QMusicService.class), mConnection, Context.BIND_AUTO_CREATE);
        // If already running, don't rerun the animation
        if(button_panel.getVisibility() != View.VISIBLE) {
            button_panel.startAnimation(animationSlideInRight);
            button_panel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * On connect, the music preference is applied with a default of true. A disconnect clears
     * mpInterface.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the music service, get its interface from the IBinder
        	mpInterface = QMusicServiceInterface.Stub.asInterface(service);
            
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SinglePlayerActivity.this);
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

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mpInterface = null;
        }
    };

}
