/*
 * Help-page variant of the web screen. It reads the url, title and tab id extras, shows the title
 * or the app name, loads the page at the smallest text size and keeps link navigation inside the
 * WebView. Leaving through the title-bar button or the back key writes a tab id to AppGlobal
 * before the screen finishes.
 */
package com.obsalia.ylyk.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;

@SuppressWarnings("deprecation")
@SuppressLint("SetJavaScriptEnabled")
public class WebViewQuestionActivity extends Activity {
    public static final int CALL_LOGIN_ACTIVITY = 2;

    private TextView mTitleTextView;
    private WebView mWebView;
    private String mUrlAddress = "";
    String sTitle;
    /**
     * Tab id written back on exit; it defaults to the home tab when the Intent has no "tabid"
     * extra.
     */
    private int tabId=R.id.imgHome;

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mUrlAddress = getIntent().getStringExtra("url");
        sTitle= getIntent().getStringExtra("title");
        tabId=getIntent().getIntExtra("tabid", R.id.imgHome);
        Button button_title_back = (Button) findViewById(R.id.btnTitleBack);
        button_title_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((AppGlobal) getApplicationContext()).setTabId(tabId);
                finish();
            }
        });

        mTitleTextView = (TextView)findViewById(R.id.txtTitle);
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

        // Applies to every page shown here, whatever the title.
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);

        mWebView.loadUrl(mUrlAddress);

        mWebView.setWebViewClient(new QuestionWebViewClient());
    }

    /**
     * History first; with none left, four titles select the About tab and any other title selects
     * the passed tab id before finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Loading each URL in the same view and returning true keeps all navigation inside this
     * WebView.
     */
    private class QuestionWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }
    }

}
