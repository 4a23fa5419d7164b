/*
 * Builds and shows an alert with a title, a message and one OK button, and returns the shown
 * dialog so the caller can dismiss it.
 */
package se.calnefen.quizkey.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import se.calnefen.quizkey.library.R;

public class ErrorAlert {

	/**
	 * AlertDialog buttons dismiss the dialog themselves, so an empty listener is enough for OK to
	 * close it.
	 */
	private static final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// do nothing
		}
	};
	
	public static AlertDialog showErrorDialog(Context context, String title, String message)
	{
		AlertDialog aDialog  = 
				new AlertDialog.Builder(context)
		.setMessage(message)
		.setTitle(title)		
		.setNeutralButton(R.string.ok, listener)
		.create();

		aDialog.show();
		return aDialog;
	}
	

}
