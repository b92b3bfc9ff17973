/*
 * Tells the user a card is frozen and closes the payment flow from its button. onCreate reads
 * freezeInfo from the intent extras, loads the button images, chooses one of three fixed messages
 * and wires the button. The button exits through AppManager with the notify class name of the
 * shared order, and the back key is consumed.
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

import com.talrirel.mobilepay.ui.LayoutPayFreeze;
import com.talrirel.mobilepay.util.AssetsHelper;

/* 支付冻结页面 */
public class PayFreeze extends Activity {

	private LayoutPayFreeze lpf;

	private String freezeInfo;

	private TextView tv_tip;
	private Button btn_payfreeze_close;

	private BitmapDrawable bd_bt_btn_simple;
	private BitmapDrawable bd_bt_btn_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		lpf = new LayoutPayFreeze(this);
		setContentView(lpf);
		Bundle bundle = this.getIntent().getExtras();
		// The intent needs extras, though freezeInfo itself may be absent.
		freezeInfo = (String) bundle.get("freezeInfo");
		tv_tip = lpf.getTip();
		btn_payfreeze_close = lpf.getBack();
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
		 
		// Calling equals on the constant keeps a missing freezeInfo from throwing; a null or
		// unmatched code leaves the layout's default tip.
		if ("pay_err_lock".equals(freezeInfo)) {
			tv_tip.setText("抱歉，您已经连续支付失败三次！\n" 
					+ "为了您的用卡安全，该卡已被冻结，隔日解冻");
		} else if ("vld_cd_lock".equals(freezeInfo)) {
			tv_tip.setText("抱歉，您已经连续输错三次短信验证码！\n"
							+ "为了您的用卡安全，该卡已被冻结，隔日解冻");
		} else if ("console_lock".equals(freezeInfo)) {
			tv_tip.setText("抱歉，该卡已被冻结，无法完成支付");
		}

	}

	private void setButton() {
		btn_payfreeze_close.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The order is read at click time, so AppManager must still hold one then.
				AppManager.getInstance().exit(
						PayFreeze.this,
						AppManager.getInstance().getOrderInfo().getNotify_classname());
			}
		});
		btn_payfreeze_close.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on down and the plain image on up; returning false
				// leaves the tap to the click listener.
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
		
		// Back is consumed, so the screen can be left only through the button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
