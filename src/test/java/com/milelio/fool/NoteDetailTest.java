/*
 * Tests the joke reader NoteDetail, opened the way a click in category 1's list opens it after the
 * splash screen has unpacked the data. The reader receives the clicked id as url and the list's
 * ids as strings; one test also passes the list's JSON as story_list_src. It hands the shown joke
 * to its page as a javascript:detail( call. Up and down move along the list, with a toast at
 * either end. The first menu item saves a favourite only once, and the next two share by a mail
 * chooser and by SMS.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import com.milelio.fool.main.NoteDetail;
import com.milelio.fool.main.NoteList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NoteDetailTest extends AppTest {
	/** Opens joke id from category 1's list, as a click in the list does. */
	static NoteDetail openJoke(String id) throws Exception {
		runLoading();
		NoteList list = NoteListTest.openList("1");
		waitForPage(NoteListTest.page(list), "javascript:list(");
		click(NoteListTest.page(list), "http://list.app.example/{%22id%22:%22" + id + "%22}");
		// Reuses the intent the list started, so the reader gets exactly the extras that a real
		// click gives.
		return opened(Robolectric.buildActivity(NoteDetail.class, shadowOf(list).getNextStartedActivity()));
	}

	/** The reader started and its page loaded. */
	static NoteDetail opened(ActivityController<NoteDetail> controller) {
		NoteDetail detail = controller.setup().get();
		// Tests expect the detail( call only after this load signal.
		loaded((WebView) detail.findViewById(R.id.wView));
		return detail;
	}

	static String shown(NoteDetail detail) throws Exception {
		return waitForPage((WebView) detail.findViewById(R.id.wView), "javascript:detail(");
	}

	@Test
	public void upAndDownStepThroughTheList() throws Exception {
		// The list runs newest first: 111 (闹钟), then 110. Up from 110 shows 111. A second up at
		// the start toasts first and keeps 闹钟 shown. Two downs then move two places on from 111.
		NoteDetail detail = openJoke("110");
		assertTrue(shown(detail).contains("蚊子"));

		detail.findViewById(R.id.up).performClick();
		assertTrue(shown(detail).contains("闹钟"));
		detail.findViewById(R.id.up).performClick();
		assertEquals(detail.getString(R.string.first), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(detail).contains("闹钟"));

		detail.findViewById(R.id.down).performClick();
		detail.findViewById(R.id.down).performClick();
		assertTrue(shown(detail).contains("冰块"));
	}

	@Test
	public void downPastTheLastWarns() throws Exception {
		// 101 is the oldest joke and the last in the list, so down toasts last and the same joke
		// stays shown.
		NoteDetail detail = openJoke("101");

		detail.findViewById(R.id.down).performClick();

		assertEquals(detail.getString(R.string.last), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(detail).contains("企鹅"));
	}

	@Test
	public void textWithPercentEscapesReachesThePageAsWritten() throws Exception {
		// Built by hand with a one-entry list, so neither the unpacked data nor the server is
		// involved; the body holds a literal %20.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDetail.class);
		intent.putExtra("url", "7");
		intent.putExtra("strings", new String[] { "7" });
		intent.putExtra("story_list_src", "{\"list\":{\"7\":{\"id\":\"7\",\"title\":\"网址\",\"body\":\"他把空格都写成了%20。\"}}}");

		String shown = shown(opened(Robolectric.buildActivity(NoteDetail.class, intent)));

		// the WebView percent-decodes a javascript: URL before it runs it
		assertTrue(shown.contains("他把空格都写成了"));
		// Decoding changes nothing, so the URL contains no percent escape. The %20 must therefore
		// reach the page in a form that the WebView's decoding leaves as written.
		assertEquals(shown, Uri.decode(shown));
	}

	@Test
	public void keepsAFavouriteOnce() throws Exception {
		NoteDetail detail = openJoke("105");
		shown(detail);

		// The first save toasts str_save; saving the same joke again is refused with str_not_save.
		shadowOf(detail).clickMenuItem(Menu.FIRST);
		assertEquals(detail.getString(R.string.str_save), ShadowToast.getTextOfLatestToast());
		shadowOf(detail).clickMenuItem(Menu.FIRST);
		assertEquals(detail.getString(R.string.str_not_save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesByEmailAndSms() throws Exception {
		NoteDetail detail = openJoke("101");
		shown(detail);

		shadowOf(detail).clickMenuItem(Menu.FIRST + 1);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Mail goes through a chooser that wraps the send intent; the body's HTML quote entities
		// arrive as plain double quotes.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("企鹅", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("一只企鹅问另一只：\"你穿燕尾服去哪儿？\"另一只说：\"我一直都穿着啊。\"",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(detail).clickMenuItem(Menu.FIRST + 2);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// SMS uses ACTION_SENDTO to an empty smsto: address, carrying the same text as the mail
		// body.
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertEquals(mail.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));
	}
}
