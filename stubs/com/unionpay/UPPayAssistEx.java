/*
 * Stand-in for UnionPay's UPPayAssistEx (billing, not rebuilt here): startPay reports the
 * plugin as present and answers unpaid. The caller's onActivityResult receives, for request
 * code 10, an Intent whose extra "pay_result" is "cancel", as when the user leaves the
 * payment screen without paying.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

	private static final String TAG = "UPPayAssistEx";

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/** The request code the callers' onActivityResult handles for this payment. */
	private static final int REQUEST_CODE = 10;

	public static int startPay(final Activity activity, String spId, String sysProvider,
			String tn, String mode) {
		Log.i(TAG, "billing stand-in: order " + tn + " (mode " + mode + ") is not paid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", "cancel");
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot deliver the payment result", e);
				}
			}
		});
		return PLUGIN_VALID;
	}

	/** There is no plugin to install: the stand-in already reports it as present. */
	public static void installUPPayPlugin(Context context) {
		Log.i(TAG, "billing stand-in: no plugin to install");
	}
}
