/*
 * Builds the transfer-in entry screen, whose two rows each open ForgetTransferActivity with a
 * title and a flag string: "1" from the remember-password row and "0" from the forget-password
 * row. A static field keeps the latest instance for other code through getIntoActivity. onDestroy
 * clears that field only when it still points at the instance being destroyed.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;

import java.util.Map;

public class IntoActivity extends BaseActivity implements View.OnClickListener{

	public static IntoActivity activity;
	private RelativeLayout rlRemember,rlForget;
	private CardInfoBean bean ;
	private AppGlobal appGlobal;
	public static Map<Integer, Boolean> isSelected;

	/**
	 * The static field holds the most recently constructed instance, which
	 * getIntoActivity returns.
	 */
	public IntoActivity() {
		activity = this;
	}
	public static IntoActivity getIntoActivity() {
		return activity;
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the reference, so only the matching one is
		// cleared.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void init() {
		setTitle("转入");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(R.layout.activity_into_main, null);
		layContent.addView(view);
		rlRemember = (RelativeLayout) view.findViewById(R.id.rlRemember);	
		rlForget = (RelativeLayout) view.findViewById(R.id.rlForget);	
		rlRemember.setOnClickListener(this);
		rlForget.setOnClickListener(this);
		appGlobal = (AppGlobal) this.getApplicationContext();
	}
    
	@Override
	public void doOnCreate() {

	}


	protected void Listener() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal) this.getApplicationContext()).setTabId(tabId);
			finish();
			returnValue = super.onKeyDown(keyCode, event);
		} else {
			returnValue = false;
		}
		return returnValue;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlRemember ://记得密码
			// flag is passed as a string because ForgetTransferActivity reads it with
			// Integer.parseInt.
			Intent intent = new Intent(IntoActivity.this,ForgetTransferActivity.class);
			intent.putExtra("title", "记得密码");
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.rlForget :  //忘记密码
			Intent intent2 = new Intent(IntoActivity.this,ForgetTransferActivity.class);
			intent2.putExtra("title", "忘记密码");
			intent2.putExtra("flag", "0");
			startActivity(intent2);
			break;
		}
	}
}
