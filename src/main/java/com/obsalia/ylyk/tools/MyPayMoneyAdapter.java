/*
 * Shows payment records, each a string map, as rows of volume, time, fuel type and settlement
 * amount. Each row keeps its views in a ViewHolder stored in its tag, so a recycled row skips the
 * lookups.
 */
package com.obsalia.ylyk.tools;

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

public class MyPayMoneyAdapter extends BaseAdapter{

	private Context context;
	
	private List<Map<String, String>> dataList;
	private Map<String, String >map;
	
	/**
	 * Takes the list first and the context second.
	 */
	public MyPayMoneyAdapter(List<Map<String, String>> dataList,Context context){
		this.context=context;
		this.dataList=dataList;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem_laymoney,parent, false);
			holder=new ViewHolder();
			holder.Amount=(TextView) convertView.findViewById(R.id.txt_layMoney_Amount);
			holder.DateTime=(TextView) convertView.findViewById(R.id.txt_layMoney_DateTime);
			holder.OilType=(TextView) convertView.findViewById(R.id.txt_layMoney_OilType);
			holder.SettlementAmount=(TextView) convertView.findViewById(R.id.txt_layMoney_SettlementAmount);
			convertView.setTag(holder);
		}
		// The holder is read from the tag on both paths, including a row inflated just above.
		holder=(ViewHolder)convertView.getTag();
		
		map=new HashMap<String, String>();
		map=dataList.get(position);
		// Volume gets the litre suffix 升 and settlement the yuan suffix 元. A missing key shows as
		// "null升", because string concatenation turns null into "null".
		holder.Amount.setText(map.get("Amount")+"升");
		holder.DateTime.setText(map.get("DateTime"));
		holder.OilType.setText(map.get("OilType"));
		holder.SettlementAmount.setText(map.get("SettlementAmount")+"元");
		
		return convertView;
		
	}
	
	
	public class ViewHolder{
		private TextView Amount;
		private TextView SettlementAmount;
		private TextView OilType;
		private TextView DateTime;
		
	}

}
