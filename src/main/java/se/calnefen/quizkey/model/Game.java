/*
 * Runs one timed quiz round and reports progress to observers. startGame launches a thread that
 * every 100 ms takes 0.1 from time, adds it to the per-question and total clocks, and notifies
 * observers with the Float time; when time drops below 0 it sets FINISHED and notifies with
 * Boolean true. The loop runs only while the state is PLAYING, so pausing or stopping ends the
 * thread and unPauseGame starts a new one. Between ticks, callers step through questions with
 * nextQuestion, record answers with checkAnswer, then saveEvaluation stores the answer through
 * AnswerStore.
 */
package se.calnefen.quizkey.model;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Observable;

import se.calnefen.quizkey.model.store.AnswerStore;
import se.calnefen.quizkey.model.store.QuestionStore;
import se.calnefen.quizkey.utility.ContentPackHelper;
import se.calnefen.quizkey.widgets.NextOverlay;

public class Game  extends Observable {
	public static final String SURVIVAL = "SURVIVAL";
	public static final String THREESTRIKES= "THREESTRIKES";
	public static final String UNSPECIFIED = "UNSPECIFIED GAMEMODE";
	
	private ContentPack contentPack;
	
	private Thread gameLoop;
	/**
	 * Stays UNSPECIFIED unless changed elsewhere, which Answer stores as mode 0.
	 */
	protected String gamemode;

	protected float time;
	private float questionTime;
	private float elapsedTime;

	private Context mContext;
	
	private QuestionPool questionPool;
	private int nrOfUsedQuestions;
	private int nrOfCorrectAnswers;
	private Question currentQuestion;
	private int currentAnswer;
	private Answer currentAnswerObj;

	/**
	 * volatile so the loop thread sees state changes made from other threads and stops promptly.
	 */
	private volatile GameState currentState = GameState.NONE;

	public static enum GameState  {
		NONE, PLAYING, PAUSED, INTERRUPTED, ABORTED, FINISHED
	};
	
