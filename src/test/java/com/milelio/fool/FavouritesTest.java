/*
 * Drives the favourites list and its reader using rows written straight into the database through
 * SaveDB, so no network or unpacked data is needed. The list screen draws itself by handing its
 * page a javascript:favorites( call, or javascript:delfavorites( after a delete. A click on a link
 * carrying a joke id either opens MarkList at that favourite's position or, in delete mode, asks
 * before deleting it. The reader receives that position as the index extra and steps, deletes and
 * shares around it.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import com.milelio.fool.main.MarkList;
import com.milelio.fool.main.NoteMark;
import com.milelio.fool.node.SaveDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The favourites tab (NoteMark) and its reader (MarkList). */
public class FavouritesTest extends AppTest {
	/**
	 * Saved in this order, so index 0 is 101, index 1 is 202 and index 2 is 303. The first body
	 * holds HTML quote entities, which sharing turns into plain double quotes.
	 */
	static final String[] JOKES = {
			"{\"id\":\"101\",\"title\":\"企鹅\",\"body\":\"&ldquo;去哪儿？&rdquo;\"}",
			"{\"id\":\"202\",\"title\":\"迟到\",\"body\":\"铃响了。\"}",
			"{\"id\":\"303\",\"title\":\"遥控器\",\"body\":\"在爷爷手里。\"}" };

	/**
	 * Saves the first count jokes and closes the database, so the SaveDB returned must be opened
	 * again before use.
	 */
	static SaveDB keep(int count) {
		SaveDB db = new SaveDB(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 0; i < count; i++)
			db.insertData(JOKES[i]);
		db.close();
		return db;
	}

	static String page(NoteMark mark, String call) throws Exception {
		return waitForPage((WebView) mark.findViewById(R.id.webview), call);
	}

	/**
	 * The reader's WebView is wView, while the list screen's is webview.
	 */
	static String shown(MarkList list) throws Exception {
		return waitForPage((WebView) list.findViewById(R.id.wView), "javascript:detail(");
	}

	static MarkList openMark(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkList.class);
		intent.putExtra("index", index);
		MarkList list = Robolectric.buildActivity(MarkList.class, intent).setup().get();
		// Tests then wait for the javascript:detail( call that follows this load signal.
		loaded((WebView) list.findViewById(R.id.wView));
		return list;
	}

	@Test
	public void listsKeptJokesAndOpensOne() throws Exception {
		keep(2);
		NoteMark mark = Robolectric.buildActivity(NoteMark.class).setup().get();

		String shown = page(mark, "javascript:favorites(");
		assertTrue(shown.contains("企鹅") && shown.contains("迟到"));

		// The link carries the percent-encoded JSON {"id":"202"}. 202 was the second joke saved,
		// so index 1 is expected.
		click((WebView) mark.findViewById(R.id.webview), "http://list.app.example/{%22id%22:%22202%22}");
		Intent open = shadowOf(mark).getNextStartedActivity();
		assertEquals(MarkList.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("index", -1));
	}

	@Test
	public void noneKeptShowsPlaceholderThatOpensNothing() throws Exception {
		NoteMark mark = Robolectric.buildActivity(NoteMark.class).setup().get();

		assertTrue(page(mark, "javascript:favorites(").contains("暂无"));
		// With nothing saved, a link with id 0 matches no favourite, so no screen opens.
		click((WebView) mark.findViewById(R.id.webview), "http://list.app.example/{%22id%22:%220%22}");
		assertNull(shadowOf(mark).getNextStartedActivity());
	}

	@Test
	public void deleteModeConfirmsDeletesAndRedraws() throws Exception {
		keep(2);
		NoteMark mark = Robolectric.buildActivity(NoteMark.class).setup().get();
		page(mark, "javascript:favorites(");
		WebView webView = (WebView) mark.findViewById(R.id.webview);

		// Menu item 0 turns on delete mode: a click then starts nothing and asks for confirmation
		// instead.
		shadowOf(mark).clickMenuItem(0);
		click(webView, "http://list.app.example/{%22id%22:%22101%22}");
		assertNull(shadowOf(mark).getNextStartedActivity());
		// Confirming deletes 101, and the list is redrawn through delfavorites( with only 202
		// left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String shown = page(mark, "javascript:delfavorites(");
		assertTrue(!shown.contains("企鹅") && shown.contains("迟到"));

		// Item 1 leaves delete mode. 202 is now the only row, so it opens at index 0.
		shadowOf(mark).clickMenuItem(1);
		click(webView, "http://list.app.example/{%22id%22:%22202%22}");
		assertEquals(0, shadowOf(mark).getNextStartedActivity().getIntExtra("index", -1));
	}

	@Test
	public void readerStepsThroughKeptJokes() throws Exception {
		keep(3);
		MarkList list = openMark(1);
		assertTrue(shown(list).contains("迟到"));

		// Starting at index 1 (202), up shows 101. A second up at index 0 gives the first message
		// in a dialog, whereas NoteDetail uses a toast.
		list.findViewById(R.id.up).performClick();
		assertTrue(shown(list).contains("企鹅"));
		list.findViewById(R.id.up).performClick();
		assertEquals(list.getString(R.string.first), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Two downs from 101 reach 303 at index 2, and a third down gives the last message.
		list.findViewById(R.id.down).performClick();
		list.findViewById(R.id.down).performClick();
		assertTrue(shown(list).contains("遥控器"));
		list.findViewById(R.id.down).performClick();
		assertEquals(list.getString(R.string.last), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void readerDeleteShowsNeighbourThenCloses() throws Exception {
		SaveDB db = keep(3);
		MarkList list = openMark(2);
		shown(list);

		// Deleting 303 at index 2 shows the one before it, 202; deleting again shows 101; the
		// third delete empties the list and finishes the reader.
		shadowOf(list).clickMenuItem(Menu.FIRST);
		assertTrue(shown(list).contains("迟到"));
		shadowOf(list).clickMenuItem(Menu.FIRST);
		assertTrue(shown(list).contains("企鹅"));
		assertFalse(list.isFinishing());
		shadowOf(list).clickMenuItem(Menu.FIRST);

		assertTrue(list.isFinishing());
		// Opened again because keep closed it, so the test can confirm that all three rows are
		// gone.
		db.open();
		assertEquals(0, db.queryBookShelfData().size());
		db.close();
	}

	@Test
	public void readerSharesTheShownJoke() throws Exception {
		keep(1);
		MarkList list = openMark(0);
		shown(list);

		// Menu.FIRST + 1 shares by mail through a chooser whose wrapped intent carries the title
		// and body; Menu.FIRST + 2 sends the same body as sms_body.
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("企鹅", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The &ldquo; and &rdquo; entities arrive as plain double quotes.
		assertEquals("\"去哪儿？\"", mail.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		assertEquals("\"去哪儿？\"", shadowOf(list).getNextStartedActivity().getStringExtra("sms_body"));
	}
}
