/*
 * Covers the splash screen Loading. On the first run it unpacks the bundled data package onto
 * external storage and starts MainActivity. On a later run it leaves existing files alone. Without
 * mounted storage it shows an error toast and writes no data.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.milelio.fool.tool.Constant;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoadingTest extends AppTest {
	/** The start: the launcher opens Loading, which unpacks the data and goes on to the tabs. */
	@Test
	public void firstRunUnpacksDataAndOpensTabs() throws Exception {
		// The launch intent shows that Loading is the app's entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.milelio.fool");
		assertEquals(Loading.class.getName(), launch.getComponent().getClassName());

		Intent next = runLoading();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(data("cat_fool.txt").length() > 0);
		assertTrue(data("list1.txt").length() > 0);
		assertTrue(data("img1.png").exists());
		// No fool.zip (FILENAME[5]) remains at the storage root once unpacking is done.
		assertFalse(new File(Constant.sdcardlist + Constant.FILENAME[5]).exists());
		TabHost tabs = Robolectric.buildActivity(MainActivity.class, next).setup().get().getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("tab4"));
	}

	@Test
	public void laterStartCopiesNothing() throws Exception {
		runLoading();
		// Overwrites a data file after the first run; the second run must leave the text kept in
		// place.
		FileWriter w = new FileWriter(data("cat_fool.txt"));
		w.write("kept");
		w.close();

		runLoading();

		assertEquals("kept", new String(Files.readAllBytes(data("cat_fool.txt").toPath())));
	}

	@Test
	public void storageNotMountedShowsToast() throws Exception {
		// Set after the base setup has mounted storage, so this test sees the storage as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		// runLoading still has to find a started intent, so the splash screen moves on even
		// without storage.
		runLoading();

		// One more idle lets a toast posted to the main looper appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_err_nosd),
				ShadowToast.getTextOfLatestToast());
		assertFalse(data("cat_fool.txt").exists());
	}
}
