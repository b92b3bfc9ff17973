/*
 * Shows the activity_make_money layout and keeps the starting intent's title extra in sTitle,
 * which is null when that extra is absent.
 */
package com.obsalia.ylyk.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obsalia.ylyk.R;

public class MakeMoneyActivity extends Activity {
    TextView title;
    private String sTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_money);
        sTitle=getIntent().getStringExtra("title");
    }
}
