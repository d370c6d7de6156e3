/*
 * Tests the category menu Note, which hands the menu to its page as a javascript:cats( call once
 * the page reports that it has loaded. Offline, it toasts and shows the menu from the unpacked
 * data. Online, it downloads a newer package, unpacks it and removes the download. When paused, it
 * saves the menu so that a later start shows it even without the data file. A category link opens
 * NoteList with the category's number and name.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.milelio.fool.main.Note;
import com.milelio.fool.main.NoteList;
import com.milelio.fool.tool.Constant;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NoteTest extends AppTest {
	/** Starts the categories screen and tells it its page has loaded; returns the menu handed to cats(). */
	private String openMenu(ActivityController<Note> note) throws Exception {
		WebView webView = (WebView) note.setup().get().findViewById(R.id.webview);
		loaded(webView);
		return waitForPage(webView, "javascript:cats(");
	}

	@Test
	public void offlineShowsUnpackedMenu() throws Exception {
		runLoading();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the shadow report that the device is offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		String menu = openMenu(Robolectric.buildActivity(Note.class));

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error),
				ShadowToast.getTextOfLatestToast());
		assertTrue(menu.contains("冷笑话"));
		// Image paths in the menu point at the unpacked files on storage.
		assertTrue(menu.contains(data("img1.png").getPath()));
		assertFalse(menu.contains("职场笑话"));
		// With only the unpacked data, the newest category is 3.
		assertEquals("3", Note.news_Max);
	}

	@Test
	public void onlineDownloadsNewerPackageThenKeepsMenu() throws Exception {
		runLoading();

		ActivityController<Note> note = Robolectric.buildActivity(Note.class);
		String menu = openMenu(note);

		assertTrue(menu.contains("职场笑话"));
		// img4.png and the 职场笑话 category come only from the downloaded update.zip (FILENAME[7]),
		// which is deleted after unpacking.
		assertTrue(data("img4.png").exists());
		assertFalse(new File(Constant.sdcardlist + Constant.FILENAME[7]).exists());
		assertEquals("4", Note.news_Max);

		// paused, the menu is saved; the next start restores it, and the server has nothing newer
		note.pause();
		Note.datas = "";
		Note.news_Max = "0";
		data("cat_fool.txt").delete();
		assertTrue(openMenu(Robolectric.buildActivity(Note.class)).contains("职场笑话"));
		assertEquals("4", Note.news_Max);
	}

	@Test
	public void categoryLinkOpensItsList() throws Exception {
		runLoading();
		ActivityController<Note> note = Robolectric.buildActivity(Note.class);
		openMenu(note);

		// Only the per value is sent; the title comes from the menu, 校园笑话 for category 2.
		click((WebView) note.get().findViewById(R.id.webview), "http://jokes.ab.example/{%22per%22:%222%22}");

		Intent list = shadowOf(note.get()).getNextStartedActivity();
		assertEquals(NoteList.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("url"));
		assertEquals("校园笑话", list.getStringExtra("title"));
	}
}
