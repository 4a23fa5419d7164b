/*
 * Shows a bundled page in the webtext layout's WebView, loading the URL held by the string
 * resource that getPageUrl names; subclasses such as LicensesActivity override getPageUrl to show
 * another page.
 */
package se.calnefen.quizkey.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import se.calnefen.quizkey.library.R;

/**
 * Shows the credits page that ships with the app.
 */
public class CreditsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webtext);
		((WebView) findViewById(R.id.webView)).loadUrl(getString(getPageUrl()));
	}

	protected int getPageUrl() {
		return R.string.credits_file_url;
	}
}
