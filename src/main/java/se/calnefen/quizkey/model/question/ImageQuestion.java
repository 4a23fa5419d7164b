/*
 * Question whose answer options come with images. The bitmaps are loaded once through MediaStore,
 * kept on the instance, and then reported through the caller's MediaCallback.
 */
package se.calnefen.quizkey.model.question;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;

import org.json.JSONObject;

import se.calnefen.quizkey.model.Question;
import se.calnefen.quizkey.model.store.MediaStore;

public class ImageQuestion extends Question {
	/**
	 * Fixed when the class loads, from the external storage directory that is current at that
	 * moment.
	 */
	public static final String path = Environment.getExternalStorageDirectory()+"/Quizkey/media/answer_images/";
	private Bitmap[] images = null;

	public ImageQuestion(JSONObject jsonObject, String ownerCpkID) {
		super(jsonObject, ownerCpkID);
	}
	public ImageQuestion(Cursor cursor, String ownerCpkID) {
		super(cursor, ownerCpkID);
	}
	
	public Bitmap[] getCachedImages(){
		return images;
	}
	/**
	 * When the images are already held, the callback runs synchronously before this returns.
	 * Otherwise it runs later from the MediaStore callback. A null callback is allowed and only
	 * skips the notification.
	 */
	public void loadMedia(Context ctx, final MediaCallback callback) {
		if(images != null){
			//Already downloaded
			if(callback != null) callback.onSuccess(this);
			return;
		}
		
		MediaStore.loadImagesForQuestion(this, ctx, new MediaStore.MultiImgCallback() {
			
			@Override
			public void onSuccess(Bitmap[] bitmap) {
				// Stored before notifying, so a listener that calls getCachedImages gets the new
				// bitmaps. On error images stays null, so the next call tries to load again.
				images = bitmap;

				if(callback != null) callback.onSuccess(ImageQuestion.this);
			}
			
			@Override
			public void onError(Exception e) {
				if(callback != null) callback.onError(e, ImageQuestion.this);				
			}
		});
	}


}
