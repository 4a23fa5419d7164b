package se.calnefen.quizkey.widgets;

import android.content.res.Resources;

/**
 * Looks up display names of avatars; no name is resolved, so null is returned.
 */
public class AvatarManager {
	/**
	 * Both arguments are ignored, so callers must handle the null result.
	 */
	public CharSequence getName(String resString, Resources res) {
		return null;
	}
}
