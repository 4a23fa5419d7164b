/*
 * Callbacks for a changed user or a failed user sync.
 */
package se.calnefen.quizkey.utility.sync;

import se.calnefen.quizkey.model.User;

public interface UserSyncListener {
	public void userChanged(User user);
	public void userSyncFailed(Exception e);
}
