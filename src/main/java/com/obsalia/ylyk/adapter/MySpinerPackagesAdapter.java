/*
 * Feeds a spinner with discount packages, each a map of strings. The closed spinner shows only the
 * per-litre discount built from the Name value. Drop-down rows add the oil name and a period in
 * months, with a note that unused time carries over. Both methods inflate a new view on every call
 * and ignore any recycled one.
 */
package com.obsalia.ylyk.adapter;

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

public  class   MySpinerPackagesAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context context;
	/**
	 * Both getView and getDropDownView write this with the Name of the row just bound, so it holds
	 * only the last row drawn.
	 */
	String nameString = "";

	public MySpinerPackagesAdapter(Context context,
			List<Map<String, String>> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		view = LayoutInflater.from(context).inflate(
				R.layout.spinner_single_line, null);
		TextView sp_oil_youhui = (TextView) view
				.findViewById(R.id.sp_oil_youhui);
		Map<String, String> map = new HashMap<String, String>();
		map = dataList.get(pos);
		sp_oil_youhui.setGravity(Gravity.CENTER);

		nameString = map.get("Name");
		sp_oil_youhui.setText("每升优惠" + nameString);

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.spiner_item, null);
		TextView sp_oil_type = (TextView) convertView
				.findViewById(R.id.sp_oil_type);
		TextView sp_oil_youhui = (TextView) convertView
				.findViewById(R.id.sp_oil_youhui);
		TextView sp_oil_period = (TextView) convertView
				.findViewById(R.id.sp_oil_period);
		Map<String, String> map = new HashMap<String, String>();
		map = dataList.get(position);

		sp_oil_type.setText(map.get("oilName"));

		nameString = map.get("Name");
		sp_oil_youhui.setText("每升优惠" + nameString);
		// Period is shown as a count of months; for example, 6 becomes 6个月 followed by the
		// carry-over note.
		sp_oil_period.setText(map.get("Period") + "个月（未用完可顺延）");
		return convertView;
	}
}
