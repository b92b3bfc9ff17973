/*
 * Binds a list of string maps to listitem_view3 rows. Each row is one message about an application
 * to become a user of a given Mode, with its review state and a bracketed time. Row views are
 * recycled through a ViewHolder kept in the view's tag.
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

public class MyView3ListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,String>> dataList;
	private Map<String, String> map;

	public MyView3ListAdapter(List<Map<String,String>> dataList,Context context){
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
		return index;
	}
	@Override
	public View getView(int position, View view, ViewGroup vGroup) {
		ViewHolder holder=null;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.listitem_view3, vGroup,false);
			holder=new ViewHolder();
			holder.desc=(TextView) view.findViewById(R.id.txt_message_change_msg);
			holder.time=(TextView) view.findViewById(R.id.txt_message_change_time);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();		
		}
		map=new HashMap<String, String>();
		map=dataList.get(position);
		String status;
		// Only the exact string "0" counts as under review (正在审核中). Every other value, including
		// "1" or "", shows as approved (审核已通过). Status must be present, because calling equals on
		// null throws.
		if(map.get("Status").equals("0"))
		status = "正在审核中";
		else status ="审核已通过";
		holder.desc.setText("您申请成为"+map.get("Mode")+"用户，"+status+"!");
		holder.time.setText("["+map.get("DateTime")+"]");

		return view;
	}
	public class ViewHolder{
		private TextView desc,time;
	}



}
