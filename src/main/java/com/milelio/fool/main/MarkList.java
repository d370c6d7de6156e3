package com.milelio.fool.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.R;
import com.milelio.fool.node.DetailNode;
import com.milelio.fool.node.SaveDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one saved entry at a time in a WebView page, with up and down buttons to move through all
 * entries loaded from SaveDB. The current entry's JSON text is kept in datas and handed to the
 * page's detail() JavaScript function. The same text is parsed for email and SMS sharing and used
 * to find the database row to delete. Every showMark and delMark reopens the database and reloads
 * the full list, so index always refers to the latest list.
 */
public class MarkList extends Activity {
	private WebView mWebView;
	private Handler mHandler;
	private JSONObject jsonObject_list;
	/**
	 * Static, so all instances share it; it holds the JSON string of the entry on screen and is
	 * reset to empty when a lookup fails.
	 */
	private static String datas = "";
	/**
	 * Position in ResultList; stays -1 until onCreate reads the "index" extra.
	 */
	private int index = -1;
	Button up;
	Button down;
	public List<DetailNode> ResultList = new ArrayList<DetailNode>();
	SaveDB db;
	private AdView adView;

	public MarkList() {
		db = new SaveDB(this);
	}

	protected void onResume() {
		if (adView != null) {
			adView.loadAd(new AdRequest());
		}
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		this.setTitle(this.getResources().getString(R.string.tab_collect));
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras, since getExtras() is used without a check; a
		// missing "index" key reads as 0.
		index = bundle.getInt("index");
		up = (Button) this.findViewById(R.id.up);
		down = (Button) this.findViewById(R.id.down);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adView.loadAd(new AdRequest());
				// At index 0 the position does not move, and a dialog shows the "first" text
				// instead.
				if (index != 0) {
					index--;
					showMark(index);
				} else {
					mMakeTextToast(
							getResources().getText(R.string.first).toString(),
							false);
				}
			}
		});
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adView.loadAd(new AdRequest());
				// Bounded by the list from the last reload; for example, with 5 entries it stops
				// at index 4 and shows the "last" text.
				if (index < ResultList.size() - 1) {
					index++;
					showMark(index);
				} else {
					mMakeTextToast(
							getResources().getText(R.string.last).toString(),
							false);
				}
			}
		});

		// Swaps pressed and released backgrounds; returning false lets the click listener above
		// still fire.
		up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					up.setBackgroundResource(R.drawable.above2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					up.setBackgroundResource(R.drawable.above1);
				}
				return false;
			}
		});
		down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					down.setBackgroundResource(R.drawable.below2);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					down.setBackgroundResource(R.drawable.below1);
				}
				return false;
			}
		});
		initView();
		// LoadMenu is posted through a Handler, so the javascript call runs after onCreate
		// returns; the page may still be loading, so it is handed the entry again once loaded.
		showMark(index);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs Menu.FIRST to FIRST+2 must match the cases in onOptionsItemSelected.
		menu.add(1, Menu.FIRST, Menu.FIRST,
				R.string.del);
	    menu.add(1, Menu.FIRST + 1, Menu.FIRST + 1,
				R.string.sendEmail);
	    menu.add(1, Menu.FIRST + 2, Menu.FIRST + 2,
				R.string.sendSMS);
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			delMark();
			break;
		case Menu.FIRST+1:
			ToEmail();
			break;
		case Menu.FIRST+2:
			ToSMS();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void delMark() {
    	db.open();
		// The list is read before the delete, so its size still counts the removed row.
		ResultList = db.queryBookShelfData();
		// Finds the row whose stored data equals the current datas string.
		int id = db.queryData(datas);
		db.delete(id);
		db.close();
		// finish() does not stop this method, so the showMark call below still runs.
		if (ResultList.size() < 2) {
			this.finish();
		}
		// With 3 entries and index 2, 2 < 2 is false, so index moves back to 1; with index 0, the
		// reloaded list shows the former second entry at index 0.
		if (index < ResultList.size()-1 ) {
			showMark(index);
		}else{
			showMark(--index);
		}
	}
	private void ToEmail() {   
		try {
	        Intent intent_Email = new Intent(Intent.ACTION_SEND);    
			intent_Email.putExtra(Intent.EXTRA_TEXT,
					(new JSONObject(datas).getString("body")).replace("&ldquo;", "\"").replace("&rdquo;", "\"").replace("&quot;", "\""));
			intent_Email.putExtra(Intent.EXTRA_SUBJECT,
					(new JSONObject(datas).getString("title")).replace("&ldquo;", "\"").replace("&rdquo;", "\"").replace("&quot;", "\""));

			intent_Email.setType("text/plain");
	        startActivity(Intent.createChooser(intent_Email, this.getResources().getText(R.string.Client).toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}    
	  }    

	private void ToSMS() {
		try {
		    // An smsto: URI with no number lets the user pick the recipient; the text goes in the
		    // sms_body extra.
		    Uri uri = Uri.parse("smsto:");
		    Intent i = new Intent(Intent.ACTION_SENDTO, uri);

		    i.putExtra("sms_body", (new JSONObject(datas).getString("body")).replace("&ldquo;", "\"").replace("&rdquo;", "\"").replace("&quot;", "\""));
		    startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}    
	}

	/**
	 * Despite its name, it shows a modal dialog whose OK button only dismisses it; isLong is
	 * ignored.
	 */
	public void mMakeTextToast(String str, boolean isLong) {
		new AlertDialog.Builder(this).setMessage(str).setPositiveButton(
				this.getResources().getText(R.string.btn_ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.wView);
		mWebView.loadUrl("file:///android_asset/docroot/detail.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// JavaScript must be enabled for the javascript: URL in LoadMenu to call detail().
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Each time the page finishes loading, the current entry is sent to it again.
				if (progress == 100)
					LoadMenu();
			}
		});
	}

	private void LoadMenu() {
		// datas goes through NoteList.escapeJs before it is placed inside a single-quoted
		// JavaScript string literal.
		final String url = "javascript:detail('" + NoteList.escapeJs(datas) + "');";
		mWebView.loadUrl(url);
	}

	private void showMark(int index) {
		// A new Handler is made on each call; its message only triggers LoadMenu on this thread's
		// queue.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};

		try {
			db.open();
			ResultList = db.queryBookShelfData();
			db.close();
			// Cleared first, so a failed lookup such as index -1 or out of range leaves it empty
			// instead of stale; that exception is swallowed below and no message is sent.
			datas = "";
			datas = ResultList.get(index).getid();

			mHandler.sendMessage(mHandler.obtainMessage());
		} catch (Exception e) {
		}

	}
}
