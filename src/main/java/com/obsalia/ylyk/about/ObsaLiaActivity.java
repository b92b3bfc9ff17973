package com.obsalia.ylyk.about;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.BaseActivity;

/**
 * "关于油联": the company page of the About tab, its logo and a short word on the service.
 */
public class ObsaLiaActivity extends BaseActivity {

	@Override
	public void init() {
		this.setTitle("关于油联");
		this.setTab(4);
	}

	@Override
	public void fillContentView() {
		layContent.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.about_obsalia_logo);
		layContent.addView(logo);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getString(R.string.app_name)
				+ "：油联易卡客户端，提供购卡、加油、余额变更、业务查询与上传小票等油卡服务。");
		layContent.addView(text);
	}

	@Override
	public void doOnCreate() {
	}
}
