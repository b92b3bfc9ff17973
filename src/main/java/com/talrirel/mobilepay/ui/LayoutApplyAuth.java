/*
 * Fills its parent with a RelativeLayout whose only child is a gray version label. The label is
 * centered horizontally and pushed down by a 450 top margin given in plain pixels, so its position
 * on screen varies with display density.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutApplyAuth extends RelativeLayout{
	TextView tv_version;

	public LayoutApplyAuth(Context context){
		super(context);
		init(context);
	}
	
	public void init(Context context){
		this.setLayoutParams(new LayoutParams(-1,-1));
		
		tv_version=new TextView(context);
		tv_version.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_version.setText(" V 1.1 ");
		tv_version.setGravity(Gravity.CENTER);
		tv_version.setTextColor(Color.GRAY);
		LayoutParams lp_tv_version=new LayoutParams(-2,-2);
		lp_tv_version.setMargins(0, 450, 0, 0);
		lp_tv_version.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(tv_version,lp_tv_version);
	}
}
