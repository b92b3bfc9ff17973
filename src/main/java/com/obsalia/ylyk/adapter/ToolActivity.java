/*
 * Tools screen with three entries: a nearby gas station map, violation lookup and the oil price
 * screen. The map entry asks for confirmation when the device is not on Wi-Fi. It then starts
 * AMapLocationEx, keeps the coordinates of the first fix, stops location and opens an AMap web
 * page centred there in a full-screen web view. onDestroy stops location and closes the progress
 * dialog. The back key stores this screen's tabId in AppGlobal before finishing.
 */
package com.obsalia.ylyk.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.LocationSource;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TNetworkState;
import com.obsalia.ylyk.global.WebViewFullScreenActivity;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.DialogUtils;

public class ToolActivity extends BaseActivity {
	/**
	 * Longitude and latitude as strings, set in the location callback; they stay empty until the
	 * first fix.
	 */
	private String cLongitude = "";
	private String cLatitude = "";
	/**
	 * Created on the first map tap and reused for every later tap.
	 */
	private AMapLocationEx mLocation = null;
	

	@Override
	public void init() {
		this.setTitle("贴心工具");
		this.setTab(0);

	}

	@Override
	public void fillContentView() {
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_tools, null);
		layContent.addView(layout);

		RelativeLayout layStationMap = (RelativeLayout) layout.findViewById(R.id.layStationMap);
		layStationMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 尤其提示用户 如果不是wifi 需要提示流量
				boolean bWifi = TNetworkState.isWifiConnected(ToolActivity.this);
				// Off Wi-Fi the map opens only after "确认"; "取消" just closes the dialog.
				if(!bWifi) {
					new CustomDialog.Builder(ToolActivity.this)
					.setTitle("提示")
					.setMessage("由于地图需要占用较多网络流量,\n而您当前使用的不是WIFI网络,\n请问是否继续打开地图?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							callStationMap();
						}
					}).create().show();					
				}
				else {
					callStationMap();
				}
			}
		});

		RelativeLayout layViolationInfo = (RelativeLayout) layout.findViewById(R.id.layViolationInfo);
		layViolationInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolActivity.this, ViolationActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout layOilPrice = (RelativeLayout) layout.findViewById(R.id.layOilPrice);
		layOilPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens NewOilPriceActivity, not OilPriceActivity.
				Intent intent = new Intent(ToolActivity.this, NewOilPriceActivity.class);
				startActivity(intent);
			}
		});

	}
	@Override
	public void doOnCreate() {

	}

	//Call StationMap ,This Api Need Location!
	private void callStationMap() {
		if(mLocation == null) {
			mLocation = new AMapLocationEx(this);
		}
		// The dialog is closed on the first fix, or in onDestroy if the screen is left before a
		// fix arrives.
		DialogUtils.showProgressDialog(this,"正在定位...");
		mLocation.activate(new LocationSource.OnLocationChangedListener() {
			public void onLocationChanged(Location location) {
				DialogUtils.closeProgressDialog();
				cLongitude = mLocation.getLongitudeStr();
				cLatitude = mLocation.getLatitudeStr();
				// Location is stopped after the first fix, so each tap gets one position and
				// reactivates location.
				mLocation.deactivate();
				startStationMap();
			}
		});
	}

	private void startStationMap() {
		String key = "YOUR_AMAP_KEY";

		System.out.println("location:"+cLongitude + "," + cLatitude);

		// With longitude 116.3 and latitude 39.9 this gives locations=116.3,39.9, searches for 加油站
		// within searchRadius=5000 and opens in map view.
		String mapUrl = "http://m.amap.com/around/?locations=" + cLongitude + "," + cLatitude
				+ "&keywords=加油站&defaultIndex=1&defaultView=map&searchRadius=5000&key=" + key;
		Log.d("map",mapUrl);
		WebViewFullScreenActivity.CallWebViewActivity(this, mapUrl);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates if the screen closes while it is still waiting for a fix.
		if (mLocation != null) {
			mLocation.deactivate();
		}
		DialogUtils.closeProgressDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppGlobal appGlobal= (AppGlobal)getApplicationContext();
			appGlobal.setTabId(this.tabId);

			this.finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
