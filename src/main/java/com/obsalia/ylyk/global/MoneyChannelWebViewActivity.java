/*
 * Shows a URL in a WebView under a title bar. Callers start it through the static
 * CallWebViewActivity helpers, which set the "url", optional "title" and "tabid" extras that
 * onCreate reads back. The title text also picks per-page settings: a progress dialog, a smaller
 * text size or a wide viewport. When the screen closes by the title-bar button or the back key, it
 * stores a tab id in the AppGlobal application object. Page scripts can open the login screen
 * through the AppJsObj bridge.
 */
package com.obsalia.ylyk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;

public class MoneyChannelWebViewActivity extends Activity {

    /**
     * This is the request code passed to startActivityForResult when page script asks for the
     * login screen.
     */
    public static final int CALL_LOGIN_ACTIVITY = 2;
    private WebView mWebView;
    private String mUrlAddress = "";
    String sTitle;
    private TextView mTitleTextView;
    /**
     * This tab is used when the intent carries no "tabid" extra.
     */
    private int tabId = R.id.imgHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        // 获取传递来的参数
        mUrlAddress = getIntent().getStringExtra("url");
        sTitle = getIntent().getStringExtra("title");
        // A missing title becomes "", so the equals calls in initView and onKeyDown need no null
        // checks.
        if (sTitle == null) {
            sTitle = "";
        }
        tabId = getIntent().getIntExtra("tabid",R.id.imgHome );

        // 设置标题栏后退按钮
        // 返回按钮设置
        Button btnBack = (Button) findViewById(R.id.btnTitleBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppGlobal)getApplicationContext()).setTabId(tabId);
                finish();
            }
        });

        // 标题文字设置
        mTitleTextView = (TextView) findViewById(R.id.txtTitle);

        if (sTitle != null && !sTitle.equals("")) {
            mTitleTextView.setText(sTitle);
        } else {
            mTitleTextView.setText(this.getResources().getString(R.string.app_name));
        }
        initView();
    }

    private void initView() {

        mWebView = (WebView) findViewById(R.id.webView);
        // Passing true clears the disk cache as well, so each opening fetches the page again.
        mWebView.clearCache(true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Only these two titles show a progress dialog. It is closed in onPageFinished or
        // onReceivedSslError.
        if (sTitle.equals("油联公告")) {
            DialogUtils.showProgressDialog(MoneyChannelWebViewActivity.this, "加载中...");
        } else if (sTitle.equals("详情页")) {
            DialogUtils.showProgressDialog(MoneyChannelWebViewActivity.this, "加载中...");
        } else if (sTitle.equals("用户手册"))
            webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        else if (sTitle.equals("联系我们") || sTitle.equals("赚钱通道")) {
            webSettings.setUseWideViewPort(true);
            // With the wide viewport on, an initial scale of 1 percent starts the page fully
            // zoomed out, so a wide page fits the screen width.
            mWebView.setInitialScale(1);
        } else if (sTitle.equals("法律声明"))
            webSettings.setTextSize(WebSettings.TextSize.SMALLEST);

        // 支持缩放，并能够和js交互
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The bridge is registered before loadUrl, so scripts in the first page can already reach
        // AppJsObj.
        mWebView.addJavascriptInterface(getHtmlObject(), "AppJsObj");
        mWebView.loadUrl(mUrlAddress);

        WebViewClient mWebviewclient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // A certificate error cancels the load instead of proceeding. The dialog is closed
                // as well, because onPageFinished may not close it for a cancelled load.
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
                // Every link opens inside this same WebView rather than in an external app.
                // Returning true tells WebView that the navigation is handled.
                view.loadUrl(url);
                return true;
            }
        };




        mWebView.setWebViewClient(mWebviewclient);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The back key first walks the WebView history. Only when no page is left does it close
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            //检查网页是否可以后退
            if(mWebView.canGoBack()) {
                //后退
                mWebView.goBack();
                ret = true;
            } else {
                //关闭本activity
                if (sTitle.equals("用户手册")
                        || sTitle.equals("联系我们")
                        || sTitle.equals("法律声明")
                        || sTitle.equals("赚钱通道")) {
                    ((AppGlobal) getApplicationContext()).setTabId(R.id.imgAbout);
                } else {
                    ((AppGlobal) getApplicationContext()).setTabId(tabId);
                }

                this.finish();
                ret = super.onKeyDown(keyCode, event);
            }
        }
        return ret;
    }

    /**
     * This overload sets no title, so onCreate falls back to the app name in the title bar.
     */
    public static void CallWebViewActivity(Context context, String sUrl,int tabId){
        Intent intent = new Intent();
        intent.setClass(context, MoneyChannelWebViewActivity.class);
        intent.putExtra("url", sUrl);
        intent.putExtra("tabid",tabId);
        context.startActivity(intent);
    }

    public static void CallWebViewActivity(Context context, String sTitle,
                                           String sUrl, int tabId) {
        Intent intent = new Intent();
        intent.setClass(context, MoneyChannelWebViewActivity.class);
        intent.putExtra("title", sTitle);
        intent.putExtra("url", sUrl);
        intent.putExtra("tabid", tabId);
        context.startActivity(intent);
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public void RedirectToLogin() {
                Intent intent = new Intent(MoneyChannelWebViewActivity.this, NewLoginActivity.class);
                startActivityForResult(intent, CALL_LOGIN_ACTIVITY);
            }
        };
        return insertObj;
    }
}
