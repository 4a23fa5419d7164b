/*
 * Holds one finished game's result and converts it to and from a JSON object with one-letter keys,
 * a Cursor row, and ContentValues. The value constructor takes game modes as names and stores them
 * as numbers. Only the Cursor constructor sets ID; the other two leave it 0. toJSONObject adds a
 * "$ref" string built from all fields, and getContentValues writes every column except the ID.
 */
package se.calnefen.quizkey.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple POJO representing a score
 */
public class Score {
    // constants
    public static final String 
        // database columns
        KEY_ID                  = "_ID",
        KEY_DATE_COMPLETED      = "date_completed",
        KEY_GAMEMODE            = "game_mode",
        KEY_TOTAL_TIME          = "total_time",
        KEY_NR_OF_ANSWERS       = "nr_of_answers",
        KEY_NR_OF_CORRECT_ANSWERS = "nr_of_correct",
        KEY_SCORE               = "score",
        KEY_FINISHED            = "finised",
        KEY_IS_REPORTED         = "reported";


    // this type defines a directory of Scores
    public static final String CONTENT_TYPE_DIR
            = ContentResolver.CURSOR_DIR_BASE_TYPE + "/score";

    // this type defines one Score
    public static final String CONTENT_TYPE_ITEM
            = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/score";


	

    private int ID;
    private String date_completed;
    private int gamemode;
    private int totalTime;
    private int nrOfAnswers;
    private int nrOfCorrect;
    private int score;
    private String finished;
    private boolean reported;




    // constructor from individual values
    public Score(String date_completed, String gamemode, String refNummber, int totalTime, int nrOfAnswers, int numCorrect, int score, String finished, String cpkID) {
        // cpkID is ignored here

        this.date_completed = date_completed;
        // SURVIVAL becomes 1, THREESTRIKES 2, and any other name 0; a null name throws because
        // equals is called on it.
        this.gamemode = getGamemodeInt(gamemode);
        this.totalTime = totalTime;
        this.nrOfAnswers = nrOfAnswers;
        this.nrOfCorrect = numCorrect;
        this.score = score;
        this.finished = finished;
        this.reported = false;
    }

    /**
     * Reads the keys toJSONObject writes, except "$ref". m, t, n, c and s must hold integers, or
     * Integer.valueOf throws NumberFormatException. ID is not read and stays 0, and reported
     * starts false.
     */
    public Score(JSONObject json, String cpkID) {
        date_completed = json.optString("d");
        gamemode = Integer.valueOf(json.optString("m"));
        totalTime = Integer.valueOf(json.optString("t"));
        nrOfAnswers = Integer.valueOf(json.optString("n"));
        nrOfCorrect = Integer.valueOf(json.optString("c"));
        score = Integer.valueOf(json.optString("s"));
        finished = json.optString("f");
        reported = false;
    }




    // constructor from database query
    public Score(Cursor cursor, String cpkID) {
        // Integer columns are read as strings and parsed, so a null or non-numeric value throws;
        // reported is true for any value above zero.
        ID = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        date_completed = cursor.getString(cursor.getColumnIndex(KEY_DATE_COMPLETED));
        gamemode = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_GAMEMODE)));
        totalTime = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TOTAL_TIME)));
        nrOfAnswers = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_NR_OF_ANSWERS)));
        nrOfCorrect = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_NR_OF_CORRECT_ANSWERS)));
        score = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SCORE)));
        finished = cursor.getString(cursor.getColumnIndex(KEY_FINISHED));
        reported = cursor.getInt(cursor.getColumnIndex(KEY_IS_REPORTED)) > 0;
    }


	// convert to JSON
    public JSONObject toJSONObject() throws JSONException {
        // Writes the mode as its number. ID and reported appear only inside the "$ref" string.
        JSONObject json = new JSONObject();
        json.put("d", date_completed);
        json.put("m", gamemode);
        json.put("$ref", getRef());
        json.put("t", totalTime);
        json.put("n", nrOfAnswers);
        json.put("c", nrOfCorrect);
        json.put("s", score);
        json.put("f", finished);
        return json;
    }


    /**
     * Leaves out KEY_ID and stores reported as 1 or 0.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(KEY_DATE_COMPLETED, date_completed);
        values.put(KEY_GAMEMODE, gamemode);
        values.put(KEY_TOTAL_TIME, totalTime);
        values.put(KEY_NR_OF_ANSWERS, nrOfAnswers);
        values.put(KEY_NR_OF_CORRECT_ANSWERS, nrOfCorrect);
        values.put(KEY_SCORE, score);
        values.put(KEY_FINISHED, finished);
        values.put(KEY_IS_REPORTED, reported ? 1 : 0);

        return values;
    }


    private int getGamemodeInt(String gamemode) {
        if (gamemode.equals("SURVIVAL")) {
            return 1;
        } else if (gamemode.equals("THREESTRIKES")) {
            return 2;
        } else {
            return 0; // unknown!
        }
    }


    /**
     * Joins all fields with no separator, so neighbouring values can run together. Example: ID 3,
     * date "d1", mode 1, time 40, 10 answers, 7 correct, score 70, finished "f", not reported
     * gives "3d114010770ffalse".
     */
    public String getRef() {
        return "" + ID + date_completed + gamemode + totalTime + nrOfAnswers + nrOfCorrect + score + finished + reported;
    }

    public int getID() {
        return ID;
    }

    public String getDate_completed() {
        return date_completed;
    }

    public int getGamemode() {
        return gamemode;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getNrOfAnswers() {
        return nrOfAnswers;
    }

    public int getNrOfCorrect() {
        return nrOfCorrect;
    }

    public int getScore() {
        return score;
    }

    public String getfinished() {
        return finished;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
