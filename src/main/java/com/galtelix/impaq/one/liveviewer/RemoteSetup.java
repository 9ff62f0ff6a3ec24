/*
 * Opens the URL passed in the starting intent in a JavaScript-enabled WebView and shows a progress
 * bar while each page loads. The intent must carry extras; a missing URL string makes the activity
 * call finish.
 */
package com.galtelix.impaq.one.liveviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galtelix.impaq.one.R;

public class RemoteSetup extends Activity {
	private WebView webview;
	private ProgressBar progressBar;
	public static final String INTENT_KEY_URL = "REMOTE_URL";
	
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotesetup);
		
		Intent intent = getIntent();
		String url = intent.getExtras().getString(INTENT_KEY_URL);
		
		Log.i("remote_set", "INTENT_REMOTE_URL : " + url);	
		
		if(url == null) {
			finish();
		}
		
		webview = (WebView) findViewById(R.id.WEB_VEIW);		
		progressBar = (ProgressBar) findViewById(R.id.WEB_VIEW_PROGRESS);
		
		// Hides the built-in zoom buttons from the web view.
		webview.getZoomControls().setVisibility(View.GONE);
		
		webview.setWebChromeClient(new SmartWebViewChromeClient());
		webview.setWebViewClient(new SmartWebViewClient());
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webview.loadUrl(url);
	}

	private class SmartWebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// Page load progress is passed straight to the bar.
			progressBar.setProgress(newProgress);
		}
	}
	
	private class SmartWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The bar is shown when a page starts loading and hidden when it finishes, so it
			// appears again for each navigation.
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
