/*
 * Builds a scrollable bank-selection screen in code: a ScrollView whose single child is a
 * RelativeLayout stacking a close button, a title, a prompt, a column of six bank rows and a
 * button for other banks. The stack is ordered by view ids 1 to 5 and RelativeLayout BELOW rules,
 * each element pointing at the id of the one above it. Each bank row pairs a centered text view
 * with a left-hand icon, both left empty; callers fill them and attach handlers through the
 * getters. Sizes go through dip2px, except text sizes set without a unit.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LayoutChoseBank extends ScrollView {

	/**
	 * mainView is the only child of the ScrollView; topbank0 to topbank5 are the six 45 dp rows
	 * inside topbanks.
	 */
	RelativeLayout mainView, topbank0, topbank1, topbank2,topbank3,topbank4,topbank5;
	LinearLayout topbanks;
	TextView tv_title, tv_tip, tv_topbank0,tv_topbank1,tv_topbank2,tv_topbank3,tv_topbank4,tv_topbank5;
	ImageView img_topbank0, img_topbank1, img_topbank2, img_topbank3, img_topbank4, img_topbank5;
	Button btn_exit, btn_morebank;

	public LayoutChoseBank(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {

		this.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

		mainView = new RelativeLayout(context);
		// ScrollView extends FrameLayout, so its child takes FrameLayout params; a ScrollView
		// holds only one direct child, which is why every other view goes into mainView.
		mainView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
		this.addView(mainView);

		btn_exit = new Button(context);
		// Id 1 is the anchor for the title's BELOW rule; RelativeLayout resolves these rules by
		// matching ids among mainView's children.
		btn_exit.setId(1);
		btn_exit.setText("关闭");
		btn_exit.setPadding(0, 0, 0, 0);
		btn_exit.setGravity(Gravity.CENTER);
		// Unit-less setTextSize is in sp, unlike the dp sizes given for the title and prompt.
		btn_exit.setTextSize(16);
		btn_exit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_exit = new RelativeLayout.LayoutParams(
				dip2px(context, 45), dip2px(context, 28));
		// Pinned to the top-right corner, 5 dp from the top and 10 dp from the right.
		lp_btn_exit.setMargins(dip2px(context, 0), dip2px(context, 5), dip2px(context, 10),
				dip2px(context, 0));
		lp_btn_exit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn_exit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainView.addView(btn_exit, lp_btn_exit);

		// main title
		tv_title = new TextView(context);
		tv_title.setId(2);
		tv_title.setText("国付宝信用卡快捷支付");
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(-1, dip2px(context, 45));
		// BELOW 1 starts the title under the close button, plus 30 dp of top margin, so its top is
		// 5 + 28 + 30 = 63 dp from the top of mainView.
		lp_tv_title.addRule(RelativeLayout.BELOW, 1);
		lp_tv_title.setMargins(dip2px(context, 10), dip2px(context, 30),dip2px(context, 10), 0);
		mainView.addView(tv_title, lp_tv_title);

		tv_tip = new TextView(context);
		tv_tip.setId(3);
		tv_tip.setText("选择支付银行");
		tv_tip.setTextColor(Color.BLACK);
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv_tip.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp_tv_tip = new RelativeLayout.LayoutParams(-1, dip2px(context, 45));
		// The prompt goes below id 2, the title, with a 15 dp gap, so its top is 63 + 45 + 15 =
		// 123 dp.
		lp_tv_tip.addRule(RelativeLayout.BELOW, 2);
		lp_tv_tip.setMargins(dip2px(context, 10), dip2px(context, 15), dip2px(context, 10),
				0);
		mainView.addView(tv_tip, lp_tv_tip);

		topbanks = new LinearLayout(context);
		topbanks.setId(4);
		// These LinearLayout params are replaced by lp_topbanks, since addView with params sets
		// the child's layout params.
		topbanks.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		topbanks.setOrientation(LinearLayout.VERTICAL);
		topbanks.setPadding(dip2px(context, 0), dip2px(context, 5), dip2px(context, 0), dip2px(context, 5)); 
		RelativeLayout.LayoutParams lp_topbanks = new RelativeLayout.LayoutParams(-1, -2);
		lp_topbanks.setMargins(dip2px(context, 10), dip2px(context, 15), dip2px(context, 10),
				0);
		// The row container goes below id 3, the prompt; its height wraps the six rows, so 6 × 45
		// dp plus 5 dp top and bottom padding gives 280 dp.
		lp_topbanks.addRule(RelativeLayout.BELOW, 3);
		mainView.addView(topbanks, lp_topbanks);

		topbank0 = new RelativeLayout(context);
		// Every row is 45 dp tall and full width minus 2 dp on each side; rows are added in order
		// 0 to 5, so child index equals row number.
		LinearLayout.LayoutParams lp_topbank0 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank0.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank0, lp_topbank0);

		tv_topbank0 = new TextView(context);
		tv_topbank0.setTextSize(20);
		tv_topbank0.setGravity(Gravity.CENTER);
		tv_topbank0.setTextColor(Color.BLACK);
		// The text fills the row and is centered in what remains after 40 dp of left padding, so
		// its center sits 20 dp right of the row's center: for a 300 dp row, 40 + 260 / 2 = 170
		// dp.
		tv_topbank0.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank0 = new RelativeLayout.LayoutParams(-1, -1);
		topbank0.addView(tv_topbank0, lp_tv_topbank0);

		img_topbank0 = new ImageView(context);
		// The icon is 35 × 30 dp, 10 dp from the left edge and vertically centered; added after
		// the full-row text view, it draws on top of it.
		RelativeLayout.LayoutParams lp_img_topbank0 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank0.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank0.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank0.addView(img_topbank0, lp_img_topbank0);

		// Row 1, built the same way as row 0 with its own text view and icon.
		topbank1 = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_topbank1 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank1.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank1, lp_topbank1);

		tv_topbank1 = new TextView(context);
		tv_topbank1.setTextSize(20);
		tv_topbank1.setGravity(Gravity.CENTER);
		tv_topbank1.setTextColor(Color.BLACK);
		tv_topbank1.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank1 = new RelativeLayout.LayoutParams(-1, -1);
		topbank1.addView(tv_topbank1, lp_tv_topbank1);

		img_topbank1 = new ImageView(context);
		RelativeLayout.LayoutParams lp_img_topbank1 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank1.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank1.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank1.addView(img_topbank1, lp_img_topbank1);
		
		// Row 2, same structure and sizes as row 0.
		topbank2 = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_topbank2 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank2.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank2, lp_topbank2);

		tv_topbank2 = new TextView(context);
		tv_topbank2.setTextSize(20);
		tv_topbank2.setGravity(Gravity.CENTER);
		tv_topbank2.setTextColor(Color.BLACK);
		tv_topbank2.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank2 = new RelativeLayout.LayoutParams(-1, -1);
		topbank2.addView(tv_topbank2, lp_tv_topbank2);

		img_topbank2 = new ImageView(context);
		RelativeLayout.LayoutParams lp_img_topbank2 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank2.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank2.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank2.addView(img_topbank2, lp_img_topbank2);
		
		// Row 3, same structure and sizes as row 0.
		topbank3 = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_topbank3 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank3.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank3, lp_topbank3);

		tv_topbank3 = new TextView(context);
		tv_topbank3.setTextSize(20);
		tv_topbank3.setGravity(Gravity.CENTER);
		tv_topbank3.setTextColor(Color.BLACK);
		tv_topbank3.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank3 = new RelativeLayout.LayoutParams(-1, -1);
		topbank3.addView(tv_topbank3, lp_tv_topbank3);

		img_topbank3 = new ImageView(context);
		RelativeLayout.LayoutParams lp_img_topbank3 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank3.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank3.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank3.addView(img_topbank3, lp_img_topbank3);
		
		// Row 4, same structure and sizes as row 0.
		topbank4 = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_topbank4 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank4.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank4, lp_topbank4);

		tv_topbank4 = new TextView(context);
		tv_topbank4.setTextSize(20);
		tv_topbank4.setGravity(Gravity.CENTER);
		tv_topbank4.setTextColor(Color.BLACK);
		tv_topbank4.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank4 = new RelativeLayout.LayoutParams(-1, -1);
		topbank4.addView(tv_topbank4, lp_tv_topbank4);

		img_topbank4 = new ImageView(context);
		RelativeLayout.LayoutParams lp_img_topbank4 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank4.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank4.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank4.addView(img_topbank4, lp_img_topbank4);
		
		// Row 5, the last child added to topbanks.
		topbank5 = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_topbank5 = new LinearLayout.LayoutParams(
				-1, dip2px(context, 45));
		lp_topbank5.setMargins(dip2px(context, 2), dip2px(context, 0),
				dip2px(context, 2), dip2px(context, 0));
		topbanks.addView(topbank5, lp_topbank5);

		tv_topbank5 = new TextView(context);
		tv_topbank5.setTextSize(20);
		tv_topbank5.setGravity(Gravity.CENTER);
		tv_topbank5.setTextColor(Color.BLACK);
		tv_topbank5.setPadding(dip2px(context, 40),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		RelativeLayout.LayoutParams lp_tv_topbank5 = new RelativeLayout.LayoutParams(-1, -1);
		topbank5.addView(tv_topbank5, lp_tv_topbank5);

		img_topbank5 = new ImageView(context);
		RelativeLayout.LayoutParams lp_img_topbank5 = new RelativeLayout.LayoutParams(
				dip2px(context, 35), dip2px(context, 30));
		lp_img_topbank5.setMargins(dip2px(context, 10),
				dip2px(context, 0), dip2px(context, 0), dip2px(context, 0));
		lp_img_topbank5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_img_topbank5.addRule(RelativeLayout.CENTER_VERTICAL);
		topbank5.addView(img_topbank5, lp_img_topbank5);

		// 更多银行
		btn_morebank = new Button(context);
		btn_morebank.setId(5);
		btn_morebank.setText("选择其它银行");
		btn_morebank.setPadding(0, 0, 0, 0);
		btn_morebank.setGravity(Gravity.CENTER);
		btn_morebank.setTextSize(18);
		btn_morebank.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_morebank = new RelativeLayout.LayoutParams(
				dip2px(context, 140), dip2px(context, 35));
		lp_btn_morebank.setMargins(dip2px(context, 0), dip2px(context, 35), dip2px(context, 0),
				dip2px(context, 0));
		// Sits 35 dp below id 4, the row container, centered horizontally at 140 × 35 dp.
		lp_btn_morebank.addRule(RelativeLayout.BELOW, 4);
		lp_btn_morebank.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.addView(btn_morebank, lp_btn_morebank);

	}

	/**
	 * Returns the container of the six rows; its children at index 0 to 5 are the row layouts,
	 * which get no listeners here.
	 */
	public LinearLayout getTopbanks() {
		return topbanks;
	}

	public Button getExit() {
		return btn_exit;
	}

	public Button getMoreBank() {
		return btn_morebank;
	}

	public TextView getTip() {
		return tv_tip;
	}

	public TextView getTitle() {
		return tv_title;
	}

	/**
	 * Text views for rows 0 to 5; no text is set here, so a row shows empty until the caller fills
	 * it.
	 */
	public TextView getTopBank0() {
		return tv_topbank0;
	}
	
	public TextView getTopBank1() {
		return tv_topbank1;
	}

	public TextView getTopBank2() {
		return tv_topbank2;
	}

	public TextView getTopBank3() {
		return tv_topbank3;
	}

	public TextView getTopBank4() {
		return tv_topbank4;
	}

	public TextView getTopBank5() {
		return tv_topbank5;
	}
	
	/**
	 * Icon views for rows 0 to 5, with no image set here.
	 */
	public ImageView getTopImg0() {
		return img_topbank0;
	}

	public ImageView getTopImg1() {
		return img_topbank1;
	}

	public ImageView getTopImg2() {
		return img_topbank2;
	}

	public ImageView getTopImg3() {
		return img_topbank3;
	}

	public ImageView getTopImg4() {
		return img_topbank4;
	}

	public ImageView getTopImg5() {
		return img_topbank5;
	}
	
	/**
	 * Same dp-to-pixel rounding as in the other layouts: 140 dp at density 1.5 is 210 + 0.5,
	 * truncated to 210.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
