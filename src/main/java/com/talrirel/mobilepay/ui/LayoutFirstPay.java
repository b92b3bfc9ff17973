/*
 * Builds a card-payment entry form entirely in code, with no layout resource, and wraps it in a
 * vertical scroll view. The constructor runs init, which creates every widget, places it with
 * RelativeLayout rules keyed on numeric ids, and stores it in a field. The public getters hand
 * those same widgets to the caller, which supplies the texts left empty here (order detail, tip,
 * phone number), reads the inputs and attaches click handlers. Every size goes through dip2px, so
 * dimensions are given in dp and become pixels for the current screen density.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.view.SpinnerMonthButton;
import com.talrirel.mobilepay.view.SpinnerTypeButton;
import com.talrirel.mobilepay.view.SpinnerYearButton;

/**
 * A ScrollView takes one direct child, so mainView is that child. Every row is added to mainView
 * rather than to this view, and mainView stacks the rows top to bottom with BELOW rules.
 */
public class LayoutFirstPay extends ScrollView {
	/**
	 * Row containers, each a child of mainView. Each is itself a RelativeLayout that places its
	 * label on the left and its input or button to the right of it.
	 */
	RelativeLayout orderDetail,mainView,userName,creditcardCvn,smsCode;
	RelativeLayout creditcardNumber,certificateNumber,certificateType,creditcardDate,agreeMent,phoneNumber;
	/**
	 * Labels with fixed text. tv_title, tv_tip, tv_orderdetail and tv_agreement are also exposed
	 * through getters so the caller can change or react to them.
	 */
	TextView tv_orderdetail,tv_title,tv_tip,tv_creditcard_number,tv_creditcard_date,tv_cvn,tv_username,tv_phonenumber;
	TextView tv_agreement,tv_smscode,tv_agree,tv_agreement2,tv_certificate_type,tv_certificate_number;
	/**
	 * Declared as a plain TextView, not an EditText, so the phone number is shown for reading and
	 * cannot be typed. Its text comes only from the caller, through getPhonenumber.
	 */
	TextView et_phonenumber;
	/**
	 * The fields the user types into. Their contents are read back through the matching getters.
	 */
	EditText et_creditcard_number,et_cvn,et_smscode,et_username,et_certificate_number;
	SpinnerMonthButton sp_month;
	SpinnerYearButton sp_year;
	SpinnerTypeButton sp_type;
	Button btn_lookdetail,btn_send,btn_confirm;
	CheckBox checkBox;
	/**
	 * Every getter returns the instance init created and stored in the field. Because the
	 * constructor runs init, none of them returns null once the object exists.
	 */
	public RelativeLayout getOrderDetail(){
		return orderDetail;
	}
	public RelativeLayout getMainView(){
		return mainView;
	}
	public CheckBox getCheckBox(){
		return checkBox;
	}
	public SpinnerMonthButton getMontn(){
		return sp_month;
	}
	public SpinnerYearButton getYear(){
		return sp_year;
	}
	public SpinnerTypeButton getType(){
		return sp_type;
	}
	public Button getLookdetail(){
		return btn_lookdetail;
	}
	public Button getSend(){
		return btn_send;
	}
	public Button getConfirm(){
		return btn_confirm;
	}
	public TextView getTitle(){
		return tv_title;
	}
	public TextView getTip(){
		return tv_tip;
	}
	public TextView getPhonenumber(){
		return et_phonenumber;
	}
	public TextView getDetail(){
		return tv_orderdetail;
	}
	public TextView getAgreement(){
		return tv_agreement;
	}
	public EditText getCreditcard_number(){
		return et_creditcard_number;
	}
	public EditText getCvn(){
		return et_cvn;
	}
	public EditText getSmscode(){
		return et_smscode;
	}
	public EditText getUsername(){
		return et_username;
	}
	public EditText getCertificate_number(){
		return et_certificate_number;
	}
	/**
	 * The only constructor. The whole tree is built here, before the view is attached anywhere.
	 */
	public LayoutFirstPay(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Creates the tree top to bottom. The order matters only where a rule names an id, and each id
	 * must belong to a sibling inside the same RelativeLayout. A second call would add a second
	 * child to this ScrollView, which the platform rejects with an IllegalStateException.
	 */
	public void init(Context context) {
		// ScrollView extends FrameLayout, so its own size is given with FrameLayout params. Here
		// it fills its parent in both directions.
		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mainView = new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// This is the single child the ScrollView scrolls. Everything below hangs off mainView.
		this.addView(mainView);
		// 标题Layout
		tv_title = new TextView(context);
		// The direct children of mainView use ids 1 to 5, 7 to 12, 14 and 18, and the BELOW rules
		// chain them in that order. Labels inside the rows use 101 to 109, so the two ranges never
		// meet as anchors.
		tv_title.setId(1);
		tv_title.setText("开通快捷并支付");
		tv_title.setTextColor(Color.WHITE);
		// This title is 35dp tall, sits 45dp below the top of mainView, and uses white text.
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv_title.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_title.setMargins(0, dip2px(context, 45), 0, 0); // 左上右下
		mainView.addView(tv_title, lp_title);

		// 订单详情
		orderDetail = new RelativeLayout(context);
		orderDetail.setId(2);
		RelativeLayout.LayoutParams lp_orderDetail = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 37));
		lp_orderDetail.setMargins(dip2px(context, 5), 0, dip2px(context, 5), 0); // 左上右下
		// The BELOW 1 rule puts the order bar directly under the title, because the title carries
		// id 1.
		lp_orderDetail.addRule(RelativeLayout.BELOW, 1);
		mainView.addView(orderDetail, lp_orderDetail);

