/*
 * Runs a timed survival quiz screen on top of GameActivity. onCreate takes over a game kept across
 * a configuration change or makes a new Survival game, registers this activity and the clock as
 * observers, starts it and shows the first question. The model then drives the screen through
 * update, which receives Float times and a Boolean game-over flag. answerClicked, slider and
 * pausedCount run the pause between questions. gameOver passes the results to
 * SurvivalResultsActivity, and the lifecycle methods bind the music service while resumed and hand
 * the paused model to the next instance on a configuration change.
 */
package se.calnefen.quizkey.singlePlayer.survival;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Observable;

import se.calnefen.quizkey.GameActivity;
import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.Game;
import se.calnefen.quizkey.model.game.Survival;
import se.calnefen.quizkey.services.QMusicService;
import se.calnefen.quizkey.utility.CommonSimpleDateFormats;

public class SurvivalGameActivity extends GameActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clock.setStartTime(Survival.STARTTIME);
        clock.invalidate();
        // This is non-null only when a previous instance returned the model from
        // onRetainNonConfigurationInstance. That model was paused and stripped of observers there,
        // so both observers are added again below and startGame resumes it.
        model = (Game) getLastNonConfigurationInstance();
        if (model == null) {
            model = new Survival(this);
        }
        model.addObserver(this);
        model.addObserver(clock);
        model.startGame();
        super.nextQuestion();
    }

    private void setTimerText() {
        // Elapsed time is cut to whole seconds and shown as two-digit minutes and seconds. For
        // example, 125 gives min 2 and seconds 5, so "02:05". Minutes of 10 or more get no
        // padding, so 600 gives "10:00".
        int time = (int) model.getElapsedTime();
        int min = time / 60;
        String timer;
        if (min < 10) {
            timer = "0" + min + ":";
        } else {
            timer = min + ":";
        }
        int seconds = (time - (min * 60));
        if (seconds < 10) {
            timer += "0" + seconds;
        } else {
            timer += seconds;
        }
        totalTime.setText(timer);
    }

    @Override
    protected void answerClicked(int userAnswer) {
        super.answerClicked(userAnswer);
        // After the base class handles the answer, the clock jumps to the model's current time and
        // is grayed.
        clock.setTime(model.getTime());
        clock.updateColor(Color.GRAY);
    }

    @Override
    public void slider() {
        // A wrong answer waits TIME_TO_FADE before sliding, so its feedback stays visible. In both
        // cases the five-step pause count starts right after the slide.
        if (!model.isCurrentAnswerCorrect()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SurvivalGameActivity.super.slider();
                    pausedCount(5);
                }
            }, TIME_TO_FADE);
        } else {
            super.slider();
            pausedCount(5);
        }
    }

    private void pausedCount(final int count) {
        // Steps once per second while the model stays paused. From 5 it shows 5, 4, 3, 2, 1, then
        // at 0 it clears the label and unpauses. If the game is no longer paused, it clears and
        // unpauses at once.
        if (count > 0 && model.isPaused()) {
            pauseTime.setText(Integer.toString(count));
            pauseTime.startAnimation(animationFadeBeat);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pausedCount(count - 1);
                }
            }, 1000);
        } else {
            pauseTime.setText("");
            model.unPauseGame();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Float updates carry the time. The label is redrawn inside runOnUiThread so the view is
        // changed on the UI thread.
        if (data instanceof Float) {
            final float time = (Float) data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTimerText();
                }
            });
            // Time is scaled by 200/120, so the value reaches 15 at 9 seconds. clockBeat starts
            // once when the value enters (0, 15]. The flag is cleared outside that range so a
            // later drop can start the beat again.
            float percent = time * (float) (200.0 / 120.0);
            if (percent <= 15 && percent > 0) {
                if (!isTimeBeating) {
                    isTimeBeating = true;
                    super.clockBeat();
                }
            } else {
                isTimeBeating = false;
            }

        }

        if (data instanceof Boolean) {
            final Boolean gameover = (Boolean) data;
            // On game over, the answer buttons are disabled and checkAnswer gets -1 in place of a
            // button index. The screen then slides and game-over music plays, all on the UI
            // thread.
            if (gameover) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setButtonsEnabled(false);
                        checkAnswer(-1);
                        SurvivalGameActivity.super.slider();
                        playGameOverMusic();
                    }
                });
            }
        }
    }

    @Override
    public void gameOver(String finishedAs) {
        super.gameOver(finishedAs);
        Intent intent = new Intent(SurvivalGameActivity.this, SurvivalResultsActivity.class);
        intent.putExtra("dateCompleted", CommonSimpleDateFormats.GetUTCdatetimeAsString());
        intent.putExtra("gamemode", "SURVIVAL");
        intent.putExtra("totalTime", (int) (model.getElapsedTime()));
        // nrOfAnswers is one less than the number of questions the model has used, and survival
        // always reports a score of 0.
        intent.putExtra("nrOfAnswers", model.getNrOfUsedQuestions() - 1);
        intent.putExtra("nrOfCorrect", model.getNrOfCorrectAnswers());
        intent.putExtra("score", 0);
        intent.putExtra("finished", finishedAs);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        SurvivalGameActivity.this.finish();
    }

    // Lifecycle stuff

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is bound here and unbound in onPause, so the connection is held only while
        // the screen is in the foreground.
        bindService(new Intent(SurvivalGameActivity.this, QMusicService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
        // Leaving the screen ends this game activity. A configuration change (getChangingConfigurations
        // is then non-zero) keeps it, so the game is handed to the new instance.
        if (getChangingConfigurations() == 0) {
            finish();
        }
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
