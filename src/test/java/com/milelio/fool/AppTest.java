/*
 * Base for the app's Robolectric tests. Before each test it mounts shadow external storage, points
 * Constant.sdcardlist at that storage, and resets the static state that Note and Option keep. One
 * JokeServer is started for the whole run, and every plain HTTP request is routed to it through
 * the JVM proxy properties, whatever host the app asks for. runLoading runs the splash screen.
 * waitFor and waitForPage poll while idling the main looper. loaded and click pass page events to
 * the activity's WebView clients.
 */
package com.milelio.fool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.milelio.fool.main.Note;
import com.milelio.fool.main.Option;
import com.milelio.fool.tool.Constant;

import java.io.File;
import java.util.concurrent.Callable;

import jokes.JokeServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Storage mounted, the server stand-in reached through the proxy setting, the screens' static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static JokeServer server;

	@Before
	public void setUpDevice() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Constant computes this only once, when the class loads; recomputing it here ties each
		// test to the current shadow storage directory.
		Constant.sdcardlist = Environment.getExternalStorageDirectory().getPath() + "/";
		// The server field is static, so the server and the proxy settings are set up once and
		// shared by every later test.
		if (server == null) {
			server = new JokeServer(0, new File("stubs/server/data"));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		Note.datas = "";
		Note.news_Max = "0";
		Option.change = false;
		Option.step = 0;
	}

	static File data(String name) {
		// The path of a file in the app's data folder, e.g. storage root +
		// milelio/fool/cat_fool.txt for the name cat_fool.txt.
		return new File(Constant.sdcardlist + Constant.FILENAME[0] + Constant.FILENAME[1], name);
	}

	/** Runs the splash screen until it opens the main screen; returns that intent. */
	static Intent runLoading() throws Exception {
		final Activity loading = Robolectric.buildActivity(Loading.class).create().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Keeps the first intent found, because getNextStartedActivity removes it from the
				// queue, and later polls would otherwise see null.
				return next[0] != null || (next[0] = shadowOf(loading).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Runs the main looper until the worker threads have done their part. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Polls at most 200 times, 50 ms apart, which is about 10 s; after that the assert fails
		// if the condition still does not hold.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Waits until the page has been handed a call that starts with call. */
	static String waitForPage(final WebView webView, final String call) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(webView).getLastLoadedUrl();
				return url != null && url.startsWith(call);
			}
		});
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** The page has loaded: its WebChromeClient is told. */
	static void loaded(WebView webView) {
		// Progress 100 is what a WebChromeClient receives when a page finishes loading. The shadow
		// WebView loads nothing itself, so the tests report it by hand.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
	}

	/** A click in a page: the link handed to the activity's WebViewClient. */
	static void click(WebView webView, String link) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
	}
}
