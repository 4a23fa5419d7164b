/*
 * Callbacks through which AuthManager reports an authentication outcome.
 */
package se.calnefen.quizkey.auth;

import se.calnefen.quizkey.model.User;

public interface AuthListener {

  void onAuthSuccess(User u);

  void onAuthError(Exception e);
  

}
