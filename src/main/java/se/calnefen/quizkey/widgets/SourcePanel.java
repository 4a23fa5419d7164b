/*
 * A panel that shows source content in a web view, with a loading spinner. After XML inflation it
 * inflates its inner layout, finds the spinner and the web view, and installs a client that shows
 * the spinner for links the base client takes over. The client hides the spinner again when a page
 * finishes or fails. The web view gets a transparent background and starts hidden; nothing in this
 * class makes it visible.
 */
package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import se.calnefen.quizkey.library.R;

public class SourcePanel extends RelativeLayout {
	public WebView webView;
    Resources res;
    
    private ProgressBar loadingProgressBar;    
    

    public SourcePanel(Context context, AttributeSet attrs) {
    	super(context, attrs);
        res = context.getResources();
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        View v = LayoutInflater.from(getContext()).inflate(R.layout.game_source_panel, this, true);
        // Inflating with attachToRoot true returns this view, so looking up the spinner on this or
        // on v gives the same result.
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        
      //Use a webview to show the source
        webView = ((WebView) v.findViewById(R.id.highscorelist));
        InAppWebViewClient webclient = new InAppWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean rv = false;
                // The spinner is shown only when the base client reports that it handled the link.
                // Otherwise false is returned and the web view loads the URL itself.
                if (super.shouldOverrideUrlLoading(view, url)) {
                	loadingProgressBar.setVisibility(VISIBLE);
                	rv = true;
                }
               return rv;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner shown for a link handled here goes once its page has loaded.
                loadingProgressBar.setVisibility(INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            	// A failed load hides the spinner too, so it does not stay up after an error.
            	loadingProgressBar.setVisibility(INVISIBLE);
            	super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        };
        
        webView.setWebViewClient(webclient);
        // Draw scroll bars over the content edge
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Set transparent background
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.INVISIBLE);
    }
}
