/*
 * Shows the failed-payment screen: it inflates the failure layout into layContent and displays the
 * trade number from the launching intent's "TradeNo" extra. Pressing back stores tabId in the
 * application object before closing the screen.
 */
package com.obsalia.ylyk.buycard;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;

/**
 * 
 * 支付失败，显示订单号
 * 
 */

public class PayResult_Failed extends BaseActivity {
	
	private TextView OrderNo;
	
	@Override
	public void init() {
		setTitle("支付结果");
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.activity_pay_failed, null);
		layContent.addView(layout);
		
		OrderNo = (TextView)layout.findViewById(R.id.txt_buyOil_order);
		
		Intent intent = getIntent();
		String no = intent.getStringExtra("TradeNo");
		OrderNo.setText(no);
	}

	@Override
	public void doOnCreate() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is handled; any other key returns false without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			((AppGlobal)getApplicationContext()).setTabId(tabId);
			finish();
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
