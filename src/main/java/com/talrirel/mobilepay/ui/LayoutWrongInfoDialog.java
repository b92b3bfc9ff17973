/*
 * Lays out a vertical error dialog body: a white title bar, a content block holding a short upper
 * line and a larger centred message, and a full-width close button. Callers set the texts and the
 * button's click handling through the getters; no listener is attached here.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LayoutWrongInfoDialog extends LinearLayout {
	
	TextView tv_title;
	LinearLayout layout_content;
	TextView tv_content1,tv_content2;
	Button btn_clo;
	
	
	public LayoutWrongInfoDialog(Context context) {
		super(context);
		init(context);
	}
	public void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// The 202 dp height leaves room for the 40 dp title, the 120 dp content block and the 40
		// dp button, 200 dp in total.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 202)));
		
		tv_title = new TextView(context);
		tv_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 40)));
		tv_title.setText("错误提示信息");
		tv_title.setTextColor(Color.WHITE);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tv_title.setGravity(Gravity.CENTER);
		addView(tv_title);
		
		layout_content = new LinearLayout(context);
		layout_content.setOrientation(LinearLayout.VERTICAL);
		// 120 dp is exactly the 30 dp upper line plus the 90 dp message below it.
		layout_content.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 120)));
		addView(layout_content);
		
		tv_content1 = new TextView(context);
		tv_content1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 30)));
		tv_content1.setPadding(dip2px(context, 50), 0, dip2px(context, 50), 0);
		tv_content1.setTextColor(Color.BLACK);
		tv_content1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Bottom gravity pushes the upper line's text against the message beneath it; its 50 dp
		// side padding narrows it more than the message's 10 dp.
		tv_content1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		layout_content.addView(tv_content1);
		
		tv_content2 = new TextView(context);
		tv_content2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 90)));
		tv_content2.setPadding(dip2px(context, 10), 0, dip2px(context, 10), 0);
		tv_content2.setTextColor(Color.BLACK);
		tv_content2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv_content2.setGravity(Gravity.CENTER);
		layout_content.addView(tv_content2);
		
		btn_clo = new Button(context);
		btn_clo.setText("关闭");
		btn_clo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		LinearLayout.LayoutParams lp_btn = 
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 40));
		lp_btn.setMargins(dip2px(context, 1), 0, 0, 0);
		addView(btn_clo,lp_btn);
		
	}
	public TextView getTit() {
		return tv_title;
	}
	/**
	 * getTit returns the header bar, while getTitle returns the upper content line.
	 */
	public TextView getTitle() {
		return tv_content1;
	}
	public TextView getContent() {
		return tv_content2;
	}
	public Button getButton() {
		return btn_clo;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
