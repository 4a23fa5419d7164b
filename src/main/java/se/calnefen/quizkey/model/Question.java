/*
 * Holds one quiz question with four answer options and converts it between JSON with one-letter
 * keys, database rows (Cursor in, ContentValues out) and the in-memory object. parseJsonStream and
 * populateContentValues turn JSON straight into ContentValues for storage, while the two
 * constructors build objects from a Cursor row or a JSONObject. The code treats options[0] as the
 * correct answer: getShuffledOptions shuffles a copy once and records where that answer landed.
 * getOptionIndex maps a shuffled position back to the stored order, so it must run after
 * getShuffledOptions. Equality and hashing use only the ID.
 */
package se.calnefen.quizkey.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {
    /**
     * TXTIMG and TXTMAP mark questions that QuestionPool casts to ImageQuestion or MapQuestion to
     * load media; any other type is treated as having no media. The KEY_ constants are the column
     * names shared by the Cursor, ContentValues and JSON stream code below.
     */
    public static final String LOG_TAG = "Question",
    		
    	// the types of questions we support
        TXT = "TXT",
        TXTMAP = "TXTMAP",
        TXTIMG = "TXTIMG",
    	
        // database columns
        KEY_ID = "_ID",
        KEY_CATEGORY_ID = "cid",
        KEY_TYPE = "type",
        KEY_MEDIA_ID = "media",
        KEY_SCORE = "score",
        KEY_VOTE = "vote",
        KEY_USER_EVALUATION = "user_evaluation",
        KEY_TEXT = "text",
        KEY_OPTION_A = "a",
        KEY_OPTION_B = "b",
        KEY_OPTION_C = "c",
        KEY_OPTION_D = "d",
        KEY_AUTHOR = "author",
        KEY_SOURCE_URL = "source_url",
        KEY_DELETED = "deleted",
        KEY_USED = "used";



    // map the json keys to database columns
    static Map<String, String> 	jsonKeyToDbField = new HashMap<String, String>();
    static {
        // "o" is not in this map because parseJsonStream handles the four-string option array
        // before it looks anything up here; keys found in neither map are skipped.
        jsonKeyToDbField.put("i", KEY_ID);
        jsonKeyToDbField.put("c", KEY_CATEGORY_ID);
        jsonKeyToDbField.put("t", KEY_TYPE);
        jsonKeyToDbField.put("m", KEY_MEDIA_ID);
        jsonKeyToDbField.put("s", KEY_SCORE);
        jsonKeyToDbField.put("v", KEY_VOTE);
        jsonKeyToDbField.put("e", KEY_USER_EVALUATION);
        jsonKeyToDbField.put("q", KEY_TEXT);
        jsonKeyToDbField.put("u", KEY_AUTHOR);
        jsonKeyToDbField.put("w", KEY_SOURCE_URL);
        jsonKeyToDbField.put("d", KEY_DELETED);
    }


    /**
     * The value types that parseJsonStream reads for the JSON keys.
     */
    static final int INTEGER = 0;
    static final int STRING = 1;
    
    // map the json keys to a type
    static Map<String, Integer> jsonKeyToType = new HashMap<String, Integer>();
    static {
        // Must hold the same keys as jsonKeyToDbField: parseJsonStream looks up the column and the
        // type with one key but checks only the type for null.
        jsonKeyToType.put("i", INTEGER);
        jsonKeyToType.put("c", INTEGER);
        jsonKeyToType.put("t", STRING);
        jsonKeyToType.put("m", STRING);
        jsonKeyToType.put("s", INTEGER);
        jsonKeyToType.put("v", INTEGER);
        jsonKeyToType.put("e", INTEGER);
        jsonKeyToType.put("q", STRING);
        jsonKeyToType.put("u", STRING);
        jsonKeyToType.put("w", STRING);
        jsonKeyToType.put("d", INTEGER);
    }



    // this type defines a directory of Questions
    public static final String CONTENT_TYPE_DIR
            = ContentResolver.CURSOR_DIR_BASE_TYPE + "/question";

    // this type defines one Question
    public static final String CONTENT_TYPE_ITEM
            = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/question";



    /**
     * Stored in column _ID and the only field used by equals and hashCode.
     */
    private int ID;
    private int categoryID;
    private String type;
    private String mediaID;
    private int score;
    private int vote;
    private int userEvaluation;
    private String text;
    /**
     * Always four entries, in column order a to d; index 0 is the answer getShuffledOptions tracks
     * as correct.
     */
    private String[] options;
    private String author;
    private String sourceURL;
    private boolean deleted;
    private boolean used;

    /**
     * Content pack identifier given by the creator; kept on the object but never written to
     * ContentValues.
     */
    private String cpkID;
    
    /**
     * Built lazily by getShuffledOptions and then kept, so the order stays fixed for this object's
     * lifetime.
     */
    private ArrayList<String> shuffled = null;
    /**
     * Position of options[0] within shuffled; -1 until the first shuffle.
     */
    private int correctIndex = -1;




    /**
     * Reads one JSON object into cv, translating one-letter keys to columns through the two maps,
     * and returns the same cv. The reader must be positioned at the object start and ends just
     * past it. Null values and unknown keys are skipped, so their columns keep whatever cv already
     * held. Example: {"i":7,"q":"Why?","o":["w","x","y","z"],"k":1} puts _ID=7, text="Why?",
     * a..d=w..z and used=0, and skips k.
     */
    public static ContentValues parseJsonStream(JsonReader reader, ContentValues cv) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String fieldName = reader.nextName();

            if (fieldName.equals("o")) {
                // The array must hold exactly four strings; with fewer, nextString throws, and
                // with more, endArray throws.
                reader.beginArray();
                cv.put(KEY_OPTION_A, reader.nextString());
                cv.put(KEY_OPTION_B, reader.nextString());
                cv.put(KEY_OPTION_C, reader.nextString());
                cv.put(KEY_OPTION_D, reader.nextString());
                reader.endArray();
            } else {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue(); // null values are skipped
                    continue;
                }

                String dbFieldName = jsonKeyToDbField.get(fieldName);
                Number jsonType = jsonKeyToType.get(fieldName);

                if (jsonType == null) {
                    reader.skipValue(); // unknown key
                    continue;
                }

                // JsonReader.nextInt also accepts a numeric string such as "12"; a value that is
                // not an int throws NumberFormatException.
                switch (jsonType.intValue()) {
                    case INTEGER:
                        cv.put(dbFieldName, reader.nextInt());
                        break;
                    case STRING:
                        cv.put(dbFieldName, reader.nextString());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        }
        reader.endObject();

        cv.put(KEY_USED, 0); // all parsed questions will be unused
        return cv;
    }






    /**
     * Builds a question from the cursor's current row, which must hold every KEY_ column. Integer
     * columns are read as strings and parsed, so a null or non-numeric value throws. The two flags
     * are true for any value above zero.
     */
    public Question(Cursor cursor, String cpkID) {
        this.cpkID = cpkID;

        ID = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_ID)));
        categoryID = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_ID)));
        type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
        mediaID = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_ID));
        score = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SCORE)));
        vote = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_VOTE)));
        userEvaluation = Integer.valueOf(cursor.getString(cursor.getColumnIndex(KEY_USER_EVALUATION)));
        text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
        options = new String[4];
        options[0] = cursor.getString(cursor.getColumnIndex(KEY_OPTION_A));
        options[1] = cursor.getString(cursor.getColumnIndex(KEY_OPTION_B));
        options[2] = cursor.getString(cursor.getColumnIndex(KEY_OPTION_C));
        options[3] = cursor.getString(cursor.getColumnIndex(KEY_OPTION_D));

        author = cursor.getString(cursor.getColumnIndex(KEY_AUTHOR));
        sourceURL = cursor.getString(cursor.getColumnIndex(KEY_SOURCE_URL));
        deleted = cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) > 0;
        used = cursor.getInt(cursor.getColumnIndex(KEY_USED)) > 0;
    }

    /**
     * Counterpart of the Cursor constructor for one JSON object. Keys i, c, s, v and e must hold
     * integers, or Integer.valueOf throws NumberFormatException, and "o" must be an array. A
     * missing "d" counts as deleted because optInt defaults to 1; "d":0 gives false. used always
     * starts false.
     */
    public Question(JSONObject json, String cpkID) {
        this.cpkID = cpkID;

        ID = Integer.valueOf(json.optString("i"));
        categoryID = Integer.valueOf(json.optString("c"));
        type = json.optString("t");
        mediaID = json.optString("m");
        score = Integer.valueOf(json.optString("s"));
        vote = Integer.valueOf(json.optString("v"));
        userEvaluation = Integer.valueOf(json.optString("e"));
        text = json.optString("q");
        JSONArray optionsJSON = json.optJSONArray("o");
        options = new String[4];
        options[0] = optionsJSON.optString(0);
        options[1] = optionsJSON.optString(1);
        options[2] = optionsJSON.optString(2);
        options[3] = optionsJSON.optString(3);
        author = json.optString("u");
        sourceURL = json.optString("w");
        deleted = json.optInt("d", 1) > 0;
        used = false;
    }





    /**
     * Fills a fresh ContentValues through populateContentValues.
     */
    public static ContentValues getContentValues(JSONObject json) {
        return populateContentValues(json, new ContentValues());
    }

    /**
     * Same key mapping and preconditions as the JSONObject constructor, but writes into values and
     * returns it so one instance can be reused. Unlike parseJsonStream, it puts every column, and
     * it stores deleted as 1 when "d" is missing.
     */
    public static ContentValues populateContentValues(JSONObject json, ContentValues values) {

        values.put(KEY_ID, Integer.valueOf(json.optString("i")));
        values.put(KEY_CATEGORY_ID, Integer.valueOf(json.optString("c")));
        values.put(KEY_TYPE, json.optString("t"));
        values.put(KEY_MEDIA_ID, json.optString("m"));
        values.put(KEY_SCORE, Integer.valueOf(json.optString("s")));
        values.put(KEY_VOTE, Integer.valueOf(json.optString("v")));
        values.put(KEY_USER_EVALUATION, Integer.valueOf(json.optString("e")));
        values.put(KEY_TEXT, json.optString("q"));
        JSONArray options = json.optJSONArray("o");
        values.put(KEY_OPTION_A, options.optString(0));
        values.put(KEY_OPTION_B, options.optString(1));
        values.put(KEY_OPTION_C, options.optString(2));
        values.put(KEY_OPTION_D, options.optString(3));

        values.put(KEY_AUTHOR, json.optString("u"));
        values.put(KEY_SOURCE_URL, json.optString("w"));
        values.put(KEY_DELETED, json.optInt("d", 1));
        values.put(KEY_USED, 0); // all parsed questions will be unused
        return values;
    }

    /**
     * Writes every field back under the column the Cursor constructor reads it from, with the
     * booleans as 1 or 0. cpkID and the shuffle state are not stored.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(KEY_ID, ID);
        values.put(KEY_CATEGORY_ID, categoryID);
        values.put(KEY_TYPE, type);
        values.put(KEY_MEDIA_ID, mediaID);
        values.put(KEY_SCORE, score);
        values.put(KEY_VOTE, vote);
        values.put(KEY_USER_EVALUATION, userEvaluation);
        values.put(KEY_TEXT, text);
        values.put(KEY_OPTION_A, options[0]);
        values.put(KEY_OPTION_B, options[1]);
        values.put(KEY_OPTION_C, options[2]);
        values.put(KEY_OPTION_D, options[3]);
        values.put(KEY_AUTHOR, author);
        values.put(KEY_SOURCE_URL, sourceURL);
        values.put(KEY_DELETED, deleted ? 1 : 0);
        values.put(KEY_USED, used ? 1 : 0);

        return values;
    }




    public int getUserEvaluation() {
    	return userEvaluation;
    }
    
    public void setUserEvaluation(int eval) {
    	userEvaluation = eval;
    }
    
    public int getID() {
        return ID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getType() {
        return type;
    }

    public String getMediaID() {
        return mediaID;
    }

    public int getScore() {
        return score;
    }

    public int getVote() {
        return vote;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the field itself, not a copy, in stored order with the correct answer first.
     */
    public String[] getOptions() {
        return options;
    }

	/**
	 * Shuffles on the first call only and caches the result, so later calls return the same list
	 * and getCorrectIndex stays consistent with it. Example: options [A,B,C,D] shuffled to
	 * [C,A,D,B] sets correctIndex to 1, where A landed.
	 */
	public ArrayList<String> getShuffledOptions() {
		if (shuffled == null) {
			shuffled = new ArrayList<String>();
			for (String s : options) {
				shuffled.add(s);
			}
	        Collections.shuffle(shuffled);
	        correctIndex = shuffled.indexOf(options[0]);
		}
		return shuffled;
	}
	
	/**
	 * Must be initially called by getShuffledOptions() for meaningful value
	 */
	public int getCorrectIndex() {
		return correctIndex;
	}

    public String getAuthor() {
        return author;
    }

    public String getSourceURL() {
        return sourceURL;
    }

	public boolean getDeleted() {
		return deleted;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}


    public String getCpkID() {
        return cpkID;
    }



	/**
	 * Maps a position in the shuffled list back to the stored option index by matching text.
	 * shuffled must already exist, so getShuffledOptions has to run first. A negative answer
	 * returns -1. Example: with shuffled [C,A,D,B], answer 0 gives "C", found at options[2], so
	 * the result is 2.
	 */
	public int getOptionIndex(int answer) {
		int ind = -1;
		if (answer >= 0) {
			int len = options.length;
			String answerString = shuffled.get(answer);
			for (int i = 0; i < len; i++) {	
				if (options[i].equals(answerString)) {
					ind = i;
					break;
				}
			}
		}
		return ind;
	}

    @Override
    public String toString() {
        return "[\n\t ID: " + ID + "\n\t categoryID: " + categoryID + "\n\t type: " + type + "\n\t mediaID: " + mediaID
            + "\n\t score: " + score + "\n\t vote: " + vote + "\n\t userEvaluation: " + userEvaluation + "\n\t text: " + text 
            + "\n\t options:" + Arrays.toString(options) + "\n\t author: " + author + "\n\t sourceURL: " + sourceURL + "\n\t deleted: " + deleted + "\n\t used: " + used + "\n]";
    }

    
    /**
     * Reports the result of loading one question's media. QuestionPool's prefetch counts down once
     * per call, so it expects one call, success or error, for each question it starts loading.
     */
    public static interface MediaCallback {
    	public void onSuccess(Question question);
    	public void onError(Exception e, Question question);
    }
    
    
    /**
     * Equal only when the runtime classes match and the IDs match, so an ImageQuestion and a plain
     * Question with the same ID differ. QuestionPool's pool.remove and its HashMap of failed
     * questions rely on this.
     */
    @Override
    public boolean equals(Object obj) {
    	boolean equal = false;
    	if (obj != null) {
    		if (obj == this) {
    			equal = true;
    		} else if (obj.getClass() == this.getClass()) {
    			Question that = (Question) obj;
    			equal = this.ID == that.getID();
    		}
    	}
    	return equal;
    }

    /**
     * Equal questions have equal IDs, so the ID is the hash.
     */
    @Override
    public int hashCode() {
    	return ID;
    }
    
}
