/*
 * Shows why a payment failed, and its button leaves the payment flow through AppManager.exit using
 * a class name passed in the intent. onCreate reads the failure count, message and class name from
 * the intent extras and loads the two button images, then fills the text and wires the button. The
 * back key is swallowed, so the button is the only way out.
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

import com.talrirel.mobilepay.ui.LayoutPayFail;
import com.talrirel.mobilepay.util.AssetsHelper;

/* 支付失败页面 */
public class PayFail extends Activity {

	private LayoutPayFail lpf;

	private String errCount;
	private String errMassage;
	private String class_name;

	private Button btn;
	private TextView tv_info;

	private BitmapDrawable bd_bt_btn_simple;
	private BitmapDrawable bd_bt_btn_pressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		lpf = new LayoutPayFail(this);
		setContentView(lpf);

		// The intent must carry extras, and each value is cast to String, so a value of another
		// type throws ClassCastException.
		Bundle bundle = this.getIntent().getExtras();
		errCount = (String) bundle.get("pay_err_count");
		errMassage = (String) bundle.get("err_msg");
		class_name = (String) bundle.get("notify_classname");

		btn = lpf.getBack();
		tv_info = lpf.getInfo();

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

		if (errCount != null) {
			// errCount must be a decimal integer or NumberFormatException is thrown. With 1, the
			// text says 3 - 1 = 2 tries remain; with 3, it says the card is frozen; 0 or more than
			// 3 leaves the text unchanged.
			int times = new Integer(errCount).intValue();
			if (times > 0 && times < 3) {
				int lesstimes = 3 - times;
				tv_info.setText("您已经连续支付失败" + times + "次！\n" + "您还有" + lesstimes
						+ "次机会,之后该卡号将会被冻结,当天不能再次支付,隔天解冻,请谨慎操作");
			} else if (times == 3) {
				tv_info.setText("您已经连续支付失败" + times + "次！\n" + "该卡号已被冻结,当天不能再次支付,隔天解冻");
			}
		}
		// A message, when present, overwrites any count text; the text is blanked only when both
		// values are absent.
		if (errMassage != null){
			tv_info.setText(errMassage);
		}else if (errCount == null){
			tv_info.setText("");
		}
		
	}

	private void setButton() {
		btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// Here the class name comes from the intent, whereas the other result screens read
				// it from the shared order.
				AppManager.getInstance().exit(PayFail.this, class_name);
			}
		});
		btn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed image on down and the plain image on up; returning false lets
				// the click listener still fire.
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

		// Consuming the back key keeps the user here until the button exits the flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
