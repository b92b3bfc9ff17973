/*
 * Binds recharge records, each a map of strings, to list rows. Each row shows the amount paid in
 * yuan, the time, the oil name and the litres credited, and rows are reused through a holder kept
 * as the view's tag.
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

public  class   MyRechargelistAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context context;
	private Map<String, String> map;

	 public  MyRechargelistAdapter(List<Map<String, String>> dataList,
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
		// Only a newly inflated row needs its views looked up; every later reuse takes them from
		// the holder on the tag.
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the list's layout
			// params, and the list attaches the returned view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_amountofoil, arg2, false);
			holder = new ViewHolder();

			holder.Amount = (TextView) convertView
					.findViewById(R.id.txt_storageOil_Amount);
			holder.DateTime = (TextView) convertView
					.findViewById(R.id.txt_storageOil_DateTime);
			holder.OilName = (TextView) convertView
					.findViewById(R.id.txt_storageOil_OilType);

			holder.AmountOfOil = (TextView) convertView
					.findViewById(R.id.txt_storageOil_AmountOfOil);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		map = new HashMap<String, String>();

		map = dataList.get(pos);
         // Money gets a 元 suffix and litres a 升 suffix; a missing key shows as null before the
         // suffix.
         holder.Amount.setText(map.get("Amount") + "元");
		holder.DateTime.setText(map.get("DateTime"));
		holder.OilName.setText(map.get("OilName"));
		holder.AmountOfOil.setText((map.get("AmountOfOil") + "升"));
		return convertView;
	}
	public class ViewHolder {
		private TextView Amount, OilName, DateTime, AmountOfOil;
	}
}
