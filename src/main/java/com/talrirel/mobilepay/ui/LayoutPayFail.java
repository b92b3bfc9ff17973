/*
 * Builds a scrolling payment-failure screen entirely in code: a background image from assets, an
 * icon, a framed box holding three lines of text, and a back button. The constructor runs init,
 * which puts every view inside one RelativeLayout, because a ScrollView holds only a single direct
 * child. Placement depends on view ids: the box sits below id 1 (the icon) and the button sits
 * below id 2 (the box). Callers reach the button and the last text line, which starts empty,
 * through getBack and getInfo. Every size goes through dip2px so it scales with screen density.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

public class LayoutPayFail extends ScrollView {

	RelativeLayout mainView;// 主界面
	ImageView img_wrong;
	LinearLayout info;
	/**
	 * Keep the bitmaps used for the box and button backgrounds; the other images stay local to
	 * init.
	 */
	Bitmap bt_btn_simple, bt_info;
	// 内容区域 背景div 使用9片
	TextView tv_tip, tv_tip2, tv_info;
	// 描述 如：订单提交失败
	Button btn_back;// 返回按钮

	public LayoutPayFail(final Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Run this only once per instance, as the constructor does: a second call would add another
	 * child to the ScrollView, and ScrollView refuses a second child.
	 */
	public void init(final Context context) {

		LayoutParams mSvParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.setLayoutParams(mSvParams);

		/**
		 * 背景
		 */
		Bitmap bitmap = AssetsHelper.getImageFromAssetsFile(context,
				"activity_fail.jpg");
		BitmapDrawable bg_img = new BitmapDrawable(bitmap);
		this.setBackgroundDrawable(bg_img);
		/**
		 * 主区域div
		 */
		mainView = new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		this.addView(mainView);
		/**
		 * 错误图标
		 */
		img_wrong = new ImageView(context);
		// Id 1 is what the box's BELOW rule points at, so change both together.
		img_wrong.setId(1);
		Bitmap bt_wrong = AssetsHelper.getImageFromAssetsFile(context,
				"wrong.9.png");
		BitmapDrawable bd_bt_wrong = new BitmapDrawable(bt_wrong);
		img_wrong.setBackgroundDrawable(bd_bt_wrong);

		RelativeLayout.LayoutParams lp_img_wrong = new RelativeLayout.LayoutParams(dip2px(
				context, 120), dip2px(context, 120));

		lp_img_wrong.setMargins(0, dip2px(context, 45), 0, 0);
		lp_img_wrong.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.addView(img_wrong, lp_img_wrong);
		/**
		 * 提示框
		 */
		info = new LinearLayout(context);
		// Id 2 anchors the back button's BELOW rule and must differ from the icon's id 1, so that
		// the two rules resolve to different views.
		info.setId(2);
		info.setOrientation(LinearLayout.VERTICAL);
		bt_info = AssetsHelper.getImageFromAssetsFile(context,
				"info.9.png");
		BitmapDrawable bd_bt_info = new BitmapDrawable(bt_info);
		info.setBackgroundDrawable(bd_bt_info);

		RelativeLayout.LayoutParams lp_info = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				dip2px(context, 180));
		lp_info.setMargins(dip2px(context, 10),
				dip2px(context, 10), dip2px(context, 10), 0);
		lp_info.addRule(RelativeLayout.BELOW, 1);
		mainView.addView(info, lp_info);
		/**
		 * 失败原因
		 */
		tv_tip = new TextView(context);
		tv_tip.setPadding(dip2px(context, 10), 0,
				dip2px(context, 10), 0);
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_tip.setText("抱歉，无法完成付款！");
		tv_tip.setGravity(Gravity.CENTER);
		tv_tip.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp_tv_tip = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				dip2px(context, 30));
		lp_tv_tip.setMargins(0, dip2px(context, 20), 0, 0);
		info.addView(tv_tip, lp_tv_tip);
		/**
		 * 提示信息
		 */
		tv_tip2 = new TextView(context);
		tv_tip2.setPadding(dip2px(context, 10), 0,
				dip2px(context, 10), 0);
		tv_tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_tip2.setText("请稍后再次付款");
		tv_tip2.setGravity(Gravity.CENTER);
		tv_tip2.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lp_tv_tip2 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				dip2px(context, 30));

		lp_tv_tip2.setMargins(dip2px(context, 10), 0,
				dip2px(context, 10), 0);
		info.addView(tv_tip2, lp_tv_tip2);
		/**
		 * info
		 */
		tv_info = new TextView(context);
		tv_info.setPadding(dip2px(context, 10), 0,
				dip2px(context, 10), 0);
		tv_info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_info.setGravity(Gravity.CENTER);
		tv_info.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lp_tv_info = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				dip2px(context, 60));

		lp_tv_info.setMargins(dip2px(context, 10),
				dip2px(context, 10), dip2px(context, 10), 0);
		info.addView(tv_info, lp_tv_info);

		/**
		 * 返回按钮
		 */
		btn_back = new Button(context);

		bt_btn_simple = AssetsHelper.getImageFromAssetsFile(context,
				"btn_simple.9.png");
		BitmapDrawable bd_bt_btn_simple = new BitmapDrawable(
				bt_btn_simple);
		btn_back.setBackgroundDrawable(bd_bt_btn_simple);

		btn_back.setText("返回");
		btn_back.setPadding(0, 0, 0, 0);
		btn_back.setGravity(Gravity.CENTER);
		// Unlike the DIP sizes above, this one-argument form is in scaled pixels, so the button
		// label also follows the user's font-size setting.
		btn_back.setTextSize(20);
		btn_back.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_back = new RelativeLayout.LayoutParams(
				dip2px(context, 180), dip2px(context,
						48));
		lp_btn_back.setMargins(dip2px(context, 0), dip2px(
				context, 40), dip2px(context, 0),
				dip2px(context, 0));
		lp_btn_back.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_btn_back.addRule(RelativeLayout.BELOW, 2);
		mainView.addView(btn_back, lp_btn_back);
	}


	/**
	 * Returns the button built in init. No click listener is attached here, so the back action is
	 * up to the caller.
	 */
	public Button getBack() {

		return btn_back;
	}


	/**
	 * Returns the empty third line of the box, the only text on this screen meant to be changed
	 * from outside.
	 */
	public TextView getInfo() {

		return tv_info;
	}

	// 根据手机的分辨率从 dip 的单位 转成为 px
	public static int dip2px(final Context context,
			float dpValue) {

		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates. At density 1.5,
		// 45dp gives 67.5+0.5=68px; at density 2.0, 10dp gives 20.5, which becomes 20.
		float scale = context.getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
