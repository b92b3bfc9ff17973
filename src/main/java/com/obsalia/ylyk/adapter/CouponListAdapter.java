/*
 * Binds a list of CouponBean records to rows that show each coupon's amount and remark, reusing
 * row views through a ViewHolder kept in the view's tag. It only displays data and holds the list
 * by reference, so changes the caller makes to that list show on the next redraw.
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

public class CouponListAdapter extends BaseAdapter {

	private Context context;
	private List<CouponBean> datas;
	private Executor et = Executors.newFixedThreadPool(3);
	private int id;
    private AppGlobal appGlobal;

	public CouponListAdapter(Context context, List<CouponBean> datas) {
		this.context = context;
		this.datas = datas;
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
		// The item id is the coupon's own id rather than its position.
		return datas.get(position).getId();
	}

	//用来存储列表中 item 中 的控件实例。
	 class ViewHolder{
        TextView Amount;
        TextView Remark;
 	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        CouponListAdapter.ViewHolder vHolder;
		// Only a new row is inflated and searched with findViewById; a recycled row gets its
		// holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list_info, null);
			vHolder = new CouponListAdapter.ViewHolder();

			vHolder.Amount = (TextView) convertView.findViewById(R.id.AmountId);
			vHolder.Remark = (TextView) convertView.findViewById(R.id.RemarkId);
			
			convertView.setTag(vHolder);
		}else{
			vHolder = (CouponListAdapter.ViewHolder) convertView.getTag();
		}

		Log.i("info", "适配器中==datas==" + datas);
		
		// String.valueOf turns both values into text, so a null remark shows as "null" instead of
		// throwing.
		vHolder.Amount.setText(String.valueOf(datas.get(position).getAmount()));
		vHolder.Remark.setText(String.valueOf(datas.get(position).getRemark()));

		Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
		// id is overwritten on every bind, so it holds the id of the last row drawn, not of any
		// selected row.
		this.id = datas.get(position).getId();
		Log.i("info", "adapter中==id==" + id);

		return convertView;
	}
}
