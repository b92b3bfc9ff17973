/*
 * Shows a web page in the app under a title bar with a back button. onCreate reads the url, title
 * and tab id extras set by the static CallWebViewActivity helpers, configures the WebView, applies
 * settings chosen by title, and loads the page. Its WebViewClient keeps navigation inside the view
 * and closes the progress dialog. Pages can call AppJsObj.RedirectToLogin to open the login
 * screen. On leaving, a tab id is written to AppGlobal.
 */
package com.obsalia.ylyk.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class WebViewActivity extends Activity {
    /**
     * Request code passed to startActivityForResult when the login screen is opened.
     */
    public static final int CALL_LOGIN_ACTIVITY = 2;

    private TextView mTitleTextView;
    private WebView mWebView;
    private String mUrlAddress = "";
    private AppGlobal appGlobal;
    String sTitle;
    private TextView shareId;
    /**
     * Tab id written back to AppGlobal on exit; it stays the home tab when the Intent has no
     * "tabid" extra.
     */
    private int tabId=R.id.imgHome;

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        appGlobal=(AppGlobal)getApplicationContext();

        mUrlAddress = getIntent().getStringExtra("url");
        sTitle= getIntent().getStringExtra("title");
        tabId=getIntent().getIntExtra("tabid", R.id.imgHome);
        Button button_title_back = (Button) findViewById(R.id.btnTitleBack);
        button_title_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((AppGlobal)getApplicationContext()).setTabId(tabId);
                finish();
            }
        });

        mTitleTextView = (TextView)findViewById(R.id.txtTitle);
        // A null or empty title falls back to the app_name string resource.
        if(sTitle!=null&&!sTitle.equals("")) {
            mTitleTextView.setText(sTitle);
        }else{
            mTitleTextView.setText(getResources().getString(R.string.app_name));
        }


        mWebView=(WebView)findViewById(R.id.webView);
        mWebView.clearCache(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Page scripts reach DemoJavaScriptInterface under the name AppJsObj; from API 17 on, only
        // methods annotated with @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "AppJsObj");
        webSettings.setAllowFileAccess(true);

        mWebView.setWebChromeClient(new testWebChromeClient());
        // Per-title tweaks: two titles show a progress dialog, which onPageFinished or
        // onReceivedSslError later closes. Two titles get the smallest text size, and two get a
        // wide viewport with initial scale 1, which is fully zoomed out. Any other title, null
        // included, gets none of these.
        if("油联公告".equals(sTitle)){
            DialogUtils.showProgressDialog(this, "加载中...");
        }else if("详情页".equals(sTitle)){
            DialogUtils.showProgressDialog(this, "加载中...");
        }else if("用户手册".equals(sTitle)){
            webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        }else if("联系我们".equals(sTitle)||"赚钱通道".equals(sTitle)){
            webSettings.setUseWideViewPort(true);
            mWebView.setInitialScale(1);
        }else if("法律声明".equals(sTitle)){
            webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        }

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls (true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.loadUrl(mUrlAddress);
        WebViewClient mWebviewclient = new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError sslerror) {
                // Any certificate error cancels the load, and the progress dialog is closed here
                // as well as in onPageFinished.
                handler.cancel();
                DialogUtils.closeProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtils.closeProgressDialog();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView rather than another app; returning true
                // tells WebView the URL was handled.
                view.loadUrl(url);
                return true;
            }

        };
        mWebView.setWebViewClient(mWebviewclient);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu item, whatever its id, opens a share chooser with a fixed text and address.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String shareUrl="http://wxtest.fuel-service.example/PurseForApp/Introduction";
        Intent intentShare = new Intent();
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.addCategory(Intent.CATEGORY_DEFAULT);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, "油联易卡一路有你："+"\n"+"地址："+shareUrl);
        startActivity(Intent.createChooser(intentShare, "分享信息"));
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history. With no history left, it sets the About
        // tab for four titles and the passed tab id otherwise, then closes the screen. Other keys
        // return false, so they are not consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }else{
                if ("用户手册".equals(sTitle) || "联系我们".equals(sTitle) || "法律声明".equals(sTitle) || "赚钱通道".equals(sTitle))
                    ((AppGlobal) getApplicationContext()).setTabId(R.id.imgAbout);
                else
                    ((AppGlobal) getApplicationContext()).setTabId(tabId);

                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }


    /**
     * Starts the screen without a title, so the title bar shows app_name and no title-specific
     * settings apply.
     */
    public static void CallWebViewActivity(Context context, String url,int tabid) {
        Intent intent=new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tabid", tabid);
        context.startActivity(intent);
    }
    /**
     * Same as the overload above, but the title also selects the title-bar text and the per-title
     * WebView settings.
     */
    public static void CallWebViewActivity(Context context,String title, String url,int tabid) {
        Intent intent=new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url", url);
        intent.putExtra("tabid", tabid);
        context.startActivity(intent);
    }

    @JavascriptInterface
    private Object getHtmlObject(){
        Object insertObj  = new Object(){
            public void RedirectToLogin(){
                startActivityForResult(new Intent(WebViewActivity.this, NewLoginActivity.class), CALL_LOGIN_ACTIVITY);
            }

        };
        return insertObj;
    }

    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public void RedirectToLogin() {
            // JavaScript calls arrive on a WebView background thread, so the activity work is
            // posted to mHandler, which runs on the main thread.
            mHandler.post(new Runnable() {
                public void run() {
                    WebViewActivity.this.startActivityForResult(new Intent(WebViewActivity.this, NewLoginActivity.class), CALL_LOGIN_ACTIVITY);
                    finish();

                }
            });
        }

    }
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Each JavaScript alert is confirmed at once and reported as handled, so no dialog appears and
     * the script continues.
     */
    final class testWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
            result.confirm();
            return true;
        }

    }}
