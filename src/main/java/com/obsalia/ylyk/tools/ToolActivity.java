/*
 * Shows the tools menu, whose three entries open a nearby gas station map, the violation query
 * page or the oil price page. The map entry asks for confirmation when the device is not on WiFi.
 * callStationMap then gets a location fix, and startStationMap opens a web map of gas stations
 * around it in a full-screen WebView. cLongitude and cLatitude carry the fix from the location
 * callback to the URL, and onDestroy stops location updates and closes any dialog left open.
 */
package com.obsalia.ylyk.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.KeyEvent;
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

/**
 * 页面：贴心工具页面实现类
 */
public class ToolActivity extends BaseActivity {

    /**
     * 初始化数据
     */
    public void init() {
        this.setTitle("贴心工具");
        this.setTab(0);
    }

    @Override
    public void doOnCreate() {

    }

    public void fillContentView() {
        View layout = this.getLayoutInflater().inflate(
                R.layout.activity_tools, null);
        layContent.addView(layout);

        // 点击加油站查询
        ((RelativeLayout) layout.findViewById(R.id.layStationMap))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean bWifi = TNetworkState
                                .isWifiConnected(ToolActivity.this);
                        // Off WiFi the map opens only after the user confirms; cancelling just
                        // dismisses the dialog.
                        if (!bWifi) {
                            new CustomDialog.Builder(ToolActivity.this).setTitle("提示")
                                    .setMessage("由于地图需要占用较多网络流量,\n而您当前使用的不是WIFI网络,\n请问是否继续打开地图?")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            callStationMap();
                                        }
                                    }).create().show();
                        } else {
                            callStationMap();
                        }
                    }
                });

        // 点击违章信息查询
        ((RelativeLayout) layout.findViewById(R.id.layViolationInfo))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(ToolActivity.this,
                                ViolationActivity.class));
                    }
                });

        // 点击油价查询
        ((RelativeLayout) layout.findViewById(R.id.layOilPrice))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(ToolActivity.this,
                                OilPriceActivity.class));
                    }
                });
    }

    private String cLongitude = "";
    private String cLatitude = "";
    private AMapLocationEx mLocation = null;

    private void callStationMap() {
        // The location helper is created on the first tap and reused on later taps.
        if (mLocation == null) {
            mLocation = new AMapLocationEx(this);
        }
        DialogUtils.showProgressDialog(this, "正在定位...");
        mLocation.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                // When a fix arrives, the dialog is closed, the coordinates are copied and updates
                // are stopped before the map opens.
                DialogUtils.closeProgressDialog();
                cLongitude = mLocation.getLongitudeStr();
                cLatitude = mLocation.getLatitudeStr();

                mLocation.deactivate();
                startStationMap();
            }
        });
    }

    private void startStationMap() {
        System.out.println("location:" + cLongitude + "," + cLatitude);
        // Longitude comes before latitude: if the strings are 116.39 and 39.90, the URL carries
        // locations=116.39,39.90.
        String mapUrl = "http://m.amap.com/around/?locations=" + cLongitude
                + "," + cLatitude
                + "&keywords=加油站&defaultIndex=1&defaultView=map&searchRadius=5000&key=YOUR_AMAP_KEY";
        Log.d("map", mapUrl);
        WebViewFullScreenActivity.CallWebViewActivity(this, mapUrl);
    }

    @Override
    protected void onDestroy() {
        // Deactivating here stops location updates if the page closes before a fix arrives, and
        // closing the dialog keeps it from outliving the activity.
        if (mLocation != null) {
            mLocation.deactivate();
        }
        DialogUtils.closeProgressDialog();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            ((AppGlobal) getApplicationContext()).setTabId(tabId);
            this.finish();
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }
}
