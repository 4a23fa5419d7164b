/*
 * Shows the survival start screen. When the start button is pressed, it opens
 * SurvivalGameActivity, starts the survival playlist through the music service interface if the
 * music preference allows, and closes itself.
 */
package se.calnefen.quizkey.singlePlayer.survival;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import se.calnefen.quizkey.GameStartActivity;
import se.calnefen.quizkey.library.R;

public class SurvivalStartActivity extends GameStartActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // gamemode is assigned before super.onCreate, so it is already set during that call.
        gamemode = "SURVIVAL";
        super.onCreate(savedInstanceState);
        info_panel.info_head.setText(R.string.survival);
        info_panel.info_body.setText(R.string.survival_text);
        game.setText(R.string.survival);
    }

    @Override
    public void onBackButtonClick(View view) {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    public void onStartButtonClick(View view) {
        Intent intent = new Intent(SurvivalStartActivity.this, SurvivalGameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The music preference counts as on when it has never been set.
        if (preferences.getBoolean("music", true)) {
            try {
                // The list has sixteen entries: the intro first, then loops 01 to 06 in order.
                // Several loops repeat back to back, with 05 and 06 four times each, so the later
                // loops fill most of the list.
                int[] playlist = {R.raw.survival_loop_intro_256kbps, R.raw.survival_loop_01_256kbps, R.raw.survival_loop_01_256kbps, R.raw.survival_loop_02_256kbps, R.raw.survival_loop_03_256kbps, R.raw.survival_loop_03_256kbps, R.raw.survival_loop_03_256kbps, R.raw.survival_loop_04_256kbps, R.raw.survival_loop_05_256kbps, R.raw.survival_loop_05_256kbps, R.raw.survival_loop_05_256kbps, R.raw.survival_loop_05_256kbps, R.raw.survival_loop_06_256kbps, R.raw.survival_loop_06_256kbps, R.raw.survival_loop_06_256kbps, R.raw.survival_loop_06_256kbps};
                mpInterface.playPlaylist(playlist);

            } catch (RemoteException e) {
                // A failed remote call is only logged, and the game still opens.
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
