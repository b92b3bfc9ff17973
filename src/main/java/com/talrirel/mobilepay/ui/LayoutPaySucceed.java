/*
 * Builds, entirely in code, a scrollable full-screen view shown after a payment succeeds: a
 * background image from the assets, a card of four label/value rows under a title strip, and a
 * centred button below the card. init lays out the view tree once from the constructor, loading
 * each bitmap through AssetsHelper and sizing everything in dp converted by dip2px. Each row pairs
 * a fixed label with an empty value view placed to its right by view id. Callers fill in the
 * values and handle the button through the getters.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

/**
 * A ScrollView may hold only one direct child, so every widget is nested under mainView rather
 * than added here.
 */
public class LayoutPaySucceed extends ScrollView {

	RelativeLayout mainView;
	LinearLayout orderDetail;
	Bitmap bt_bg_dialog;
	RelativeLayout dialog_title;
	TextView tv_title;
	Bitmap bt_dialog_title;
	RelativeLayout  goodsname;
	Bitmap bt_orderinfo;
	TextView tv_goodsname;
	TextView tv_goodsname2;
	RelativeLayout amount;
	TextView tv_amount;
	TextView tv_amount2;
	RelativeLayout mer_datetime;
	TextView tv_mer_datetime;
	TextView tv_mer_datetime2;
	RelativeLayout mer_name;
	TextView tv_mer_name;
	TextView tv_mer_name2;
	Bitmap bt_btn_simple;
	Button btn_back;
	EditText et_phonenumber;
	Bitmap bt_edit_searchbar;
	TextView tv_phonenumber;
	TextView tv_bankname;
	
	/**
	 * The whole view tree exists once construction returns, so the getters can be used
	 * immediately.
	 */
	public LayoutPaySucceed (Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Suppresses warnings for FILL_PARENT, the BitmapDrawable(Bitmap) constructor and
	 * setBackgroundDrawable, all deprecated APIs used throughout.
	 */
	@SuppressWarnings("deprecation")
	public void init(Context context) {
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		Bitmap bitmap =AssetsHelper.getImageFromAssetsFile(context, "activity_succeed.jpg");
		//获得背景图片
		BitmapDrawable bg_img = new BitmapDrawable(bitmap);
		// The drawable is stretched to the scroll view's bounds, so the image fills the screen
		// behind the card.
		setBackgroundDrawable(bg_img);
		
		// mainView is a RelativeLayout so the button can be positioned relative to the card by id.
		mainView = new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		addView(mainView);
		
		orderDetail = new LinearLayout(context);
		// Id 1 is what the back button's BELOW rule points at; changing it here without changing
		// that rule unanchors the button.
		orderDetail.setId(1);
		bt_bg_dialog = AssetsHelper.getImageFromAssetsFile(context, "dialog_bg.9.png");
		BitmapDrawable bd_bt_bg_dialog = new BitmapDrawable(bt_bg_dialog);
		orderDetail.setBackgroundDrawable(bd_bt_bg_dialog);
		orderDetail.setOrientation(LinearLayout.VERTICAL);
		// The card's 225 dp height equals its children: a 40 dp title, three 45 dp rows and one 50
		// dp row (40 + 135 + 50). Growing a row without raising this number clips the last row.
		RelativeLayout.LayoutParams lp_orderDetail = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 225));
		// At density 2.0 the card sits 100 px below the top with 20 px side margins.
		lp_orderDetail.setMargins(dip2px(context, 10), dip2px(context, 50), dip2px(context, 10), dip2px(context, 0));
		mainView.addView(orderDetail,lp_orderDetail);
		
