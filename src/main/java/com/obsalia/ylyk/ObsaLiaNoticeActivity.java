/*
 * Displays a notice page: init sets the screen title, and fillContentView inflates a layout
 * holding a WebView, adds it to layContent and loads the notice URL taken from the AppGlobal
 * application object. doOnCreate and the click handler do nothing.
 */
package com.obsalia.ylyk;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;

public class ObsaLiaNoticeActivity extends BaseActivity implements View.OnClickListener {

    private WebView view;

    @Override
    public void init()
    {
        setTitle("最新资讯");
    }
    @Override
    public void fillContentView()
    {
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_union_oil_notice,null);
        view = (WebView) layout.findViewById(R.id.webview_notice);
        layContent.addView(layout);
        view.loadUrl(((AppGlobal) getApplicationContext()).getNoticeUrl());
    }
    @Override
    public void doOnCreate()
    {
    }

    @Override
    public void onClick(View v) {

    }

}
