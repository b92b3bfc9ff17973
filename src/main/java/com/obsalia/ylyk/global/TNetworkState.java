/*
 * Each check reads the current active network from ConnectivityManager. A missing service or no
 * active network makes every check false.
 */
package com.obsalia.ylyk.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/* 网络状态判断 */
public class TNetworkState {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/* 有可用的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// "Available" only says the network could be used, not that it is connected.
		return info != null && info.isAvailable();
	}

	/* 当前网络已连接 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/* 当前连接的是 WIFI */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Wi-Fi counts only while it is connected.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
