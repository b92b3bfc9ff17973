/*
 * Shows the url passed as an Intent extra in a WebView that fills the whole activity, with
 * JavaScript, file access and zoom controls enabled. Back moves through the page history before
 * closing the screen. Launch it through CallWebViewActivity, which sets the "url" extra.
 */
package com.obsalia.ylyk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class WebViewFullScreenActivity extends Activity {

	private WebView mWebView;
	private String mUrlAddress = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mUrlAddress = getIntent().getStringExtra("url");
		mWebView = new WebView(this);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		// No WebViewClient is set, so clicked links follow WebView's default and may be offered to
		// other apps.
		mWebView.loadUrl(mUrlAddress);
		setContentView(mWebView);
	}

    /**
     * Without page history the default handling closes the activity; keys other than back return
     * false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(mWebView.canGoBack()==true){
                mWebView.goBack();
                return true;
            }else{
                return super.onKeyDown(keyCode,event);
            }
        }
        return false;
    }

	public static void CallWebViewActivity(Context context, String url) {
		Intent intent=new Intent();
		intent.setClass(context, WebViewFullScreenActivity.class);

		intent.putExtra("url", url);
		context.startActivity(intent);
	}
}
