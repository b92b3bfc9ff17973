/*
 * Shows the paid order's goods name, amount, merchant time and merchant name, taken from the order
 * held by AppManager, and leaves the flow through AppManager.exit when the button is tapped.
 * onCreate fetches the views and button images before setText and setButton, which need them. The
 * back key is consumed.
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
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutPaySucceed;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.math.BigDecimal;

/**
 * 支付成功，显示支付结果信息
 */
public class PaySucceed extends Activity {

	private LayoutPaySucceed lps;

	private TextView tvGoods_name;
	private TextView tvAmount;
	private TextView tvMer_Datetime;
	private TextView tvMer_name;
	private Button btn;
	private BitmapDrawable bd_bt_btn_simple;
	private BitmapDrawable bd_bt_btn_pressed;

	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		lps = new LayoutPaySucceed(this);

		setContentView(lps);
		// setText dereferences this order, so AppManager must hold one with the amount and
		// merchant time set.
		orderInfo = AppManager.getInstance().getOrderInfo();
		tvGoods_name = lps.getGoodsname();
		tvAmount = lps.getAmount();
		tvMer_Datetime = lps.getMerdatetime();
		tvMer_name = lps.getMername();
		btn = lps.getBack();
		Bitmap bt_btn_simple = AssetsHelper.getImageFromAssetsFile(this,
				"btn_simple.9.png");
		bd_bt_btn_simple = new BitmapDrawable(bt_btn_simple);

		Bitmap bt_btn_pressed = AssetsHelper.getImageFromAssetsFile(this,
				"btn_pressed.9.png");
		bd_bt_btn_pressed = new BitmapDrawable(bt_btn_pressed);

		setText();
		setButton();
	}

	private void setText() {
		tvGoods_name.setText(orderInfo.getGoods_name());
		String money = orderInfo.getAmount();
		// The amount must be a decimal string. setScale(2) without a rounding mode pads, so "12.5"
		// shows as 12.50元, while a value that would need rounding, such as 1.234, throws
		// ArithmeticException.
		BigDecimal bd = new BigDecimal(money);
		tvAmount.setText(bd.setScale(2) + "元");
		// Splits the first twelve characters into groups of four, two, two, two and two, and joins
		// them as yyyy.MM.dd HH:mm, ignoring anything after the twelfth character. A shorter value
		// throws StringIndexOutOfBoundsException.
		String dataTime = orderInfo.getMer_datetime().substring(0, 4) + "."
				+ orderInfo.getMer_datetime().substring(4, 6) + "."
				+ orderInfo.getMer_datetime().substring(6, 8) + " "
				+ orderInfo.getMer_datetime().substring(8, 10) + ":"
				+ orderInfo.getMer_datetime().substring(10, 12);
		tvMer_Datetime.setText(dataTime);
		tvMer_name.setText(orderInfo.getMer_name());
	}

	private void setButton() {
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AppManager.getInstance().exit(PaySucceed.this,
						AppManager.getInstance().getOrderInfo().getNotify_classname());
			}
		});
		btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after the image swap keeps the click listener working.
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

		// Back is consumed, so the result screen is left only through the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
