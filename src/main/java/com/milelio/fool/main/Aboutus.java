/*
 * Shows the about page bundled in the app's assets inside the webview layout.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.milelio.fool.R;

public class Aboutus extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		WebView mWebView = (WebView) findViewById(R.id.webview);
		// Colour 0 is fully transparent in ARGB, so what shows behind the page comes from the
		// layout.
		mWebView.setBackgroundColor(0);
		mWebView.loadUrl("file:///android_asset/docroot/about.html");
	}
}
