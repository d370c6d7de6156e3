/*
 * Splash activity that runs fullscreen and records the screen size in static fields. It starts a
 * worker thread that waits, prepares the app's files on external storage, then opens MainActivity
 * and closes itself. Preparing files means copying one bundled asset archive to storage and
 * unzipping it, unless a marker path already exists. When no storage is mounted, the worker sends
 * a message to a Handler made on the UI thread, which shows a long toast with the no-SD text.
 */
package com.milelio.fool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.milelio.fool.tool.Constant;
import com.milelio.fool.tool.UncompressFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Loading extends Activity implements Runnable {

	/**
	 * Cleared by gotonext, so the run loop normally makes a single pass.
	 */
	private boolean runs = true;
	public static int CANVAS_WIDTH;
	public static int CANVAS_HEIGHT;
	public Handler mHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// HideStatusBar requests a window feature, which Android accepts only before
		// setContentView, so this call must stay above it.
		HideStatusBar();
		DisplayMetrics dm = new DisplayMetrics();
		Loading.this.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获得分辨率大小
		CANVAS_WIDTH = dm.widthPixels;
		CANVAS_HEIGHT = dm.heightPixels;
		setContentView(R.layout.loading);
		new Thread(this).start();
		// Any message that reaches this Handler shows the same no-SD toast; the message's contents
		// are never read.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mMakeTextToast(
						Loading.this.getResources().getText(R.string.str_err_nosd)
								.toString(), true);

			}
		};
	}

	@Override
	public void run() {
		// If the thread is interrupted during a sleep before gotonext runs, the whole sleep, unzip
		// and sleep sequence is repeated.
		while (runs) {

			try {
				Thread.sleep(500);
				UntieZip();
				Thread.sleep(1000);
				gotonext();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void gotonext() {
		runs = false;
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP, together with finish below, keeps the splash screen out of the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		System.gc();
		finish();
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
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	protected void UntieZip() {

		if (!checkSdcard()) {
			// The toast must be shown on the UI thread, so the worker posts a message instead of
			// calling mMakeTextToast itself.
			mHandler.sendEmptyMessage(0);
			return;
		}

		File f = new File(Constant.sdcardlist + Constant.FILENAME[8]);// 第一次运行时目录有否生成
		// Extraction runs when either check fails: the FILENAME[8] path under sdcardlist is
		// missing, or no entry with that name sits at the root of external storage.
		if (!f.exists() || !scanSDcard(Constant.FILENAME[8])) {
			String path = "";
			try {
				// An empty path lists the root of assets; only the entry equal to FILENAME[5] is
				// copied into sdcardlist.
				String[] list = this.getResources().getAssets().list(path);// 引用资源的文件夹
				int count = list.length;
				for (int index = 0; index < count; index++) {
					String filename = list[index];
					if (filename.compareTo(Constant.FILENAME[5]) == 0) {
						File file = new File(Constant.sdcardlist, filename);
						InputStream in = getAssets().open(filename);
						OutputStream out = null;

						out = new FileOutputStream(file);

						byte[] tmp = new byte[1024 * 1024];
						int len = -1;
						// Copies in chunks of up to 1 MB and stops once read returns -1 at end of
						// stream.
						while ((len = in.read(tmp)) > 0) {

							out.write(tmp, 0, len);
						}

						in.close();
						out.close();
						// Unzips the copied archive into the FILENAME[0] folder under sdcardlist.
						UntieZip(
								Constant.sdcardlist + Constant.FILENAME[5] + "/",
								Constant.sdcardlist + Constant.FILENAME[0]);// 加压缩文件存放的路径
					}
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Unzips uppath into backpath, then deletes the archive; if unZip throws, the delete is
	 * skipped and the archive stays.
	 */
	private void UntieZip(String uppath, String backpath) {

		try {
			UncompressFile.unZip(uppath, backpath);
			File f = new File(uppath);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks only at the direct children of the external storage root and returns true on the first
	 * exact name match.
	 */
	private boolean scanSDcard(String filename) {
		File sdcard = android.os.Environment.getExternalStorageDirectory();
		File[] fs = sdcard.listFiles();
		boolean flag = false;
		for (File f : fs) {
			System.out.println("*" + f.getName());
			if (f.getName().equals(filename)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void HideStatusBar() {

		// Removes the title bar and sets the fullscreen flag on this activity's window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
	}
}
