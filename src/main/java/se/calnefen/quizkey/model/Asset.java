/*
 * Describes a downloadable image file by splitting its name into an id and a suffix around the
 * last dot and keeping the base URL it comes from. It can be stored as a DB row with the image
 * bytes and read back from a cursor. getUrl picks a screen-density folder so the device fetches
 * the matching variant.
 */
package se.calnefen.quizkey.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class Asset {
	
	public static final String LOG_TAG = "Asset";
	
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/asset";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/asset";
	
	public static final String KEY_ID = "_ID";
	public static final String KEY_URL = "url";
	public static final String KEY_IMAGE = "image";
	
	private String id;
	private String suffix;
	private String baseUrl;
    
	public Asset(String filename, String baseUrl) {
		// lastIndexOf means only the final extension is split off: "a.b.png" gives id "a.b" and
		// suffix ".png"; a name with no dot gets an empty suffix.
		int suffixIndex = filename.lastIndexOf(".");
		if (suffixIndex == -1) {
			id = filename;
			suffix = "";
		} else {
					
			id = filename.substring(0, suffixIndex);
			suffix = filename.substring(suffixIndex);

		} 
		this.baseUrl = baseUrl;
    }
	
	public Asset(Cursor c) {
		// The _ID column holds the full filename written by getContentValues, so the split is
		// redone on load.
		this(c.getString(c.getColumnIndex("_ID")), c.getString(c.getColumnIndex("url")));
	}

	
	public ContentValues getContentValues(byte[] image) {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, getFilename());
		values.put(KEY_URL, baseUrl);
		values.put(KEY_IMAGE, image);
		return values;
	}
	
	public String getId() {
		return id;
	}
	
	public String getFilename() {
		return id+suffix;
	}
	public String getUrl(Context ctx) {
		// baseUrl is joined directly, so it must end with a separator; e.g. base "res/", density
		// 1.5 and "logo.png" give "res/android/hdpi/logo.png".
		return baseUrl+"android/"+getDPIString(ctx)+"/"+id+suffix;
	}

	private static String getDPIString(Context context) {
		String densityString = "";		
		float density = context.getResources().getDisplayMetrics().density;
		
		Log.v(LOG_TAG, "Screendensity: " + density);
		
		// Density 0.75 or less is ldpi, up to 1.0 mdpi, 1.5 hdpi, and above that xhdpi, the
		// largest bucket.
		if (density <= 0.75f) {
			densityString = "ldpi";
		} else if (density <= 1.0f){
			densityString = "mdpi";
		} else if (density <= 1.5f){
			densityString = "hdpi";
		} else {
			densityString = "xhdpi";
		}
		
		return densityString;
	}
	

}
