/*
 * Builds the content of an order detail dialog in code: a vertical stack with a title bar, holding
 * a centred title and a close button, followed by four label and value rows. init runs once from
 * the constructor. It loads the background, title, close and row images from assets and keeps them
 * in fields. Each row is a RelativeLayout with a fixed label on the left and a value view filling
 * the rest. Callers fill the value views through getGoodsName, getAmount, getMerDatetime and
 * getMerName, and attach the close action through getButton.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

public class LayoutOrderDetailDialog extends LinearLayout
{

	RelativeLayout dialog_title;

	TextView tv_title;

	Button btn_clo;

	RelativeLayout goodsname;

	TextView tv_goodsname;

	TextView tv_goodsname2;

	RelativeLayout amount;

	TextView tv_amount;

	TextView tv_amount2;

	RelativeLayout mer_datetime;

	TextView tv_mer_datetime;

	TextView tv_mer_datetime2;

	RelativeLayout mer_name;

	TextView tv_mer_name2;

	TextView tv_mer_name;

	LinearLayout layout_content;

	Bitmap bt_bg_dialog;

	Bitmap bt_orderinfo;

	Bitmap bt_btn_simple;

	Bitmap bt_dialog_title;

	/**
	 * These getters return the right-hand value views, which init creates with no text; the label
	 * views beside them are not exposed.
	 */
	public TextView getGoodsName()
	{
		return tv_goodsname2;
	}

	public TextView getAmount()
	{
		return tv_amount2;
	}

	public TextView getMerDatetime()
	{
		return tv_mer_datetime2;
	}

	public TextView getMerName()
	{
		return tv_mer_name2;
	}

	/**
	 * Returns the close button with no click listener set on it here, so the caller must supply
	 * any action.
	 */
	public Button getButton()
	{
		return btn_clo;
	}

	public LayoutOrderDetailDialog(Context context)
	{
		super(context);
		init(context);
	}

	public void init(Context context)
	{

		this.setOrientation(VERTICAL);

		// The 5dp bottom padding sits inside the fixed 250dp height. The 40dp title bar plus four
		// 50dp rows take 240dp, leaving 10dp, and the padding uses 5 of it.
		this.setPadding(0, 0, 0, dip2px(context, 5));
		bt_bg_dialog = AssetsHelper.getImageFromAssetsFile(context,
				"dialog_bg.9.png");

		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_bg_dialog = new BitmapDrawable(bt_bg_dialog);
		this.setBackgroundDrawable(bd_bt_bg_dialog);

		LinearLayout.LayoutParams lp_image = new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 250));
		this.setLayoutParams(lp_image);

		dialog_title = new RelativeLayout(context);
		bt_dialog_title = AssetsHelper.getImageFromAssetsFile(context,
				"dialog_title.9.png");

		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_dialog_title = new BitmapDrawable(bt_dialog_title);

		dialog_title.setBackgroundDrawable(bd_bt_dialog_title);
		RelativeLayout.LayoutParams lp_dialog_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 40));
		this.addView(dialog_title, lp_dialog_title);
		tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tv_title.setText("订单详情");
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 5dp top margin lowers the title inside the 40dp bar, and the title is centred only
		// horizontally.
		lp_tv_title.setMargins(0, dip2px(context, 5), 0, 0);
		lp_tv_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dialog_title.addView(tv_title, lp_tv_title);

		btn_clo = new Button(context);

		bt_btn_simple = AssetsHelper.getImageFromAssetsFile(context,
				"btn_close.9.png");

		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_btn_simple = new BitmapDrawable(bt_btn_simple);
		btn_clo.setBackgroundDrawable(bd_bt_btn_simple);
		btn_clo.setPadding(0, 0, 0, 0);
		btn_clo.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_confirm = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 35));
		lp_btn_confirm
				.setMargins(dip2px(context, 3), dip2px(context, 3),
						dip2px(context, 3), dip2px(context, 3));
		// The close button is a 35dp square pinned to the right end of the title bar and centred
		// vertically.
		lp_btn_confirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn_confirm.addRule(RelativeLayout.CENTER_VERTICAL);

		dialog_title.addView(btn_clo, lp_btn_confirm);
		// Each row is 50dp tall with 2dp side margins. The goods, amount and datetime rows all
		// reuse the same bd_bt_orderinfo drawable instance as their background.
		goodsname = new RelativeLayout(context);
		bt_orderinfo = AssetsHelper.getImageFromAssetsFile(context,
				"banklist_simple.9.png");
		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_orderinfo = new BitmapDrawable(bt_orderinfo);

		goodsname.setBackgroundDrawable(bd_bt_orderinfo);

		LinearLayout.LayoutParams lp_goodsname = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_goodsname.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		this.addView(goodsname, lp_goodsname);
		tv_goodsname = new TextView(context);
		tv_goodsname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Ids 1 to 4 go to the four labels. Each label is in its own row, so each RIGHT_OF rule
		// looks up only the label inside the same RelativeLayout.
		tv_goodsname.setId(1);
		tv_goodsname.setText("商品名称：");
		tv_goodsname.setGravity(Gravity.CENTER_VERTICAL);
		tv_goodsname.setTextColor(Color.BLACK);
		// The label wraps its text width but fills the row height, so CENTER_VERTICAL gravity
		// centres the text within the 50dp row.
		RelativeLayout.LayoutParams lp_tv_goodsname = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname.setMargins(dip2px(context, 10), 0, 0, 0);
		goodsname.addView(tv_goodsname, lp_tv_goodsname);

		tv_goodsname2 = new TextView(context);
		tv_goodsname2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The value view fills the width left after the label and right-aligns its text, with a
		// 10dp gap from the row's right edge.
		tv_goodsname2.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		tv_goodsname2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname2.setMargins(0, 0, dip2px(context, 10), 0);
		// RIGHT_OF 1 anchors the value view to the label, so a change to the label's id must be
		// matched here.
		lp_tv_goodsname2.addRule(RelativeLayout.RIGHT_OF, 1);
		goodsname.addView(tv_goodsname2, lp_tv_goodsname2);

		amount = new RelativeLayout(context);

		amount.setBackgroundDrawable(bd_bt_orderinfo);

		LinearLayout.LayoutParams lp_amount = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_amount.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		this.addView(amount, lp_amount);

		tv_amount = new TextView(context);
		tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_amount.setText("订单金额：");
		tv_amount.setId(2);
		tv_amount.setGravity(Gravity.CENTER_VERTICAL);
		tv_amount.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_amount.setMargins(dip2px(context, 10), 0, 0, 0);
		amount.addView(tv_amount, lp_tv_amount);

		tv_amount2 = new TextView(context);
		// Amount and datetime values use 17dp text while labels use 16dp. DIP units keep these
		// sizes independent of the user's font scale.
		tv_amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_amount2.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		tv_amount2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_amount2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_amount2.addRule(RelativeLayout.RIGHT_OF, 2);
		amount.addView(tv_amount2, lp_tv_amount2);

		mer_datetime = new RelativeLayout(context);

		mer_datetime.setBackgroundDrawable(bd_bt_orderinfo);

		LinearLayout.LayoutParams lp_mer_datetime = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_mer_datetime.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		this.addView(mer_datetime, lp_mer_datetime);

		tv_mer_datetime = new TextView(context);
		tv_mer_datetime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_mer_datetime.setText("下单时间：");
		tv_mer_datetime.setId(3);
		tv_mer_datetime.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_datetime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_datetime.addView(tv_mer_datetime, lp_tv_mer_datetime);

		tv_mer_datetime2 = new TextView(context);
		tv_mer_datetime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_mer_datetime2.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		tv_mer_datetime2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_mer_datetime2.addRule(RelativeLayout.RIGHT_OF, 3);
		mer_datetime.addView(tv_mer_datetime2, lp_tv_mer_datetime2);

		// Unlike the three rows above it, this row gets no background drawable.
		mer_name = new RelativeLayout(context);

		LinearLayout.LayoutParams lp_mer_name = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_mer_name.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		this.addView(mer_name, lp_mer_name);
		tv_mer_name = new TextView(context);
		tv_mer_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_mer_name.setText("商户名称：");
		tv_mer_name.setId(4);
		tv_mer_name.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_name.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_name.addView(tv_mer_name, lp_tv_mer_name);

		tv_mer_name2 = new TextView(context);
		// The merchant name value has the smallest text, 14dp, and a 5dp left margin that the
		// other value views do not have.
		tv_mer_name2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_mer_name2.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.RIGHT);
		tv_mer_name2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name2.setMargins(dip2px(context, 5), 0, dip2px(context, 10),
				0);
		lp_tv_mer_name2.addRule(RelativeLayout.RIGHT_OF, 4);
		mer_name.addView(tv_mer_name2, lp_tv_mer_name2);
	}

	/**
	 * Same conversion as the other layouts use: 40dp at density 3.0 gives 120 + 0.5 = 120.5, which
	 * casts to 120 pixels.
	 */
	public static int dip2px(Context ctx, float dip)
	{
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

}
