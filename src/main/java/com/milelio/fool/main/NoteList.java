/*
 * Shows one category of list entries in a WebView page, ten entries per page. On start a
 * background thread makes sure a per-key cache file holds the server's list JSON: it downloads the
 * list when the file is absent or shorter than 10 bytes, and for the key equal to Note.news_Max it
 * refreshes the list against a timestamp kept in private storage. initData then parses the cached
 * file, and LoadListData builds one page of entries off the UI thread and hands it through a
 * Handler to LoadMenu, which passes it to the page's JavaScript. Taps in the page come back as
 * intercepted URLs carrying JSON, which either open NoteDetail or ask for the next page.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.R;
import com.milelio.fool.module.HttpClient;
import com.milelio.fool.node.DetailNode;
import com.milelio.fool.tool.Constant;
import com.milelio.fool.tool.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteList extends Activity {
	private JSONObject jsonObject_list;
	List<DetailNode> list;
	private String name;
	private String key;
	private Handler mHandler;
	private WebView mWebView;
	private Iterator<String> iterator;
	String[] strings;
	/**
	 * Pagination cursor. listIndex is the next position in the sorted key array and number counts
	 * the entries emitted so far; both survive across LoadListData calls, so each call continues
	 * where the last one stopped.
	 */
	public int listIndex=0;
	public int number=0;
	public static String datas = "";
	/**
	 * Total number of entries in the list object, set by LoadListData and used by LoadMenu to
	 * derive the page count.
	 */
	private int count=0;
	private String story_list_src = "";
	private boolean nextEnd = false;
	/**
	 * Lets only one tap act at a time. It is cleared when a tap is handled or the activity pauses,
	 * and set again by LoadMenu and onResume.
	 */
	private boolean click = true;
	/**
	 * Page number requested by the page; LoadListData stops emitting once number reaches
	 * showMore*10.
	 */
	private int showMore = 1;
	/**
	 * Last server timestamp, read by load and sent with the next request; it stays "0" when no
	 * saved value exists.
	 */
	public String Max_time="0";
	private AdView adView;
	public LinearLayout bg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		bg = (LinearLayout)findViewById(R.id.bg);
		adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The "url" extra is used as the list key: it names the cache file and is sent as the
		// request's per parameter.
		key = extras.getString("url");
		name = extras.getString("title");
		setTitle(name);
		initView();
	}
	private void OpenDetailView(String url){
		Intent intent = new Intent(NoteList.this,NoteDetail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", name);
		intent.putExtra("url", url);
		intent.putExtra("strings", strings);
		intent.putExtra("story_list_src", story_list_src);
		startActivity(intent);
	}
	private void initView() {
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setBackgroundColor(0);
		mWebView.loadUrl("file:///android_asset/docroot/list.html");
		//存储密码用户名
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Strips the fixed prefix length from the intercepted URL and turns %22 back into
				// quotes, leaving the JSON the page encoded into its link, e.g. {"id":"7"} or
				// {"page":"2"}.
				int size ="http://list.app.example/".length();
				String newurl = url.substring(size,url.length());
				JSONObject jsonObject;
				try {
					String r = newurl.replaceAll("%22", "\"");
					jsonObject = new JSONObject(r);
					if(!jsonObject.isNull("id")){
						if (click) {
							// click is true at this point, so this always clears it and blocks
							// further taps until LoadMenu or onResume sets it again.
							click = click ? false : true;
							OpenDetailView(jsonObject.getString("id"));
						}
					}else if(!jsonObject.isNull("page")){
						if (click) {
							click = click ? false : true;
							// Raising showMore lets LoadListData emit the next ten entries,
							// starting where the cursor stopped.
							showMore = Integer.valueOf(jsonObject.getString("page"));
							LoadListData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Returning true keeps the WebView on the list page for every intercepted link.
				return true;
			}
			
		});
		new Thread() {
			public void run() {
				try {
					// A cache file of fewer than 10 bytes is treated as missing and downloaded
					// again.
					if (scanSDcard(Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1], "list"+key+".txt")&&new File(Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1], "list"+key+".txt").length()>=10) {
						if (key.equals(Note.news_Max)) {
							// Only the key equal to Note.news_Max is refreshed; other keys keep
							// their first download. load must run first so that the request
							// carries the stored timestamp.
							load();
							JSONObject jObject = new JSONObject(HttpClient.GetBookMenu("http://api.app.example/messageApi.php?action=getJokeList&type=fool&per="+key+"&timestamp="+Max_time));
							save(jObject.getString("timestamp"));
							// The cache is rewritten only when the server reports a non-empty list
							// for that timestamp; the new timestamp is saved either way.
							if(!jObject.isNull("list")&&!jObject.getString("list").equals("")){
								copyByByte("http://api.app.example/messageApi.php?action=getJokeList&type=fool&per="+key+"&timestamp="+Max_time,Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1]+"list"+key+".txt");
							}
						}
					}else {
						new File(Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1]+"list"+key+".txt").createNewFile();
						// The first download uses the starting timestamp that Constant.timestamp
						// holds for this key, so the key must parse as an integer index.
						copyByByte("http://api.app.example/messageApi.php?action=getJokeList&type=fool&per="+key+"&timestamp="+Constant.timestamp[Integer.valueOf(key)],Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1]+"list"+key+".txt");
						if (key.equals(Note.news_Max)) {
							Max_time = new JSONObject(HttpClient.GetBookMenu("http://api.app.example/messageApi.php?action=getJokeList&type=fool&per="+key+"&timestamp="+Max_time)).getString("timestamp");
							save(Max_time);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// initData runs on the UI thread whether or not the download succeeded, so it
				// reads whatever the cache file holds.
				runOnUiThread(new Runnable() {
					public void run() {
						initData();
					}
				});
			}
		}.start();
	}
	/**
	 * Copies the whole response body of fileSrc into fileDesc in chunks of up to 1 MiB,
	 * overwriting the file. Errors are only printed, so callers cannot tell a failed copy from a
	 * good one.
	 */
	public void copyByByte(String fileSrc, String fileDesc) {
		try {
			URL myURL = new URL(fileSrc);
		        	URLConnection ucon = myURL.openConnection();
		        	InputStream is = ucon.getInputStream();
		    		FileOutputStream fos = new FileOutputStream(fileDesc);
			int byteread = 0;
		    byte[] buffer = new byte[1048576];//缓存大小
			while ((byteread = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteread);
			}
			is.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns whether dirPath directly contains an entry named filename, printing each name it
	 * checks; it does not look into subdirectories.
	 */
	private boolean scanSDcard(String dirPath, String filename) {
		File path = new File(dirPath);
		File[] files = path.listFiles(); // 读取目录
		boolean b = false;
		for (File f : files) {
				System.out.println("*" + f.getName());
				if (f.getName().equals(filename)) {
					b = true;
					break;
				}
		}
		return b;
	}
	//加载列表
	private void LoadMenu(){
		// The third argument is count/10+1, e.g. 25 entries give 3 and 30 give 4. Re-enabling
		// click here releases the tap gate once the page has its new data.
		String javascript="javascript:list('"+showMore+"','"+escapeJs(datas)+"','"+(count/10+1)+"');";
	 	mWebView.loadUrl(javascript);
	 	click = true;
	}
	static String escapeJs(String s) {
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
	 * Reads the timestamp from the private properties file max_time.txt. If the file is missing or
	 * unreadable, Max_time keeps its previous value; if the file lacks the key, Max_time becomes
	 * the text null.
	 */
	public void load(){//读取时间
		Properties props = new Properties();
		try {
			FileInputStream fis = openFileInput("max_time.txt");
			props.load(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
		Max_time = String.valueOf(props.get("timestamp"));
	}

	/**
	 * Overwrites max_time.txt with the single timestamp property; write errors are ignored.
	 */
	public void save(String max_time) {//保存时间
		Properties props = new Properties();
		props.put("timestamp", String.valueOf(max_time));
		try {
			FileOutputStream fos = openFileOutput("max_time.txt",MODE_PRIVATE);
			props.store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

	}
	/**
	 * Reads the cache file line by line and parses its list member into jsonObject_list. On an I/O
	 * or JSON error the list object stays as it was, and LoadListData still runs.
	 */
	private void initData(){
		nextEnd = false;
		try {
			File readFile =new File(Constant.sdcardlist+Constant.FILENAME[0]+Constant.FILENAME[1]+"list"+key+".txt");
			FileReader fistreamReader =new FileReader(readFile); 
			BufferedReader bufferedReader =new BufferedReader(fistreamReader); 
	      	String line = bufferedReader.readLine(); 
	        while(line != null){ 
	            // Line breaks are dropped, and lines are appended to whatever story_list_src
	            // already holds; the same text is later passed to NoteDetail.
	            story_list_src = story_list_src+line;
	            line = bufferedReader.readLine(); 
	        }
	        bufferedReader.close();
	        fistreamReader.close();
	        JSONObject jsonObject = new JSONObject(story_list_src);
			jsonObject_list= new JSONObject(jsonObject.getString("list"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        LoadListData();    
	}
	/**
	 * 读取列表
	 */
	private void LoadListData(){
		// The Handler is created on the calling thread, which is the UI thread, so LoadMenu runs
		// there once the worker posts its message.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try{
					 // datas is restarted on every call, so each message carries only the entries
					 // added by this call and not the pages shown before.
					 datas = "{\"list\":[";
					 try {
						strings = new String[jsonObject_list.length()];
						iterator = jsonObject_list.keys(); 
						int i = 0;
						while (iterator.hasNext()) {
							strings[i++] = iterator.next();
						}
						String temp;
						// Orders the keys numerically, largest first, by swapping pairs. A key
						// that is not an integer throws NumberFormatException, which the outer
						// catch swallows, so no page is sent.
						for(int m=0;m<(strings.length)-1;m++){
							for(int j=m+1;j<strings.length;j++){
								if (Integer.valueOf(strings[m])<Integer.valueOf(strings[j])) {
									temp=strings[m];
									strings[m]=strings[j];
									strings[j]=temp;
								}
							}
						}
						count = jsonObject_list.length();
						while (listIndex < strings.length) {
							// Example: with showMore 2 and 25 entries, a second call continues
							// from listIndex 10 and stops when number reaches 20.
							if (number < (showMore*10)&&number<(count)) {
								String j = strings[listIndex];
								String c = jsonObject_list.getString(j);
				 				JSONObject jObj = new JSONObject(c);
				 		        	if (datas.equals("{\"list\":[")) {
				 		        		datas += "{";
				 		        	}else {
				 		        		datas +=",{";
				 		        	}
				 		        	int k=0;
				 				// Each entry's fields are re-serialized with every value quoted as
				 				// a string, e.g. {"id":"3","title":"x"}.
				 				for(Iterator<?> iter=jObj.keys();iter.hasNext();){ 
				 				     String key =(String)iter.next(); 
				 				     String value =jObj.getString(key);
				 				     if (k==0) {
				 				    	datas +=JSONObject.quote(key)+":"+JSONObject.quote(value);
				 				    }else {
				 				    	datas +=","+JSONObject.quote(key)+":"+JSONObject.quote(value);
				 				    }
				 				    k++;
				 				} 
			 			    datas +="}";
			 			    number++;listIndex++;
			 			   	}else {
			 			   		break;
			 			   	}
						}
						if (iterator.hasNext()==false) {
							nextEnd = true;
						}else {
							nextEnd = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					datas += "]}";
					// The worker waits one second before posting the message that triggers
					// LoadMenu.
					Thread.sleep(1000);
					 Message msg = mHandler.obtainMessage();
					 mHandler.sendMessage(msg);
				}catch(Exception e){
				}
			 }
		 }.start();
	}
	@Override
	protected void onResume() {
		// Reopens the tap gate when the activity returns, for example from NoteDetail.
		click = true;
		// Option.change and Option.step carry the background choice made on the Option screen.
		if (Option.change) {
			bg.setBackgroundDrawable(this.getResources().getDrawable(Tools.bg[Option.step]));
		}
		if (adView!=null) {
			adView.loadAd(new AdRequest());
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		click = false;
		super.onPause();
	}
}
