/*
 * Lays out a horizontal 65 dp strip for a waiting dialog: an empty 75 by 65 dp image slot followed
 * by an orange caption, both centred. The caller fills in the image and the text through the two
 * getters.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LayoutWaittingDialog extends LinearLayout {
	
	TextView tv;
	ImageView img;
	
	public LayoutWaittingDialog(Context context) {
		super(context);
		init(context);
	}
	public void init(Context context) {
		setOrientation(HORIZONTAL);
		setLayoutParams(new LayoutParams
				(LayoutParams.FILL_PARENT,dip2px(context, 65)));
		setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		setBackgroundColor(android.R.color.transparent);
		
		img = new ImageView(context);
		img.setLayoutParams(new LayoutParams(dip2px(context, 75),dip2px(context, 65)));
		addView(img);
		
		tv = new TextView(context);
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT));
		// Opaque ARGB orange; the caption size is in dip, so it ignores the user's font scale.
		tv.setTextColor(0xffff8c00);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		addView(tv);
		
	}
	public TextView getTextView() {
		return tv;
	}
	public ImageView getImageView() {
		return img;
	}
	/**
	 * Same rounding dp-to-px conversion as the other layouts: 65 dp at density 2.0 gives 130.5,
	 * truncated to 130 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	


}