	/**
	 * Observers receive two kinds of argument: a Float each tick and true once time runs out.
	 */
	protected Runnable gameRunnable = new Runnable() {
		
		@Override
		public void run() {
			while (currentState == GameState.PLAYING) {
				time = time - 0.1f;
				questionTime += 0.1f;
				elapsedTime += 0.1f;
				setChanged();
				notifyObservers(time);
				if (time < 0) {
					// onTimeUp sets FINISHED, so the while condition fails and the thread ends
					// without sleeping again.
					onTimeUp();
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	public Game(Context context) {
		mContext = context;
		gamemode = UNSPECIFIED;
		contentPack = ContentPackHelper.getCurrentContentPack(mContext);
		this.questionPool = QuestionPool.getInstance(contentPack);

	}
	
	
	
	protected void onTimeUp(){
		setCurrentState(GameState.FINISHED);
		setChanged();
		notifyObservers(true);
	}

	
	public void resetTime(){
		
	}
	
	public void startGame(){
		// Only the first start resets counters and makes the thread; later calls resume. A game
		// paused before it ever started has no thread yet, so it starts here too.
		if (currentState == GameState.NONE || gameLoop == null) {
			setCurrentState(GameState.PLAYING);
			// Counters and elapsedTime reset here, but time does not; it keeps its current value.
			this.nrOfUsedQuestions = 0;
			this.nrOfCorrectAnswers = 0;
			this.elapsedTime = 0;
			gameLoop = new Thread(gameRunnable);
			gameLoop.start();
		} else {
			unPauseGame();
		}
	}
	
	
	public void stopGame() {
		setCurrentState(GameState.FINISHED);
		Log.v(this.toString(), "Game model set to FINISHED!");
	}

	/**
	 * Returns true if a game is running or paused.
	 */
	public boolean isPlaying() {
		return currentState == GameState.PLAYING || currentState == GameState.PAUSED;
	}

	public void pauseGame() {
		// A finished game stays finished; pausing changes no state then.
		if (currentState != GameState.FINISHED) {
			setCurrentState(GameState.PAUSED);
		}
	}
	
	public boolean isPaused() {
		return currentState == GameState.PAUSED;
	}
	
	public void unPauseGame() {
		if (currentState != GameState.FINISHED) {
			setCurrentState(GameState.PLAYING);
			// If the old thread is still sleeping it sees PLAYING again and keeps looping, so no
			// second thread is made.
			if (!gameLoop.isAlive()) {
				gameLoop = new Thread(gameRunnable);
				gameLoop.start();
			}
		}
	}

	public boolean nextQuestion() {
		boolean nextQuestionFound = true;
		// On null the current question, counters and question clock are left unchanged.
		Question q = questionPool.getNextQuestion(mContext);
		if (q == null) {
			Log.e(this.toString(), "ERROR: No question was fetched.");
			nextQuestionFound = false;
		} else {
			currentQuestion = q;
			// The used flag is saved at once so later pool fetches can see it.
			currentQuestion.setUsed(true);
			QuestionStore.saveQuestion(currentQuestion, mContext);
			nrOfUsedQuestions++;
			questionTime = 0;
		}
		return nextQuestionFound;
	}

	// Methods getting question-information
	public Question getCurrentQuestion(){
		return currentQuestion;
	}
	/**
	 * These getters need a successful nextQuestion first; before that currentQuestion is null.
	 */
	public int getCurrentQuestionValue() {
		return currentQuestion.getScore();
	}
	
	public List<String> getCurrentQuestionOptions() {
		return currentQuestion.getShuffledOptions();
	}

	public int getCurrentQuestionCorrectIndex() {
		return currentQuestion.getCorrectIndex();
	}

	public String getCurrentQuestionType() {
		return currentQuestion.getType();
	}
	
	public int getCurrentQuestionCategoryID() {
		return currentQuestion.getCategoryID();
	}

	public String getCurrentQuestionSource() {
		return currentQuestion.getSourceURL();
	}

	public int getCurrentQuestionOpinion() {
		return currentQuestion.getVote();
	}
	
	public int getNrOfUsedQuestions() {
		return nrOfUsedQuestions;
	}

	public int getNrOfCorrectAnswers() {
		return nrOfCorrectAnswers;
	}
	
	/** Returns true if answer was correct */
	public boolean checkAnswer(int indexGiven) {
		boolean correct = false;
		currentAnswer = indexGiven;
		// The answer object is kept for saveEvaluation whether or not the answer is correct.
		Answer answer = makeAnswer(currentAnswer);
		setAnswer(answer);
		if (currentAnswer == currentQuestion.getCorrectIndex()) {
			correct = true;
			nrOfCorrectAnswers++;
		}
		
		return correct;
	}

	public Answer makeAnswer(int givenIndex) {
		 currentAnswer = givenIndex;
		 
		 

		 // The stored answer is the question's option index for the given index, and the time is
		 // the question clock in ms, e.g. 2.5 s gives 2500.
		 return new Answer(currentQuestion, currentQuestion.getOptionIndex(givenIndex), 0, (int)(questionTime*1000), this.gamemode);				
	}
	
	public void setAnswer(Answer answer){
		currentAnswerObj = answer;
	}
	
	public boolean isCurrentAnswerCorrect(){
		return (currentAnswer==currentQuestion.getCorrectIndex());
	}
	
	public int getCurrentAnswer() {
		return currentAnswer;
	}
	
	/**
	 * Must follow checkAnswer or setAnswer, since it writes currentAnswerObj; BAD gives -1, GOOD
	 * 1, anything else 0.
	 */
	public void saveEvaluation(NextOverlay.Opinion opinion) {
		int value = 0;
		if(opinion == NextOverlay.Opinion.BAD) {
			value = -1;
		} else if (opinion == NextOverlay.Opinion.GOOD) {
			value = 1;
		}
		currentAnswerObj.setEvaluation(value);
		AnswerStore.saveAnswer(currentAnswerObj, mContext, contentPack);
	}
	/** Returns the time */
	public Float getTime() {
		return time;
	}
	/** Returns the time as int*/
	public int getTimeInt() {
		return (int)time;
	}
	/** Returns the time since the game started */
	public float getElapsedTime() {
		return elapsedTime;
	}

	public GameState getCurrentState() {
		return currentState;
	}

	public void setCurrentState(GameState currentState) {
		this.currentState = currentState;
	}
}
