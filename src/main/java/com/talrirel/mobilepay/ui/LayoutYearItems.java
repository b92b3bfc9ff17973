/*
 * Builds a vertically scrolling list of twelve clickable, centered year labels, 2013 through 2024,
 * each 50dp high over one shared background image. The constructor runs init, which puts a single
 * vertical LinearLayout inside the ScrollView and appends the labels to it and to the years list
 * in the same order. A closing loop then gives each label an id equal to its list index and black
 * text, so a label's getId() matches the index that getTv accepts. dip2px converts the fixed 50dp
 * item height to pixels for the current screen density.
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

public class LayoutYearItems extends ScrollView{
	//年份列表
	ArrayList<TextView> years = new ArrayList<TextView>();
	/**
	 * tv1 to tv12 hold the same labels as the years list, tv1 at index 0 (2013) through tv12 at
	 * index 11 (2024).
	 */
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;
	TextView tv6;
	TextView tv7;
	TextView tv8;
	TextView tv9;
	TextView tv10;
	TextView tv11;
	TextView tv12;
	
	/**
	 * 
	 * 逻辑:添加对应的想要显示的年份内容，并为其设定对应的Id
	 * @param context_
	 */
	public LayoutYearItems(Context context_) {
		super(context_);
		// init runs once from here; ScrollView accepts only one direct child, so a second call to
		// init would throw when its new LinearLayout is added.
		init(context_);
	}

	public void init(Context context_){
		//设置视图容器
		ScrollView.LayoutParams param_main = new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(param_main);
		LinearLayout ll = new LinearLayout(context_);
		ll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(layParams);
		// The LinearLayout is the ScrollView's only child, and every label goes into it so the
		// whole column scrolls together.
		this.addView(ll);
		
		tv1 = new TextView(context_);
		tv1.setText("2013");
		tv1.setTextSize(20.0f);
		// No click listener is set in this class; listeners have to be attached from outside
		// through getYears or getTv.
		tv1.setClickable(true);
		tv1.setGravity(Gravity.CENTER);
				
		// The background bitmap is read from assets once, and the single BitmapDrawable wrapping
		// it is reused by all twelve labels.
		Bitmap itembt = AssetsHelper.getImageFromAssetsFile(context_,"banklist_simple.9.png");
		BitmapDrawable itembd = new BitmapDrawable(itembt);
		tv1.setBackgroundDrawable(itembd);
		// Each label gets its own params: full width, and a height of 50dp in pixels, e.g. 50 *
		// 2.0 + 0.5 = 100.5, truncated to 100px at density 2.0.
		FrameLayout.LayoutParams itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv1.setLayoutParams(itemParam);
		ll.addView(tv1);
		years.add(tv1);
		
		tv2 = new TextView(context_);
		tv2.setText("2014");
		tv2.setTextSize(20.0f);
		tv2.setClickable(true);
		tv2.setGravity(Gravity.CENTER);
		tv2.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv2.setLayoutParams(itemParam);
		ll.addView(tv2);
		years.add(tv2);
		
		tv3 = new TextView(context_);
		tv3.setText("2015");
		tv3.setTextSize(20.0f);
		tv3.setClickable(true);
		tv3.setGravity(Gravity.CENTER);
		tv3.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv3.setLayoutParams(itemParam);
		ll.addView(tv3);
		years.add(tv3);
		
		tv4 = new TextView(context_);
		tv4.setText("2016");
		tv4.setTextSize(20.0f);
		tv4.setClickable(true);
		tv4.setGravity(Gravity.CENTER);
		tv4.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv4.setLayoutParams(itemParam);
		ll.addView(tv4);
		years.add(tv4);
		
		tv5 = new TextView(context_);
		tv5.setText("2017");
		tv5.setTextSize(20.0f);
		tv5.setClickable(true);
		tv5.setGravity(Gravity.CENTER);
		tv5.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv5.setLayoutParams(itemParam);
		ll.addView(tv5);
		years.add(tv5);
		
		tv6 = new TextView(context_);
		tv6.setText("2018");
		tv6.setTextSize(20.0f);
		tv6.setClickable(true);
		tv6.setGravity(Gravity.CENTER);
		tv6.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv6.setLayoutParams(itemParam);
		ll.addView(tv6);
		years.add(tv6);
		
		tv7 = new TextView(context_);
		tv7.setText("2019");
		tv7.setTextSize(20.0f);
		tv7.setClickable(true);
		tv7.setGravity(Gravity.CENTER);
		tv7.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv7.setLayoutParams(itemParam);
		ll.addView(tv7);
		years.add(tv7);
		
		tv8 = new TextView(context_);
		tv8.setText("2020");
		tv8.setTextSize(20.0f);
		tv8.setClickable(true);
		tv8.setGravity(Gravity.CENTER);
		tv8.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv8.setLayoutParams(itemParam);
		ll.addView(tv8);
		years.add(tv8);
		
		tv9 = new TextView(context_);
		tv9.setText("2021");
		tv9.setTextSize(20.0f);
		tv9.setClickable(true);
		tv9.setGravity(Gravity.CENTER);
		tv9.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv9.setLayoutParams(itemParam);
		ll.addView(tv9);
		years.add(tv9);
		
		tv10 = new TextView(context_);
		tv10.setText("2022");
		tv10.setTextSize(20.0f);
		tv10.setClickable(true);
		tv10.setGravity(Gravity.CENTER);
		tv10.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv10.setLayoutParams(itemParam);
		ll.addView(tv10);
		years.add(tv10);
		
		tv11 = new TextView(context_);
		tv11.setText("2023");
		tv11.setTextSize(20.0f);
		tv11.setClickable(true);
		tv11.setGravity(Gravity.CENTER);
		tv11.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv11.setLayoutParams(itemParam);
		ll.addView(tv11);
		years.add(tv11);
		
		tv12 = new TextView(context_);
		tv12.setText("2024");
		tv12.setTextSize(20.0f);
		tv12.setClickable(true);
		tv12.setGravity(Gravity.CENTER);
		tv12.setBackgroundDrawable(itembd);
		itemParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutYearItems.dip2px(context_,50.0f));
		tv12.setLayoutParams(itemParam);
		ll.addView(tv12);
		years.add(tv12);
		
		// This runs after all twelve labels are added, so the ids 0 to 11 follow list order; text
		// color is set here instead of once per label.
		for(int i=0;i<years.size();i++){
			years.get(i).setId(i);
			years.get(i).setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Returns the field itself rather than a copy, so changes made by the caller change this
	 * view's list.
	 */
	public ArrayList<TextView> getYears(){
		return years;
	}
	public TextView getTv(int i){
		// Valid for i from 0 to 11; any other value throws IndexOutOfBoundsException.
		return years.get(i);
	}
	
	/**
	 * getH and getW return the constants 300 and 100; neither is computed from the labels'
	 * measured size.
	 */
	public int getH()
	{
		return 300;
	}
	public int getW()
	{
		return 100;
	}
	/**
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// 先获取android的各种分辨率的density(dpi与像素的比，默认情况下1dp在中等分辨率下占1像素，是个1：1的关系)
		final float scale = context.getResources().getDisplayMetrics().density;

		// 根据density将dp值换算为像素值，换算方式是dp*density+0.5f(四舍五入)
		return (int) (dpValue * scale + 0.5f);
	}
}
