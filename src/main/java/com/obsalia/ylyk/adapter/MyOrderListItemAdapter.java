/*
 * Shows the line items of one order from OrderListItemBean entries: name, limit, oil name, period,
 * oil amount and price. Units are appended as text: L for volumes, 个月 for the period and 元 for the
 * price. Rows are display-only and have no click handling.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.OrderListItemBean;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MyOrderListItemAdapter extends BaseAdapter {
	private List<OrderListItemBean> datas;
	private Context context;
	private AppGlobal appGlobal;
	private Executor et;

	public MyOrderListItemAdapter(Context context, List<OrderListItemBean> data) {
		super();
		et = Executors.newFixedThreadPool(3);
		this.context = context;
		this.datas = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never called for it.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;

		if (convertView == null) {
			// Inflating with a null parent means the layout_* attributes on the XML root are
			// ignored.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_info2, null);
			vHolder = new ViewHolder();
			vHolder.Name = (TextView) convertView.findViewById(R.id.Nameo);
			vHolder.Limit = (TextView) convertView.findViewById(R.id.Limito);
			vHolder.OilNam = (TextView) convertView.findViewById(R.id.OilNameo);
			vHolder.Period = (TextView) convertView.findViewById(R.id.Periodo);
			vHolder.AmountOfOil = (TextView) convertView
					.findViewById(R.id.AmountOfOilo);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.Amounto);
			convertView.setTag(vHolder);
		} else {
			// A recycled row reuses the holder stored when it was first inflated.
			vHolder = (ViewHolder) convertView.getTag();
		}

		Log.i("info", "适配器中==datas==" + datas);

		// Concatenating with text turns null fields into the word "null" instead of throwing.
		// Example: a limit of 50 shows "50L", and a period of 12 shows "12个月".
		vHolder.Name.setText(datas.get(position).getName() + "");
		vHolder.Limit.setText(datas.get(position).getLimit() + "L");
		vHolder.OilNam.setText(datas.get(position).getOilName() + "");
		vHolder.Period.setText(datas.get(position).getPeriod() + "个月");
		vHolder.AmountOfOil.setText(datas.get(position).getAmountOfOil() + "L");
		vHolder.Amount.setText(datas.get(position).getAmount() + "元");

		return convertView;
	}

	public class ViewHolder {
		private TextView Name;
		private TextView Limit;
		private TextView OilNam;
		private TextView Period;

		private TextView AmountOfOil;

		private TextView Amount;

	}
}
