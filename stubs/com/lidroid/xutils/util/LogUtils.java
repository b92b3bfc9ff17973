/*
 * Stand-in for xUtils 2's LogUtils (not served by any registry here): logs a message to
 * android.util.Log, tagged with the simple name of the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		Log.d(callerTag(), content);
	}

	public static void e(String content) {
		Log.e(callerTag(), content);
	}

	private static String callerTag() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 3) {
			return "LogUtils";
		}
		String name = stack[2].getClassName();
		name = name.substring(name.lastIndexOf('.') + 1);
		int inner = name.indexOf('$');
		return inner > 0 ? name.substring(0, inner) : name;
	}
}
