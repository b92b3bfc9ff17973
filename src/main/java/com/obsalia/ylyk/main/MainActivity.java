/*
 * Hosts the app's main screen, where five tab icons swap one fragment into the tab content area
 * and a top back button returns to the home tab. onCreate wires the views and listeners. It then
 * either opens the first-run screen or, when no token is stored, calls goOn. goOn registers a
 * network-state receiver, checks connectivity, asks the server whether a newer version exists and
 * may open the login screen. Results from the first-run and login screens come back through
 * onActivityResult. The tab shown can also come from the tabid intent extra at creation or from a
 * pending tab id in AppGlobal at resume. Messages broadcast under MESSAGE_RECEIVED_ACTION appear
 * as toasts, and back must be pressed twice within two seconds to exit.
 */
package com.obsalia.ylyk.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.TNetworkState;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.ExampleUtil;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.UpdateService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    private static String TAG = "MainActivity";

    // 接收网络状态变化广播
    private class NetworkStateChangeBroadcastReciver extends BroadcastReceiver {
        /**
         * Shows or hides the red offline banner when a broadcast with the checknet action arrives;
         * a missing networkState extra defaults to false, so it counts as offline.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.buddy.action.broadcast.checknet")) {
                final boolean netState = intent.getBooleanExtra(
                        "networkState", false);
                if (netState) {
                    // Colour 0 is fully transparent, so the cleared banner draws nothing even
                    // before it is hidden.
                    txtSplashInfo.setTextColor(0);
                    txtSplashInfo.setText("");
                    txtSplashInfo.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this,
                            "网络已经连接", Toast.LENGTH_SHORT).show();
                } else {
                    txtSplashInfo.setVisibility(View.VISIBLE);
                    txtSplashInfo.setTextColor(Color.RED);
                    txtSplashInfo.setText("网络连接不可用");
                    Toast.makeText(MainActivity.this,
                            "网络断开连接", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only its current tab index is kept in step with the page shown; the fragments themselves are
     * swapped into android.R.id.tabcontent by hand.
     */
    private TabHost tabHost;
    /**
     * Offline banner updated by both checkNetworkState and the network receiver; it must be looked
     * up in onCreate before goOn can run.
     */
    private TextView txtSplashInfo;
    /**
     * Stays null until goOn registers it, which is why onDestroy checks it before unregistering.
     */
    private NetworkStateChangeBroadcastReciver netStateReciver = null;
    private AppGlobal appGlobal;
    /**
     * These four fields are filled from the latest version-check response and read later by the
     * update dialog buttons, so a click uses whatever values are stored at that moment.
     */
    private String refresh;//判断是否强制更新
    private String down_url;//下载最新版本的url
    private String app_version_name;//最新的版本名称
    private CustomDialog dialog;
    private String remark;//说明语
    private Button btnBack;
    private ImageView imgTab0, imgTab1, imgTab2, imgTab3, imgTab4;

    public static final String MESSAGE_RECEIVED_ACTION = "com.obsalia.ylyk.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Request codes that onActivityResult matches to tell the first-run screen's result from the
     * login screen's.
     */
    public static final int CALL_FIRST_RUN_ACTIVITY=1;
    public static final int CALL_LOGIN_ACTIVITY=2;

    /**
     * Set true in onResume and false in onPause, so other code can ask whether this screen is in
     * front.
     */
    public static boolean isForeground = false;
    public static MainActivity activity;

    private MessageReceiver mMessageReceiver;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The application object is cast to AppGlobal, which is used here for the token, the
        // first-run and auto-login flags, the preferences and the pending tab id.
        appGlobal = (AppGlobal) getApplicationContext();

        // Registered on every creation, and onDestroy unregisters it without a check, so these two
        // calls must stay paired.
        registerMessageReceiver();  // used for receive msg
        JPushInterface.init(getApplicationContext());

        SharedPreferences sp = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // Stored on AppGlobal before the first-run and token checks below query it.
        appGlobal.setSp(sp);

        this.txtSplashInfo = (TextView) this.findViewById(R.id.txtSplashInfo);
        txtSplashInfo.setVisibility(View.GONE);

        Button btnUser = (Button) findViewById(R.id.btn_User);
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means the user is not logged in; the login screen is started for
                // a result, so a RESULT_OK return lands on the home tab through onActivityResult.
                if (appGlobal.getToken().equals("")) {
                    //弹出登录界面
                    startActivityForResult(new Intent(MainActivity.this, NewLoginActivity.class), CALL_LOGIN_ACTIVITY);
                } else {
                    gotoAccountPage();
                }
            }
        });

        btnBack = (Button) findViewById(R.id.btnTitleBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoDefaultPage();
            }
        });
        // The back button is hidden on the home tab and shown on every other tab.
        btnBack.setVisibility(View.GONE);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The home fragment is placed at once; commitAllowingStateLoss lets the commit go through
        // even after state has been saved, though that change may then be lost on restore.
        transaction.replace(android.R.id.tabcontent, new MainDefaultTabFragment()).commitAllowingStateLoss();

        // All five icons must be bound before gotoPage runs at the end of onCreate, because every
        // page switch redraws each of them.
        imgTab0=(ImageView)findViewById(R.id.imgHome);
        imgTab1=(ImageView)findViewById(R.id.imgAccount);
        imgTab2=(ImageView)findViewById(R.id.imgMessage);
        imgTab3=(ImageView)findViewById(R.id.imgQuestion);
        imgTab4=(ImageView)findViewById(R.id.imgAbout);

        TabOnClickListener tabClick = new TabOnClickListener();
        imgTab0.setOnClickListener(tabClick);
        imgTab1.setOnClickListener(tabClick);
        imgTab2.setOnClickListener(tabClick);
        imgTab3.setOnClickListener(tabClick);
        imgTab4.setOnClickListener(tabClick);

        // On a first run, goOn waits for the first-run screen's OK result; otherwise it runs now
        // only when no token is stored.
        if (appGlobal.isFirstRun()) {
            Log.i(TAG, "App is running on this device for the first time");
            Intent intent = new Intent(this, FirstRunActivity.class);
            startActivityForResult(intent,CALL_FIRST_RUN_ACTIVITY);
        }else {
            if(appGlobal.getToken().equals("")){
                goOn();
                Log.i("info","还未登录！！");
            }
        }

        // A caller can choose the start tab by view id in the tabid extra; without it the home tab
        // is shown, which replaces the fragment committed above with a new one.
        int tabid=getIntent().getIntExtra("tabid",R.id.imgHome);
        gotoPage(tabid);
    }

    /**
     * Maps a tab icon id to its TabHost index: home 0, account 1, message 2, question 3, about 4;
     * any other id, home included, falls through the empty default to 0.
     */
    private int getPageIndex(int tabid){
        int index=0;
        switch (tabid) {
            case R.id.imgAccount:
                index=1;
                break;
            case R.id.imgMessage:
                index=2;
                break;
            case R.id.imgQuestion:
                index=3;
                break;
            case R.id.imgAbout:
                index=4;
                break;
            default:

        }
        return index;
    }

    /**
     * Swaps in a new home fragment, marks only the home icon active, hides the back button and
     * sets TabHost index 0; it is reached from the back button, a successful login and any unknown
     * tab id.
     */
    public void gotoDefaultPage(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.tabcontent,
                        new MainDefaultTabFragment())
                .commitAllowingStateLoss();
        imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home_active));
        imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
        imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
        imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
        imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
        btnBack.setVisibility(View.GONE);
        tabHost.setCurrentTab(getPageIndex(R.id.imgHome));
    }

    /**
     * Does the same steps as the other tab switches: a new account fragment, the account icon
     * active, the back button visible and TabHost index 1; both the user button and gotoPage call
     * it.
     */
    private void gotoAccountPage(){
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.tabcontent, new AccountFragment())
                .commitAllowingStateLoss();
        imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
        imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account_active));
        imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
        imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
        imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
        btnBack.setVisibility(View.VISIBLE);
        tabHost.setCurrentTab(getPageIndex(R.id.imgAccount));
    }

    /**
     * Dispatches on a tab icon's view id, building a new fragment each time, so returning to a tab
     * does not reuse its earlier fragment; for example R.id.imgQuestion shows
     * MainQuestionTabFragment and sets tab index 3.
     */
    private void gotoPage(int tabId) {
        switch (tabId) {
            case R.id.imgHome:                 //首页
                gotoDefaultPage();
                break;
            case R.id.imgAccount:                 //账号
                gotoAccountPage();
                break;
            case R.id.imgMessage:                 //消息
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.tabcontent, new MessageFragment())
                        .commitAllowingStateLoss();
                imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
                imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
                imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message_active));
                imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
                imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
                btnBack.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(getPageIndex(tabId));
                break;
            case R.id.imgQuestion:                 //问题反馈
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.tabcontent, new MainQuestionTabFragment())
                        .commitAllowingStateLoss();
                imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
                imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
                imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
                imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question_active));
                imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about));
                btnBack.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(getPageIndex(tabId));
                break;
            case R.id.imgAbout:                 //关于
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.tabcontent, new MainAboutTabFragment())
                        .commitAllowingStateLoss();
                imgTab0.setImageDrawable(getResources().getDrawable(R.drawable.home));
                imgTab1.setImageDrawable(getResources().getDrawable(R.drawable.account));
                imgTab2.setImageDrawable(getResources().getDrawable(R.drawable.message));
                imgTab3.setImageDrawable(getResources().getDrawable(R.drawable.question));
                imgTab4.setImageDrawable(getResources().getDrawable(R.drawable.about_active));
                btnBack.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(getPageIndex(tabId));
                break;
            default:
                gotoDefaultPage();
                break;
        }
    }

    /**
     * One listener serves all five icons and depends on each icon's view id matching a case in
     * gotoPage.
     */
    class TabOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            gotoPage(v.getId());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act; a cancelled first-run or login screen leaves the current
        // page as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case  CALL_FIRST_RUN_ACTIVITY:
                    // The first-run flag is cleared, then startup continues through goOn as on a
                    // later launch with no token.
                    appGlobal.setFirstRun(false);
                    goOn();
                    break;
                case CALL_LOGIN_ACTIVITY:
                    gotoDefaultPage();
                    break;
            }

        }
    }

    /**
     * Continues startup by registering the network receiver. Only when the network is up does it
     * check wifi, run the version check and, if auto-login is set, start login for a result; when
     * offline it only shows a toast.
     */
    private void goOn() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.buddy.action.broadcast.checknet");

        netStateReciver = new NetworkStateChangeBroadcastReciver();

        // The receiver stays registered until onDestroy.
        this.registerReceiver(netStateReciver, mFilter);

        if (this.checkNetworkState(this)) {
            // 1. 检查是否是wifi网络
            TNetworkState.isWifiConnected(this);
            // 2. 检查版本是否要升级
            try {
                PackageInfo packageInfo = getApplicationContext()
                        .getPackageManager().getPackageInfo(getPackageName(), 0);
                // Example: versionName 2.1 gives the request body
                // key={"Controller":"Common","Action":"CheckVersion","VersionCode":"2.1","Platform":"01"}.
                String localVersion = packageInfo.versionName;
                //json
                String param = "{\"Controller\":\"Common\",\"Action\":\"CheckVersion\",\"VersionCode\":\""
                        + localVersion + "\",\"Platform\":\"01\"}";
                // The callback receives the raw response text and stores the version fields that
                // the dialog buttons read later.
                InvokeHttpsService httpsService = new InvokeHttpsService(this,
                        "https://app.fuelcard.example/requesthandler.ashx", "key=" + param,
                        new IProcessServiceReturn() {

                    @Override
                    public void process(String result) {
                        if (result.toString() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String sAction = jsonObject.getString("Action");
                                Log.e("Action", sAction);
                                Log.e("Result", jsonObject.get("Result").toString());
                                // Only a Result of "0" carries version data, under Data with
                                // Force, Url, Name and Remark; any other Result is ignored with no
                                // message.
                                if ("0".equals(jsonObject.get("Result").toString())) {
                                    JSONObject version = jsonObject.getJSONObject("Data");
                                    refresh = version.getString("Force");
                                    down_url = version.getString("Url");
                                    app_version_name = version.getString("Name");
                                    remark = version.getString("Remark");
                                    // Remark carries line breaks as a literal backslash followed
                                    // by n, and these become real newlines, so a\nb shows as two
                                    // lines.
                                    String messageString = remark.replace("\\n", "\n");

                                    //判断是否强制更新
                                    if (refresh == "") {
                                        refresh = "";
                                    }
                                    // Force 0 offers an optional update: the positive button
                                    // starts UpdateService with the display name and the download
                                    // URL, and the negative button just closes the dialog.
                                    if (refresh.equals("0")) {//普通更新
                                        CustomDialog.Builder alert = new CustomDialog.Builder(MainActivity.this);
                                        alert.setTitle("V" + app_version_name)
                                                .setMessage(messageString)
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //启动更新服务
                                                        Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                                                        //把最新版本的名字传过去
                                                        updateIntent.putExtra("app_name", "V" + app_version_name + "油联易卡");
                                                        //把下载地址传过去
                                                        updateIntent.putExtra("down_url", down_url);
                                                        //传过去服务开始工作
                                                        startService(updateIntent);
                                                        //销毁
                                                        dialog.dismiss();
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                        );
                                        alert.create().show();
                                    } else if (refresh.equals("1")) {
                                        //强制更新
                                        CustomDialog.Builder alerts = new CustomDialog.Builder(MainActivity.this);
                                        // Force 1 is a forced update: the update button starts the
                                        // service without dismissing the dialog, and the only
                                        // other choice ends the process with System.exit(0).
                                        alerts.setTitle("V" + app_version_name)
                                                .setMessage(messageString)
                                                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                                                        updateIntent.putExtra("app_name", "V" + app_version_name + "油联易卡");
                                                        updateIntent.putExtra("down_url", down_url);
                                                        startService(updateIntent);
                                                    }
                                                }).setNegativeButton("关闭应用", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                System.exit(0);
                                            }
                                        });
                                        alerts.create().show();
                                        alerts.setCancelable(false);
                                    } else {
                                        //则什么都不用做，进入主页面
                                        Log.e("new", "new");
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing field ends the handling here, with
                                // no dialog or toast shown.
                                e.printStackTrace();
                            }
                        } else {

                            Toast.makeText(MainActivity.this, "更新版本失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                httpsService.execute();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Auto-login reuses the login screen and its request code, so its OK result also lands
            // on the home tab.
            if (appGlobal.isAutoLogin()) {
                // 3.检查自动登录
                startActivityForResult(new Intent(this, NewLoginActivity.class),CALL_LOGIN_ACTIVITY);
            }

        } else {
            Toast.makeText(this, "当前未连接网络，请连接网络后再继续使用", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        // netStateReciver stays null when goOn never ran, for example on a first run whose
        // first-run screen never returned OK, and unregistering it then is skipped.
        if (netStateReciver != null) {
            unregisterReceiver(this.netStateReciver);
        }

        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        // The JPush lifecycle calls are paired: onPause here and onResume in onResume.
        JPushInterface.onPause(this);
    }

    /**
     * Returns whether the network is available and shows that in the banner; when online it also
     * calls TPublic.addData with zero values and appGlobal before returning.
     */
    private boolean checkNetworkState(Context context) {
        boolean flag = TNetworkState.isNetworkAvailable(context);

        if (flag) {
            txtSplashInfo.setVisibility(View.GONE);
            txtSplashInfo.setTextColor(0);
            txtSplashInfo.setText("");
            TPublic.addData(this, 0, 0, 0, 0, appGlobal);
        } else {
            txtSplashInfo.setVisibility(View.VISIBLE);
            txtSplashInfo.setTextColor(Color.RED);
            txtSplashInfo.setText("网络连接不可用");
        }

        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Any value of zero or more is taken as a tab view id and passed to gotoPage, while -1
        // marks that nothing is pending.
        int tabid = appGlobal.getTabId();
        if(tabid>=0)
        {
            // The stored tab is applied once, then cleared, so a later resume keeps the tab shown.
            appGlobal.setTabId(-1);
            gotoPage(tabid);
        }

        JPushInterface.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears every notification this app has shown before the double-press check; the
        // method returns false for every key and never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();// 清空通知栏所有消息
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }

    /**
     * Static, so the pending-exit state is shared by all instances, and the Timer's background
     * thread resets it.
     */
    private static Boolean isExit = false;

    /**
     * Two back presses within 2000 ms exit the app. A press at 0 ms arms isExit, and a new timer
     * clears it at 2000 ms. A second press at 1500 ms finishes and kills the process, while one at
     * 2500 ms only shows the toast again.
     */
    private void exitBy2Click() {

        Timer tExit = null;
        if (isExit == false) {
            isExit = true;              // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;         // 取消退出
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * SYSTEM_HIGH_PRIORITY only ranks this receiver among the receivers of an ordered broadcast.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Turns a MESSAGE_RECEIVED_ACTION broadcast into a toast. For message hi and extras {"k":1},
     * the text is "message : hi" and "extras : {"k":1}" on separate lines. Extras that
     * ExampleUtil.isEmpty judges empty are left out, and a missing message shows as "message :
     * null".
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }
}
