/*
 * Shows the end-of-game screen: it records the round described by the launching intent as a score,
 * then loads a remote highscore page for that game mode and user into a web view. onCreate styles
 * the labels and sets up the web view hidden behind a progress bar. It then reads the result
 * extras and hands a new Score to ScoreStore. Whether the save succeeds or fails, the listener
 * calls showWeb, which builds the highscore URL. The web view client swaps the progress bar for
 * either the page or an error text. Saved instance state carries the page across recreation, so a
 * score is saved only on a first creation.
 */
package se.calnefen.quizkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.ContentPack;
import se.calnefen.quizkey.model.Score;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.model.store.ScoreStore;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.utility.sync.ServiceListener;
import se.calnefen.quizkey.widgets.InAppWebViewClient;
import se.calnefen.quizkey.widgets.ShadowTextView;

public class ResultsActivity extends Activity {
    protected WebView myWebView;
    protected ShadowTextView scores;
    /**
     * Holds a placeholder until onCreate reads the "gamemode" extra; showWeb puts this value into
     * the highscore query string. If the extra is missing, getString yields null and the URL
     * carries the text null.
     */
    protected String gamemode = "UNSPECIFIED GAMEMODE";

    private ProgressBar loadingProgressBar;
    private ContentPack currentContentPack;
    private ShadowTextView head;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);


        // Read once here. It supplies the pack UUID stored with the score and the base URL that
        // showWeb loads.
        currentContentPack = ContentPackHelper.getCurrentContentPack(this);

        String font_path = getResources().getString(R.string.font_results_header);
        // One typeface, loaded from the asset path named in a string resource, is shared by the
        // header and the scores label.
        Typeface tf = Typeface.createFromAsset(getAssets(), font_path);
        head = (ShadowTextView) findViewById(R.id.gameover);
        head.setTypeface(tf);

        scores = (ShadowTextView) findViewById(R.id.scores);
        scores.setTypeface(tf);

        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);

        myWebView = (WebView) findViewById(R.id.highscorelist);
        // The highscore page relies on JavaScript, which is why the SetJavaScriptEnabled lint
        // warning is suppressed on this method.
        myWebView.getSettings().setJavaScriptEnabled(true);
        InAppWebViewClient webclient = new InAppWebViewClient() {
            /*
             * Show the web view once the base client has handled the url
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page is revealed only when the base client reports that it handled the URL.
                // Returning false leaves loading to the web view, and the view stays hidden.
                if (super.shouldOverrideUrlLoading(view, url)) {
                    Log.v(this.toString(), "shouldOverrideUrlLoading");
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides both the web view and the spinner and shows the error text, so a failed
                // load never leaves the spinner running.
                Log.v(this.toString(), "onReceivedError");
                view.setVisibility(View.INVISIBLE);
                loadingProgressBar.setVisibility(View.INVISIBLE);
                super.onReceivedError(view,errorCode,description,failingUrl);
                findViewById(R.id.highscoreErrorTextView).setVisibility(View.VISIBLE);
            }
        };
        myWebView.setWebViewClient(webclient);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setBackgroundColor(Color.TRANSPARENT);
        // The web view starts hidden; only the client above makes it visible.
        myWebView.setVisibility(View.INVISIBLE);

        // Get the intent that started this activity
        Bundle extras = getIntent().getExtras();
        // Without extras there is no result to record, so the screen closes. The return is needed
        // because every later line reads extras.
        if(extras==null) {
            Log.w(this.toString(),"No extras in intent. Terminating...");
            this.finish();
            return;
        }

        // Extract results data
        String dateCompleted = extras.getString("dateCompleted");
        gamemode = extras.getString("gamemode");
        // Bundle.getInt returns 0 for a missing key, so an absent number is recorded as zero
        // rather than failing.
        int totalTime = extras.getInt("totalTime");
        int nrOfAnswers = extras.getInt("nrOfAnswers");
        int nrOfCorrect = extras.getInt("nrOfCorrect");
        int scoreValue = extras.getInt("score");
        String finished = extras.getString("finished");

        // A recreated screen (e.g. after a rotation) saved its score when it first opened, and
        // onRestoreInstanceState brings its page back.
        if (savedInstanceState != null) {
            return;
        }

        // Built from the extras plus the current pack's UUID, which ties the score to the content
        // pack it was played with.
        Score newScore = new Score(dateCompleted, gamemode, null, totalTime, nrOfAnswers, nrOfCorrect, scoreValue, finished, currentContentPack.getUUID());
        // Both callbacks call showWeb, so the highscore list loads even when saving or syncing the
        // score fails.
        ScoreStore.saveScore(newScore, this, currentContentPack, new ServiceListener() {
            @Override
            public void onSuccess(String responseObject) {
                showWeb();
            }

            @Override
            public void onError(Exception e) {
                Log.w(this.toString(), "ScoreSyncOperation: onError: "+e.getMessage());
                showWeb();
            }
        });


    }

    public void onExitButtonClick(View view)
    {
    }

    protected void showWeb() {
        User user = new User(this);
        String userID = user.getID();
        // Values are inserted as they are, giving for example
        // <webViewsUrl>/highscore?gamemode=SURVIVAL&user=<user id>.
        String urlString = currentContentPack.getWebViewsUrl() + "/highscore?gamemode=" + gamemode + "&user=" + userID;
        Log.v(this.toString(), urlString);
        myWebView.loadUrl(urlString);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the web view's history in the activity bundle. onRestoreInstanceState reads it
        // back, after onCreate has built the views and skipped the save.
        myWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
       myWebView.restoreState(savedInstanceState);
       super.onRestoreInstanceState(savedInstanceState);
   }
}
