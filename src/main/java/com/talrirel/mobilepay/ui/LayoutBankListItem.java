package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LayoutBankListItem extends LinearLayout {
	TextView tvIndex, tvbankname;

	public LayoutBankListItem(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(VERTICAL);
		tvIndex = new TextView(context);
		// setTextSize with only a number uses sp units, so these sizes follow the user's font
		// scale.
		tvIndex.setTextSize(18);
		tvIndex.setGravity(Gravity.CENTER_VERTICAL);
		tvIndex.setPadding(dip2px(context, 5), dip2px(context, 0),
				dip2px(context, 0), dip2px(context, 0));
		tvIndex.setTextColor(Color.GRAY);
		// Black shadow with radius 1, offset one pixel right and one pixel down.
		tvIndex.setShadowLayer(1, 1, 1, Color.BLACK);
		LayoutParams lp_tvIndex = new LayoutParams(-1, dip2px(context, 30));
		this.addView(tvIndex, lp_tvIndex);

		tvbankname = new TextView(context);
		tvbankname.setTextSize(16);
		tvbankname.setGravity(Gravity.CENTER_VERTICAL);
		tvbankname.setPadding(dip2px(context, 10), dip2px(context, 0),
				dip2px(context, 0), dip2px(context, 0));

		tvbankname.setTextColor(Color.BLACK);

		LayoutParams lp_tvbankname = new LayoutParams(-1, dip2px(context, 40));
		this.addView(tvbankname, lp_tvbankname);
	}

	public TextView getIndex() {
		return tvIndex;
	}

	public TextView getbankname() {
		return tvbankname;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
