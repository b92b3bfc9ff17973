/*
 * Builds the account tab: four rows that open personal info, delivery addresses, coupons and
 * account info, plus a single button that either logs in or logs out. Login state is read from the
 * token stored in the shared AppGlobal object, and an empty string means logged out. Every row
 * checks the token when clicked and shows a toast instead of opening its screen while logged out.
 * The button label is set from the token when the view is built and changed again only on logout.
 */
package com.obsalia.ylyk.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.account.AccountInfoActivity;
import com.obsalia.ylyk.account.PersonalInfoActivity;
import com.obsalia.ylyk.global.AppGlobal;

public class AccountFragment extends Fragment{

	private Button btnLogout;
	private AppGlobal appGlobal;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account, container, false);
		appGlobal = (AppGlobal) getActivity().getApplicationContext();
		
		RelativeLayout layPersionalInfo = (RelativeLayout)rootView.findViewById(R.id.layPersionalInfo);

		layPersionalInfo.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The token is read at click time rather than cached, so a login completed after
				// the view was built is picked up here.
				if(((AppGlobal)getActivity().getApplicationContext()).getToken().equals("")) {
					Toast.makeText(getActivity(), "请登录后再查看个人基本信息", Toast.LENGTH_SHORT).show();
				} else 
					startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
			}
		});
		
		RelativeLayout layAccountAddress = (RelativeLayout)rootView.findViewById(R.id.layAddressInfo);
		layAccountAddress.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(((AppGlobal)getActivity().getApplicationContext()).getToken().equals("")) 
					Toast.makeText(getActivity(), "请登录后再管理收货地址", Toast.LENGTH_SHORT).show();
				else 
					startActivity(new Intent(getActivity(), GoodsAddressActivity.class));
			}
		});

		RelativeLayout layMyCoupons = (RelativeLayout)rootView.findViewById(R.id.layMyCouponsInfo);
		layMyCoupons.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(((AppGlobal)getActivity().getApplicationContext()).getToken().equals("")) 
					Toast.makeText(getActivity(), "请登录后再查看我的优惠券", Toast.LENGTH_SHORT).show();
				else 
					startActivity(new Intent(getActivity(), CouponActivity.class));
			}
		});
		
		RelativeLayout layAccountInfo = (RelativeLayout)rootView.findViewById(R.id.layAccountInfo);
		layAccountInfo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(appGlobal.getToken().equals("")) 
					Toast.makeText(getActivity(), "请登录后再查看账务信息", Toast.LENGTH_SHORT).show();
				else 
					startActivity(new Intent(getActivity(), AccountInfoActivity.class));
			}
		});
		
		btnLogout = (Button)rootView.findViewById(R.id.btnLogout);
		// The label matches the login state only as of view creation; a later login does not
		// change it in this code.
		if(appGlobal.getToken().equals(""))
			btnLogout.setText("登录");
		else 
			btnLogout.setText("退出登录");
				
		btnLogout.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(appGlobal.getToken().equals("")) {
					// Requires the host to be MainActivity; starting login through the activity
					// with request code 2 sends the result to MainActivity's onActivityResult
					// rather than to this fragment.
					MainActivity act = (MainActivity)getActivity();
					act.startActivityForResult(new Intent(act, NewLoginActivity.class), 2);
				} else {
					// Auto-login is switched off before the token is cleared; the empty token is
					// then what every check on this screen treats as logged out.
					appGlobal.setAutoLogin(false);
					appGlobal.setToken("");
					btnLogout.setText("登录");
				}
			}
		});
		return rootView;
	}
}
