/*
 * Builds a vertically scrolling column of twelve clickable month rows, labelled 01 to 12, entirely
 * in code. The constructor runs init, which places a vertical LinearLayout inside the ScrollView,
 * gives every row one background loaded from assets, and records the rows in months in label
 * order. Callers read the rows through getMonths to attach behaviour, and query getH and getW for
 * fixed size hints. dip2px turns the density-independent sizes into pixels.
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

public class LayoutMonthItems extends ScrollView
{

	/**
	 * tv1 through tv12 hold the rows in label order, and the same objects are also in months, so a
	 * row can be reached either way.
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
	 * init fills this in the order the rows are added, so index 0 holds the row labelled 01 and
	 * index 11 holds the row labelled 12.
	 */
	ArrayList<TextView> months = new ArrayList<TextView>();

	public LayoutMonthItems(Context context)
	{
		super(context);
		// ScrollView accepts only one direct child, and init adds one, so init must run only once
		// per instance; a second call would fail when it adds another column.
		init(context);
	}

	public void init(Context context)
	{

		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// The LinearLayout is the ScrollView's single child. Its WRAP_CONTENT height lets it grow
		// past the screen, which is what makes the rows scroll.
		this.addView(ll);
		/* 01 */
		tv1 = new TextView(context);
		tv1.setText("01");
		// setTextSize without a unit argument uses scaled pixels, so the labels follow the user's
		// font scale.
		tv1.setTextSize(20);
		tv1.setClickable(true);
		tv1.setGravity(Gravity.CENTER);
		// The asset is decoded once, and a single BitmapDrawable wrapping it is reused by every
		// later row. Any change to that drawable's state shows on all twelve rows.
		Bitmap itembt = AssetsHelper.getImageFromAssetsFile(context,
				"banklist_simple.9.png");
		@SuppressWarnings("deprecation")
		BitmapDrawable itembd = new BitmapDrawable(itembt);
		tv1.setBackgroundDrawable(itembd);
		tv1.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv1);
		months.add(tv1);
		/* 02/03/04/05/06/07/08/09/10/11/12 */
		tv2 = new TextView(context);
		tv2.setText("02");
		tv2.setTextSize(20);
		tv2.setClickable(true);
		tv2.setGravity(Gravity.CENTER);
		tv2.setBackgroundDrawable(itembd);
		tv2.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv2);
		months.add(tv2);

		tv3 = new TextView(context);
		tv3.setText("03");
		tv3.setTextSize(20);
		tv3.setClickable(true);
		tv3.setGravity(Gravity.CENTER);
		tv3.setBackgroundDrawable(itembd);
		tv3.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv3);
		months.add(tv3);

		tv4 = new TextView(context);
		tv4.setText("04");
		tv4.setTextSize(20);
		tv4.setClickable(true);
		tv4.setGravity(Gravity.CENTER);
		tv4.setBackgroundDrawable(itembd);
		tv4.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv4);
		months.add(tv4);

		tv5 = new TextView(context);
		tv5.setText("05");
		tv5.setTextSize(20);
		tv5.setClickable(true);
		tv5.setGravity(Gravity.CENTER);
		tv5.setBackgroundDrawable(itembd);
		tv5.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv5);
		months.add(tv5);

		tv6 = new TextView(context);
		tv6.setText("06");
		tv6.setTextSize(20);
		tv6.setClickable(true);
		tv6.setGravity(Gravity.CENTER);
		tv6.setBackgroundDrawable(itembd);
		tv6.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv6);
		months.add(tv6);

		tv7 = new TextView(context);
		tv7.setText("07");
		tv7.setTextSize(20);
		tv7.setClickable(true);
		tv7.setGravity(Gravity.CENTER);
		tv7.setBackgroundDrawable(itembd);
		tv7.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv7);
		months.add(tv7);

		tv8 = new TextView(context);
		tv8.setText("08");
		tv8.setTextSize(20);
		tv8.setClickable(true);
		tv8.setGravity(Gravity.CENTER);
		tv8.setBackgroundDrawable(itembd);
		tv8.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv8);
		months.add(tv8);

		tv9 = new TextView(context);
		tv9.setText("09");
		tv9.setTextSize(20);
		tv9.setClickable(true);
		tv9.setGravity(Gravity.CENTER);
		tv9.setBackgroundDrawable(itembd);
		tv9.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv9);
		months.add(tv9);

		tv10 = new TextView(context);
		tv10.setText("10");
		tv10.setTextSize(20);
		tv10.setClickable(true);
		tv10.setGravity(Gravity.CENTER);
		tv10.setBackgroundDrawable(itembd);
		tv10.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv10);
		months.add(tv10);

		tv11 = new TextView(context);
		tv11.setText("11");
		tv11.setTextSize(20);
		tv11.setClickable(true);
		tv11.setGravity(Gravity.CENTER);
		tv11.setBackgroundDrawable(itembd);
		tv11.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));
		ll.addView(tv11);
		months.add(tv11);

		tv12 = new TextView(context);
		tv12.setText("12");
		tv12.setTextSize(20);
		tv12.setClickable(true);
		tv12.setGravity(Gravity.CENTER);
		tv12.setBackgroundDrawable(itembd);
		tv12.setLayoutParams(new FrameLayout.LayoutParams(
				dip2px(context, 100), dip2px(context, 50)));
		ll.addView(tv12);
		months.add(tv12);
		// Colour is applied in one pass after all twelve rows are in months, so every row ends up
		// with black text.
		for (int i = 0; i < months.size(); i++)
		{
			months.get(i).setTextColor(Color.BLACK);
		}
	}

	/**
	 * Returns the field itself rather than a copy, so a caller that adds or removes entries
	 * changes what later callers see.
	 */
	public ArrayList<TextView> getMonths()
	{
		return months;
	}

	/**
	 * Returns a fixed 300 without measuring the view, and getW below likewise returns a fixed 100.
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
	 * Converts dp to pixels using the display density. Adding 0.5 before the int cast rounds
	 * positive results to the nearest pixel: for example, 30dp at density 1.33 gives 39.9 + 0.5 =
	 * 40.4, which casts to 40.
	 */
	public static int dip2px(Context ctx, float dip)
	{
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
