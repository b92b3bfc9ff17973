/*
 * Stand-in for JPush's JPushInterface (push service, not rebuilt here): the app registers with
 * the push service and reports its activity lifecycle; with no push service there is nothing
 * to register with, so the calls only log. No push message ever arrives.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.i(TAG, "push service stand-in: init " + context.getPackageName());
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "push service stand-in: onResume " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "push service stand-in: onPause " + activity.getLocalClassName());
	}
}
