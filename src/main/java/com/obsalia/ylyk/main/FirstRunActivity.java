/*
 * Shows a four-page swipeable start guide. Each page inflates its own copy of view_first_run and
 * gets one of four drawable images. The pages are kept in mViewList, which the inline adapter uses
 * both for its size and for the pages it serves. Only a tap on the fourth image sets RESULT_OK and
 * finishes the activity.
 */
package com.obsalia.ylyk.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstRunActivity extends Activity {

	private ViewPager mViewPager;
	private List<View> mViewList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_run);
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// Each page is inflated separately because a View can have only one parent; a single
		// shared view could not be added to the pager four times.
		View v1 = getLayoutInflater().inflate(R.layout.view_first_run, null);
		View v2 = getLayoutInflater().inflate(R.layout.view_first_run, null);
		View v3 = getLayoutInflater().inflate(R.layout.view_first_run, null);
		View v4 = getLayoutInflater().inflate(R.layout.view_first_run, null);
		
		ImageView imgview1 = (ImageView)v1.findViewById(R.id.imgview);
		ImageView imgview2 = (ImageView)v2.findViewById(R.id.imgview);
		ImageView imgview3 = (ImageView)v3.findViewById(R.id.imgview);
		ImageView imgview4 = (ImageView)v4.findViewById(R.id.imgview);
		
		imgview1.setImageBitmap(BitmapUtils.readBitMap(FirstRunActivity.this, R.drawable.start_1));
		imgview2.setImageBitmap(BitmapUtils.readBitMap(FirstRunActivity.this, R.drawable.start_2));
		imgview3.setImageBitmap(BitmapUtils.readBitMap(FirstRunActivity.this, R.drawable.start_3));
		imgview4.setImageBitmap(BitmapUtils.readBitMap(FirstRunActivity.this, R.drawable.start_4));
		// 点击最后一页结束引导
		imgview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirstRunActivity.this.setResult(RESULT_OK);
				FirstRunActivity.this.finish();
			}
		});
		
		mViewList = new ArrayList<View>();
		mViewList.add(v1);
		mViewList.add(v2);
		mViewList.add(v3);
		mViewList.add(v4);
		
		// Each page view is returned as its own key, and the stored views are removed and re-added
		// rather than rebuilt, so pages keep their images when swiped away and back.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return super.getPageTitle(position);
			}

			// These are the overloads that take a View container; PagerAdapter's ViewGroup
			// versions call them by default. The cast holds because this adapter is set only on
			// mViewPager.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(mViewList.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(mViewList.get(position));
				return mViewList.get(position);
			}
			
			@Override
			public int getCount() {
				return mViewList.size();
			}
		};
		mViewPager.setAdapter(adapter);
	}
}
