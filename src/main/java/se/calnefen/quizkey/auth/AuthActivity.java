/*
 * Runs the sign-in screen: the user enters a username and password or chooses Facebook, the
 * request goes to the AuthManager singleton, and the outcome is returned to the caller as the
 * activity result. Each button handler disables the button layout, shows a progress dialog and
 * passes the shared authListener. On success the listener sets resultCode to RESULT_OK and
 * finishes. On error it shows an error dialog and keeps the screen open. The overridden finish()
 * always sends resultCode, so leaving the screen any other way reports RESULT_FAIL.
 */
package se.calnefen.quizkey.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.calnefen.quizkey.library.R;
import se.calnefen.quizkey.model.User;
import se.calnefen.quizkey.utility.ErrorAlert;

public class AuthActivity extends Activity {

  public static final int REQUEST_CODE = 1;

  public static final int RESULT_FAIL = -1;
  /**
   * These are the codes finish() passes to setResult. Inside this class the name RESULT_OK refers
   * to this value (1) rather than the one inherited from Activity.
   */
  public static final int RESULT_OK = 1;

  /**
   * Holds the dialog of the most recent request. It stays null until a button handler runs, which
   * is why every dismiss checks it first.
   */
  private ProgressDialog progress;

  /**
   * Starts as RESULT_FAIL, and only onAuthSuccess changes it, so a back press or any other exit
   * reports failure.
   */
  private int resultCode = RESULT_FAIL;

  private EditText usernameEditText;
  private EditText passwordEditText;

  private LinearLayout buttonLinearLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.auth);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

    usernameEditText = (EditText) findViewById(R.id.usernameEditText);
    passwordEditText = (EditText) findViewById(R.id.passwordEditText);

    Button faceBookButton = (Button) findViewById(R.id.faceBookButton);
    TextView signInOptionHelpTextView = (TextView) findViewById(R.id.signInOptionHelpTextView);

    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
    faceBookButton.setTypeface(tf);
    signInOptionHelpTextView.setTypeface(tf);

    buttonLinearLayout = (LinearLayout) findViewById(R.id.buttonLinearLayout);

    // Asks for the keyboard to be shown when the window gains focus, so the fields can be typed
    // into at once.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // A request still running would leave its progress dialog showing over a gone screen.
    if (progress != null && progress.isShowing()) {
      progress.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void finish() {
    Intent data = new Intent();
    Log.v(AuthActivity.this.toString(), "finish(): Shutting down AuthActivity");
    // The result has to be set before super.finish(), or the caller would not receive it.
    this.setResult(resultCode, data);
    super.finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every result on to the active Facebook session; without this, the Facebook login or
    // permission dialog could not complete the session or fire its status callback.
    AuthManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
  }

  public void onFaceBookButton(View view) {
    buttonLinearLayout.setEnabled(false);
    progress = ProgressDialog.show(this, null, getString(R.string.fb_signIn_progress), true);

    Log.v(AuthActivity.this.toString(), "onFaceBookButton()");
    // Facebook sign-in needs no form input, so unlike the other two handlers it skips the
    // isFilledOut check.
    AuthManager.getInstance().fbLogin(this, authListener);
  }

  public void onSignUpButton(View view) {
    // When a field is empty, isFilledOut only moves focus to it and nothing is sent.
    if (isFilledOut()) {
      buttonLinearLayout.setEnabled(false);
      progress = ProgressDialog.show(this, null, getString(R.string.signUp_progress), true);

      Log.v(AuthActivity.this.toString(), "onSignUpButton()");
      String username = usernameEditText.getText().toString();
      String password = passwordEditText.getText().toString();
      AuthManager.getInstance().signup(username, password, this, authListener);
    }
  }

  public void onLogInButton(View view) {
    if (isFilledOut()) {
      buttonLinearLayout.setEnabled(false);
      progress = ProgressDialog.show(this, null, getString(R.string.signIn_progress), true);

      Log.v(AuthActivity.this.toString(), "logon()");
      String username = usernameEditText.getText().toString();
      String password = passwordEditText.getText().toString();
      AuthManager.getInstance().login(username, password, this, authListener);
    }
  }

  /**
   * Shared by login, signup and Facebook login, so every request ends in one of these two methods.
   */
  private AuthListener authListener = new AuthListener() {
    private AlertDialog alertDialog;

    @Override
    public void onAuthSuccess(User u) {
      Log.v(toString(), "onAuthSuccess");

      if (progress != null && progress.isShowing()) {
        progress.dismiss();
      }

      // This must be set before finish(), because the overridden finish() reads it when it builds
      // the result.
      resultCode = AuthActivity.RESULT_OK;
      AuthActivity.this.finish();
    }

    @Override
    public void onAuthError(Exception e) {
      Log.v(toString(), "onAuthError: " + e.getMessage());

      if (progress != null && progress.isShowing()) {
        progress.dismiss();
      }

      // The activity stays open so the user can try again. The dialog is kept so finalize can
      // dismiss it.
      alertDialog = ErrorAlert.showErrorDialog(AuthActivity.this, getString(R.string.auth_error), e.getLocalizedMessage());
    }

    @Override
    protected void finalize() throws Throwable {
      if (alertDialog != null) {
        alertDialog.dismiss();
      }
      super.finalize();
    }
  };

  /**
   * True only when AuthManager finds a stored user whose ID and username are both non-empty.
   */
  public static boolean hasUserData(Context context) {
    return (AuthManager.getInstance().getCurrentUser(context) != null);
  }

  /**
   * Returns whether the user is logged in, i.e. whether the user has a non-empty ID.
   */
  public static boolean isLoggedIn(Context context, User user) {
    return !user.getID().equals("");
  }

  /**
   * Checks the fields in order and focuses the first empty one. For example, with a username
   * entered and an empty password, focus moves to the password field and the result is false. Text
   * made only of spaces counts as filled.
   */
  private boolean isFilledOut() {
    boolean filledOut = false;
    String username = usernameEditText.getText().toString();
    String password = passwordEditText.getText().toString();

    if (username.equals("")) {
      usernameEditText.requestFocus();
    } else if (password.equals("")) {
      passwordEditText.requestFocus();
    } else {
      filledOut = true;
    }
    
    return filledOut;
  }

}
