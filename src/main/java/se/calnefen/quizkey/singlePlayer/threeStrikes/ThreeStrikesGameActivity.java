/*
 * Runs the three-strikes quiz screen: the player has three lives and earns the value of each
 * correctly answered question as points. onCreate binds the heart, score and point-label views,
 * takes over a retained game or makes a new ThreeStrikes game, and starts it with this activity
 * and the clock as observers. checkAnswer adds points or spends a life through spendLife and
 * setLifeSpent, which stop the game when lives reach zero. update watches the model's time to
 * force a timeout answer, start the clock beat and reveal the hidden clock. gameOver sends the
 * score and counts to ThreeStrikesResultsActivity.
 */
package se.calnefen.quizkey.singlePlayer.threeStrikes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Observable;

import se.calnefen.quizkey.GameActivity;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Game;
import se.calnefen.quizkey.model.game.ThreeStrikes;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;
import se.calnefen.quizkey.widgets.ShadowTextView;

public class ThreeStrikesGameActivity extends GameActivity {
    /**
     * Point labels over the four text answer buttons, indexed by the same answer index that
     * checkAnswer receives.
     */
    private TextView[] answerButtonPoint;
    /**
     * Point labels over the four image answers, used instead of the button labels when the
     * question type is "TXTIMG".
     */
    private TextView[] answerImagePoint;
    private static final int LIVESFROMSTART = 3;
    /**
     * Lives left, starting at LIVESFROMSTART. After each decrement it is also the index of the
     * heart to hide.
     */
    private int life;
    /**
     * Full-heart views, one per life; the heart at index i is hidden once life drops to i.
     */
    private ImageView[] lifelist;
    /**
     * Sum of the values of correctly answered questions. It is saved with life in
     * onSaveInstanceState.
     */
    private int points;
    private TextView questionScore;
    private ShadowTextView totalPoints;

    private Animation animationPointFade;
    private Animation animationShrink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        life = LIVESFROMSTART;
        points = 0;

        questionScore = (TextView) findViewById(R.id.questionScore);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaBold.ttf");
        questionScore.setTypeface(tf);
        questionScore.setVisibility(View.VISIBLE);

        // The empty hearts are shown first and left visible. The array is then reused for the full
        // hearts, which are the only ones hidden as lives are lost.
        lifelist = new ImageView[LIVESFROMSTART];
        lifelist[0] = (ImageView) findViewById(R.id.emptyHeartImage1);
        lifelist[1] = (ImageView) findViewById(R.id.emptyHeartImage2);
        lifelist[2] = (ImageView) findViewById(R.id.emptyHeartImage3);
        for (ImageView iw : lifelist) {
            iw.setVisibility(View.VISIBLE);
        }
        lifelist[0] = (ImageView) findViewById(R.id.fullHeartImage1);
        lifelist[1] = (ImageView) findViewById(R.id.fullHeartImage2);
        lifelist[2] = (ImageView) findViewById(R.id.fullHeartImage3);
        for (ImageView iw : lifelist) {
            iw.setVisibility(View.VISIBLE);
        }


        totalPoints = (ShadowTextView) findViewById(R.id.total);
        totalPoints.setText(points + "p");

