/*
 * Builds, entirely in code, the screen where the user enters the bank-reserved phone number for an
 * order. The constructor runs init once; init creates every view, sizes it through dip2px and
 * attaches it, so all fields are set before any getter can be called. Views inside a
 * RelativeLayout are placed against each other by the fixed numeric IDs passed to addRule, so an
 * ID and every rule that names it must change together. The getters hand out the value text views,
 * the row containers, the phone field and both buttons, so callers can fill in order data, read
 * the number and attach click handlers.
 */
package com.talrirel.mobilepay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView 包含一个整体RelativeLayout；
 * RelativeLayout 包含 退出按钮(btn)、订单详情部分(LinearLayout)、银行名称、手机号及下一步按钮；
 * LinearLayout 包含 订单详情(标题、商品名称、订单金额、下单时间、商户名称)；
 * 需要相互定位的控件使用固定ID (1-10)
 */
public class LayoutInputNumber extends ScrollView {
	/**
	 * Sole direct child of this ScrollView, which accepts only one child; every other view sits
	 * inside it or inside orderDetail.
	 */
	RelativeLayout mainView;
	Button btn_exit;
	/**
	 * Vertical stack of the title row and four label/value rows; its fixed 225dp height matches
	 * the row heights 40 + 45 + 45 + 45 + 50 = 225dp, so changing a row height means changing this
	 * height too.
	 */
	LinearLayout orderDetail;
	RelativeLayout dialog_title;
	TextView tv_title;
	/**
	 * Each row pairs a label that init fills with fixed text and a value view (the field ending in
	 * 2) that init leaves empty for callers to fill through the getters.
	 */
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
	TextView tv_bankname;
	TextView tv_phonenumber;
	EditText et_phonenumber;
	Button btn_next;
	
	public LayoutInputNumber(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Lint's API-level check is silenced for the whole of init.
	 */
	@SuppressLint("NewApi")
	public void init(Context context){
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		mainView = new RelativeLayout(context);
		mainView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT));
		addView(mainView);
		//btn_exit
		btn_exit = new Button(context);
		// ID 1 is the anchor for orderDetail's BELOW rule, so it must stay unique among mainView's
		// children.
		btn_exit.setId(1);
		btn_exit.setText("关闭");
		btn_exit.setPadding(0, 0, 0, 0);
		btn_exit.setGravity(Gravity.CENTER);
		btn_exit.setTextSize(16);
		btn_exit.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		// Sizes are given in dp and converted to pixels: at density 2.0 this 50x30dp button
		// becomes 100x60px.
		RelativeLayout.LayoutParams lp_btn_exit = new RelativeLayout.LayoutParams(dip2px(context, 50), 
				dip2px(context, 30));
		lp_btn_exit.setMargins(dip2px(context,0), dip2px(context,6), dip2px(context,10), dip2px(context,0));
		lp_btn_exit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp_btn_exit.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mainView.addView(btn_exit,lp_btn_exit);
		
