/*
 * Builds a dialog-style panel in code as a vertical LinearLayout. Its first child is a 50 dp title
 * bar holding a cancel button on the left, a centered title and a confirm button on the right. Its
 * second child is a scroll view wrapping the agreement text. Backgrounds are bitmaps fetched
 * through AssetsHelper by asset file name. The panel sets no listeners and no agreement text, so
 * callers take the buttons and text view from the getters and wire them up after construction.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

public class LayoutAgreementDialog extends LinearLayout {

	RelativeLayout dialog_title;
	Button btn_cancle;
	TextView tv_title, tv_content2;
	Button btn_confirm;
	ScrollView scroll;
	/**
	 * Reused for each button background loaded in init, so after construction it holds the bitmap
	 * loaded for the confirm button.
	 */
	Bitmap bitmap;

	public LayoutAgreementDialog(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_this = new LinearLayout.LayoutParams(-1,
				-1);
		// The horizontal margins of -50 are plain pixels, while the 100 dp top and bottom margins
		// are converted by dip2px.
		lp_this.setMargins(-50, dip2px(context, 100), -50, dip2px(context, 100));
		this.setLayoutParams(lp_this);

		// ///////add background
		Bitmap bt_bg_dialog = AssetsHelper.getImageFromAssetsFile(context,
				"dialog_bg.9.png");
		// The Bitmap-only BitmapDrawable constructor is deprecated because it takes no Resources
		// to set a target density; the annotation limits the warning to this declaration.
		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_bg_dialog = new BitmapDrawable(bt_bg_dialog);
		this.setBackgroundDrawable(bd_bt_bg_dialog);

		// 对话框的标题
		dialog_title = new RelativeLayout(context);
		Bitmap bt_dialog_title = AssetsHelper.getImageFromAssetsFile(context,
				"dialog_title.9.png");
		@SuppressWarnings("deprecation")
		BitmapDrawable bd_bt_dialog_title = new BitmapDrawable(bt_dialog_title);
		dialog_title.setBackgroundDrawable(bd_bt_dialog_title);
		RelativeLayout.LayoutParams lp_dialog_title = new RelativeLayout.LayoutParams(
				-1, dip2px(context, 50));
		this.addView(dialog_title, lp_dialog_title);

		// 取消按钮
		btn_cancle = new Button(context);
		btn_cancle.setPadding(0, 0, 0, 0);
		btn_cancle.setText("取消");
		btn_cancle.setTextColor(0xff000000);
		btn_cancle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		btn_cancle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		bitmap = AssetsHelper.getImageFromAssetsFile(context,
				"btn_simple.9.png");
		@SuppressWarnings("deprecation")
		BitmapDrawable exit_btn_simple = new BitmapDrawable(bitmap);
		btn_cancle.setBackgroundDrawable(exit_btn_simple);
		btn_cancle.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams lp_btn_cancle = new RelativeLayout.LayoutParams(
				dip2px(context, 40), dip2px(context, 30));
		lp_btn_cancle.setMargins(dip2px(context, 10), 0, 0, 0);
		lp_btn_cancle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_btn_cancle.addRule(RelativeLayout.CENTER_VERTICAL);
		dialog_title.addView(btn_cancle, lp_btn_cancle);

		// 对话框标题
		tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tv_title.setText("《国付宝快捷支付服务协议》");
		tv_title.setGravity(Gravity.CENTER_VERTICAL);
		tv_title.setTextColor(0xff000000);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				dip2px(context, 50));
		// Width wraps the text and height equals the 50 dp bar, so vertical gravity plus
		// CENTER_HORIZONTAL centers the title in the bar.
		lp_tv_title.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dialog_title.addView(tv_title, lp_tv_title);

		// 确认按钮
		btn_confirm = new Button(context);
		btn_confirm.setPadding(0, 0, 0, 0);
		btn_confirm.setText("确定");
		btn_confirm.setTextColor(0xff000000);
		btn_confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

		bitmap = AssetsHelper.getImageFromAssetsFile(context,
				"btn_simple.9.png");
		@SuppressWarnings("deprecation")
		BitmapDrawable next_btn_simple = new BitmapDrawable(bitmap);
		btn_confirm.setBackgroundDrawable(next_btn_simple);
		btn_confirm.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_confirm = new RelativeLayout.LayoutParams(
				dip2px(context, 40), dip2px(context, 30));
		lp_btn_confirm.setMargins(0, 0, dip2px(context, 10), 0);
		lp_btn_confirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn_confirm.addRule(RelativeLayout.CENTER_VERTICAL);
		dialog_title.addView(btn_confirm, lp_btn_confirm);

		// 用于滚动显示协议文字
		scroll = new ScrollView(context);
		// Fills the space left below the title bar, with 2 dp side padding and 5 dp bottom padding
		// around the text.
		scroll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		scroll.setPadding(dip2px(context, 2), 0, dip2px(context, 2),
				dip2px(context, 5));
		this.addView(scroll);

		// 协议文字
		tv_content2 = new TextView(context);
		tv_content2.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		tv_content2.setPadding(dip2px(context, 3), dip2px(context, 3),
				dip2px(context, 3), dip2px(context, 3));
		tv_content2.setTextColor(0xff000000);
		tv_content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// A ScrollView accepts only one direct child, so this text view is its whole content, and
		// long agreement text scrolls within it.
		scroll.addView(tv_content2);

	}

	public Button getCancleButton() {
		return btn_cancle;
	}

	public Button getConfirmButton() {
		return btn_confirm;
	}

	/**
	 * Returns the scrolling text view; the agreement text it shows must be set by the caller.
	 */
	public TextView getAgreement() {
		return tv_content2;
	}

	/**
	 * Multiplies dp by the display density and adds 0.5 before the int cast, which rounds positive
	 * results to the nearest pixel: 45 dp at density 0.75 gives 33.75 + 0.5 = 34.25, so 34.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
