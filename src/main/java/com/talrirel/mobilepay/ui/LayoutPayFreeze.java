/*
 * Builds a scrolling screen with its own background asset, a single framed message box and a back
 * button centred below it. The box's text is never set here: the caller supplies it through getTip
 * and wires the back action through getBack. The button's placement rests on the box holding id 1,
 * and all sizes pass through dip2px.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

public class LayoutPayFreeze extends ScrollView{
	

	RelativeLayout mainView;//主界面
	Bitmap bt_btn_simple,bt_info;
	//内容区域 背景div 使用9片
	TextView tv_tip;//语句1   描述 如：订单提交失败
	Button btn_back;//返回按钮
	
	@SuppressWarnings("deprecation")
	public LayoutPayFreeze(final Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Call this once only; the constructor already does, and a repeat would try to give the
	 * ScrollView a second child.
	 */
	public void init(final Context context){
	
		LayoutParams mSvParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		this.setLayoutParams(mSvParams);
		
		/**
		 * 背景
		 */
		Bitmap bitmap = AssetsHelper.getImageFromAssetsFile(context,
				"activity_freeze.jpg");
		BitmapDrawable bg_img = new BitmapDrawable(bitmap);
		this.setBackgroundDrawable(bg_img);
		/**
		 * 主区域div
		 */
		mainView =new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		this.addView(mainView);
		/**
		 * 提示框
		 */
		 tv_tip = new TextView(context);
		 // Id 1 is the anchor for the button's BELOW rule further down.
		 tv_tip.setId(1);
		 bt_info = AssetsHelper.getImageFromAssetsFile(context,
				"info.9.png");
		BitmapDrawable bd_bt_info = new BitmapDrawable(bt_info);
		
		// The side padding here is 5dp, narrower than the 10dp on the other screens. With the
		// fixed 160dp height, a long message from getTip wraps inside the frame instead of
		// resizing it.
		tv_tip.setPadding(dip2px(context,5), 0, dip2px(context,5), 0);
		tv_tip.setBackgroundDrawable(bd_bt_info);
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_tip.setGravity(Gravity.CENTER);
		tv_tip.setTextColor(Color.BLACK);
		
		
		RelativeLayout.LayoutParams lp_tv_tip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dip2px(context, 160));
		lp_tv_tip.setMargins(dip2px(context,10), dip2px(context,80), dip2px(context,10), 0);
		lp_tv_tip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.addView(tv_tip,lp_tv_tip);
		

		/**
		 * 返回按钮
		 */
		btn_back = new Button(context);
		
		bt_btn_simple = AssetsHelper.getImageFromAssetsFile(context, "btn_simple.9.png");
		BitmapDrawable bd_bt_btn_simple = new BitmapDrawable(bt_btn_simple);
		btn_back.setBackgroundDrawable(bd_bt_btn_simple);
	
		btn_back.setText("返回");
		btn_back.setPadding(0, 0, 0, 0);
		btn_back.setGravity(Gravity.CENTER);
		btn_back.setTextSize(20);
		btn_back.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_back = new RelativeLayout.LayoutParams(
				dip2px(context,180), dip2px(context,48));
		lp_btn_back.setMargins(dip2px(context,0), dip2px(context,40), dip2px(context,0), dip2px(context,0));
		lp_btn_back.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the button 40dp under the message box by the shared id 1.
		lp_btn_back.addRule(RelativeLayout.BELOW,1);
		mainView.addView(btn_back,lp_btn_back);
	}

	public Button getBack(){
		
		return btn_back;
	}
	
	/**
	 * Gives callers the message box so they can set the text this screen leaves empty.
	 */
	public TextView getTip(){
		
		return tv_tip;
	}

	
//	根据手机的分辨率从 dip 的单位 转成为 px
	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 so the truncating cast rounds to the nearest pixel. At density 3.0, 48dp gives
		// 144.5, cast to 144.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
}
