/*
 * Shows the FAQ page from the URL held in AppGlobal in a WebView with JavaScript, file access,
 * zoom controls and the smallest text size, and keeps link navigation inside that view.
 */
package com.obsalia.ylyk.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;

public class MainQuestionTabFragment extends Fragment {
    private AppGlobal appGlobal;
    private WebView wvQuestion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container,
                false);

        // appGlobal comes from the hosting activity's application context, so the fragment must be
        // attached when its view is created.
        appGlobal = (AppGlobal) getActivity().getApplicationContext();
        wvQuestion = (WebView)view.findViewById(R.id.wvQuestion);
        WebSettings webSettings = wvQuestion.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 支持javascript
        webSettings.setAllowFileAccess(true);  // 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true);  //设置支持缩放
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);    // 设置web字体的大小

        wvQuestion.loadUrl(appGlobal.getfAQUrl());
        wvQuestion.setWebViewClient(new QuestionWebViewClient());
        return view;
    }

    /**
     * Loading the URL here and returning true keeps each clicked link in this WebView instead of
     * passing it to another app.
     */
    private class QuestionWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
}
