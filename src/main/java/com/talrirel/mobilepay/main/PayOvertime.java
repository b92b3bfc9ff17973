/*
 * Shows the payment timeout screen that MoreBanks opens once its countdown has ended. Its one
 * button exits the flow through AppManager using the notify class name of the shared order. The
 * two button images load before setButton so the touch listener can swap them, and the back key is
 * swallowed.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;

import com.talrirel.mobilepay.ui.LayoutPayOvertime;
import com.talrirel.mobilepay.util.AssetsHelper;

/* 支付超时页面 */
public class PayOvertime extends Activity {

	private LayoutPayOvertime lpo;

	private Button btn_payovertime_close;

	private BitmapDrawable bd_bt_btn_simple;
	private BitmapDrawable bd_bt_btn_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		lpo = new LayoutPayOvertime(this);
		setContentView(lpo);
		btn_payovertime_close = lpo.getBack();
		Bitmap bt_btn_simple = AssetsHelper.getImageFromAssetsFile(this,
				"btn_simple.9.png");
		bd_bt_btn_simple = new BitmapDrawable(bt_btn_simple);

		Bitmap bt_btn_pressed = AssetsHelper.getImageFromAssetsFile(this,
				"btn_pressed.9.png");
		bd_bt_btn_pressed = new BitmapDrawable(bt_btn_pressed);
		setButton();
	}

	private void setButton() {
		btn_payovertime_close.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The order is read at click time, so AppManager must still hold one then.
				AppManager.getInstance().exit(
						PayOvertime.this,
						AppManager.getInstance().getOrderInfo()
								.getNotify_classname());
			}
		});
		btn_payovertime_close.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after the image swap lets the click listener receive the tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_btn_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_btn_simple);
				}
				return false;
			}
		});
	}
	
	/*
	 * 屏蔽返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing the back key forces the exit through the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
