/*
 * Start screen for three-strikes mode. The start button opens ThreeStrikesGameActivity, plays the
 * single three-strikes loop through the music service when the music preference allows, then
 * closes this screen.
 */
package se.calnefen.quizkey.singlePlayer.threeStrikes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import se.calnefen.quizkey.GameStartActivity;
import se.calnefen.quizkey.library.R;

public class ThreeStrikesStartActivity extends GameStartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gamemode is assigned before super.onCreate, so it is already set during that call.
        gamemode = "THREESTRIKES";
        super.onCreate(savedInstanceState);
        info_panel.info_head.setText(R.string.threestrikes);
        info_panel.info_body.setText(R.string.threestrikes_text);
        game.setText(R.string.threestrikes);

    }

    @Override
    public void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onStartButtonClick(View view) {
        Intent intent = new Intent(ThreeStrikesStartActivity.this, ThreeStrikesGameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Music counts as on when the preference was never set. A RemoteException is only logged,
        // and the game still opens.
        if (preferences.getBoolean("music", true)) {
            try {
                mpInterface.playFile(R.raw.threestrikes_loop_256kbps);
            } catch (RemoteException e) {
                Log.e(getString(R.string.app_name), e.getMessage(), e);
            }
        }
        // Finishing removes this start screen, so leaving the game does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
