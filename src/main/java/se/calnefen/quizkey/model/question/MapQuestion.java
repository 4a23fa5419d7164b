/*
 * Question answered on a map image. Each shuffled option is an "x,y" pixel pair that
 * getPointForOption turns into a Point. The map bitmap is loaded once through MediaStore and
 * cached on the instance.
 */
package se.calnefen.quizkey.model.question;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

import org.json.JSONObject;

import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.store.MediaStore;

public class MapQuestion extends Question {
	public static final String path = "/Quizkey/media/map_images/";
	private Bitmap bitmap = null;

	public MapQuestion(Cursor cursor, String ownerCpkID) {
		super(cursor, ownerCpkID);
	}
	public MapQuestion(JSONObject jsonObject, String ownerCpkID) {
		super(jsonObject, ownerCpkID);
	}
	
	/**
	 * Uses the shuffled order, so optionnr must be an index into that list, not into the stored
	 * option order.
	 */
	public Point getPointForOption(int optionnr){
        String[] slst;
        ArrayList<String> options = super.getShuffledOptions();
        if(options != null){
	        // An option "120,45" gives Point(120, 45). A part that is not an integer makes
	        // Integer.valueOf throw NumberFormatException.
	        slst =  options.get(optionnr).split(",");
	
	        return new Point(Integer.valueOf(slst[0]), Integer.valueOf(slst[1]));
        } 
        // Returned only when there are no shuffled options.
        return new Point(0, 0);
	}
	
	public Bitmap getCachedBitmap(){
		return bitmap;
	}
	public void loadMedia(final Context ctx, final MediaCallback callback) {
		// A bitmap loaded earlier is reused and the callback fires synchronously. A failed load
		// leaves bitmap null, so a later call retries.
		if(bitmap != null){
			//Already downloaded
			if(callback != null) callback.onSuccess(this);
			return;
		}
		
		
		MediaStore.loadMapImageForQuestion(this, ctx, new MediaStore.MapImgCallback() {
			@Override
			public void onSuccess(Bitmap downloadedBitmap) {
				bitmap = downloadedBitmap;
				if(callback != null) callback.onSuccess(MapQuestion.this);
			}
			@Override
			public void onError(Exception error) {
				if(callback != null) callback.onError(error, MapQuestion.this);				
			}
		});
	}


}
