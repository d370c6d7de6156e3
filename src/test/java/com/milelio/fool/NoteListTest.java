/*
 * Tests the category list NoteList. It shows ten jokes per page, newest first, by handing its page
 * a javascript:list( call that ends with the next page number. When a category's list is not on
 * storage, it fetches the list from the server and stores it. It refreshes a stored list only for
 * the newest category, Note.news_Max, and only when the server has a newer list.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.milelio.fool.main.Note;
import com.milelio.fool.main.NoteDetail;
import com.milelio.fool.main.NoteList;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoteListTest extends AppTest {
	static NoteList openList(String per) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteList.class);
		// url carries the category number, and title becomes the activity's title.
		intent.putExtra("url", per);
		intent.putExtra("title", "title" + per);
		return Robolectric.buildActivity(NoteList.class, intent).setup().get();
	}

	static WebView page(NoteList list) {
		return (WebView) list.findViewById(R.id.webview);
	}

	@Test
	public void tenAPageNewestFirstThenNextPageAndJoke() throws Exception {
		runLoading();
		// Set by hand because Note, which normally sets it, is not run here.
		Note.news_Max = "3";
		NoteList list = openList("1");

		String first = waitForPage(page(list), "javascript:list('1',");
		assertEquals("title1", list.getTitle());
		// Category 1 holds 101 to 111, so page 1 runs from 111 down to 102 (ten jokes), and page 2
		// holds only 101.
		assertTrue(first.indexOf("111") < first.indexOf("110"));
		assertTrue(first.contains("102") && !first.contains("101"));
		assertTrue(first.endsWith(",'2');"));

		click(page(list), "http://list.app.example/{%22page%22:%222%22}");
		String second = waitForPage(page(list), "javascript:list('2',");
		assertTrue(second.contains("101") && !second.contains("102"));

		click(page(list), "http://list.app.example/{%22id%22:%22105%22}");
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra("url"));
		// strings holds the page's ids newest first, which the reader steps through.
		assertEquals("111", detail.getStringArrayExtra("strings")[0]);
	}

	@Test
	public void listNotOnStorageIsFetched() throws Exception {
		runLoading();
		// Category 4 is not among the unpacked lists, so it comes from the server and is written
		// to list4.txt.
		Note.news_Max = "4";

		String shown = waitForPage(page(openList("4")), "javascript:list(");

		assertTrue(shown.indexOf("402") < shown.indexOf("401"));
		assertTrue(data("list4.txt").length() > 0);
	}

	@Test
	public void newestCategoryRefreshedOnceWhenServerHasNewerList() throws Exception {
		runLoading();
		Note.news_Max = "3";

		assertTrue(waitForPage(page(openList("3")), "javascript:list(").contains("303"));
		String kept = new String(Files.readAllBytes(data("list3.txt").toPath()));
		// The stored file now holds the server's timestamp, which the second open compares
		// against.
		assertTrue(kept.contains("1790000000"));

		// the server has nothing newer than the kept timestamp: the stored list stays
		assertTrue(waitForPage(page(openList("3")), "javascript:list(").contains("303"));
		assertEquals(kept, new String(Files.readAllBytes(data("list3.txt").toPath())));
	}

	@Test
	public void olderCategoryOnStorageIsNotFetched() throws Exception {
		runLoading();
		Note.news_Max = "4";

		// With 4 as the newest, category 3 is older, so its unpacked list, which lacks 303, is
		// shown without a fetch.
		assertFalse(waitForPage(page(openList("3")), "javascript:list(").contains("303"));
	}
}
