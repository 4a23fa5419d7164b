/*
 * Survival game mode: the clock starts at 60, each correct answer adds 6 up to that cap, and each
 * wrong answer subtracts a penalty that grows with the number of questions used.
 */
package se.calnefen.quizkey.model.game;

import android.content.Context;

import se.calnefen.quizkey.model.Game;

public class Survival extends Game {
	public static final float STARTTIME = 60;
	private static final float ADDTIME = 6;
	
	public Survival(Context ctx){
		super(ctx);
		this.gamemode = "SURVIVAL";
	}

	@Override
	public boolean checkAnswer(int optionnbr) {
		boolean correctAnswer = super.checkAnswer(optionnbr);
		if(correctAnswer){
			// With time at 57, adding 6 would reach 63, so time is set to the cap of 60 instead.
			if((time+ADDTIME) <= STARTTIME){
				time += ADDTIME;
			} else {
				time = STARTTIME;
			}
		} else {
			// After 10 used questions the penalty is 1 + 1.0 = 2. Math.min keeps the result at
			// zero or above.
			time -= Math.min(1 + super.getNrOfUsedQuestions()*0.1, time);
			if(time <= 0) super.unPauseGame();
		}
		return correctAnswer;

	}
	
	@Override
	public void startGame() {
		this.time = STARTTIME;
		super.startGame();
	}
	
	@Override
	public void stopGame() {
		super.stopGame();
		this.time = 0;
	}
}
