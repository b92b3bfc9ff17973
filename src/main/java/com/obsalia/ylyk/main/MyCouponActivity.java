/*
 * Shows the coupon screen: sets the title and tab through BaseActivity and adds the coupon list
 * layout into layContent, with nothing loaded from the server.
 */
package com.obsalia.ylyk.main;

import android.view.View;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;

public class MyCouponActivity extends BaseActivity {
    private AppGlobal appGlobal;


    private TextView txtUserName;
    private TextView txtPhoneNo;
    private TextView txtAddress;
    private TextView txtIDCardNo;
    private TextView txtEmail;

    @Override
    public void init() {
        setTitle("优惠券");
        setTab(1);
    }

    @Override
    public void fillContentView() {
        View view = getLayoutInflater().inflate(
                R.layout.ui_activity_list_coupon, null);
        layContent.addView(view);
    }

    @Override
    public void doOnCreate() {

    }
}
