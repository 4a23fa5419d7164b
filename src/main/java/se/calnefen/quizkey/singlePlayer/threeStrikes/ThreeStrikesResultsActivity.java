/*
 * Fills the inherited scores text from the intent's score extra through the threeStrikesResult
 * string; the exit button closes only this screen.
 */
package se.calnefen.quizkey.singlePlayer.threeStrikes;

import android.os.Bundle;
import android.view.View;

import se.calnefen.quizkey.ResultsActivity;
import se.calnefen.quizkey.library.R;

/**
 * Results of a three strikes game: the points won.
 */
public class ThreeStrikesResultsActivity extends ResultsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing score extra reads as 0; with no extras at all the scores text is left
            // unchanged.
            scores.setText(getString(R.string.threeStrikesResult, extras.getInt("score")));
        }
    }

    @Override
    public void onExitButtonClick(View view) {
        finish();
    }
}
