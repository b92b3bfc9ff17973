/*
 * Shows each string of the list as one spinner row from R.layout.spinner_item. The list is held by
 * reference, so changes to it show after notifyDataSetChanged.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import java.util.List;

/**
 * Spinner adapter over plain strings (card numbers, oil names); getItem gives the string itself.
 */
public class MyCustomSpinnerAdapter extends BaseAdapter {
	private List<String> dataList;
	private Context context;

	public MyCustomSpinnerAdapter(Context context, List<String> dataList) {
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
		// The position doubles as the row id.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row is reused and only its text is replaced.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		}
		TextView text = (TextView) view.findViewById(R.id.text_spinner);
		// The row text comes straight from the list, so a position outside the list throws.
		text.setText(dataList.get(pos));
		return view;
	}
}
