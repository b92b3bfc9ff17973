/*
 * Turns a list of ViolationInfo into list rows, each showing a record's date, area and act in
 * three text views. The list is kept by reference, so the count follows later changes to it;
 * getView inflates a new row on every call and does not use convertView.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import java.util.ArrayList;

public class ViolationRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ViolationInfo> lst;

	public ViolationRecordAdapter(Context context, ArrayList<ViolationInfo> lst) {
		this.context = context;
		this.lst = lst;
	}

	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public ViolationInfo getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = LayoutInflater.from(context).inflate(R.layout.listitem_violation, null);
		
		TextView txtDateTime = (TextView) item.findViewById(R.id.txtDateTime);
		TextView txtArea = (TextView) item.findViewById(R.id.txtArea);
		TextView txtCause = (TextView) item.findViewById(R.id.txtCause);
		
		txtDateTime.setText("");
		txtArea.setText("");
		txtCause.setText("");
		
		// position must be below lst.size(), which getCount reports.
		final ViolationInfo info = this.getItem(position);
		txtDateTime.setText(info.date);
		txtArea.setText(info.area);
		txtCause.setText(info.act);
		
		return item;
	}
}
