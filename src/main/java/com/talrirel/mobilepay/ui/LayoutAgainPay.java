/*
 * Builds a card payment screen entirely in code: a scrolling view whose single RelativeLayout
 * child stacks an order summary box, a paying bank row, a card number line, a card verification
 * code row, an SMS code row and a confirm button. The constructor runs init once, which creates
 * every widget, sizes it in dip through dip2px and chains each block below the previous one with
 * RelativeLayout rules keyed on small integer ids. The summary value fields start empty. Callers
 * use the getters to fill in order data, set the bank image, read the typed codes and attach click
 * handlers.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

/**
 * Keeps a field for every widget it creates so callers can reach them after construction.
 * ScrollView accepts only one direct child, so all content hangs off mainView.
 */
public class LayoutAgainPay extends ScrollView {

	/**
	 * Sole direct child of this ScrollView; every block below is positioned inside it by
	 * RelativeLayout rules.
	 */
	RelativeLayout mainView;
	
	/**
	 * Vertical box with id 1 holding the title and four label/value rows. Its fixed 225dp height
	 * equals the 40dp title plus rows of 45, 45, 45 and 50dp.
	 */
	LinearLayout orderDetail;
	RelativeLayout dialog_title;
	TextView tv_title;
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
	TextView tv_mer_name;
	TextView tv_mer_name2;

	/**
	 * Fields from here down form the payment part below the summary: bank row, card number,
	 * verification code row, SMS row and the two buttons.
	 */
	RelativeLayout paybank;
	TextView tv_bankname;
	ImageView img_bank;
	TextView tv_change;
	TextView tv_cardnumber;
	RelativeLayout cvn;
	TextView tv_cvn;
	EditText et_cvn;
	RelativeLayout smsCode;
	TextView tv_smscode;
	EditText et_smscode;
	Button  btn_send;
	Button btn_confirm;
	
	/**
	 * Getters hand out the live widgets themselves. The constructor calls init before returning,
	 * so outside callers never see these fields null.
	 */
	public LinearLayout getOrderDetail(){
		return orderDetail;
	}
	
	/**
	 * getGoods, getAmo and getDate return whole row containers, for example to hide or restyle a
	 * row, rather than the text inside them.
	 */
	public RelativeLayout getGoods(){
		return goodsname;
	}
	public RelativeLayout getAmo(){
		return amount;
	}
	public RelativeLayout getDate(){
		return mer_datetime;
	}
	/**
	 * Returns the inner RelativeLayout, not this ScrollView itself.
	 */
	public View getMainView(){
		return mainView;
	}
	public Button getConfirm(){
		return btn_confirm;
	}
	public Button getSend(){
		return btn_send;
	}
	public EditText getSmscode(){
		return et_smscode;
	}
	public EditText getCvn(){
		return et_cvn;
	}
	public TextView getCardnumber(){
		return tv_cardnumber;
	}
	/**
	 * A plain TextView in blue. It reacts to taps only if the caller attaches a click listener.
	 */
	public TextView getChange(){
		return tv_change;
	}
	public ImageView getImg(){
		return img_bank;
	}
	/**
	 * These value getters return the right-hand TextViews, which init leaves without text, not the
	 * fixed labels.
	 */
	public TextView getGoodsname(){
		return tv_goodsname2;
	}
	public TextView getAmount(){
		return tv_amount2;
	}
	public TextView getMerdatetime(){
		return tv_mer_datetime2;
	}
	public TextView getMername(){
		return tv_mer_name2;
	}
	public TextView getTitle(){
		return tv_title;
	}
	
	/**
	 * Only constructor, with no AttributeSet variant, so this view is built in code rather than
	 * inflated. The layout is built immediately, so the getters work as soon as the object exists.
	 */
	public LayoutAgainPay(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Public but must run only once. A second call would add another child to this ScrollView,
	 * which ScrollView rejects with an IllegalStateException.
	 */
	public void init(Context context) {
		// ScrollView is a FrameLayout, so its own params are FrameLayout ones filling the parent.
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		mainView = new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(mainView);

		// View ids below are only used to anchor the RelativeLayout rules
		orderDetail = new LinearLayout(context);
		orderDetail.setId(1);
		orderDetail.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp_orderDetail = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 225));
		// 15dp side margins and a 55dp top gap. At density 2.0 the top gap is dip2px(55) = 110 px.
		lp_orderDetail.setMargins(dip2px(context, 15), dip2px(context, 55), dip2px(context, 15), dip2px(context, 0));
		mainView.addView(orderDetail, lp_orderDetail);

