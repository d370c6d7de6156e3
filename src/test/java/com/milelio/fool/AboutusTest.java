/*
 * Checks that the about screen loads its bundled page, and that this page, read straight from the
 * assets, names the app.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.milelio.fool.main.Aboutus;

import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutusTest extends AppTest {
	@Test
	public void showsTheAboutPage() throws Exception {
		Aboutus about = Robolectric.buildActivity(Aboutus.class).setup().get();

		// The shadow WebView records the URL instead of rendering it, so only the argument given
		// to loadUrl is checked.
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/docroot/about.html", url);
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one token.
		String page = new Scanner(about.getAssets().open("docroot/about.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains(about.getString(R.string.app_name)));
	}
}
