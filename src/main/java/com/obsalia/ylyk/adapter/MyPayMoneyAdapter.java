/*
 * Shows payment or refuel records from string maps: oil quantity in 升, time, oil name, and settled
 * amount in 元. Note that the constructor takes the list first and the context second.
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

public class MyPayMoneyAdapter extends BaseAdapter {
	private List<Map<String, String>> dataList;
	private Context context;
	private Map<String, String> map;

	public MyPayMoneyAdapter(List<Map<String, String>> dataList,
			Context context) {
		this.context = context;
		this.dataList = dataList;
	}
	@Override
	public int getCount() {
		
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are inflated once and then recycled, with their views cached in the ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_laymoney, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.Amount = (TextView) convertView
					.findViewById(R.id.txt_layMoney_Amount);
			holder.DateTime = (TextView) convertView
					.findViewById(R.id.txt_layMoney_DateTime);
			holder.OilName = (TextView) convertView
					.findViewById(R.id.txt_layMoney_OilType);
			holder.SettlementAmount = (TextView) convertView
					.findViewById(R.id.txt_layMoney_SettlementAmount);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The new HashMap is replaced at once by the row's own map. After each bind, the field
		// holds the map of the last row drawn.
		map = new HashMap<String, String>();
		
		map = dataList.get(position);
		// "AmountOfOil" is shown as litres and "Amount" as the settled money. A missing key
		// appears as text such as "null升".
		holder.Amount.setText(map.get("AmountOfOil")+"升");
		holder.DateTime.setText(map.get("DateTime"));
		holder.OilName.setText(map.get("OilName"));
		holder.SettlementAmount.setText(map.get("Amount")+"元");
		
		return convertView;
	}
	public class ViewHolder{
		private TextView Amount;
		private TextView DateTime;
		private TextView OilName;
		private TextView SettlementAmount;
	}

}
