/*
 * Feeds a list view with order records, each a map of string fields, and binds one map to one row.
 * getView inflates a row only when no recycled view is passed in. It caches that row's text views
 * in a ViewHolder stored as the view's tag, then fills them from the map at the given position.
 * The list is kept by reference, not copied.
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

public class MyOrderListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> dataList;
	/**
	 * Holds only the map of the row currently being bound and is overwritten on every getView
	 * call.
	 */
	private Map<String, String> map;

	public MyOrderListAdapter(List<Map<String, String>> list, Context context) {
		super();
		this.context = context;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A null view means there is no row to recycle; a non-null one already carries its holder
		// in its tag.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.listitem_orderquery, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.textViewAmount = (TextView) v
					.findViewById(R.id.txt_order_Amount);
			holder.textViewArea = (TextView) v
					.findViewById(R.id.txt_order_area);
			holder.textViewDate = (TextView) v.findViewById(R.id.txt_order_date);
			holder.textViewOrderId = (TextView) v
					.findViewById(R.id.txt_order_id);
			holder.textViewPay = (TextView) v.findViewById(R.id.txt_order_pay);

			holder.textViewPeriod = (TextView) v
					.findViewById(R.id.txt_order_period);
			holder.textViewPrice = (TextView) v
					.findViewById(R.id.txt_order_oil_price);
			holder.textViewState = (TextView) v
					.findViewById(R.id.txt_order_state);
			holder.textViewType = (TextView) v.findViewById(R.id.txt_order_type);

			// textViewArea is not cleared here, but the binding below overwrites every field on
			// each call.
			holder.textViewAmount.setText("");
			holder.textViewDate.setText("");
			holder.textViewOrderId.setText("");
			holder.textViewPay.setText("");

			holder.textViewPeriod.setText("");
			holder.textViewPrice.setText("");
			holder.textViewState.setText("");
			holder.textViewType.setText("");

			v.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

			map = new HashMap<String,String>();
			// This replaces the HashMap created on the previous line, so the row's map from the
			// list is used directly.
			map = dataList.get(position);

			holder.textViewAmount.setText(map.get("Amount") + "升");
			holder.textViewArea.setText(map.get("Loaction"));
			holder.textViewDate.setText(map.get("Date"));
			holder.textViewOrderId.setText(map.get("TradeNo"));
			holder.textViewPay.setText(map.get("AccountPayable") + "元");
			holder.textViewPeriod.setText(map.get("Period") + "月");
			holder.textViewPrice.setText(map.get("Price") + "元");
			// Status must be present because equals is called on it; any value other than those
			// two codes is shown as is.
			String status = map.get("Status");
			// Status codes "01" and "00" are not shown
			if(!status.equals("01") && !status.equals("00")){
				holder.textViewState.setText(status);
			} else {
				holder.textViewState.setText("");
			}
			
			holder.textViewType.setText(map.get("OilType"));

		return v;
	}

	/**
	 * Keeps the row's nine text views so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	public class ViewHolder {
		private TextView textViewDate, textViewArea, textViewAmount,
				textViewPrice, textViewState, textViewPeriod, textViewType,
				textViewOrderId, textViewPay;
	}
}
