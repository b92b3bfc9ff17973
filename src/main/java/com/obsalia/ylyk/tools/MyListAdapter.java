/*
 * Shows order rows with trade number and time, each with a button that opens UnuseActivity for
 * that order. Each row is a string map read by the keys TradeNo, DateTime, CardNo and Amount. The
 * button's intent carries the trade number as the extra tradeNo and the time as date. Row views
 * are reused through a ViewHolder kept in each row's tag.
 */
package com.obsalia.ylyk.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.UnuseActivity;
import com.obsalia.ylyk.global.AppGlobal;

import java.util.List;
import java.util.Map;

public class MyListAdapter extends BaseAdapter{

	private Activity context;
	private List<Map<String, String>> datalist;
	
	private String tradeNo;
	private String Count;
	private String OilType;
	/**
	 * CardNo and Amount are overwritten on every bind, so they hold the values of the last row
	 * bound.
	 */
	private String CardNo="";
	private String Amount="";
	private Map<String, String> map;
	
	private AppGlobal appGlobal;
	
	public MyListAdapter(Activity context,List<Map<String, String>> datalist,AppGlobal appGlobal){
		this.datalist=datalist;
		this.context=context;
		this.appGlobal=appGlobal;
	}
	
	

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Passing the parent with attachToRoot false applies the XML layout params, while the
			// list attaches the row itself.
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem_order,parent, false);
			ViewHolder holder=new ViewHolder();
			holder.TradeNo=(TextView) convertView.findViewById(R.id.txt_message_orderId);
			holder.time=(TextView) convertView.findViewById(R.id.txt_order_time);
			holder.btn=(Button) convertView.findViewById(R.id.btn_message_goPay);
			convertView.setTag(holder);
		}
		// The holder is read from the tag on both paths, including a row inflated just above.
		ViewHolder holder=(ViewHolder)convertView.getTag();
		map=datalist.get(position);
		holder.TradeNo.setText(map.get("TradeNo"));
		holder.time.setText(map.get("DateTime"));
		
		CardNo=map.get("CardNo");
		Amount=map.get("Amount");
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(context,UnuseActivity.class);
				// The row is read again from datalist when the button is clicked. The intent
				// therefore reflects the list's content at tap time, not at bind time.
				intent.putExtra("tradeNo",datalist.get(position).get("TradeNo"));
				intent.putExtra("date", datalist.get(position).get("DateTime"));
				
				context.startActivity(intent);
			}
		});
		
		return convertView;
		
		
	}
	
	
	public class ViewHolder{
		TextView TradeNo;
		TextView time;
		Button btn;
	}
	
	
}
