/*
 * Lets the user pick one of five background choices, stored in the static fields step and change,
 * which NoteList and NoteMark read in onResume. Touch handling swaps button drawables to highlight
 * the pressed button and shows a dialog on release. onClick, which runs after the release, records
 * which button was chosen.
 */
package com.milelio.fool.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.milelio.fool.R;
import com.milelio.fool.tool.Tools;

public class Option extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Set true by onClick; cleared at each touch release just before onClick runs.
	 */
	public static boolean change = false;
	/**
	 * Index into Tools.bg and the button drawable arrays; it is always the position of one of the
	 * five buttons.
	 */
	public static int step = 0;
	public MediaPlayer mPlayer = null;
	/**
	 * Five buttons whose ids come from Tools.btn, in the same order as step.
	 */
	Button[] btn = new Button[5];
	private AdView adView;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		for (int i = 0; i < btn.length; i++) {
			btn[i] = (Button)findViewById(Tools.btn[i]);
			btn[i].setOnClickListener(this);
			btn[i].setOnTouchListener(this);
		}
	}
	@SuppressWarnings("deprecation")
	public void mMakeTextToast(String str, boolean isLong) {
		new AlertDialog.Builder(this).setMessage(str)
				.setPositiveButton(getResources().getText(R.string.btn_ok).toString(),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < btn.length; i++) {
			if (v.getId() == btn[i].getId()) {
				// The button's position becomes the background index.
				step = i;
				change = true;
			}
		}
	}
	@Override
	protected void onResume() {
		// Highlights the stored choice each time the screen returns.
		btn[step].setBackgroundDrawable(this.getResources().getDrawable(Tools.btnbg_[step]));
		if (adView!=null) {
			adView.loadAd(new AdRequest());
		}
		super.onResume();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 按下和抬起不消费事件，以便 onClick 仍被调用
		boolean handled = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < btn.length; i++) {
				if (v.getId() == btn[i].getId()) {
					btn[i].setBackgroundDrawable(this.getResources().getDrawable(Tools.btnbg_[i]));
				}else {
					btn[i].setBackgroundDrawable(this.getResources().getDrawable(Tools.btnbg[i]));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// change is cleared here, and the onClick that follows this release sets it back to
			// true for the chosen button.
			change = false;
			for (int i = 0; i < btn.length; i++) {
				if (v.getId() == btn[i].getId()) {
					btn[i].setBackgroundDrawable(this.getResources().getDrawable(Tools.btnbg_[i]));
					mMakeTextToast(this.getResources().getText(R.string.win).toString(), false);
				}else {
					btn[i].setBackgroundDrawable(this.getResources().getDrawable(Tools.btnbg[i]));
				}
			}
			break;
		// Actions other than down and up are consumed by returning true.
		default:
			handled = true;
			break;
		}
		return handled;
	}
}
