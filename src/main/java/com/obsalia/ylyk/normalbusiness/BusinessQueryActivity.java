/*
 * Shows the business query menu, where four rows each open their own list screen. The orders row
 * opens OrderListActivity, settle opens NewReceiptListActivity, money opens QuidcoListActivity and
 * recharge history opens RechargeListActivity. All the views are built and wired in
 * fillContentView, and doOnCreate does nothing. The back key saves tabId into AppGlobal before the
 * screen closes.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;

public class BusinessQueryActivity extends BaseActivity {

    @Override
    public void init() {
        setTitle("业务查询");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        View v = getLayoutInflater().inflate(
                R.layout.ui_activity_business_query_content, null);
        layContent.addView(v);
        RelativeLayout layOrders = (RelativeLayout) v
                .findViewById(R.id.layOrders);
        RelativeLayout laySettle = (RelativeLayout) v
                .findViewById(R.id.laySettle);
        RelativeLayout layMoney = (RelativeLayout) v
                .findViewById(R.id.layMoney);
        RelativeLayout layRechargeHistory = (RelativeLayout) v
                .findViewById(R.id.layRechargeHistory);

        // One listener instance serves all four rows and tells them apart by view id.
        BusinessClickListener listener = new BusinessClickListener();
        layOrders.setOnClickListener(listener);
        laySettle.setOnClickListener(listener);
        layMoney.setOnClickListener(listener);
        layRechargeHistory.setOnClickListener(listener);
    }

    @Override
    public void doOnCreate() {

    }

    private class BusinessClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A click from a view whose id is not one of the four rows falls to default and does
            // nothing.
            switch (v.getId()) {
                case R.id.layOrders:
                    startActivity(new Intent(BusinessQueryActivity.this,
                            OrderListActivity.class));
                    break;
                case R.id.laySettle:
                    startActivity(new Intent(BusinessQueryActivity.this,
                            NewReceiptListActivity.class));
                    break;
                case R.id.layMoney:
                    startActivity(new Intent(BusinessQueryActivity.this,
                            QuidcoListActivity.class));
                    break;
                case R.id.layRechargeHistory:
                    startActivity(new Intent(BusinessQueryActivity.this,
                            RechargeListActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, tabId is written to the shared application object so the value outlives this
        // activity. The screen then finishes and still passes the event to super. Other keys
        // return false without calling super, so this method handles none of them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppGlobal appGlobal = (AppGlobal) getApplicationContext();
            appGlobal.setTabId(tabId);
            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
