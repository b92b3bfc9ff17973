/*
 * Shows the installed version name from PackageManager in txtVer, with a "v" prefix and a suffix
 * meaning "newly launched". The title back button and the hardware back key both leave the screen.
 * Each first stores R.id.imgAbout as the tab id in AppGlobal, then finishes.
 */
package com.obsalia.ylyk.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;

public class VerActivity extends Activity {
	private TextView txtVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ver);
		
		txtVer = (TextView) findViewById(R.id.txtVer);
		PackageInfo packageInfo = null;
		try {
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			String localVersion = packageInfo.versionName;
			txtVer.setText("v"+localVersion+"全新上线");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = packageInfo.versionName;
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("版本说明");
		Button btnTitleBack = (Button) findViewById(R.id.btnTitleBack);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AppGlobal)getApplicationContext()).setTabId(R.id.imgAbout);
				finish();
			}
		});
	}
	// 设置返回键事件
	@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back records the tab, finishes, and still passes the key on to the default
				// handling. Every other key returns false, leaving it unhandled here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					((AppGlobal)getApplicationContext()).setTabId(R.id.imgAbout);
					finish();
					return super.onKeyDown(keyCode, event);
				} else {
					return false;
				}
			}
}
