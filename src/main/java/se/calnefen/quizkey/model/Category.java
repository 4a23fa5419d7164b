/*
 * Holds one question category: name, abbreviation, color and description, keyed by a string ID. It
 * is built either from a JSON entry whose key is the ID, or from a DB row. getContentValues writes
 * the same five columns the cursor constructor reads, so a stored category loads back unchanged.
 * optString gives an empty string for any field missing from the JSON.
 */
package se.calnefen.quizkey.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class Category {
	
	public static final String TABLE_NAME = "category";
	
	public static final String KEY_ID = "_ID";
	public static final String KEY_NAME = "name";
	public static final String KEY_ABBREV = "abbrev";
	public static final String KEY_COLOR = "color";
	public static final String KEY_DESC = "desc";

	
	private String name;
	private String abbrev;
	private String color;
	private String desc;
	private String categoryID;
	
	/**
	 * categoryID comes from the caller, the key of the enclosing JSON object, not from the object
	 * itself.
	 */
	public Category(String categoryID, JSONObject object) {
		this.categoryID = categoryID;
		this.name = object.optString("name");
		this.abbrev = object.optString("abbrev");
		this.color = object.optString("color");
		this.desc = object.optString("desc");
	}

	public Category (Cursor c) {
		this.categoryID = c.getString(c.getColumnIndex(KEY_ID));
		this.name = c.getString(c.getColumnIndex(KEY_NAME));
		this.abbrev = c.getString(c.getColumnIndex(KEY_ABBREV));
		this.color = c.getString(c.getColumnIndex(KEY_COLOR));
		this.desc = c.getString(c.getColumnIndex(KEY_DESC));
	}
	
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, categoryID);
		values.put(KEY_NAME, name);
		values.put(KEY_ABBREV, abbrev);
		values.put(KEY_COLOR, color);
		values.put(KEY_DESC, desc);
		return values;
	}
	
	
	public String getCategoryID() {
		return categoryID;
	}
	
	public String getName() {
		return name;
	}
	public String getAbbrev() {
		return abbrev;
	}
	public String getColor() {
		return color;
	}
	public String getDesc() {
		return desc;
	}
	
	
}
