/*
 * Lists the user's applications to change account mode, one row per map of strings. Each row shows
 * a sentence built from the Mode value and a review state, plus the time in brackets, and rows are
 * reused through a holder kept as the view's tag.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class   MyView3ListAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context context;
	private Map<String, String> map;

	 public  MyView3ListAdapter(List<Map<String, String>> dataList,
			Context context) {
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
	public View getView(int pos, View convertView, ViewGroup arg2) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_view3, arg2, false);
			holder = new ViewHolder();

			holder.time = (TextView) convertView
					.findViewById(R.id.txt_message_change_time);
			holder.desc = (TextView) convertView
					.findViewById(R.id.txt_message_change_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = new HashMap<String, String>();

		map = dataList.get(pos);
		String status = "";
		// Status must be present. Exactly "0" reads as still under review, and any other value,
		// such as "1", reads as approved; a missing Status makes the equals call throw.
		if (map.get("Status").equals("0")) {
			status = "正在审核中";
		} else {
			status = "审核已通过";
		}
		holder.desc.setText("您申请成为" + map.get("Mode") +"用户，"+ status + "!");
		// The time is wrapped in square brackets, e.g. [DateTime value].
		holder.time.setText("[" + map.get("DateTime") + "]");

		return convertView;
	}

	public class ViewHolder {
		private TextView desc, time;

	}
}
