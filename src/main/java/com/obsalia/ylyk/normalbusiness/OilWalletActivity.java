/*
 * Wallet menu screen. It wires three rows to onClick, where the settlement row opens
 * ChangeBindSettlementActivity and passes the bean field as a Serializable extra under the key
 * "map". As in the treasure screen, the constructor stores the newest instance in a static field,
 * onDestroy clears it only if it is still this instance, and the back key saves the tab id before
 * finishing.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;

import java.util.Map;

public class OilWalletActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlSettlement;
	private RelativeLayout rlBalanceOut;
	private RelativeLayout rlPaymentsDetail;
	// 业务公共参数
	private CardInfoBean bean;
	private AppGlobal appGlobal;
	public static Map<Integer, Boolean> isSelected;
	public static OilWalletActivity activity;

	public static OilWalletActivity getOilWalletActivity() {
		return activity;
	}

	public OilWalletActivity() {
		activity = this;
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only when it still points to this instance, so a newer screen
		// stays reachable.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		setTitle("油联钱包");
		setTab(0);

	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_wallet_main, null);
		layContent.addView(view);
		rlSettlement = (RelativeLayout) view.findViewById(R.id.rlSettlement);
		rlBalanceOut = (RelativeLayout) view.findViewById(R.id.rlBalanceOut);
		rlPaymentsDetail = (RelativeLayout) view.findViewById(R.id.rlPaymentsDetail);
		rlSettlement.setOnClickListener(this);
		rlBalanceOut.setOnClickListener(this);
		rlPaymentsDetail.setOnClickListener(this);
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
		case R.id.rlSettlement:
			intent = new Intent(this,
					ChangeBindSettlementActivity.class);
			Bundle bundle = new Bundle();
			// The receiving screen reads this extra by the key "map", although the value is a
			// CardInfoBean.
			bundle.putSerializable("map", bean);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void Listener() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Other keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal) getApplicationContext()).setTabId(this.tabId);
			this.finish();
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