		dialog_title = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp_dialog_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 40));
		orderDetail.addView(dialog_title, lp_dialog_title);

		tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv_title.setText("订单详情");
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dialog_title.addView(tv_title, lp_tv_title);

		// Each summary row is a RelativeLayout. Its label wraps its text, and its value fills the
		// rest of the row, placed RIGHT_OF the label's id. The rows take LinearLayout params
		// because their parent is orderDetail.
		goodsname = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_goodsname = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_goodsname.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(goodsname, lp_goodsname);

		tv_goodsname = new TextView(context);
		tv_goodsname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Id 2 is what the value view's RIGHT_OF rule refers to. RelativeLayout resolves rule ids
		// among siblings, so ids 2 to 5 each need to be unique only within their own row.
		tv_goodsname.setId(2);
		tv_goodsname.setText("商品名称:");
		tv_goodsname.setGravity(Gravity.CENTER_VERTICAL);
		tv_goodsname.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname.setMargins(dip2px(context, 10), 0, 0, 0);
		goodsname.addView(tv_goodsname, lp_tv_goodsname);

		tv_goodsname2 = new TextView(context);
		tv_goodsname2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Right-aligned, so the value sits against the row's right edge, 10dp in via the margin
		// below, whatever the label's width.
		tv_goodsname2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv_goodsname2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_goodsname2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_goodsname2.addRule(RelativeLayout.RIGHT_OF, 2);
		goodsname.addView(tv_goodsname2, lp_tv_goodsname2);

		amount = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_amount = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_amount.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(amount, lp_amount);

		tv_amount = new TextView(context);
		tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_amount.setText("订单金额:");
		tv_amount.setId(3);
		tv_amount.setGravity(Gravity.CENTER_VERTICAL);
		tv_amount.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_amount.setMargins(dip2px(context, 10), 0, 0, 0);
		amount.addView(tv_amount, lp_tv_amount);

		tv_amount2 = new TextView(context);
		tv_amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_amount2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv_amount2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_amount2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_amount2.addRule(RelativeLayout.RIGHT_OF, 3);
		amount.addView(tv_amount2, lp_tv_amount2);

		mer_datetime = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_mer_datetime = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 45));
		lp_mer_datetime.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(mer_datetime, lp_mer_datetime);

		tv_mer_datetime = new TextView(context);
		tv_mer_datetime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_mer_datetime.setText("下单时间:");
		tv_mer_datetime.setId(4);
		tv_mer_datetime.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_datetime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_datetime.addView(tv_mer_datetime, lp_tv_mer_datetime);

		tv_mer_datetime2 = new TextView(context);
		tv_mer_datetime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv_mer_datetime2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv_mer_datetime2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_datetime2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_mer_datetime2.addRule(RelativeLayout.RIGHT_OF, 4);
		mer_datetime.addView(tv_mer_datetime2, lp_tv_mer_datetime2);

		// The merchant row is 50dp tall rather than 45dp, and its value below uses 14dp text
		// instead of 17dp.
		mer_name = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_mer_name = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		lp_mer_name.setMargins(dip2px(context, 2), dip2px(context, 0), dip2px(context, 2), dip2px(context, 0));
		orderDetail.addView(mer_name, lp_mer_name);

		tv_mer_name = new TextView(context);
		tv_mer_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_mer_name.setText("商户名称:");
		tv_mer_name.setId(5);
		tv_mer_name.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_name.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name.setMargins(dip2px(context, 10), 0, 0, 0);
		mer_name.addView(tv_mer_name, lp_tv_mer_name);

		tv_mer_name2 = new TextView(context);
		tv_mer_name2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_mer_name2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tv_mer_name2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp_tv_mer_name2.setMargins(0, 0, dip2px(context, 10), 0);
		lp_tv_mer_name2.addRule(RelativeLayout.RIGHT_OF, 5);
		mer_name.addView(tv_mer_name2, lp_tv_mer_name2);

		// paybank, id 6, sits 15dp below orderDetail through BELOW 1. Its height wraps its
		// 30dp-tall children.
		paybank = new RelativeLayout(context);
		paybank.setId(6);
		RelativeLayout.LayoutParams lp_paybank = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp_paybank.setMargins(dip2px(context, 0), dip2px(context, 15), dip2px(context, 0), dip2px(context, 0));
		lp_paybank.addRule(RelativeLayout.BELOW, 1);
		mainView.addView(paybank, lp_paybank);

		tv_bankname = new TextView(context);
		tv_bankname.setId(7);
		tv_bankname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_bankname.setGravity(Gravity.CENTER_VERTICAL);
		tv_bankname.setTextColor(Color.BLACK);
		tv_bankname.setText("付款银行:");
		RelativeLayout.LayoutParams lp_tv_bankname = new RelativeLayout.LayoutParams(
				dip2px(context, 100), 
				dip2px(context, 30));
		lp_tv_bankname.setMargins(dip2px(context, 10), dip2px(context, 0), 0, 0);
		paybank.addView(tv_bankname, lp_tv_bankname);
		
		// FIT_XY stretches whatever bitmap the caller sets through getImg to exactly 90 by 30dp,
		// ignoring its aspect ratio.
		img_bank = new ImageView(context);
		img_bank.setScaleType(ScaleType.FIT_XY);
		img_bank.setId(8);
		RelativeLayout.LayoutParams lp_img_bank = new RelativeLayout.LayoutParams(
				dip2px(context, 90), 
				dip2px(context, 30));
		lp_img_bank.setMargins(dip2px(context, 5), 0, 0, 0);
		lp_img_bank.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_img_bank.addRule(RelativeLayout.RIGHT_OF, 7);
		paybank.addView(img_bank, lp_img_bank);
		
		// Placed RIGHT_OF the logo (id 8), so it starts 10+100+5+90+5 = 210dp from the row's left
		// edge.
		tv_change = new TextView(context);
		tv_change.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tv_change.setGravity(Gravity.CENTER_VERTICAL);
		tv_change.setTextColor(Color.BLUE);
		tv_change.setText("选择该银行其他卡");
		RelativeLayout.LayoutParams lp_tv_change = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				dip2px(context, 30));
		lp_tv_change.setMargins(dip2px(context, 5), 0, 0, 0);
		lp_tv_change.addRule(RelativeLayout.RIGHT_OF,8);
		paybank.addView(tv_change, lp_tv_change);
		
		
		// A direct child of mainView placed BELOW the bank row (id 6). Its id 9 anchors the
		// verification code row.
		tv_cardnumber = new TextView(context);
		tv_cardnumber.setId(9);
		tv_cardnumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_cardnumber.setGravity(Gravity.CENTER_VERTICAL);
		tv_cardnumber.setTextColor(Color.BLACK);	
		RelativeLayout.LayoutParams lp_tv_cardnumber = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				dip2px(context, 25));
		lp_tv_cardnumber.setMargins(dip2px(context, 10), dip2px(context, 5), 0, 0);
		lp_tv_cardnumber.addRule(RelativeLayout.BELOW,6);
		mainView.addView(tv_cardnumber, lp_tv_cardnumber);
		
		
		// Verification code row, id 10, placed 10dp BELOW the card number line.
		cvn = new RelativeLayout(context);
		cvn.setId(10);
		RelativeLayout.LayoutParams lp_cvn = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp_cvn.setMargins(dip2px(context, 0), dip2px(context, 10), dip2px(context, 0), dip2px(context, 0));
		lp_cvn.addRule(RelativeLayout.BELOW, 9);
		mainView.addView(cvn, lp_cvn);		
		
		tv_cvn = new TextView(context);
		tv_cvn.setId(11);
		tv_cvn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_cvn.setGravity(Gravity.CENTER_VERTICAL);
		tv_cvn.setTextColor(Color.BLACK);
		tv_cvn.setText("卡验证码:");
		RelativeLayout.LayoutParams lp_tv_cvn = new RelativeLayout.LayoutParams(
				dip2px(context, 100), 
				dip2px(context, 30));
		lp_tv_cvn.setMargins(dip2px(context, 10), 0, 0, 0);
		cvn.addView(tv_cvn, lp_tv_cvn);
		
		et_cvn = new EditText(context);
		// LengthFilter caps the content at 3 characters, whether typed or pasted. No input type is
		// set on this field, unlike the SMS field.
		et_cvn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		et_cvn.setEms(10);
		et_cvn.setId(12);
		et_cvn.setSingleLine(true);
		et_cvn.setHint("信用卡背面签名栏末三位数字");
		et_cvn.setTextColor(Color.BLACK);
		et_cvn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		et_cvn.setGravity(Gravity.CENTER_VERTICAL);
		et_cvn.setPadding(dip2px(context, 5), 0, 0, 0);
		RelativeLayout.LayoutParams lp_et_cvn = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				dip2px(context, 30)
				);
		lp_et_cvn.addRule(RelativeLayout.RIGHT_OF, 11);
		lp_et_cvn.setMargins(dip2px(context, 5), 0, dip2px(context, 5), 0);
		cvn.addView(et_cvn, lp_et_cvn);
		
		smsCode = new RelativeLayout(context);
		// SMS row, id 13, placed BELOW the verification code row (id 10). The confirm button
		// anchors to it.
		smsCode.setId(13);
		RelativeLayout.LayoutParams lp_smsCode = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT);
		lp_smsCode.setMargins(dip2px(context, 0), dip2px(context, 10), dip2px(context, 0), dip2px(context, 0));
		lp_smsCode.addRule(RelativeLayout.BELOW, 10);
		mainView.addView(smsCode, lp_smsCode);
		
		tv_smscode = new TextView(context);
		tv_smscode.setId(14);
		tv_smscode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_smscode.setGravity(Gravity.CENTER_VERTICAL);
		tv_smscode.setTextColor(Color.BLACK);
		tv_smscode.setText("短信验证码:");
		RelativeLayout.LayoutParams lp_tv_smscode = new RelativeLayout.LayoutParams(
				dip2px(context, 100), 
				dip2px(context, 30));
		lp_tv_smscode.setMargins(dip2px(context, 10), dip2px(context, 0), 0, 0);
		smsCode.addView(tv_smscode, lp_tv_smscode);
		
		et_smscode = new EditText(context);
		et_smscode.setId(15);
		// At most 6 characters, with the numeric keyboard requested through TYPE_CLASS_NUMBER.
		et_smscode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		et_smscode.setHint("请输入验证码");
		et_smscode.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_smscode.setTextColor(Color.BLACK);
		et_smscode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		et_smscode.setGravity(Gravity.CENTER_VERTICAL);
		et_smscode.setPadding(dip2px(context, 5), 0, 0, 0);
		// The background image is read from the app assets through AssetsHelper. As a background
		// drawable it is stretched to the field's 90 by 30dp bounds.
		Bitmap bt_edit2 = AssetsHelper.getImageFromAssetsFile(context, "edittext.9.png");
		BitmapDrawable bd_bt_edit2 = new BitmapDrawable(bt_edit2);
		et_smscode.setBackgroundDrawable(bd_bt_edit2);
		RelativeLayout.LayoutParams lp_et_smscode = new RelativeLayout.LayoutParams(
				dip2px(context, 90), 
				dip2px(context, 30));
		lp_et_smscode.addRule(RelativeLayout.RIGHT_OF, 14);
		lp_et_smscode.setMargins(dip2px(context, 5), 0, 0, 0);
		smsCode.addView(et_smscode, lp_et_smscode);
		
		btn_send = new Button(context);
		btn_send.setText("获取验证码");
		// Zero padding gives the 13dp label the full 30dp height. Style 0 in setTypeface is
		// Typeface.NORMAL.
		btn_send.setPadding(0, 0, 0, 0);
		btn_send.setGravity(Gravity.CENTER);
		btn_send.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		btn_send.setTypeface(Typeface.DEFAULT, 0);
		RelativeLayout.LayoutParams lp_btn_send = new RelativeLayout.LayoutParams(
				dip2px(context, 110), 
				dip2px(context, 30));
		// The 5dp bottom margin makes the WRAP_CONTENT smsCode row 35dp tall. The row's widths and
		// margins add up to 10+100+5+90+5+110 = 320dp, so the button is placed past 210dp.
		lp_btn_send.setMargins(dip2px(context, 5), 0, 0, dip2px(context, 5));
		lp_btn_send.addRule(RelativeLayout.RIGHT_OF, 15);
		smsCode.addView(btn_send, lp_btn_send);
		
		// Built like btn_send but larger: 140 by 40dp with 20dp text, placed below everything
		// else.
		btn_confirm = new Button(context);
		btn_confirm.setText("确认支付");
		btn_confirm.setPadding(0, 0, 0, 0);
		btn_confirm.setGravity(Gravity.CENTER);
		btn_confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		btn_confirm.setTypeface(Typeface.DEFAULT, 0);
		RelativeLayout.LayoutParams lp_btn_confirm = new RelativeLayout.LayoutParams(
				dip2px(context, 140), 
				dip2px(context, 40));
		lp_btn_confirm.setMargins(dip2px(context, 0), dip2px(context, 30), dip2px(context, 0), dip2px(context, 0));
		// Centred horizontally in mainView and 30dp below the SMS row (id 13), so its position
		// follows every block above it.
		lp_btn_confirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_btn_confirm.addRule(RelativeLayout.BELOW, 13);
		mainView.addView(btn_confirm, lp_btn_confirm);
		
		
		
	}

	/**
	 * Converts dip to whole pixels by multiplying by the display density and adding 0.5 before
	 * truncating, which rounds to the nearest pixel for the non-negative values used here. At
	 * density 1.5, 45dp gives 45*1.5+0.5 = 68.0, so 68 px; 15dp gives 23.0, so 23 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
