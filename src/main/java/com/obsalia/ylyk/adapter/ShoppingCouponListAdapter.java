/*
 * Binds a list of CouponBean to rows showing each coupon's amount and remark. The row whose
 * position equals cnt gets the checked background and every other row gets the normal one. A
 * caller changes the highlighted row with setCnt and then has to call notifyDataSetChanged to
 * redraw. The list passed in is held by reference, so later changes the caller makes to it appear
 * after a refresh.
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
import com.obsalia.ylyk.global.CouponBean;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ShoppingCouponListAdapter extends BaseAdapter {
	private int id;// 优惠券id

	private AppGlobal appGlobal;

	private List<CouponBean> datas;

	// 显示点击结果
	int cnt = -1;
	boolean isture = false;

	private Executor et = Executors.newFixedThreadPool(3);

	private Context context;

	public ShoppingCouponListAdapter(Context context, List<CouponBean> data) {
		this.context = context;
		this.datas = data;
	}

	public int getCnt() {
		return cnt;
	}

	/**
	 * Does not redraw by itself; call notifyDataSetChanged afterwards.
	 */
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Returns the coupon id instead of the position, so AdapterView click callbacks get the
		// coupon id as their id argument.
		return datas.get(position).getId();// 优惠券id
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Only new rows are inflated; recycled rows reuse the TextViews stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shoppingcoupon_list_info, null);
			vHolder = new ViewHolder();
			vHolder.Amount = (TextView) convertView.findViewById(R.id.AmountId);
			vHolder.Remark = (TextView) convertView.findViewById(R.id.RemarkId);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// 选中项的背景，复用的视图也要重新设置
		if (cnt == position) {
			// For example, with cnt 2 only row 2 gets coupon_checked.
			convertView.setBackgroundResource(R.drawable.coupon_checked);

		} else {
			convertView.setBackgroundResource(R.drawable.coupon_03);
		}
		Log.i("info", "适配器中==datas==" + datas);
		vHolder.Amount.setText(String.valueOf(datas.get(position).getAmount()));
		vHolder.Remark.setText(String.valueOf(datas.get(position).getRemark()));
		Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
		// Ends up holding the id of whichever row was drawn last, not the selected coupon.
		id = datas.get(position).getId();
		Log.i("info", "adapter中==id==" + id);
		return convertView;
	}

	/*
	 * 封装ViewHolder
	 */
	class ViewHolder {
		TextView Amount;
		TextView Remark;
	}
}
