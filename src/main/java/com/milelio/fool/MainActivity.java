/*
 * Main screen with four tabs: notes, collected marks, about, and settings, each an activity
 * started through an Intent. onCreate stores the display size in static fields and shows a long
 * toast when CommonTool finds no connected network. It then builds the tabs, and the first tab
 * added is the one shown first. The activity still opens when the network check fails; only the
 * warning appears.
 */
package com.milelio.fool;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.milelio.fool.main.Aboutus;
import com.milelio.fool.main.Note;
import com.milelio.fool.main.NoteMark;
import com.milelio.fool.main.Option;

public class MainActivity extends TabActivity {

	/**
	 * Overwritten on every onCreate with the current display's pixel size.
	 */
	public static int CANVAS_WIDTH;

	public static int CANVAS_HEIGHT;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获得分辨率大小
		CANVAS_WIDTH = dm.widthPixels;
		CANVAS_HEIGHT = dm.heightPixels;

		if(!CommonTool.hasInternet(this)){
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_LONG).show();
		}
		this.initView();
	}

	private void initView() {
		// Kept ahead of getTabHost, which installs the tab layout as the content view; window
		// features must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TabHost tabHost = getTabHost();
		// Tabs appear in the order they are added; the tags tab1 to tab4 only need to be unique.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.tab_note),
						getResources().getDrawable(R.drawable.bookshelf))
				.setContent(new Intent(this, Note.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.tab_collect),
						getResources().getDrawable(R.drawable.favorites))
				.setContent(new Intent(this, NoteMark.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.tab_call),
						getResources().getDrawable(R.drawable.about))
				.setContent(new Intent(this, Aboutus.class)));
		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator(getString(R.string.tab_set),
						getResources().getDrawable(R.drawable.setting))
				.setContent(new Intent(this, Option.class)));
	}

	private boolean checkSdcard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}
}
