/*
 * Binds a list of string maps to listitem_amountofoil rows showing a money amount, a date-time, a
 * fuel type and a fuel quantity. getView inflates a row only when no recycled view is passed in
 * and keeps its four TextViews in a ViewHolder set as the view's tag. On every call it refills
 * them from the map at the given position.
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

public class MyRechargelistAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String,String>> dataList;
	private Map<String, String> map;

	public MyRechargelistAdapter(List<Map<String,String>> dataList,Context context){
		this.context=context;
		this.dataList=dataList;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}
	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift when the list changes.
		return index;
	}
	@Override
	public View getView(int position, View view, ViewGroup vGroup) {
		ViewHolder holder=null;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.listitem_amountofoil, vGroup,false);
			holder=new ViewHolder();
			holder.Amount=(TextView) view.findViewById(R.id.txt_storageOil_Amount);
			holder.DateTime=(TextView) view.findViewById(R.id.txt_storageOil_DateTime);
			holder.OilType=(TextView) view.findViewById(R.id.txt_storageOil_OilType);
			holder.AmountOfOil=(TextView) view.findViewById(R.id.txt_storageOil_AmountOfOil);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		map=new HashMap<String, String>();
		map=dataList.get(position);
		// Amount gets a 元 (yuan) suffix and AmountOfOil gets a 升 (litre) suffix. A missing key
		// shows as "null" before the unit.
		holder.Amount.setText(map.get("Amount")+"元");
		holder.DateTime.setText(map.get("DateTime"));
		holder.OilType.setText(map.get("OilType"));
		holder.AmountOfOil.setText(map.get("AmountOfOil")+"升");	
		return view;
	}
	public class ViewHolder{
		private TextView Amount,DateTime,OilType,AmountOfOil;
	}


}
