package com.obsalia.ylyk.buycard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;

/**
 * The Kuaiqian (Bill99) cashier page in a WebView, opened for result with the page's "url". When
 * the cashier sends the user back to the merchant's return page the result is RESULT_OK, and the
 * caller asks the server for the order status; Back or the title back button gives
 * RESULT_CANCELED.
 */
@SuppressLint("SetJavaScriptEnabled")
public class KuaiqianPayAct extends Activity {
	/** Path of the merchant return page the cashier redirects to once it is done. */
	public static final String RETURN_PAGE = "/Bill99/Return.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setResult(RESULT_CANCELED);

		((TextView) findViewById(R.id.txtTitle)).setText("快钱支付");
		Button back = (Button) findViewById(R.id.btnTitleBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains(RETURN_PAGE)) {
					setResult(RESULT_OK);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.loadUrl(getIntent().getExtras().getString("url"));
	}
}
