// Stand-in for the ad SDK's AdView (the real SDK is not rebuilt here): a view
// that the layouts inflate and whose loadAd shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/**
	 * Ignores the layout's ad attributes, which the SDK's AdView reads.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