		//orderDetail
		orderDetail = new LinearLayout(context);
		orderDetail.setId(2);
		// mainView lays this block out with lp_orderDetail, passed to addView below, which
		// replaces these params.
		orderDetail.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,225)));
		orderDetail.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp_orderDetail = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,225));
		lp_orderDetail.setMargins(dip2px(context, 10), dip2px(context, 15), dip2px(context, 10), dip2px(context, 0));
		lp_orderDetail.addRule(RelativeLayout.BELOW, 1);
		mainView.addView(orderDetail,lp_orderDetail);
		
		//dialog_title
		dialog_title = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp_dialog_title = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,40));
		// The order of addView calls on orderDetail fixes the order of the rows from top to
		// bottom, starting with this title row.
		orderDetail.addView(dialog_title, lp_dialog_title);
		
		tv_title = new TextView(context);
		tv_title.setTextSize(20);
		tv_title.setText("订单详情");
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_title = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		dialog_title.addView(tv_title, lp_tv_title);
		
		//goodsname
		goodsname = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_goodsname = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,45));
		lp_goodsname.setMargins(dip2px(context,2), dip2px(context,0), dip2px(context,2), dip2px(context,0));
		orderDetail.addView(goodsname,lp_goodsname);
		
		tv_goodsname = new TextView(context);
		tv_goodsname.setTextSize(18);
		// The value view in this row points at ID 3 with RIGHT_OF; RelativeLayout resolves such
		// rules only among its own children, and the other rows use IDs 4, 5 and 6 the same way.
		tv_goodsname.setId(3);
		tv_goodsname.setText("商品名称：");
		tv_goodsname.setGravity(Gravity.CENTER_VERTICAL);
		tv_goodsname.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_goodsname.setMargins(dip2px(context,10), 0, 0, 0);
		goodsname.addView(tv_goodsname, lp_tv_goodsname);
		
		tv_goodsname2 = new TextView(context);
		// Value sizes are set explicitly in dip, while labels use setTextSize(float), which means
		// sp, so only the labels follow the system font scale.
		tv_goodsname2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tv_goodsname2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_goodsname2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_goodsname2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_goodsname2.setMargins(0, 0, dip2px(context,10), 0);
		// The value fills the space right of its label and, with gravity RIGHT, ends 10dp from the
		// row's right edge, so a long value cannot overlap the label.
		lp_tv_goodsname2.addRule(RelativeLayout.RIGHT_OF, 3);
		goodsname.addView(tv_goodsname2, lp_tv_goodsname2);
		
		//amount
		amount = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_amount = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,45));
		lp_amount.setMargins(dip2px(context,2), dip2px(context,0), dip2px(context,2), dip2px(context,0));
		orderDetail.addView(amount,lp_amount);
		
		tv_amount = new TextView(context);
		tv_amount.setTextSize(18);
		tv_amount.setText("订单金额：");
		tv_amount.setId(4);
		tv_amount.setGravity(Gravity.CENTER_VERTICAL);
		tv_amount.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_amount.setMargins(dip2px(context,10), 0, 0, 0);
		amount.addView(tv_amount, lp_tv_amount);
		
		tv_amount2 = new TextView(context);
		tv_amount2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		tv_amount2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_amount2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_amount2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_amount2.setMargins(0, 0, dip2px(context,10), 0);
		lp_tv_amount2.addRule(RelativeLayout.RIGHT_OF, 4);
		amount.addView(tv_amount2, lp_tv_amount2);
		
		//mer_datetime
		mer_datetime = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_mer_datetime = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,45));
		lp_mer_datetime.setMargins(dip2px(context,2), dip2px(context,0), dip2px(context,2), dip2px(context,0));
		orderDetail.addView(mer_datetime,lp_mer_datetime);
		
		tv_mer_datetime = new TextView(context);
		tv_mer_datetime.setTextSize(18);
		tv_mer_datetime.setText("下单时间：");
		tv_mer_datetime.setId(5);
		tv_mer_datetime.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_datetime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_mer_datetime.setMargins(dip2px(context,10), 0, 0, 0);
		mer_datetime.addView(tv_mer_datetime, lp_tv_mer_datetime);
		
		tv_mer_datetime2 = new TextView(context);
		tv_mer_datetime2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		tv_mer_datetime2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_mer_datetime2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_datetime2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_mer_datetime2.setMargins(0, 0, dip2px(context,10), 0);
		lp_tv_mer_datetime2.addRule(RelativeLayout.RIGHT_OF, 5);
		mer_datetime.addView(tv_mer_datetime2, lp_tv_mer_datetime2);
		
		//mer_name
		mer_name = new RelativeLayout(context);
		LinearLayout.LayoutParams lp_mer_name = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,50));
		lp_mer_name.setMargins(dip2px(context,2), dip2px(context,0), dip2px(context,2), dip2px(context,0));
		orderDetail.addView(mer_name,lp_mer_name);
		
		tv_mer_name = new TextView(context);
		tv_mer_name.setTextSize(18);
		tv_mer_name.setText("商户名称：");
		tv_mer_name.setId(6);
		tv_mer_name.setGravity(Gravity.CENTER_VERTICAL);
		tv_mer_name.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_mer_name.setMargins(dip2px(context,10), 0, 0, 0);
		mer_name.addView(tv_mer_name, lp_tv_mer_name);
		
		tv_mer_name2 = new TextView(context);
		tv_mer_name2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		tv_mer_name2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		tv_mer_name2.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp_tv_mer_name2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		lp_tv_mer_name2.setMargins(0, 0, dip2px(context,10), 0);
		lp_tv_mer_name2.addRule(RelativeLayout.RIGHT_OF, 6);
		mer_name.addView(tv_mer_name2, lp_tv_mer_name2);
		
		//bankname
		tv_bankname = new TextView(context);
		// IDs 7, 8 and 9 chain the lower section: bank name below orderDetail (ID 2), phone label
		// below 7, input below 8 and the next button below 9; renaming one means updating the rule
		// that follows it.
		tv_bankname.setId(7);
		tv_bankname.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		tv_bankname.setGravity(Gravity.CENTER_VERTICAL);
		tv_bankname.setTextColor(Color.BLACK);
		// init sets no text here; the bank name reaches this view through getBankname.
		RelativeLayout.LayoutParams lp_tv_bankname = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,25));
		lp_tv_bankname.setMargins(dip2px(context,10), dip2px(context,10), 0, 0);
		lp_tv_bankname.addRule(RelativeLayout.BELOW, 2);
		mainView.addView(tv_bankname, lp_tv_bankname);
		
		tv_phonenumber = new TextView(context);
		tv_phonenumber.setId(8);
		tv_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		tv_phonenumber.setGravity(Gravity.CENTER_VERTICAL);
		tv_phonenumber.setTextColor(Color.BLACK);
		tv_phonenumber.setText("银行预留手机号");
		RelativeLayout.LayoutParams lp_tv_phonenumber = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				dip2px(context,25));
		lp_tv_phonenumber.setMargins(dip2px(context,10), dip2px(context,10), 0, 0);
		lp_tv_phonenumber.addRule(RelativeLayout.BELOW, 7);
		mainView.addView(tv_phonenumber, lp_tv_phonenumber);
		
		//et_phonenumber
		et_phonenumber = new EditText(context);
		et_phonenumber.setId(9);
		// LengthFilter caps the field at 11 characters; typed or pasted text beyond that is cut
		// off.
		et_phonenumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		et_phonenumber.setHint("请输入绑定的银行卡预留手机号");
		et_phonenumber.setTextColor(Color.BLACK);
		et_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		et_phonenumber.setGravity(Gravity.CENTER_VERTICAL);
		et_phonenumber.setPadding(dip2px(context,10), 0, 0, 0);
		RelativeLayout.LayoutParams lp_et_phonenumber = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				dip2px(context,35));
		lp_et_phonenumber.addRule(RelativeLayout.BELOW, 8);
		lp_et_phonenumber.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_et_phonenumber.setMargins(dip2px(context,15), dip2px(context,10), dip2px(context,15), dip2px(context,0));
		mainView.addView(et_phonenumber,lp_et_phonenumber);
		
		//btn_next
		btn_next = new Button(context);
		btn_next.setId(10);
		btn_next.setText("下一步");
		btn_next.setPadding(0, 0, 0, 0);
		btn_next.setGravity(Gravity.CENTER);
		btn_next.setTextSize(20);		 
		btn_next.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		RelativeLayout.LayoutParams lp_btn_next = new RelativeLayout.LayoutParams(dip2px(context, 140), 
				dip2px(context, 35));
		lp_btn_next.setMargins(dip2px(context,0), dip2px(context,20), dip2px(context,0), dip2px(context,0));
		// Centered horizontally, 20dp under the phone field (ID 9); at density 2.0 its 140x35dp
		// size becomes 280x70px.
		lp_btn_next.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp_btn_next.addRule(RelativeLayout.BELOW, 9);
		mainView.addView(btn_next,lp_btn_next);
	}
	
	public TextView getDialogTitle(){
		return tv_title;
	}
	
	/**
	 * Returns the whole row container, label and value together, unlike the getters further down
	 * that return only the value view.
	 */
	public RelativeLayout getLayoutGoodsname(){
		return goodsname;
	}
	
	public RelativeLayout getLayoutAmount(){
		return amount;
	}
	public RelativeLayout getLayoutMerdatetime(){
		return mer_datetime;
	}
	
	public RelativeLayout getLayoutMername(){
		return mer_name;
	}
	public LinearLayout getLayoutOrderDetail(){
		return orderDetail;
	}
	
	/**
	 * Returns the value view to the right of the 商品名称 label, not the label itself; getAmount,
	 * getMerdatetime and getMername do the same for their rows.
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
	
	
	public TextView getBankname(){
		return tv_bankname;
	}
	public EditText getPhonenumber(){
		return et_phonenumber;
	}
	
	public Button getExit(){
		return btn_exit;
	}
	
	public Button getNext(){
		return btn_next;
	}
	
	public RelativeLayout getMainView(){
		return mainView;
	}
	
	/**
	   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	   */
	  public static int dip2px(Context context, float dpValue) {
	      // Scales by the display density and adds 0.5 before the int cast, which rounds to
	      // nearest for positive values: 25dp at density 1.5 gives 37.5 + 0.5 = 38px, and at 0.75
	      // gives 18.75 + 0.5 = 19.25, cut to 19px.
	      final float scale = context.getResources().getDisplayMetrics().density;
	      return (int) (dpValue * scale + 0.5f);
	  }


}
