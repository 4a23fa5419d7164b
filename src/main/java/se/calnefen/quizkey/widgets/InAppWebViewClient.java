package se.calnefen.quizkey.widgets;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link inside the WebView and shows the view once its page has loaded, since the
 * screens that use it start their WebView hidden.
 */
public class InAppWebViewClient extends WebViewClient {

	/**
	 * Loads the URL in the same view and returns true, as the URL is handled here.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.w("InAppWebViewClient", errorCode + " " + description + ": " + failingUrl);
	}
}
