/*
 * Shows one item from a list that arrives through the intent as a JSON source plus an ordered
 * array of keys. The item is rendered by a WebView page. The user can step to the previous or next
 * key, save the item to SaveDB, or share it by email or SMS. onCreate finds url's position in
 * strings, and initView parses the "list" object from story_list_src. showSMS looks up the item
 * text for a key into the static datas and posts to a handler that calls the page's detail
 * function.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.R;
import com.milelio.fool.node.CatNode;
import com.milelio.fool.node.SaveDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteDetail extends Activity {
	private Button up, down;
	private JSONObject jsonObject_list;
	private WebView mWebView;
	/**
	 * JSON text of the item on screen, used for display, saving and sharing. It is static, so it
	 * is shared by all instances.
	 */
	private static String datas = "";
	private static int id = -1;
	private Handler mHandler;
	private String[] strings;
	private AdView adView;
	List<CatNode> list = new ArrayList<CatNode>();

	private String story_list_src = "";

	/**
	 * Position in strings of the item shown. If url is not found, the search in onCreate leaves it
	 * equal to strings.length.
	 */
	private int index = 0;

	@Override
	protected void onResume() {
		if (adView != null)
			adView.loadAd(new AdRequest());
		super.onResume();
	}

	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		strings = b.getStringArray("strings");
		url = b.getString("url");
		story_list_src = b.getString("story_list_src");
		this.setTitle(b.getString("title"));
		up = (Button) this.findViewById(R.id.up);
		down = (Button) this.findViewById(R.id.down);
		// Linear search for the starting key. If it is absent, showSMS(strings.length) throws
		// inside its swallowed catch and nothing is shown; "down" then reports the last item and
		// "up" jumps to the final key.
		while (index < strings.length) {
			if (strings[index].equals(url)) {
				break;
			}
			index++;
		}
		up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adView.loadAd(new AdRequest());
				// Stops at position 0 with a toast instead of going below the first key.
				if (index != 0)
					showSMS(--index);
				else
					mMakeTextToast(getResources().getText(R.string.first)
							.toString(), false);
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adView.loadAd(new AdRequest());
				if (index < strings.length - 1)
					showSMS(++index);
				else
					mMakeTextToast(getResources().getText(R.string.last)
							.toString(), false);
			}
		});
		// Swaps the button drawable on press and release. Returning false lets the click listener
		// still fire.
		up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					up.setBackgroundResource(R.drawable.above2);
				if (event.getAction() == MotionEvent.ACTION_UP)
					up.setBackgroundResource(R.drawable.above1);
				return false;
			}
		});
		down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					down.setBackgroundResource(R.drawable.below2);
				if (event.getAction() == MotionEvent.ACTION_UP)
					down.setBackgroundResource(R.drawable.below1);
				return false;
			}
		});

		// Must come before showSMS, which reads the jsonObject_list parsed here.
		initView();
		showSMS(index);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The three item ids, FIRST to FIRST+2, are matched by onOptionsItemSelected.
		menu.add(Menu.FIRST, Menu.FIRST, 1, R.string.menu_add);
		menu.add(Menu.FIRST, Menu.FIRST + 1, 2, R.string.sendEmail);
		menu.add(Menu.FIRST, Menu.FIRST + 2, 3, R.string.sendSMS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			save();
			break;
		case Menu.FIRST + 1:
			ToEmail();
			break;
		case Menu.FIRST + 2:
			ToSMS();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * queryBeData checks whether the same item text is already stored, so duplicates are refused
	 * with a toast instead of being inserted again.
	 */
	public void save() {
		id = index;
		try {
			SaveDB DB = new SaveDB(this);
			DB.open();
			if (DB.queryBeData(datas))
				mMakeTextToast(getResources().getText(R.string.str_not_save)
						.toString(), false);
			else {
				DB.insertData(datas);
				mMakeTextToast(getResources().getText(R.string.str_save)
						.toString(), false);
			}
			DB.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void ToEmail() {
		Intent intent_Email = new Intent(Intent.ACTION_SEND);
		try {
			// Replaces three HTML quote entities with plain double quotes in the body and title.
			// If either key is missing, the share is abandoned.
			intent_Email.putExtra(Intent.EXTRA_TEXT, new JSONObject(datas).getString("body").replace("&ldquo;",
					"\"").replace("&rdquo;", "\"").replace("&quot;", "\""));
			intent_Email.putExtra(Intent.EXTRA_SUBJECT, new JSONObject(datas).getString("title").replace("&ldquo;",
					"\"").replace("&rdquo;", "\"").replace("&quot;", "\""));
			intent_Email.setType("text/plain");
			startActivity(Intent.createChooser(intent_Email,
					getResources().getText(R.string.Client).toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void ToSMS() {

		try {
			// An smsto URI with no number leaves the choice of recipient to the messaging app.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sms = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sms.putExtra("sms_body", new JSONObject(datas).getString("body")
					.replace("&ldquo;", "\"").replace("&rdquo;", "\"")
					.replace("&quot;", "\""));
			startActivity(sms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// set up the web view and parse the list data
	private void initView() {
		mWebView = (WebView) findViewById(R.id.wView);
		mWebView.loadUrl("file:///android_asset/docroot/detail.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100)
					LoadMenu();
			}
		});
		try {
			JSONObject jsonObject = new JSONObject(story_list_src);
			// The "list" value is itself JSON text and is parsed a second time. If parsing fails,
			// jsonObject_list stays null and every lookup in showSMS quietly fails.
			jsonObject_list = new JSONObject(jsonObject.getString("list"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void LoadMenu() {
		// datas goes inside a single-quoted JavaScript literal, hence escapeJs.
		String javascript = "javascript:detail('" + NoteList.escapeJs(datas)
				+ "');";
		mWebView.loadUrl(javascript);
	}

	private void showSMS(int id) {
		// A new Handler is created on the main thread on each call, so LoadMenu runs after the
		// current click or onCreate has returned.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		try {
			// Any exception, such as a null list, an out-of-range position or a missing key, is
			// swallowed and no message is posted. The page then keeps showing the previous item.
			datas = "";
			datas = jsonObject_list.getString(strings[id]);
			mHandler.sendMessage(mHandler.obtainMessage());
		} catch (Exception e) {
		}
	}
}
