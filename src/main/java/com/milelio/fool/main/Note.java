/*
 * Shows a category menu inside a WebView page loaded from the app's assets. Once the page finishes
 * loading, the code restores the cached menu from private storage. It then either asks the server
 * for a data package (when online) or falls back to local data. A package path in the reply makes
 * the app download the package to external storage, unzip it, and rebuild the menu JSON from the
 * local category file. Every route ends by posting to mHandler, whose handler pushes the static
 * datas into the page's cats function and dismisses the spinner. A link click inside the page is
 * intercepted and opens NoteList for that category.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.CommonTool;
import com.milelio.fool.R;
import com.milelio.fool.module.HttpClient;
import com.milelio.fool.node.CatNode;
import com.milelio.fool.tool.Constant;
import com.milelio.fool.tool.Tools;
import com.milelio.fool.tool.UncompressFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note extends Activity {
	private AdView adView;

	/**
	 * Menu JSON shared by every loading step and by OpenListView. It is static, so it outlives the
	 * activity. showDatas rebuilds it, load restores it and save persists it; values shorter than
	 * 5 or 6 characters are treated as "nothing loaded".
	 */
	public static String datas = "";

	/**
	 * Category total kept as a string, taken from the category file's "totle" key. It is sent to
	 * the server as the max parameter and used by OpenListView to turn a per value into an array
	 * index.
	 */
	public static String news_Max = "0";
	private String story_src;
	private WebView mWebView;
	private Handler mHandler;
	private JSONArray jArray;
	private String[] jsoname;
	private List<CatNode> list = new ArrayList<CatNode>();
	public LinearLayout bg;
	private String down_time = "0";
	private String intTime = "";
	private boolean download;
	/**
	 * Set on the network thread in HttpClientCallBack and read on the separate download thread
	 * that the same method starts.
	 */
	InputStream is;

	@Override
	protected void onResume() {
		// Reapplies the background picked by Option.step from Tools.bg whenever Option.change is
		// set.
		if(Option.change){
			bg.setBackgroundDrawable(getResources().getDrawable(Tools.bg[Option.step]));
		}
		if (adView != null)
			adView.loadAd(new AdRequest());
		super.onResume();
	}

	private ProgressDialog pDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		bg = (LinearLayout) findViewById(R.id.bg);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("loading...");
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
		// Created on the main thread, so messages posted from worker threads run LoadMenu on the
		// UI thread. It must exist before initView, because the page-load callback can lead
		// straight to a post.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				LoadMenu();
			}
		};
		// The page, and all loading chained to it, is set up only when external storage is
		// mounted, since the data package and the category file live there.
		if (!checkSdcard())
			Toast.makeText(this, getString(R.string.str_err_nosd),
					Toast.LENGTH_LONG).show();
		else
			initView();
	}

	private boolean checkSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	@Override
	protected void onPause() {
		// Persists datas and news_Max each time the activity leaves the foreground, so the next
		// load can restore them.
		save();
		super.onPause();
	}

	private void OpenListView(String url) {
		try {
			Intent i = new Intent(Note.this, NoteList.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("url", url);
			// The category index is news_Max minus per; for example, news_Max "12" with url "10"
			// selects index 2, and that entry's name becomes the title. A non-numeric value or an
			// out-of-range index is caught below, and nothing is opened.
			i.putExtra(
					"title",
					new JSONArray(new JSONObject(datas).getString("cat"))
							.getJSONObject(
									Integer.valueOf(news_Max).intValue()
											- Integer.valueOf(url).intValue())
							.getString("name"));
			startActivity(i);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		// Colour 0 is fully transparent, so the layout background set through bg shows behind the
		// page.
		mWebView.setBackgroundColor(0);
		mWebView.loadUrl("file:///android_asset/docroot/index.html");
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the page encodes the selected category as JSON after the host prefix
				String newurl = url.substring("http://jokes.ab.example/"
						.length());
				JSONObject jsonObject;
				try {
					// Turns %22 back into double quotes so the remainder parses as JSON. Only its
					// per value is used.
					jsonObject = new JSONObject(newurl.replaceAll("%22", "\""));
					OpenListView(jsonObject.getString("per"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Always returns true, so the WebView never navigates away from the menu page.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					// Runs only after the page reports full progress, so the cats function exists
					// by the time LoadMenu calls it.
					initData();
				}

			}
		});
	}

	/**
	 * pass the category data to the web page
	 */
	private void LoadMenu() {
		// escapeJs is needed because datas is embedded inside a single-quoted JavaScript string
		// literal.
		String javascript = "javascript:cats('" + NoteList.escapeJs(datas)
				+ "');";
		mWebView.loadUrl(javascript);
		if (pDialog != null)
			pDialog.dismiss();
	}

	/**
	 * load data from network
	 */
	private void initData() {
		// Loads the cache first, so the request sends the cached news_Max and the offline fallback
		// can reuse the cached datas.
		load();

		if (!CommonTool.hasInternet(this)) {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_LONG).show();
			loadLocatData();
		} else {
			// The request runs off the UI thread; HttpClientCallBack therefore also runs on this
			// worker thread.
			new Thread() {
				public void run() {
					HttpClientCallBack(HttpClient
							.GetBookMenu("http://jokes-api.example/messageApi.php?action=getJokezip&type=fool&max="
									+ news_Max));
				}
			}.start();
		}

	}

	/**
	 * handle the server response: download and unpack a new data package,
	 * or show the data already present
	 * 
	 * @param buf server response
	 */
	protected void HttpClientCallBack(String buf) {
		System.out.println("HttpClientCallBack:" + buf);
		try {
			download = false;
			JSONObject json = new JSONObject(buf);
			// A reply without a "path" key throws here and ends in loadLocatData through the outer
			// catch.
			final String path = json.getString("path");
			if (!json.isNull("path"))
				if (!path.equals("") && path.length() >= 5) {
					// down start
					try {
						URL myURL = new URL(path);
						System.out.println("myURL:" + myURL);
						HttpURLConnection httpconn = (HttpURLConnection) myURL
								.openConnection();
						if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = httpconn.getInputStream();
							System.out.println("is:" + is);
							// Only an explicit zero length is rejected; an unknown length (-1)
							// still goes on to the copy.
							if (httpconn.getContentLength() != 0) {
								if (is == null) {
									throw new RuntimeException(
											"stream is null");
								}
								// The copy runs on another thread in 1 MiB chunks into a file on
								// external storage. After that, the package is unzipped into the
								// data directory, the zip is deleted, and showDatas rebuilds the
								// menu from the fresh files.
								new Thread() {
									public void run() {
										try {
											System.out.println("thread()  run()");
											FileOutputStream fos = new FileOutputStream(
													Constant.sdcardlist
															+ Constant.FILENAME[7]
															+ "/");
											byte[] b = new byte[1024 * 1024];
											for (int ch; (ch = is.read(b)) != -1;) {
												fos.write(b, 0, ch);
											}
											is.close();
											download = true;
											// unzip
											if (download) {
												UncompressFile
														.unZip(
																Constant.sdcardlist
																		+ Constant.FILENAME[7]
																		+ "/",
																Constant.sdcardlist
																		+ Constant.FILENAME[0]
																		+ Constant.FILENAME[1]);
												// delete zip file
												DelZip(Constant.sdcardlist
														+ Constant.FILENAME[7]);
												// refresh list
												showDatas();
											}
											fos.close();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (SQLException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
											loadLocatData();
										}

									}
								}.start();
							} else {
								throw new RuntimeException(
										"Cannot learn file size!");
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"File decompression success!",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A connection or read failure falls back to whatever data is available
						// locally.
						loadLocatData();
					}

				} else {
					if (!datas.equals("") && datas.length() >= 5) {
						System.out.println("path not be null");
						mHandler.sendMessage(mHandler.obtainMessage());
					} else {
						System.out
								.println("HttpClientCallBack   data.equals=0");
						showDatas();
					}
				}
		} catch (JSONException e) {
			e.printStackTrace();
			loadLocatData();
		}
	}

	/**
	 * load data from local
	 */
	protected void loadLocatData() {
		// A datas shorter than 6 characters (including the "null" that load can produce) counts as
		// empty, so the category file is read again. Otherwise the cached menu is pushed after the
		// calling thread sleeps one second.
		if (datas.equals("") || datas.length() < 6) {
			showDatas();
		} else {
			try {
				Thread.sleep(1000);
				mHandler.sendMessage(mHandler.obtainMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletion errors are only printed; the boolean result of delete is not checked.
	 */
	private void DelZip(String path) {
		try {
			File f = new File(path);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * read the local category file and build the menu data
	 */
	private void showDatas() {
		// Reading the file and building the menu happen on a background thread, which posts to
		// mHandler 500 ms after finishing. If the file can't be opened, the IOException handler
		// prints the error and nothing is posted.
		final Thread t = new Thread() {
			public void run() {
				try {
					FileReader fileReader = null;
					BufferedReader bufReader = null;
					story_src = "";
					// Clearing first keeps repeated calls from duplicating categories.
					list.clear();
					File file = new File(Constant.sdcardlist
							+ Constant.FILENAME[0] + Constant.FILENAME[1]
							+ Constant.FILENAME[2] + Constant.FILENAME[3]
							+ Constant.FILENAME[6]);
					fileReader = new FileReader(file);
					bufReader = new BufferedReader(fileReader);
					String line = null;
					line = bufReader.readLine();
					while (line != null) {
						story_src += line;
						line = bufReader.readLine();
					}
					// Starts the rebuilt JSON. The first entry opens the array with "[", and each
					// later entry is prefixed with a comma.
					datas = "{\"cat\":";
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(story_src);
						// news_Max changes only when the file has a "totle" key; otherwise the
						// previous value is kept.
						if (!jsonObject.isNull("totle"))
							news_Max = jsonObject.getString("totle");

						if (!jsonObject.isNull("cat")) {
							jArray = new JSONArray(jsonObject.getString("cat"));
							jsoname = new String[jArray.length()];
							for (int i = 0; i < jArray.length(); i++) {
								// Every category must have name, per, img, hot and news keys. A
								// missing key throws, which stops the loop and keeps the entries
								// added so far.
								CatNode catNode = new CatNode(jArray
										.getJSONObject(i).getString("name"), jArray
										.getJSONObject(i).getString("per"), jArray
										.getJSONObject(i).getString("img"), jArray
										.getJSONObject(i).getString("hot"), jArray
										.getJSONObject(i).getString("news"));
								list.add(catNode);
							}
						}
						for (int i = 0; i < list.size(); i++) {
							// The img value becomes an absolute path by prefixing the data
							// directory. name and per are quoted without escaping, while news and
							// hot are written unquoted, so they must already be JSON literals.
							if (datas.equals("{\"cat\":"))
								datas += "[{" + "\"name\":" + "\""
										+ list.get(i).getName() + "\","
										+ "\"per\":" + "\""
										+ list.get(i).getPer() + "\","
										+ "\"img\":" + "\""
										+ Constant.sdcardlist
										+ Constant.FILENAME[0]
										+ Constant.FILENAME[1]
										+ list.get(i).getImg() + "\","
										+ "\"news\":" + list.get(i).getNews()
										+ "," + "\"hot\":"
										+ list.get(i).getHot() + "}";
							else
								datas += ",{" + "\"name\":" + "\""
										+ list.get(i).getName() + "\","
										+ "\"per\":" + "\""
										+ list.get(i).getPer() + "\","
										+ "\"img\":" + "\""
										+ Constant.sdcardlist
										+ Constant.FILENAME[0]
										+ Constant.FILENAME[1]
										+ list.get(i).getImg() + "\","
										+ "\"news\":" + list.get(i).getNews()
										+ "," + "\"hot\":"
										+ list.get(i).getHot() + "}";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Closes the document. An empty list gives {"cat":[],"totle":0}, while two
					// entries give [{…},{…}],"totle":2. Here totle is the list size, not the
					// file's totle.
					datas += (list.isEmpty() ? "[" : "") + "],\"totle\":"
							+ list.size() + "}";
					bufReader.close();
					fileReader.close();
					Thread.sleep(500);
					mHandler.sendMessage(mHandler.obtainMessage());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Stores both values as a Properties file in private app storage. Write failures are ignored.
	 */
	public void save() {
		Properties pr = new Properties();
		pr.put("datas_", String.valueOf(datas));
		pr.put("news_Max_", String.valueOf(news_Max));

		try {
			FileOutputStream fout = openFileOutput("a_sms.txt",
					MODE_PRIVATE);
			pr.store(fout, "");
			fout.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}

	public void load() {
		Properties pr = new Properties();
		try {
			FileInputStream fin = openFileInput("a_sms.txt");
			pr.load(fin);
			fin.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
		// A missing key makes pr.get return null, which String.valueOf turns into the text "null".
		// Its length of 4 is caught by the length checks elsewhere.
		datas = String.valueOf((pr.get("datas_")));
		news_Max = String.valueOf(pr.get("news_Max_"));
	}

}
