/*
 * Shows the saved favorites from SaveDB in a WebView page and lets the user open or delete them.
 * Each onResume rebuilds datas from the database rows, placing each row's getid text directly as a
 * JSON array element. It then posts a message so the handler calls the page's favorites or
 * delfavorites function, depending on delete mode. Taps come back as intercepted URLs carrying
 * JSON with an id: in delete mode they ask for confirmation and remove the row, and otherwise they
 * open MarkList at the matching position. The options menu switches delete mode on and off.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.R;
import com.milelio.fool.node.DetailNode;
import com.milelio.fool.node.SaveDB;
import com.milelio.fool.tool.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteMark extends Activity{
	private JSONObject jsonObject_list;
	private Handler mHandler;
	private WebView mWebView;
	/**
	 * Static so other screens can read the rows last loaded here; it is replaced on every query.
	 */
	public static List<DetailNode> ResultList = new ArrayList<DetailNode>();
	public static String datas;
	private AdView adView;
	private boolean runs = true;
	/**
	 * Position passed to MarkList. It starts at -1 and keeps its previous value when no row
	 * matches.
	 */
	int index=-1;
	/**
	 * Delete mode: while true, a tapped id is deleted instead of opened, and the refresh calls
	 * delfavorites.
	 */
	boolean delMark=false;
	SaveDB db = new SaveDB(NoteMark.this);
	public LinearLayout bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		bg = (LinearLayout)findViewById(R.id.bg);
		adView = (AdView)findViewById(R.id.adView);
		initView();
	}
	private void OpenDetailView(String url){
		db.open();
		ResultList = db.queryBookShelfData();
		db.close();
		for (int i = 0; i < ResultList.size(); i++) {
			// A row matches when its id text contains the tapped id in double quotes, e.g. id 12
			// matches text holding "12" but not "123".
			if (ResultList.get(i).getid().contains("\""+url+"\"")) {
				index= i;
				break;
			}
		}
		Intent intent = new Intent(NoteMark.this,MarkList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("index", index);
		// Nothing opens when there are no saved rows.
		if (ResultList.size()!=0) {
			startActivity(intent);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.menu_deltbook);
		menu.add(0, 1, 1, R.string.menu_readbook);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Delete mode is entered only when rows exist; the second menu item leaves it.
			if (ResultList.size()!=0) {
				delMark=true;
			}
			break;
		case 1:
			delMark=false;
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void initView() {
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setBackgroundColor(0);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int size ="http://list.app.example/".length();
				String newurl = url.substring(size,url.length());
				JSONObject jsonObject;
				try {
					String r = newurl.replaceAll("%22", "\"");
					jsonObject = new JSONObject(r);
					if(!jsonObject.isNull("id")){
						if(delMark){
							delMark(jsonObject.getString("id"));
						}else {
							OpenDetailView(jsonObject.getString("id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return true;
			}
			
		});
		// The page's data is pushed later by initData, which onResume calls.
		mWebView.loadUrl("file:///android_asset/docroot/favorites.html");
	}
	private void delMark(final String bookId){
		new AlertDialog.Builder(this)        
        .setTitle(R.string.str_title)        
        .setMessage(R.string.str_message)        
        .setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {        
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
            		SaveDB db = new SaveDB(NoteMark.this);
            		db.open();
            		ResultList = db.queryBookShelfData();
            		// queryBookShelfData(bookId) gives the value that db.delete takes for that id.
            		// initData then reloads the list with delMark still set, so the page is
            		// redrawn through delfavorites.
            		int del = db.queryBookShelfData(bookId);
            		db.delete(del);
            		initData();
            		db.close();
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
    			}
            }
        }).setNegativeButton(R.string.btn_esc,
        new DialogInterface.OnClickListener() {        
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .show();
	}
	//加载列表
	private void LoadMenu(){
		// Both page calls pass 1 as the page number and the page count, because all favorites are
		// shown at once.
		String javascript="javascript:favorites('1','"+escapeJs(datas)+"','1');";
	 	mWebView.loadUrl(javascript);
	}
	private void delfavorites(){
		String javascript="javascript:delfavorites('1','"+escapeJs(datas)+"','1');";
	 	mWebView.loadUrl(javascript);
	}
	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '%': sb.append("\\x25"); break;
			case '<': sb.append("\\x3c"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Reloads the ad, queries all rows and builds datas by joining each row's id text with commas
	 * inside {"list":[...]}. With no rows it emits one placeholder entry with id 0 and leaves
	 * delete mode. The message goes to a Handler on this same thread, so the page update runs
	 * after this method returns.
	 */
	private void initData(){
		if (adView!=null) {
			adView.loadAd(new AdRequest());
		}
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (delMark) {
					delfavorites();
				}else {
					LoadMenu();
				}
			}
		};
		db.open();
		ResultList = db.queryBookShelfData();
		db.close();
		if(ResultList.size()==0){
			// The closing ]} is appended below for both branches.
			datas = "{\"list\":[{\"id\":\"0\",\"title\":\"暂无\"}";
			delMark = false;
		}else {
			datas = "{\"list\":[";
			for (int i = 0; i < ResultList.size(); i++) {
				if (datas.equals("{\"list\":[")) {
					datas += ResultList.get(i).getid();
				}else {
					datas +=","+ResultList.get(i).getid();
				}
			}
		}
		datas += "]}";
		Message msg = mHandler.obtainMessage();
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		runs = false;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		if (Option.change) {
			bg.setBackgroundDrawable(this.getResources().getDrawable(Tools.bg[Option.step]));
		}
		initData();
		super.onResume();
	}
}
