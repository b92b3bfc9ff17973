/*
 * Shows a short, centred toast whose default view is replaced by a dark, mostly opaque bar holding
 * an icon and the message in white. The two public methods differ only in the icon.
 */
package com.obsalia.ylyk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;

/* 带图标的提示：成功与失败用不同的图标区分 */
public class ToastUtils {

	public static void ToastSuccess(Context context, String msg) {
		show(context, msg, R.drawable.success);
	}

	public static void ToastFailed(Context context, String msg) {
		show(context, msg, R.drawable.fialed);
	}

	private static void show(Context context, String msg, int iconId) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(0xCC000000);
		// Converts 10 dp to pixels: at density 2.0 this is 20 px on every side, and the text keeps
		// the same gap from the icon.
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconId);
		layout.addView(icon);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(0xFFFFFFFF);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