		tv_orderdetail = new TextView(context);
		// The unit argument 1 is TypedValue.COMPLEX_UNIT_DIP. So this call, and every other
		// setTextSize(1, ...) in this file, sizes text in dp like the title. Text sized in dp does
		// not follow the user's font-scale setting, as sp would.
		tv_orderdetail.setTextSize(1, 16);
		tv_orderdetail.setGravity(Gravity.CENTER_VERTICAL);
		tv_orderdetail.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_orderdetail = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		// The text fills the row but keeps a 30dp left margin and a 90dp right margin. The right
		// margin leaves room for btn_lookdetail, which is aligned to the right edge of the same
		// row.
		lp_tv_orderdetail.setMargins(dip2px(context, 30), 0,
				dip2px(context, 90), 0); // 左上右下
		lp_tv_orderdetail.addRule(RelativeLayout.CENTER_VERTICAL);
		orderDetail.addView(tv_orderdetail, lp_tv_orderdetail);

		// This button is 31dp tall inside the 37dp row and centered vertically in it, with a 10dp
		// gap to the right edge. It has no listener here; the caller reaches it through
		// getLookdetail.
		btn_lookdetail = new Button(context);
		btn_lookdetail.setText("订单详情");
		btn_lookdetail.setPadding(0, 0, 0, 0);
		btn_lookdetail.setGravity(Gravity.CENTER);
		btn_lookdetail.setTextSize(1, 14);
		btn_lookdetail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_lookdetail = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2px(context, 31));
		lp_btn_lookdetail.setMargins(0, 0, dip2px(context, 10), 0); // 左上右下
		lp_btn_lookdetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn_lookdetail.addRule(RelativeLayout.CENTER_VERTICAL);
		orderDetail.addView(btn_lookdetail, lp_btn_lookdetail);

		// 提示性语句
		tv_tip = new TextView(context);
		// The tip line starts with no text, so it measures to almost nothing until the caller sets
		// text through getTip. Its width wraps the text and it is centered horizontally, in red.
		tv_tip.setId(3);
		tv_tip.setTextSize(1, 12);
		tv_tip.setGravity(Gravity.CENTER);
		tv_tip.setTextColor(Color.RED);
		RelativeLayout.LayoutParams lp_tv_tip = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2px(context, 30));
		lp_tv_tip.setMargins(0, dip2px(context, 2), 0, dip2px(context, 2)); // 左上右下
		lp_tv_tip.addRule(RelativeLayout.BELOW, 2);
		lp_tv_tip.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.addView(tv_tip, lp_tv_tip);
		//银行卡卡号
		creditcardNumber = new RelativeLayout(context);
		// Each form row that follows is 35dp tall with 3dp above and below it. Each sits BELOW the
		// id of the row before it.
		creditcardNumber.setId(4);
		RelativeLayout.LayoutParams lp_creditcardNumber = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_creditcardNumber.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		lp_creditcardNumber.addRule(RelativeLayout.BELOW, 3);
		mainView.addView(creditcardNumber, lp_creditcardNumber);

		tv_creditcard_number = new TextView(context);
		// Every row label has a fixed width of 105dp and a 10dp left margin. This keeps all inputs
		// starting at the same x: 10dp + 105dp + 5dp = 120dp from the row's left edge.
		tv_creditcard_number.setId(101);
		tv_creditcard_number.setTextSize(1, 16);
		tv_creditcard_number.setGravity(Gravity.CENTER_VERTICAL);
		tv_creditcard_number.setTextColor(Color.BLACK);
		tv_creditcard_number.setText("信用卡卡号:");
		RelativeLayout.LayoutParams lp_tv_creditcard_number = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_creditcard_number.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		creditcardNumber.addView(tv_creditcard_number, lp_tv_creditcard_number);

		et_creditcard_number = new EditText(context);
		// setFilters replaces the whole filter array, so the only limit is 30 characters. No input
		// type is set on this field, so it keeps the default text keyboard.
		et_creditcard_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		et_creditcard_number.setHint("请输入银行卡号");
		et_creditcard_number.setTextColor(Color.BLACK);
		et_creditcard_number.setTextSize(1, 16);
		et_creditcard_number.setGravity(Gravity.CENTER_VERTICAL);
		et_creditcard_number.setPadding(dip2px(context, 10), 0, 0, 0);// 左上右下
		RelativeLayout.LayoutParams lp_et_creditcard_number = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The width is MATCH_PARENT, but RIGHT_OF 101 starts the field after the label. The field
		// therefore spans from the label's right edge to 10dp short of the row's right edge.
		lp_et_creditcard_number.addRule(RelativeLayout.RIGHT_OF,101);
		lp_et_creditcard_number.setMargins(dip2px(context, 5), 0, dip2px(context, 10), 0); // 左上右下	
		creditcardNumber.addView(et_creditcard_number, lp_et_creditcard_number);
		//信用卡有效期
		creditcardDate = new RelativeLayout(context);
		creditcardDate.setId(5);
		RelativeLayout.LayoutParams lp_creditcardDate = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_creditcardDate.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		lp_creditcardDate.addRule(RelativeLayout.BELOW, 4);
		mainView.addView(creditcardDate, lp_creditcardDate);

		tv_creditcard_date = new TextView(context);
		tv_creditcard_date.setTextSize(1, 16);
		tv_creditcard_date.setId(102);
		tv_creditcard_date.setGravity(Gravity.CENTER_VERTICAL);
		tv_creditcard_date.setTextColor(Color.BLACK);
		tv_creditcard_date.setText("信用卡有效期:");
		RelativeLayout.LayoutParams lp_tv_creditcard_date = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_creditcard_date.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		creditcardDate.addView(tv_creditcard_date, lp_tv_creditcard_date);
		
		sp_month = new SpinnerMonthButton(context);
		sp_month.setPadding(0, 0, 0, 0);
		// The month and year buttons start with fixed texts set here.
		sp_month.setText("01");
		sp_month.setId(103);
		sp_month.setTextSize(1,16);
		// Both spinner buttons are 100dp by 30dp and centered vertically in the 35dp row. The
		// month button sits right of label 102, and the year button sits right of the month button
		// (103).
		RelativeLayout.LayoutParams lp_sp_month = new RelativeLayout.LayoutParams(dip2px(context, 100), dip2px(context, 30));
		lp_sp_month.addRule(RelativeLayout.RIGHT_OF,102);
		lp_sp_month.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_sp_month.setMargins(dip2px(context, 5), 0, 0, 0); // 左上右下	
		creditcardDate.addView(sp_month,lp_sp_month);
		
		sp_year = new SpinnerYearButton(context);
		sp_year.setId(6);
		sp_year.setText("2013");
		sp_year.setTextSize(1,16);
		sp_year.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams lp_sp_year = new RelativeLayout.LayoutParams(dip2px(context, 100),dip2px(context, 30));
		lp_sp_year.setMargins(dip2px(context, 5), 0, 0, 0);	
		lp_sp_year.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_sp_year.addRule(RelativeLayout.RIGHT_OF,103);
		creditcardDate.addView(sp_year,lp_sp_year);
		
		
		//信用卡CVN码
		creditcardCvn = new RelativeLayout(context);
		creditcardCvn.setId(7);
		RelativeLayout.LayoutParams lp_cvn = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_cvn.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// The row chain skips id 6: this row goes BELOW 5, the expiry-date row. The id 6 used on
		// sp_year lives inside creditcardDate and takes no part in mainView's rules.
		lp_cvn.addRule(RelativeLayout.BELOW, 5);
		mainView.addView(creditcardCvn, lp_cvn);

		tv_cvn = new TextView(context);
		tv_cvn.setId(104);
		tv_cvn.setTextSize(1, 16);
		tv_cvn.setGravity(Gravity.CENTER_VERTICAL);
		tv_cvn.setTextColor(Color.BLACK);
		tv_cvn.setText("卡验证码:");
		RelativeLayout.LayoutParams lp_tv_cvn = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_cvn.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		creditcardCvn.addView(tv_cvn, lp_tv_cvn);

		et_cvn = new EditText(context);
		// The field accepts at most 3 characters. Together with TYPE_CLASS_NUMBER it brings up a
		// numeric keyboard, and the hint is in a slightly smaller 15dp text.
		et_cvn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
		et_cvn.setHint("信用卡背面签名栏末三位数字");
		et_cvn.setTextColor(Color.BLACK);
		et_cvn.setTextSize(1, 15);
		et_cvn.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_cvn.setGravity(Gravity.CENTER_VERTICAL);
		et_cvn.setPadding(dip2px(context, 10), 0, 0, 0);// 左上右下
		RelativeLayout.LayoutParams lp_et_cvn = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp_et_cvn.addRule(RelativeLayout.RIGHT_OF, 104);
		lp_et_cvn.setMargins(dip2px(context, 5), 0, dip2px(context, 10), 0); // 左上右下
		creditcardCvn.addView(et_cvn, lp_et_cvn);

		// 用户名
		userName = new RelativeLayout(context);
		userName.setId(8);
		RelativeLayout.LayoutParams lp_userName = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_userName.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// This row goes BELOW 7, the card verification code row.
		lp_userName.addRule(RelativeLayout.BELOW, 7);
		mainView.addView(userName, lp_userName);

		tv_username = new TextView(context);
		tv_username.setTextSize(1, 16);
		tv_username.setId(105);
		tv_username.setGravity(Gravity.CENTER_VERTICAL);
		tv_username.setTextColor(Color.BLACK);
		tv_username.setText("您的姓名:");
		RelativeLayout.LayoutParams lp_tv_username = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_username.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		userName.addView(tv_username, lp_tv_username);

		et_username = new EditText(context);
		// This field has no length filter and no input type, so any text of any length is
		// accepted.
		et_username.setHint("请输入真实姓名");
		et_username.setTextColor(Color.BLACK);
		et_username.setTextSize(1, 16);
		et_username.setGravity(Gravity.CENTER_VERTICAL);
		et_username.setPadding(dip2px(context, 10), 0, 0, 0);// 左上右下
		RelativeLayout.LayoutParams lp_et_username = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp_et_username.addRule(RelativeLayout.RIGHT_OF, 105);
		lp_et_username.setMargins(dip2px(context, 5), 0, dip2px(context, 10), 0); // 左上右下
		userName.addView(et_username, lp_et_username);
		//证件类型
		certificateType = new RelativeLayout(context);
		certificateType.setId(9);
		RelativeLayout.LayoutParams lp_certificateType = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_certificateType.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// This row goes BELOW 8, the name row.
		lp_certificateType.addRule(RelativeLayout.BELOW, 8);
		mainView.addView(certificateType, lp_certificateType);

		tv_certificate_type = new TextView(context);
		tv_certificate_type.setId(106);
		tv_certificate_type.setTextSize(1, 16);
		tv_certificate_type.setGravity(Gravity.CENTER_VERTICAL);
		tv_certificate_type.setTextColor(Color.BLACK);
		tv_certificate_type.setText("选择证件类型:");
		RelativeLayout.LayoutParams lp_tv_certificate_type = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_certificate_type.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		certificateType.addView(tv_certificate_type, lp_tv_certificate_type);
		
		// This button is 160dp wide, wider than the 100dp month and year buttons. It starts with a
		// fixed text and is positioned right of label 106.
		sp_type = new SpinnerTypeButton(context);
		sp_type.setPadding(0, 0, 0, 0);
		sp_type.setText("身份证");
		sp_type.setTextSize(1,16);
		RelativeLayout.LayoutParams lp_sp_type = new RelativeLayout.LayoutParams(dip2px(context, 160), dip2px(context, 30));
		lp_sp_type.setMargins(dip2px(context, 5), 0, 0, 0);	
		lp_sp_type.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_sp_type.addRule(RelativeLayout.RIGHT_OF,106);
		certificateType.addView(sp_type,lp_sp_type);
		
		//证件号码
		certificateNumber = new RelativeLayout(context);
		certificateNumber.setId(10);
		RelativeLayout.LayoutParams lp_certificateNumber = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_certificateNumber.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// This row goes BELOW 9, the certificate-type row.
		lp_certificateNumber.addRule(RelativeLayout.BELOW, 9);
		mainView.addView(certificateNumber, lp_certificateNumber);

		tv_certificate_number = new TextView(context);
		tv_certificate_number.setTextSize(1, 16);
		tv_certificate_number.setId(107);
		tv_certificate_number.setGravity(Gravity.CENTER_VERTICAL);
		tv_certificate_number.setTextColor(Color.BLACK);
		tv_certificate_number.setText("您的证件号码:");
		RelativeLayout.LayoutParams lp_tv_certificate_number = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_certificate_number.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		certificateNumber.addView(tv_certificate_number, lp_tv_certificate_number);
		
		et_certificate_number = new EditText(context);
		et_certificate_number.setHint("请输入证件号码");
		et_certificate_number.setTextColor(Color.BLACK);
		et_certificate_number.setTextSize(1, 16);
		et_certificate_number.setGravity(Gravity.CENTER_VERTICAL);
		et_certificate_number.setPadding(dip2px(context, 10), 0, 0, 0);// 左上右下
		RelativeLayout.LayoutParams lp_et_certificate_number = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp_et_certificate_number.addRule(RelativeLayout.RIGHT_OF, 107);
		lp_et_certificate_number.setMargins(dip2px(context, 5), 0, dip2px(context, 10), 0); // 左上右下
		certificateNumber.addView(et_certificate_number, lp_et_certificate_number);
	
	
		// 手机号
		phoneNumber = new RelativeLayout(context);
		phoneNumber.setId(11);
		RelativeLayout.LayoutParams lp_phoneNumber = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_phoneNumber.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// This row goes BELOW 10, the certificate-number row.
		lp_phoneNumber.addRule(RelativeLayout.BELOW, 10);
		mainView.addView(phoneNumber, lp_phoneNumber);

		tv_phonenumber = new TextView(context);
		tv_phonenumber.setId(108);
		tv_phonenumber.setTextSize(1, 16);
		tv_phonenumber.setGravity(Gravity.CENTER_VERTICAL);
		tv_phonenumber.setTextColor(Color.BLACK);
		tv_phonenumber.setText("手机号:");
		RelativeLayout.LayoutParams lp_tv_phonenumber = new RelativeLayout.LayoutParams(
				dip2px(context, 105), LayoutParams.MATCH_PARENT);
		lp_tv_phonenumber.setMargins(dip2px(context, 10), 0, 0, 0); // 左上右下
		phoneNumber.addView(tv_phonenumber, lp_tv_phonenumber);

		et_phonenumber = new TextView(context);
		et_phonenumber.setTextColor(Color.BLACK);
		// The phone number uses 18dp text, larger than the 16dp used in the editable fields.
		et_phonenumber.setTextSize(1, 18);
		et_phonenumber.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lp_et_phonenumber = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp_et_phonenumber.addRule(RelativeLayout.RIGHT_OF, 108);
		lp_et_phonenumber.setMargins(dip2px(context, 5), 0, dip2px(context, 10),
				0); // 左上右下
		phoneNumber.addView(et_phonenumber, lp_et_phonenumber);

		// 短信验证码
		smsCode = new RelativeLayout(context);
		smsCode.setId(12);
		RelativeLayout.LayoutParams lp_smsCode = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(context, 35));
		lp_smsCode.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		// This row goes BELOW 11, the phone row.
		lp_smsCode.addRule(RelativeLayout.BELOW, 11);
		mainView.addView(smsCode, lp_smsCode);

		tv_smscode = new TextView(context);
		tv_smscode.setTextSize(1, 16);
		tv_smscode.setId(109);
		tv_smscode.setGravity(Gravity.CENTER_VERTICAL);
		tv_smscode.setTextColor(Color.BLACK);
		tv_smscode.setText("短信验证码:");
		RelativeLayout.LayoutParams lp_tv_smscode = new RelativeLayout.LayoutParams(
				dip2px(context, 105), dip2px(context, 30));
		lp_tv_smscode.setMargins(dip2px(context, 10), dip2px(context, 0), 0, 0); // 左上右下
		smsCode.addView(tv_smscode, lp_tv_smscode);

		et_smscode = new EditText(context);
		// The field takes at most 6 characters from a numeric keyboard.
		et_smscode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		et_smscode.setHint("请输入验证码");
		// The id 13 is set here only so btn_send can anchor RIGHT_OF this field.
		et_smscode.setId(13);
		et_smscode.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_smscode.setTextColor(Color.BLACK);
		et_smscode.setTextSize(1, 13);
		et_smscode.setGravity(Gravity.CENTER_VERTICAL);
		et_smscode.setPadding(dip2px(context, 5), 0, 0, 0);// 左上右下
		RelativeLayout.LayoutParams lp_et_smscode = new RelativeLayout.LayoutParams(
				dip2px(context, 100), LayoutParams.MATCH_PARENT);
		lp_et_smscode.addRule(RelativeLayout.RIGHT_OF, 109);
		lp_et_smscode.setMargins(dip2px(context, 5), 0, 0, 0); // 左上右下
		smsCode.addView(et_smscode, lp_et_smscode);

		btn_send = new Button(context);
		btn_send.setText("获取验证码");
		btn_send.setPadding(0, 0, 0, 0);
		btn_send.setGravity(Gravity.CENTER);
		btn_send.setTextSize(1, 14);
		btn_send.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_send = new RelativeLayout.LayoutParams(
				dip2px(context, 130), dip2px(context, 35));
		lp_btn_send.setMargins(dip2px(context, 5), 0, dip2px(context, 10), 0); // 左上右下
		// RIGHT_OF 13 places the button after the code field in the same row. The button is 130dp
		// by 35dp with a 10dp right margin.
		lp_btn_send.addRule(RelativeLayout.RIGHT_OF, 13);
		smsCode.addView(btn_send, lp_btn_send);

		// 同意协议并开通快捷支付
		agreeMent = new RelativeLayout(context);
		// This row wraps its content instead of filling the width, so CENTER_HORIZONTAL centers
		// the whole checkbox-and-text group under the form.
		agreeMent.setId(14);
		RelativeLayout.LayoutParams lp_agreeMent = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dip2px(context, 35));
		lp_agreeMent.setMargins(0, dip2px(context, 3), 0, dip2px(context, 3)); // 左上右下
		lp_agreeMent.addRule(RelativeLayout.BELOW, 12);
		lp_agreeMent.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainView.addView(agreeMent, lp_agreeMent);

		checkBox = new CheckBox(context);
		// The checkbox starts checked, so the agreement counts as accepted unless the user
		// unchecks it. The caller reads the state through getCheckBox.
		checkBox.setChecked(true);
		// This id matches the agreeMent row's id 14, but rules resolve only among children of one
		// RelativeLayout. Inside agreeMent, RIGHT_OF 14 finds this checkbox. Inside mainView,
		// BELOW 14 on the confirm button finds the agreeMent row.
		checkBox.setId(14);
		RelativeLayout.LayoutParams lp_checkBox = new RelativeLayout.LayoutParams(
				dip2px(context, 35), LayoutParams.MATCH_PARENT);
		agreeMent.addView(checkBox, lp_checkBox);

		tv_agree = new TextView(context);
		tv_agree.setId(15);
		tv_agree.setTextSize(1, 13);
		tv_agree.setGravity(Gravity.CENTER_VERTICAL);
		tv_agree.setTextColor(Color.BLACK);
		tv_agree.setText("同意");
		RelativeLayout.LayoutParams lp_tv_agree = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The four pieces of the agreement line chain left to right through ids 14, 15, 16 and 17,
		// each with RIGHT_OF the previous one.
		lp_tv_agree.addRule(RelativeLayout.RIGHT_OF, 14);
		agreeMent.addView(tv_agree, lp_tv_agree);

		tv_agreement = new TextView(context);
		tv_agreement.setId(16);
		tv_agreement.setTextSize(1, 14);
		tv_agreement.setGravity(Gravity.CENTER_VERTICAL);
		// The agreement title is drawn in blue, unlike the black text around it. The caller
		// reaches it through getAgreement.
		tv_agreement.setTextColor(Color.BLUE);
		tv_agreement.setText("《国付宝用户许可协议》");
		RelativeLayout.LayoutParams lp_tv_agreement = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp_tv_agreement.addRule(RelativeLayout.RIGHT_OF, 15);
		agreeMent.addView(tv_agreement, lp_tv_agreement);

		tv_agreement2 = new TextView(context);
		tv_agreement2.setId(17);
		tv_agreement2.setTextSize(1, 13);
		tv_agreement2.setGravity(Gravity.CENTER_VERTICAL);
		tv_agreement2.setTextColor(Color.BLACK);
		tv_agreement2.setText("并开通快捷支付");
		RelativeLayout.LayoutParams lp_tv_agreement2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp_tv_agreement2.addRule(RelativeLayout.RIGHT_OF, 16);
		agreeMent.addView(tv_agreement2, lp_tv_agreement2);

		// 确认支付
		btn_confirm = new Button(context);
		// The id 18 lets the bottom spacer anchor BELOW this button.
		btn_confirm.setId(18);
		btn_confirm.setText("确认支付");
		btn_confirm.setPadding(0, 0, 0, 0);
		btn_confirm.setGravity(Gravity.CENTER);
		btn_confirm.setTextSize(1, 18);
		btn_confirm.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_confirm = new RelativeLayout.LayoutParams(
				dip2px(context, 140),
				dip2px(context, 40));
		// The confirm button is 140dp by 40dp, centered horizontally, and sits 10dp below the
		// agreement row.
		lp_btn_confirm.setMargins(dip2px(context, 0), dip2px(context, 10), dip2px(context, 0),
				dip2px(context, 0)); // 左上右下
		lp_btn_confirm.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_btn_confirm.addRule(RelativeLayout.BELOW,14);
		mainView.addView(btn_confirm, lp_btn_confirm);
		// 底部留白
		TextView tv_noshow =new TextView(context);
		RelativeLayout.LayoutParams lp_tv_noshow = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,dip2px(context, 1));
		lp_tv_noshow.addRule(RelativeLayout.BELOW,18);
		lp_tv_noshow.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_tv_noshow.setMargins(dip2px(context, 0), dip2px(context, 35), dip2px(context, 0),dip2px(context, 0));
		mainView.addView(tv_noshow, lp_tv_noshow);
	}

	/***********************************
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 **********************************/
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/***********************************
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 **********************************/
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

}
