/*
 * Binds a list of OilPriceListBean to price rows, each showing the oil name and the price followed
 * by 元/升. Rows are reused through a ViewHolder kept in the view's tag, so the two TextView lookups
 * happen only when a row is first inflated.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.OilPriceListBean;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 页面：油价查询-适配器
 */
public class OilPriceListAdapter extends BaseAdapter{
	
	
	public OilPriceListAdapter(Context context,List<OilPriceListBean> data)
	{
		this.context=context;
		// The list is kept by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged. It must not be null, because getCount calls size on it.
		this.datas=data;
	}
	private List<OilPriceListBean> datas;
	
	private Context context;
	private Executor et=Executors.newFixedThreadPool(3);
	
	@Override
	public int getCount() 
	{
		
		return datas.size();
	}

	@Override
	public Object getItem(int position) 
	{
		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		ViewHolder vHolder=null;
		if(convertView==null){

	        convertView = LayoutInflater.from(context).inflate(R.layout.listitem_queryprice, null);  

	        vHolder= new ViewHolder();    
	        
	        vHolder.OilName =(TextView) convertView.findViewById(R.id.query_oilType);
	        vHolder.Price =(TextView) convertView.findViewById(R.id.query_oilPrice);
			
			//  把初始化的控件保存到convertView中，convertView会在后面被当作缓存变量返回
			convertView.setTag(vHolder);
			
		}else{
			// 当convertView不为空的时候就可以直接利用了
			vHolder = (ViewHolder) convertView.getTag();
		}
	


		Log.i("info", "适配器中=="+("datas=="+datas));
		
		// Concatenating with an empty string turns a null name or price into the text null instead
		// of throwing.
		vHolder.OilName.setText(""+datas.get(position).getOilName());		
		vHolder.Price.setText(""+datas.get(position).getPrice()+"元/升");

		
		return convertView;
	}
	
	class ViewHolder
	{	
		TextView OilName;
		TextView Price;
	}
	

}
