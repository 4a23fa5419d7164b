/*
 * Builds the content URI for a content pack's image table by appending the pack ID and table name
 * to the provider's base URI; e.g. pack "abc" gives base + "abc/images".
 */
package se.calnefen.quizkey.model;

import android.content.Context;
import android.net.Uri;

import se.calnefen.quizkey.library.providers.QuizkeyContentProvider;

public class GameImage {

	public static final String TABLE_NAME = "images";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/score";
	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/score";
	
	public static final String KEY_ID = "_ID";
	public static final String KEY_NAME = "name";
	public static final String KEY_IMAGE = "image";

	public static Uri getContentUri(Context ctx, String cpkID) {
		return Uri.parse(QuizkeyContentProvider.getContentUriBase(ctx)		
				+ cpkID + "/" + TABLE_NAME);
	}
	
}
