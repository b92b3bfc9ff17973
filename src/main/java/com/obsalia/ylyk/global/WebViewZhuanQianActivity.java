/*
 * Shows a web page whose address, title and tab id come from the launching Intent, inside a
 * WebView under a title bar with back and share buttons. onCreate reads the extras, adjusts
 * WebView settings by title, loads the page and then attaches a WebViewClient that closes the
 * progress dialog when a page finishes or a certificate error occurs. The back key steps through
 * WebView history first; only when that is empty does it write a tab id to the shared AppGlobal
 * and finish. Page scripts can call RedirectToLogin through the "AppJsObj" bridge, and the static
 * CallWebViewActivity helpers build the Intent this screen reads.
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

public class WebViewZhuanQianActivity extends Activity {

	private WebView mWebView;
	private String mUrlAddress = "";
	private TextView mTitleTextView;
	String sTitle;
	/**
	 * Defaults to the home tab; written back to AppGlobal when this screen is left.
	 */
	private int tabId = R.id.imgHome;
	private AppGlobal appGlobal;
	/**
	 * Request code passed with the login screen launched from the JavaScript bridge.
	 */
	public static final int CALL_LOGIN_ACTIVITY = 2; // 登录
	
    private TextView shareId;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview3);
		appGlobal = (AppGlobal) getApplicationContext();
		
		// No default is applied, so a missing "url" extra reaches loadUrl as null.
		mUrlAddress = this.getIntent().getStringExtra("url");
		sTitle = getIntent().getStringExtra("title");
		// 未传标题时按空标题处理
		if (sTitle == null) {
			sTitle = "";
		}
		
		// Falls back to the same home tab as the field initializer when the caller sent no
		// "tabid".
		tabId = getIntent().getIntExtra("tabid", R.id.imgHome);
		
		shareId = (TextView) findViewById(R.id.shareId);

		Button btnBack = (Button) findViewById(R.id.btnTitleBack);
		// The title-bar button closes the page at once, skipping WebView history, and always
		// restores the incoming tabId, without the title-based mapping that onKeyDown applies.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AppGlobal) getApplicationContext()).setTabId(tabId);
				finish();
			}
		});

		mTitleTextView = (TextView) findViewById(R.id.txtTitle);

		// sTitle is never null here after the default above, so only an empty title falls back to
		// the app name.
		if (sTitle != null && !sTitle.equals("")) {
			mTitleTextView.setText(sTitle);
		} else {
			mTitleTextView.setText(this.getResources().getString(
					R.string.app_name));
		}
		mWebView = (WebView) findViewById(R.id.webView);
		//支持加载JS页面
		mWebView.clearCache(true);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设置JS接口
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "AppJsObj");
		mWebView.setWebChromeClient(new testWebChromeClient());

		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		// The title picks display tweaks: two titles open a loading dialog that onPageFinished or
		// onReceivedSslError closes later, two shrink the text, and two use a wide viewport at
		// initial scale 1 so the page fits the screen width; any other title keeps the defaults.
		if (sTitle.equals("油联公告")) {
			DialogUtils.showProgressDialog(this, "加载中...");
		} else if (sTitle.equals("详情页")) {
			DialogUtils.showProgressDialog(this, "加载中...");
		} else if (sTitle.equals("用户手册")) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
		} else if (sTitle.equals("联系我们") || sTitle.equals("赚钱通道")) {
			webSettings.setUseWideViewPort(true);
			mWebView.setInitialScale(1);
		} else if (sTitle.equals("法律声明")) {
			webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
		}

		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 设置缩放适合宽度
		webSettings.setLoadWithOverviewMode(true);

		// The page starts loading here, before the WebViewClient below is attached.
		mWebView.loadUrl(mUrlAddress);

		WebViewClient mWebviewclient = new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
				// Any certificate error cancels the load, and the loading dialog is closed so it
				// does not stay on screen.
				DialogUtils.closeProgressDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

                DialogUtils.closeProgressDialog();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this same WebView; returning true marks it handled,
				// and each page visited this way adds to the history that onKeyDown walks back
				// through.
				view.loadUrl(url);
				return true;

			}

		};
		mWebView.setWebViewClient(mWebviewclient);
		
		// The share text carries an invitation link built from AppGlobal's host plus the fixed
		// path and the value of getSign(); createChooser always shows the app picker.
		shareId.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
		    		Intent intentShare = new Intent();
		        	intentShare.setAction(Intent.ACTION_SEND);
		        	intentShare.addCategory(Intent.CATEGORY_DEFAULT);
		        	intentShare.setType("text/plain"); 
		        	intentShare.putExtra(Intent.EXTRA_TEXT, "#油联易卡#邀请好友，最高可获得100元N倍奖励哦，\n" +
		        			"邀请好友更多，奖励更多，无奖励上限！\n" +
		        			"地址："+appGlobal.getWxHost()+"PurseForApp/Introduction?encryId="+appGlobal.getSign());

		        	startActivity(Intent.createChooser(intentShare, "分享信息"));
				}
			});		

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for any menu item, since the item is not checked, and shares a fixed address rather
		// than the AppGlobal host.
		String url = "http://staging.example/PurseForApp/Introduction";
		
		Intent intentShare = new Intent();
		intentShare.setAction(Intent.ACTION_SEND);
		intentShare.addCategory(Intent.CATEGORY_DEFAULT);
		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_TEXT, "油联易卡一路有你：\n地址：" + url);
		startActivity(Intent.createChooser(intentShare, "分享信息"));
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys other than back return false, so they are reported as not handled.
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			if (mWebView.canGoBack()) {
			
				mWebView.goBack();
				result = true;
			} else {
				
				// These four titles send the user back to the about tab; every other title
				// restores the tab id that came in with the Intent.
				if(sTitle.equals("用户手册") || sTitle.equals("联系我们") || sTitle.equals("法律声明") || sTitle.equals("赚钱通道"))
					((AppGlobal) getApplicationContext()).setTabId(R.id.imgAbout);
				else 
					((AppGlobal) getApplicationContext()).setTabId(tabId);
				finish();
				// The default back handling runs after finish(), and its return value becomes the
				// result.
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * No title extra is sent, so the screen shows the app name.
	 */
	public static void CallWebViewActivity(Context ctx, String address, int tabid) {
		Intent i = new Intent();
		i.setClass(ctx, WebViewZhuanQianActivity.class);
		i.putExtra("url", address);
		i.putExtra("tabid", tabid);
		ctx.startActivity(i);
	}
	
// 带一个标题在url地址最前
	public static void CallWebViewActivity(Context ctx, String title,
			String address, int tabid) {
		Intent i = new Intent();
		i.setClass(ctx, WebViewZhuanQianActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", address);
		i.putExtra("tabid", tabid);
		ctx.startActivity(i);
	}
	
	@JavascriptInterface
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			 public void RedirectToLogin() {
	             startActivityForResult(new Intent(WebViewZhuanQianActivity.this, NewLoginActivity.class), CALL_LOGIN_ACTIVITY);
	         }
		};
		return insertObj;
	}
	
	// 自动确认网页弹出的 alert
	final class testWebChromeClient extends WebChromeClient { 
		/**
		 * Every page alert is confirmed at once without showing a dialog; returning true tells the
		 * WebView it has been handled.
		 */
		@Override 
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) { 
			result.confirm();
			return true; 
			} 
		}
	
	/**
	 * Created with the activity, so posted work runs on the main thread.
	 */
	private Handler mHandler = new Handler();
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void RedirectToLogin() {
			// Bridge methods are called on a WebView background thread, so starting the login
			// screen is posted to the main thread through mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				startActivityForResult(new Intent(WebViewZhuanQianActivity.this, NewLoginActivity.class), CALL_LOGIN_ACTIVITY);
				// This page is closed straight after the login screen is launched, so leaving the
				// login screen does not return to it.
				finish();
				}
			});
	    }
	
	}
}
