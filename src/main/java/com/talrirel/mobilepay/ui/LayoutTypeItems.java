/*
 * Builds a scrollable vertical list of three clickable, centred text rows, one per document type
 * label, for a caller to show as a picker. init creates the rows in order and also collects them
 * in a list that getTypes hands out. The caller attaches listeners and reads the choice by list
 * position.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrirel.mobilepay.util.AssetsHelper;

import java.util.ArrayList;

public class LayoutTypeItems extends ScrollView {
	
	TextView tv1,tv2,tv3;
	/**
	 * Holds the rows in the order they were added, index 0 to 2; getTypes returns this same list,
	 * not a copy, so a caller's changes affect it.
	 */
	ArrayList<TextView> types = new ArrayList<TextView>();
	
	public LayoutTypeItems(Context context) {
		super(context);
		init(context);
	}
	@SuppressWarnings("deprecation")
	public void init(Context context) {
		
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		addView(ll);
		
		tv1 = new TextView(context);
		tv1.setText("身份证");
		tv1.setTextSize(20);
		tv1.setClickable(true);
		tv1.setGravity(Gravity.CENTER);
		Bitmap itembt= AssetsHelper.getImageFromAssetsFile(context, "banklist_simple.9.png");
		// One drawable instance backs all three rows.
		BitmapDrawable itembd = new BitmapDrawable(itembt);
		tv1.setBackgroundDrawable(itembd);
		tv1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 50)));
		ll.addView(tv1);
		types.add(tv1);
		
		tv2 = new TextView(context);
		tv2.setText("护照");
		tv2.setTextSize(20);
		tv2.setClickable(true);
		tv2.setGravity(Gravity.CENTER);
		tv2.setBackgroundDrawable(itembd);
		tv2.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 50)));
		ll.addView(tv2);
		types.add(tv2);
		
		tv3 = new TextView(context);
		tv3.setText("军官证");
		tv3.setTextSize(20);
		tv3.setClickable(true);
		tv3.setGravity(Gravity.CENTER);
		tv3.setBackgroundDrawable(itembd);
		tv3.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,dip2px(context, 50)));
		ll.addView(tv3);
		types.add(tv3);
		
		// Colour is applied through the list, so any row added to types above also gets black
		// text.
		for(int i=0;i<types.size();i++) {
			types.get(i).setTextColor(Color.BLACK);
		}
	}
	/**
	 * Fixed sizes, not measured from the rows or scaled by density; for comparison, the three 50
	 * dp rows come to 150 dp.
	 */
	public int getH() {
		return 300;
	}
	public int getW() {
		return 100;
	}
	public ArrayList<TextView> getTypes() {
		return types;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
