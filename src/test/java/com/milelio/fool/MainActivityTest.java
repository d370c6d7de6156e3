/*
 * Checks the tab host that MainActivity builds: exactly four tabs, tagged tab1 to tab4, in the
 * order Note, NoteMark, Aboutus, Option. Each tab has its label, icon and activity intent, the
 * first tab is selected, and no toast appears while online. Offline, a network error toast
 * appears, but the tabs are still built.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TabHost;

import com.milelio.fool.main.Aboutus;
import com.milelio.fool.main.Note;
import com.milelio.fool.main.NoteMark;
import com.milelio.fool.main.Option;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	@Test
	public void fourTabsInOrderFirstSelected() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabHost tabs = main.getTabHost();
		// The three arrays line up with the tag number minus one, e.g. i = 2 is tab3, with
		// tab_call, the about icon and Aboutus.
		Class<?>[] screens = { Note.class, NoteMark.class, Aboutus.class, Option.class };
		int[] labels = { R.string.tab_note, R.string.tab_collect, R.string.tab_call, R.string.tab_set };
		int[] icons = { R.drawable.bookshelf, R.drawable.favorites, R.drawable.about, R.drawable.setting };
		assertEquals("tab1", tabs.getCurrentTabTag());
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertEquals("tab" + (i + 1), tabs.getCurrentTabTag());
			ShadowTabSpec spec = shadowOf(shadowOf(tabs).getSpecByTag("tab" + (i + 1)));
			assertEquals(main.getString(labels[i]), spec.getIndicatorLabel());
			assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		assertNull(shadowOf(tabs).getSpecByTag("tab5"));
		// The shadow network is connected by default, so no net_error toast is expected.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void offlineWarns() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("tab4"));
	}
}
