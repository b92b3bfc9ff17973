/*
 * Supplies a spinner with discount packages from a list of string maps, using two layouts. getView
 * draws the closed spinner as a single centered line with the per-litre discount. getDropDownView
 * draws each open-list entry with the fuel name, the discount and the period. Both methods inflate
 * a fresh view on every call and never use convertView, so no row is reused.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySpinerPackagesAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> dataList;

	public MySpinerPackagesAdapter(Context context,List<Map<String,String>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared by both view methods and overwritten on each call with the current row's Name; it
	 * holds no meaning between calls.
	 */
	String nameString = "";

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.spinner_single_line, null);;
		TextView youhui =(TextView) convertView.findViewById(R.id.sp_oil_youhui);

		Map<String,String> map=new HashMap<String, String>();
		map=dataList.get(position);

		youhui.setGravity(Gravity.CENTER);

		nameString=map.get("Name");
		// The prefix 每升优惠 reads "discount per litre", so Name is shown as the discount amount. A
		// missing Name prints as "null".
		youhui.setText("每升优惠"+nameString);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item, null);;
		TextView type =(TextView) convertView.findViewById(R.id.sp_oil_type);
		TextView youhui =(TextView) convertView.findViewById(R.id.sp_oil_youhui);
		TextView period =(TextView) convertView.findViewById(R.id.sp_oil_period);


		Map<String,String> map=new HashMap<String, String>();
		map=dataList.get(position);

		type.setText(map.get("oilName"));
		nameString=map.get("Name");
		youhui.setText("每升优惠"+nameString);
		// Period is followed by 个月（未用完可顺延）, "months (unused balance rolls over)". For example, a
		// Period of "6" shows as 6个月 followed by the note.
		period.setText(map.get("Period")+"个月（未用完可顺延）");

		return convertView;
	}
	}