        answerButtonPoint = new TextView[4];
        answerButtonPoint[0] = (TextView) findViewById(R.id.answerButtonOnePoint);
        answerButtonPoint[0].setTypeface(tf);
        answerButtonPoint[0].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerButtonPoint[1] = (TextView) findViewById(R.id.answerButtonTwoPoint);
        answerButtonPoint[1].setTypeface(tf);
        answerButtonPoint[1].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerButtonPoint[2] = (TextView) findViewById(R.id.answerButtonThreePoint);
        answerButtonPoint[2].setTypeface(tf);
        answerButtonPoint[2].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerButtonPoint[3] = (TextView) findViewById(R.id.answerButtonFourPoint);
        answerButtonPoint[3].setTypeface(tf);
        answerButtonPoint[3].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);

        answerImagePoint = new TextView[4];
        answerImagePoint[0] = (TextView) findViewById(R.id.answerImageOnePoint);
        answerImagePoint[0].setTypeface(tf);
        answerImagePoint[0].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerImagePoint[1] = (TextView) findViewById(R.id.answerImageTwoPoint);
        answerImagePoint[1].setTypeface(tf);
        answerImagePoint[1].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerImagePoint[2] = (TextView) findViewById(R.id.answerImageThreePoint);
        answerImagePoint[2].setTypeface(tf);
        answerImagePoint[2].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);
        answerImagePoint[3] = (TextView) findViewById(R.id.answerImageFourPoint);
        answerImagePoint[3].setTypeface(tf);
        answerImagePoint[3].setShadowLayer(1.5f, 2f, 2f, Color.BLACK);

        animationPointFade = AnimationUtils.loadAnimation(this, R.anim.point_fade);
        // The 1000 ms duration matches the delay after which checkAnswer hides a point label.
        animationPointFade.setDuration(1000);

        animationShrink = AnimationUtils.loadAnimation(this, R.anim.shrink);
        nextoverlay.bringToFront();
        clock.setStartTime(ThreeStrikes.STARTTIME);
        // The clock stays hidden until update finds the remaining time at or below its threshold.
        clock.setVisibility(View.INVISIBLE);

        model = (Game) getLastNonConfigurationInstance();
        if (model == null) {
            model = new ThreeStrikes(this);
        } else if (savedInstanceState != null) {
            // A game kept across a configuration change keeps its points and lives as well.
            points = savedInstanceState.getInt("points");
            life = savedInstanceState.getInt("life");
            totalPoints.setText(points + "p");
            // Hides the hearts already lost; for example, life 1 hides indices 1 and 2.
            for (int i = life; i < LIVESFROMSTART; i++) {
                lifelist[i].setVisibility(View.INVISIBLE);
            }
        }
        model.addObserver(this);
        model.addObserver(clock);
        model.startGame();
        nextQuestion();
    }

    @Override
    public void checkAnswer(final int answer) {
        super.checkAnswer(answer);
        if (model.isCurrentAnswerCorrect()) { //Rätt svar
            points += model.getCurrentQuestionValue();
            totalPoints.setText(points + "p");
            // The point label goes over the image answer for "TXTIMG" questions and over the
            // button otherwise. answer indexes arrays of four, so on this path it must be 0 to 3.
            // Each label is hidden after 1000 ms, when its fade ends.
            if (model.getCurrentQuestionType().equals("TXTIMG")) {
                answerImagePoint[answer].setText(model.getCurrentQuestionValue() + "p");
                answerImagePoint[answer].setVisibility(View.VISIBLE);
                answerImagePoint[answer].startAnimation(animationPointFade);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerImagePoint[answer].setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            } else {
                answerButtonPoint[answer].setText(model.getCurrentQuestionValue() + "p");
                answerButtonPoint[answer].setVisibility(View.VISIBLE);
                answerButtonPoint[answer].startAnimation(animationPointFade);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerButtonPoint[answer].setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }
            // Restarts the model's time once a correct answer has been scored.
            model.resetTime();
        } else {
            // A wrong answer costs a life. The slide is then run on the UI thread, and slider
            // itself delays it by TIME_TO_FADE.
            spendLife();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slider();
                }
            });
        }
    }

    @Override
    public void slider() {
        // A wrong answer waits TIME_TO_FADE so its feedback stays visible. Unlike survival, no
        // pause countdown follows the slide.
        if (!model.isCurrentAnswerCorrect()) {
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreeStrikesGameActivity.super.slider();
                }
            }, TIME_TO_FADE);
        } else {
            super.slider();
        }

    }

    @Override
    public void nextQuestion() {
        // Each question starts with fresh time and a hidden clock; update shows the clock again
        // later.
        model.resetTime();
        clock.setVisibility(View.INVISIBLE);
        super.nextQuestion();
        // Shows what the question is worth, for example "10 p".
        questionScore.setText(model.getCurrentQuestionValue() + " p");
    }

    public void spendLife() {
        Log.v(toString(), "Nr of life: " + life);
        // life is decremented before hiding, so it indexes the heart just lost: from 3 lives,
        // lifelist[2] is hidden. At zero the game stops and game-over music plays.
        life--;
        setLifeSpent(life);
        if (life <= 0) {
            model.stopGame();
            playGameOverMusic();
        }
    }

    public void setLifeSpent(final int life) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The heart shrinks first, and the view is hidden after 900 ms so it stays gone
                // once the animation ends.
                lifelist[life].startAnimation(animationShrink);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lifelist[life].setVisibility(View.INVISIBLE);
                    }
                }, 900);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // time stays 0 for non-Float data, so percent is then 0. That means no beat, the flag is
        // cleared, and the clock is shown if it was hidden.
        Float time = 0f;
        if (data instanceof Float) {
            time = (Float) data;
            // When time runs out, the game pauses, its time resets, and checkAnswer runs on the UI
            // thread with -1 in place of a chosen answer.
            if (time <= 0) {
                model.pauseGame();
                model.resetTime();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkAnswer(-1);
                    }
                });
            }
        }

        // Time is scaled by 200/90, so the value is 15 at 6.75 s and 50 at 22.5 s. The beat starts
        // once on entering (0, 15], and the flag resets outside that range.
        Float percent = time * (float) (200.0 / 90.0);
        if (percent <= 15 && percent > 0) {
            if (!isTimeBeating) {
                isTimeBeating = true;
                super.clockBeat();
            }
        } else {
            isTimeBeating = false;
        }

        // The clock fades in once the value is 50 or below, that is, at 22.5 or less, and only if
        // it isn't already shown.
        if (percent <= 50 && !clock.isShown()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clock.setVisibility(View.VISIBLE);
                    clock.startAnimation(animationFadeIn);
                }
            });
        }
        if (data instanceof Boolean) {
            Boolean gameOver = (Boolean) data;
            if (gameOver) {

            }
        }
    }

    @Override
    public void gameOver(String finishedAs) {
        super.gameOver(finishedAs);
        Intent intent = new Intent(ThreeStrikesGameActivity.this, ThreeStrikesResultsActivity.class);
        intent.putExtra("dateCompleted", CommonSimpleDateFormats.GetUTCdatetimeAsString());
        intent.putExtra("gamemode", "THREESTRIKES");
        intent.putExtra("totalTime", (int) (model.getElapsedTime()));
        // nrOfAnswers is one less than the number of questions the model has used, and score is
        // the accumulated points.
        intent.putExtra("nrOfAnswers", model.getNrOfUsedQuestions() - 1);
        intent.putExtra("nrOfCorrect", model.getNrOfCorrectAnswers());
        intent.putExtra("score", points);
        intent.putExtra("finished", finishedAs);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        ThreeStrikesGameActivity.this.finish();
    }

    // Lifecycle stuff
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(toString(), "on start!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The music service is bound here and unbound in onPause, so it is held only while the
        // screen is resumed.
        bindService(new Intent(ThreeStrikesGameActivity.this, QMusicService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlike survival, pausing does not finish this activity.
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(toString(), "onSaveInstanceState");
        // These values are read back in onCreate only when the model was also retained.
        outState.putInt("points", points);
        outState.putInt("life", life);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(toString(), "onRestoreInstanceState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        Log.i(toString(), "onRetainNonConfigurationInstance");
        // The game is paused before it is handed to the next instance, which restarts it in
        // onCreate and observes it in place of this one and its clock.
        model.pauseGame();
        model.deleteObservers();
        return model;
    }
}
