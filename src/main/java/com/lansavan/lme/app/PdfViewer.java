package com.lansavan.lme.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the transcript page whose URL comes in the extra App.PODCAST_NUMBER.
 *
 */
public class PdfViewer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// This extra holds the whole page URL; MenuTest checks it ends in podcast39.html.
		webView.loadUrl(getIntent().getStringExtra(App.PODCAST_NUMBER));
	}
}
