/*
 * Builds a white, full-screen bank picker in code. It has a heading, a search bar containing an
 * edit field with an icon, a second caption, a bank list with an index bar along its right side,
 * and a large hidden text view centred over everything. The constructor runs init once.
 * RelativeLayout rules stack each section under the previous one through the ids 1 to 4. Callers
 * reach each child through the getters to fill the list, set the icon image, handle search and
 * index input, and show or hide the centred view.
 */
package com.talrirel.mobilepay.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrirel.mobilepay.view.IndexBar;

public class LayoutMoreBanks extends RelativeLayout
{

	RelativeLayout searchBar;

	TextView tvPosition;

	IndexBar indexBar;

	EditText et_search;

	ImageView img_search;

	TextView tv_tip1;

	ListView bankList;

	TextView tv_tip2;

	public ImageView getImg()
	{
		return img_search;
	}
	
	public TextView getTitle()
	{
		return tv_tip1;
	}
	
	public TextView getTip()
	{
		return tv_tip2;
	}
	
	public RelativeLayout getSearchBar()
	{
		return searchBar;
	}
	
	/**
	 * Returns the centred view, which init leaves INVISIBLE; a caller must make it visible before
	 * anything in it shows.
	 */
	public TextView getShow()
	{
		return tvPosition;
	}

	public EditText getEtsearch()
	{
		return et_search;
	}

	public ListView getBankList()
	{
		return bankList;
	}

	public IndexBar getIndexBar()
	{
		return indexBar;
	}

	public LayoutMoreBanks(Context context)
	{
		super(context);
		init(context);

	}

	public void init(Context context)
	{
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.setBackgroundColor(Color.WHITE);

		tv_tip1 = new TextView(context);
		// The ids 1 to 4 set here and below serve only as anchors for the BELOW and ALIGN_LEFT
		// rules, so changing an id means changing every rule that names it.
		tv_tip1.setId(1);
		tv_tip1.setText("选择支付银行");

		tv_tip1.setTextSize(18);
		tv_tip1.setGravity(Gravity.CENTER);
		tv_tip1.setTextColor(Color.WHITE);
		LayoutParams lp_tv_tip1 = new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 30));
		this.addView(tv_tip1, lp_tv_tip1);
		

		
		searchBar = new RelativeLayout(context);
		searchBar.setId(2);
		searchBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, dip2px(context, 50)));

		LayoutParams lp_searchBar = new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 50));
		// Places the 50dp search bar directly under the heading, which has id 1.
		lp_searchBar.addRule(RelativeLayout.BELOW, 1);

		this.addView(searchBar, lp_searchBar);

		et_search = new EditText(context);
		et_search.setId(3);
		et_search.setHint("提供银行名称搜索功能");
		et_search.setTextColor(Color.BLACK);
		et_search.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		et_search.setGravity(Gravity.CENTER_VERTICAL);
		// The 30dp left padding keeps typed text clear of the search icon, which is anchored to
		// this field's left edge.
		et_search.setPadding(dip2px(context, 30), 0, 0, 0);
		LayoutParams lp_et_search = new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 30));
		lp_et_search.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_et_search
				.setMargins(dip2px(context, 2), dip2px(context, 0),
						dip2px(context, 2), dip2px(context, 0));

		searchBar.addView(et_search, lp_et_search);

		img_search = new ImageView(context);
		LayoutParams lp_img_search = new LayoutParams(
				dip2px(context, 28), dip2px(context, 28));
		// The icon is a 28dp square with 11dp top and bottom margins: 11 + 28 + 11 = 50dp, the
		// full height of the search bar.
		lp_img_search.setMargins(dip2px(context, 5), dip2px(context, 11),
				dip2px(context, 1), dip2px(context, 11));
		// ALIGN_LEFT on id 3 resolves against et_search because the icon is added to the same
		// parent, searchBar.
		lp_img_search.addRule(ALIGN_LEFT, 3);

		searchBar.addView(img_search, lp_img_search);

		tv_tip2 = new TextView(context);
		tv_tip2.setId(4);
		tv_tip2.setText("请选择以下银行");
		tv_tip2.setTextColor(Color.WHITE);
		tv_tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		tv_tip2.setGravity(Gravity.CENTER);
		LayoutParams lp_tv_tip2 = new LayoutParams(
				LayoutParams.FILL_PARENT, dip2px(context, 30));
		lp_tv_tip2.addRule(BELOW, 2);
		this.addView(tv_tip2, lp_tv_tip2);
		
		bankList = new ListView(context);
		// The cache colour hint matches the white background set on this layout, and the list uses
		// it while scrolling.
		bankList.setCacheColorHint(Color.WHITE);
		LayoutParams lp_bankList = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The list fills all of the space under the second caption, which has id 4.
		lp_bankList.addRule(RelativeLayout.BELOW, 4);
		lp_bankList.setMargins(0, 0, 0, dip2px(context, 2));
		this.addView(bankList, lp_bankList);

		indexBar = new IndexBar(context);
		LayoutParams lp_indexBar = new LayoutParams(
				dip2px(context, 40), LayoutParams.FILL_PARENT);
		// The 40dp index bar shares the area under id 4 with the list. It is added after the list,
		// so it draws over the list's right edge.
		lp_indexBar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		lp_indexBar.addRule(RelativeLayout.BELOW, 4);
		lp_indexBar.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(indexBar, lp_indexBar);

		tvPosition = new TextView(context);
		tvPosition.setTextSize(40);
		tvPosition.setGravity(Gravity.CENTER);
		tvPosition.setTextColor(Color.WHITE);
		// The view starts INVISIBLE rather than GONE, so it keeps its centred 100dp by 100dp slot.
		// Because it is added last, it draws above every other child when shown.
		tvPosition.setVisibility(View.INVISIBLE);
		LayoutParams lp_tvPosition = new LayoutParams(
				dip2px(context, 100), dip2px(context, 100));
		lp_tvPosition.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_tvPosition.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(tvPosition, lp_tvPosition);

	}

	public static int dip2px(Context ctx, float dip)
	{
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
