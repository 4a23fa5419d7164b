/*
 * Fills the inherited scores text from the intent's totalTime and nrOfCorrect extras through the
 * survivalResults string, and the exit button closes only this screen.
 */
package se.calnefen.quizkey.singlePlayer.survival;

import android.os.Bundle;
import android.view.View;

import se.calnefen.quizkey.ResultsActivity;
import se.calnefen.quizkey.library.R;

/**
 * Results of a survival game: the time survived and the right answers.
 */
public class SurvivalResultsActivity extends ResultsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra reads as 0; with no extras at all the scores text is left unchanged.
            scores.setText(getString(R.string.survivalResults, extras.getInt("totalTime"), extras.getInt("nrOfCorrect")));
        }
    }

    @Override
    public void onExitButtonClick(View view) {
        finish();
    }
}
