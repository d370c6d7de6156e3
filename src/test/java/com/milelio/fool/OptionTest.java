/*
 * Tests the background chooser Option. Pressing a button shows its selected image at once.
 * Releasing it saves the choice, sets Option.change, unselects the other buttons and shows a
 * confirmation dialog. The choice outlives the activity: a new Option shows b13 selected, and Note
 * and NoteMark paint their bg view with the matching bg3.
 */
package com.milelio.fool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milelio.fool.main.Note;
import com.milelio.fool.main.NoteMark;
import com.milelio.fool.main.Option;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionTest extends AppTest {
	static int drawable(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pressedBackgroundIsMarkedKeptAndTaken() throws Exception {
		Option option = Robolectric.buildActivity(Option.class).setup().get();
		// Before any choice is made, the first button shows as selected.
		assertEquals(R.drawable.tab1_, drawable(option.findViewById(R.id.b11)));

		View button = option.findViewById(R.id.b13);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.tab3_, drawable(button));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Polls until change is set, because the save finishes after the touch event.
		waitFor(() -> Option.change);

		assertEquals(R.drawable.tab1, drawable(option.findViewById(R.id.b11)));
		assertEquals(option.getString(R.string.win), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Option again = Robolectric.buildActivity(Option.class).setup().get();
		assertEquals(R.drawable.tab3_, drawable(again.findViewById(R.id.b13)));
		assertEquals(R.drawable.bg3, drawable(Robolectric.buildActivity(Note.class).setup().get().bg));
		assertEquals(R.drawable.bg3, drawable(Robolectric.buildActivity(NoteMark.class).setup().get().bg));
	}
}
