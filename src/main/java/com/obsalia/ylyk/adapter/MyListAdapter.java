/*
 * Shows order rows built from string maps, using the keys "TradeNo" and "DateTime". Each row has a
 * button that opens UnuseActivity for that order, passing its trade number and time. The context
 * is an Activity, so startActivity needs no new-task flag.
 */
package com.obsalia.ylyk.adapter;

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

public class MyListAdapter extends BaseAdapter {
	private List<Map<String, String>> datalist;
	private Activity context;
	private Map<String, String> map;
	private String tradeNo;

	private String cardNo = "";
	private String Amount = "";
	private AppGlobal appGlobal;

	public MyListAdapter(Activity context,
			List<Map<String, String>> datalist, AppGlobal appGlobal) {
		this.datalist = datalist;
		this.context = context;
		this.appGlobal = appGlobal;
	}


	@Override
	public int getCount() {
		
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private String OilType;
	private String CardNo;
	private String Count;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_order, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.TradeNo = (TextView) convertView
					.findViewById(R.id.txt_message_orderId);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_order_time);
			holder.btn = (Button) convertView
					.findViewById(R.id.btn_message_goPay);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		map = datalist.get(position);
		holder.TradeNo.setText(map.get("TradeNo"));
		holder.time.setText(map.get("DateTime"));

		// cardNo and Amount are overwritten on every bind, so they hold the values of whichever
		// row was drawn last, not those of any particular row.
		cardNo = map.get("CardNo");

		Amount = map.get("Amount");

		// The handler reads datalist by position at click time instead of using the map field.
		// That field points at whatever row was bound last.
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到未完成支付界面
				Intent intent = new Intent(context, UnuseActivity.class);
				// The extras are sent under the lower-case keys "tradeNo" and "date", not under
				// the map's key names.
				intent.putExtra("tradeNo", datalist.get(position).get(
						"TradeNo"));
				intent.putExtra("date", datalist.get(position).get(
						"DateTime"));

				context.startActivity(intent);

			}
		});

		return convertView;
	}

	public class ViewHolder {

		TextView TradeNo;
		TextView time;
		Button btn;

	}

}
