/*
 * Reports whether the device has a connected active network; a null network or a disconnected one
 * yields false.
 */
package com.milelio.fool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonTool {

	// 有否网络连接
	public static boolean hasInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo current = connectivity.getActiveNetworkInfo();
		if (current == null) {
			return false;
		} else if (current.isConnected()) {
			// Both branches return true, so roaming does not change the result.
			if (current.isRoaming()) {
				return true;
			} else {

				return true;
			}
		}
		return false;
	}

}
