/*
 * ThreeStrikes game mode: the clock restarts at 45 for each question, and when time runs out the
 * game is paused.
 */
package se.calnefen.quizkey.model.game;

import android.content.Context;

import se.calnefen.quizkey.model.Game;

public class ThreeStrikes extends Game {
	//Default starttime
	public static final float STARTTIME = 45; 
	
	public ThreeStrikes(Context ctx){
		super(ctx);
		// Set here as well as in resetTime and nextQuestion, so the first question also starts at
		// 45.
		this.time = STARTTIME;
		this.gamemode = "THREESTRIKES";
	}

	@Override
	public void startGame() {
		super.startGame();
	}

	
	@Override
	public void resetTime(){
		this.time = STARTTIME;
	}
	@Override
	public boolean nextQuestion() {
		// Reset before delegating, so the base class works with a full clock for the new question.
		this.time = STARTTIME;
		return super.nextQuestion();
	}

	@Override
	protected void onTimeUp(){
		super.setCurrentState(GameState.PAUSED);
	}
}
