/*
 * Shows a transfer-password menu with two rows, each opening ForgetTransferActivity with a title
 * and a "flag" extra: "1" for the remembered-password row and "0" for the forgotten one. The
 * latest instance is exposed through a static field so other screens can reach it. The back key
 * stores the inherited tabId into AppGlobal before finishing.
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

public class TransferPasswordActivity extends BaseActivity implements View.OnClickListener {

    public static TransferPasswordActivity activity;
    private CardInfoBean bean;
    private AppGlobal appGlobal;
    private RelativeLayout rlRemember;
    private RelativeLayout rlForget;

    public static Map<Integer, Boolean> isSelected;

    /**
     * Each new instance overwrites the static field, so the getter returns the most recently
     * constructed one, until that activity is destroyed.
     */
    public TransferPasswordActivity(){
        activity = this;
    }
    public static TransferPasswordActivity getTransferPasswordActivity(){
        return activity;
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if this is still the stored instance, so destroying an older
        // instance does not drop a newer one's reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void init() {
        setTitle("转账密码");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        View v = getLayoutInflater().inflate(R.layout.activity_transferpassword_main, null);
        layContent.addView(v);
        rlRemember = (RelativeLayout) v.findViewById(R.id.rlRemember);
        rlForget =  (RelativeLayout) v.findViewById(R.id.rlForget);
        rlRemember.setOnClickListener(this);
        rlForget.setOnClickListener(this);
        appGlobal = (AppGlobal) getApplicationContext();
    }

    @Override
    public void onClick(View v) {
    	Intent intent;
        // Both rows start the same activity; apart from the title, the flag extra is the only
        // difference between them.
        switch (v.getId()) {
            case R.id.rlRemember:
                intent = new Intent(this, ForgetTransferActivity.class);
                intent.putExtra("title", "记得密码");
                intent.putExtra("flag","1");
                startActivity(intent);
                break;
            case R.id.rlForget:
            	intent = new Intent(this, ForgetTransferActivity.class);
                intent.putExtra("title", "忘记密码");
                intent.putExtra("flag","0");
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
        // On back, tabId is saved in AppGlobal before finishing. Every other key returns false
        // without reaching the base class handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果按下退出按钮做出的相应的动作
            ((AppGlobal) getApplicationContext()).setTabId(tabId);

            finish();

            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void doOnCreate() {

    }

}
