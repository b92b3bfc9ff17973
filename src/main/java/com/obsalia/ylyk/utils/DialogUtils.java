/*
 * Keeps at most one loading dialog on screen through a static reference. showProgressDialog
 * replaces any dialog already shown, and closeProgressDialog dismisses the dialog and forgets it.
 * Both methods are synchronized on the class.
 */
package com.obsalia.ylyk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.R;

/* 全局唯一的圆圈进度框：请求前显示，请求结束（InvokeHttpsService）后关闭 */
public class DialogUtils {
	private static Dialog progressDialog;

	public static synchronized void showProgressDialog(Context context, String message) {
		// 已有进度框时先关掉，只留一个
		closeProgressDialog();
		// A finishing Activity can no longer show windows, so this returns after the old dialog
		// has already been closed.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.load_animation));
		tipTextView.setText(message);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// The back key cancels the dialog but taps outside it don't. A cancelled dialog keeps its
		// static reference until the next close or show.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		try {
			dialog.show();
			// The reference is stored only after show() succeeds, so a failed show leaves it null.
			progressDialog = dialog;
		} catch (Exception e) {
			// 窗口已失效（界面已关闭）时不显示
			e.printStackTrace();
		}
	}

	public static synchronized void closeProgressDialog() {
		if (progressDialog == null) {
			return;
		}
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// 所属界面已销毁时窗口已不在
			e.printStackTrace();
		}
		progressDialog = null;
	}
}
