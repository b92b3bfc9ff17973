/*
 * Menu screen for the balance-treasure feature. It wires three rows and two buttons to a single
 * onClick that opens the wallet, transfer-password or transfer-in screen according to the view id.
 * The static activity field holds the most recently constructed instance for other code to reach
 * through getOilTreasureActivity. The back key records this screen's tab id in the application
 * object before finishing.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;

import java.util.Map;

public class OilTreasureActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rlOilWallet;
	private RelativeLayout rlTransferPassword;
	private RelativeLayout rlbillId;
	private Button btnInto;
	private Button btnRollOut;
	// 业务公共参数
	private CardInfoBean bean;
	private AppGlobal appGlobal;
	public static Map<Integer, Boolean> isSelected;
	public static OilTreasureActivity activity;

	public static OilTreasureActivity getOilTreasureActivity() {
		return activity;
	}

	/**
	 * The constructor registers the instance, so the static getter returns the newest screen even
	 * before it is created on screen.
	 */
	public OilTreasureActivity() {
		activity = this;
	}

	@Override
	protected void onDestroy() {
		// The identity check stops an older instance being destroyed later from clearing a newer
		// instance's reference.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		setTitle("油联余额宝");
		setTab(0);

	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_treasure_main, null);
		layContent.addView(view);
		rlOilWallet = (RelativeLayout) view.findViewById(R.id.rlOilWallet);
		rlTransferPassword = (RelativeLayout) view.findViewById(R.id.rlTransferPassword);
		rlbillId = (RelativeLayout) view.findViewById(R.id.rlbillId);
		btnInto = (Button) view.findViewById(R.id.btnInto);
		btnRollOut = (Button) view.findViewById(R.id.btnRollOut);
		rlOilWallet.setOnClickListener(this);
		rlTransferPassword.setOnClickListener(this);
		rlbillId.setOnClickListener(this);
		btnInto.setOnClickListener(this);
		btnRollOut.setOnClickListener(this);
		// 初始化变量
		appGlobal = (AppGlobal) getApplicationContext();

	}

	@Override
	public void doOnCreate() {

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		
			case R.id.rlOilWallet:
				intent = new Intent(this, OilWalletActivity.class);
				startActivity(intent);
				break;
			case R.id.rlTransferPassword:
				intent = new Intent(this,
						TransferPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.btnInto:
				intent = new Intent(this,
						IntoActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the back key is handled. For any other key the method returns false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal) getApplicationContext()).setTabId(this.tabId);
			this.finish();
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
