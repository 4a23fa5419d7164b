/*
 * Models one answer to a question and converts it between three forms: a new answer built during
 * play from a Question, a row read back through a Cursor, and ContentValues or a JSON object for
 * storage and sending. The DB column names are the KEY_ constants, while the JSON uses
 * single-letter keys plus a "$ref" string from getRef. Only the first constructor sets question;
 * answers read from a cursor carry just questionID, so getQuestion returns null for them.
 */
package se.calnefen.quizkey.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.calnefen.quizkey.utility.CommonSimpleDateFormats;

public class Answer {

	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/answer";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/answer";
	
	public static final String KEY_ID = "_ID";
	public static final String KEY_ANSWER = "answer";
	public static final String KEY_EVALUATION = "evaluation";
	public static final String KEY_DATE = "date";
	public static final String KEY_QUESTION_ID = "question_id";
	public static final String KEY_ELAPSED_TIME = "elapsed_time";
	public static final String KEY_GAME_MODE = "game_mode";
	public static final String KEY_IS_REPORTED = "is_reported";
	
	
	
	private int ID;
	private Question question;
	private int questionID;
	/**
	 * Stored as an int code (see getGamemodeInt), not the mode string.
	 */
	private int answer; //Index of used answer
	private int evaluation;
	private String date;
	private int elapsedTime; 
	private int gamemode;
	private boolean reported;
	
	public Answer(Question question, int answer, int evaluation, int elapsedTime, String gamemode) {
		this.question = question;
		this.questionID = question.getID();
		this.answer = answer;
		this.evaluation = 0;
		// The timestamp is the moment the answer object is made, formatted as a UTC string.
		this.date = CommonSimpleDateFormats.parseUTCDateToString(new Date());
		this.elapsedTime = elapsedTime;
		this.gamemode = getGamemodeInt(gamemode);
		this.reported = false;
    }
	
	public Answer(Cursor c) {
		this.ID = c.getInt(c.getColumnIndex("_ID"));
		this.questionID = c.getInt(c.getColumnIndex("question_id"));
		this.answer = c.getInt(c.getColumnIndex("answer"));
		this.evaluation = c.getInt(c.getColumnIndex("evaluation"));
		this.date = c.getString(c.getColumnIndex("date"));
		this.elapsedTime = c.getInt(c.getColumnIndex("elapsed_time"));
		this.gamemode = c.getInt(c.getColumnIndex("game_mode"));
		// The flag is stored as 1 or 0, so any positive value reads back as true.
		this.reported = c.getInt(c.getColumnIndex("is_reported")) > 0;
	}

	/**
	 * _ID is left out, so ID is not written; the column set otherwise matches what the cursor
	 * constructor reads back.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("question_id", questionID);
		values.put("answer", answer);
		values.put("evaluation", evaluation);
		values.put("date", date);
		values.put("elapsed_time", elapsedTime);
		values.put("game_mode", gamemode);
		values.put("is_reported", reported ? 1 : 0);
		return values;
	}

	
	/*
	 * Returns the integer value for each gamemode
	 */
	private int getGamemodeInt(String gamemode) {
		// SURVIVAL maps to 1, THREESTRIKES to 2, and anything else, UNSPECIFIED included, to 0; a
		// null mode throws NullPointerException from equals.
		return (gamemode.equals(Game.SURVIVAL)) ? 1 : (gamemode.equals(Game.THREESTRIKES)) ? 2 : 0;
	}
	
	
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("i", questionID);
		data.put("a", answer);
		data.put("e", evaluation);
		data.put("d", date);
		data.put("t", elapsedTime);
		data.put("m", gamemode);
		data.put("$ref",getRef());
		return data;
	}

	/**
	 * Fields are joined with a space only after ID; e.g. ID 5, question 12, answer 2, evaluation
	 * 1, date D, time 3400, mode 1 gives "5 1221" + D + "34001". ID stays 0 for answers made by
	 * the first constructor.
	 */
	public String getRef() {		
		StringBuilder sb = new StringBuilder();
		sb.append(ID).append(" ");
		sb.append(questionID).append(answer).append(evaluation);
		sb.append(date);
		sb.append(elapsedTime);
		sb.append(gamemode);
		
		return sb.toString();
	}
	
	
	public int getID() {
		return ID;
	}
	public void setEvaluation(int evaluation){
		this.evaluation = evaluation;
	}
	
	public int getEvaluation(){
		return evaluation;
	}
	
	public boolean isCorrect(){
		return (this.answer != -1 && this.answer == question.getCorrectIndex());
	}

	public String getJsonString() throws JSONException {		
		return this.toJSONObject().toString();
	}

	public int getQuestionID() {
		return questionID;
	}

	public Question getQuestion() {
		return question;
	}

	public int getAnswer() {
		return answer;
	}

	public int getGamemode() {
		return gamemode;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

}