		dialog_title = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp_dialog_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 40));
		orderDetail.addView(dialog_title, lp_dialog_title);
		
		tv_title = new TextView(context);
		bt_dialog_title = AssetsHelper.getImageFromAssetsFile(context, "dialog_title.9.png");
		BitmapDrawable bd_bt_dialog_title = new BitmapDrawable(bt_dialog_title);
		tv_title.setBackgroundDrawable(bd_bt_dialog_title);
		// A plain setTextSize takes sp, so the title and the row labels scale with the user's font
		// setting.
		tv_title.setTextSize(20);
		tv_title.setText("订单详情");
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialog_title.addView(tv_title, lp_tv_title);
		
		goodsname = new RelativeLayout(context);
		// This one drawable instance is reused as the background of the goods, amount and datetime
		// rows.
		bt_orderinfo = AssetsHelper.getImageFromAssetsFile(context, "banklist_simple.9.png");
		BitmapDrawable bd_bt_orderinfo = new BitmapDrawable(bt_orderinfo);
		goodsname.setBackgroundDrawable(bd_bt_orderinfo);
		LinearLayout.LayoutParams lp_goodsname = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_goodsname.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(goodsname, lp_goodsname);
		
		tv_goodsname = new TextView(context);
		tv_goodsname.setTextSize(18);
		// Ids 3 to 6 name the four labels, and each value view's RIGHT_OF rule refers to its
		// label's id, so ids and rules must change together.
		tv_goodsname.setId(3);
		tv_goodsname.setText("商品名称：");
		tv_goodsname.setGravity(Gravity.CENTER_VERTICAL);
		tv_goodsname.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname.setMargins(dip2px(context, 10), 0, 0, 0);
		goodsname.addView(tv_goodsname, lp_tv_goodsname);
		
		tv_goodsname2 = new TextView(context);
		// Values are sized in dip rather than sp, so unlike the labels they do not follow the
		// user's font scale.
		tv_goodsname2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tv_goodsname2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_goodsname2.setTextColor(Color.BLACK);
		// Filling the parent while sitting right of the label makes the value take all remaining
		// width; right gravity and the 10 dp end margin then line the value text up with the
		// card's right edge.
		RelativeLayout.LayoutParams lp_tv_goodsname2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_goodsname2.addRule(RelativeLayout.RIGHT_OF,3);
		goodsname.addView(tv_goodsname2, lp_tv_goodsname2);
		
		// The amount row repeats the goods row pattern with label id 4.
		amount = new RelativeLayout(context);
		amount.setBackgroundDrawable(bd_bt_orderinfo);
		LinearLayout.LayoutParams lp_amount = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_amount.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(amount, lp_amount);
		
		tv_amount = new TextView(context);
		tv_amount.setTextSize(18);
		tv_amount.setText("订单金额：");
		tv_amount.setId(4);
		tv_amount.setGravity(Gravity.CENTER_VERTICAL);
		tv_amount.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_amount.setMargins(dip2px(context, 10), 0, 0, 0);
		amount.addView(tv_amount, lp_tv_amount);
		
		tv_amount2 = new TextView(context);
		tv_amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		tv_amount2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_amount2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_amount2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_amount2.addRule(RelativeLayout.RIGHT_OF,4);
		amount.addView(tv_amount2, lp_tv_amount2);
		
		// Same pattern, with label id 5.
		mer_datetime = new RelativeLayout(context);
		mer_datetime.setBackgroundDrawable(bd_bt_orderinfo);
		LinearLayout.LayoutParams lp_mer_datetime = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_mer_datetime.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(mer_datetime, lp_mer_datetime);
		
		tv_mer_datetime = new TextView(context);
		tv_mer_datetime.setTextSize(18);
		tv_mer_datetime.setText("下单时间：");
		tv_mer_datetime.setId(5);
		tv_mer_datetime.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_datetime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_datetime.addView(tv_mer_datetime, lp_tv_mer_datetime);
		
		tv_mer_datetime2 = new TextView(context);
		tv_mer_datetime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		tv_mer_datetime2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_mer_datetime2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_mer_datetime2.addRule(RelativeLayout.RIGHT_OF,5);
		mer_datetime.addView(tv_mer_datetime2, lp_tv_mer_datetime2);
		
		// The merchant row is 50 dp tall instead of 45 and gets no row background.
		mer_name = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_mer_name = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_mer_name.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(mer_name, lp_mer_name);
		
		tv_mer_name = new TextView(context);
		tv_mer_name.setTextSize(18);
		tv_mer_name.setText("商户名称：");
		tv_mer_name.setId(6);
		tv_mer_name.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_name.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_name.addView(tv_mer_name, lp_tv_mer_name);
		
		tv_mer_name2 = new TextView(context);
		tv_mer_name2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		tv_mer_name2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_mer_name2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_mer_name2.addRule(RelativeLayout.RIGHT_OF,6);
		mer_name.addView(tv_mer_name2, lp_tv_mer_name2);

		// The back button is a sibling of the card inside mainView, not part of it, so it falls
		// outside the card's fixed height.
		btn_back = new Button(context);
		btn_back.setId(10);
		bt_btn_simple = AssetsHelper.getImageFromAssetsFile(context, "btn_simple.9.png");
		BitmapDrawable bd_bt_btn_simple = new BitmapDrawable(bt_btn_simple);
		btn_back.setBackgroundDrawable(bd_bt_btn_simple);
		btn_back.setText("返回商户");
		// Zero padding leaves the full 45 dp height for the 20 sp text.
		btn_back.setPadding(0, 0, 0, 0);
		btn_back.setGravity(Gravity.CENTER);
		btn_back.setTextSize(20);
		btn_back.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_back = new RelativeLayout.LayoutParams(
				dip2px(context, 140), dip2px(context, 45));
		// Placed 40 dp below view id 1 (the card) and centred horizontally; at density 1.5 the
		// button measures 210 by 68 px.
		lp_btn_back.setMargins(dip2px(context, 0), dip2px(context, 40), dip2px(context, 0), dip2px(context, 0));
		lp_btn_back.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_btn_back.addRule(RelativeLayout.BELOW,1);
		mainView.addView(btn_back,lp_btn_back);

	}
	
	/**
	 * Returns the empty value view, not the label; callers set the goods name text on it.
	 */
	public TextView getGoodsname() {
		return tv_goodsname2;
	}
	
	public TextView getAmount() {
		return tv_amount2;
	}
	
	public TextView getMerdatetime() {
		return tv_mer_datetime2;
	}
	
	public TextView getMername() {
		return tv_mer_name2;
	}
	
	/**
	 * No click listener is attached here; the caller decides what the button does.
	 */
	public Button getBack() {
		return btn_back;
	}
	
	/**
	 * Converts dp to px by multiplying by the screen density and adding 0.5 before truncation,
	 * which rounds positive values to the nearest pixel: 225 dp at density 1.5 is 337.5 + 0.5 =
	 * 338 px, and 10 dp is 15.5, truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


}
