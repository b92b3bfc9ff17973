/*
 * Binds receipt beans to list rows, each showing oil name, price, quantity and amount followed by
 * four progress nodes with a name, time, icon and remark. getView inflates a row once, caches its
 * views in a ViewHolder stored as the row's tag, and on reuse reads the holder back instead of
 * looking the views up again. Each node's icon is found by taking its url up to the first dot,
 * lowercasing it and looking up a drawable of that name in the app package. Every bean shown must
 * have at least four nodes, each with a url containing a dot.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.Nodes;
import com.obsalia.ylyk.global.ReceiptDataBean;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**回单列表的Adapter**/
public class NewReceiptListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Held as passed, not copied, so the caller's later changes show once the list is notified; it
	 * must not be null because getCount reads its size.
	 */
	private List<ReceiptDataBean> datas;
	private Executor et = Executors.newFixedThreadPool(3);


	public NewReceiptListAdapter(Context context, List<ReceiptDataBean> data) {
		super();
		this.context = context;
		this.datas = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// views looked up once; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_settlement, null);
			vHolder = new ViewHolder();
			vHolder.OilName = (TextView) convertView.findViewById(R.id.txt_settlement_oilType);
			vHolder.Price = (TextView) convertView.findViewById(R.id.txt_settlement_oilPrice);
			vHolder.AmountOfOil = (TextView) convertView.findViewById(R.id.txt_settlement_oilCounts);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.txt_settlement_oilTotalMoeny);
			vHolder.Name0 = (TextView) convertView.findViewById(R.id.txt_order_settlementState);
			vHolder.DateTime0 = (TextView) convertView.findViewById(R.id.txt_order_settlementTime);
			vHolder.Url0 = (ImageView) convertView.findViewById(R.id.img_order_settlementImg1);
			vHolder.Remark = (TextView) convertView.findViewById(R.id.Remark);

			vHolder.Name1 = (TextView) convertView.findViewById(R.id.txt_order_settlementState2);
			vHolder.DateTime1 = (TextView) convertView.findViewById(R.id.txt_order_settlementTime2);
			vHolder.Url1 = (ImageView) convertView.findViewById(R.id.img_order_settlementImg2);
			vHolder.Remark2 = (TextView) convertView.findViewById(R.id.Remark2);

			vHolder.Name2 = (TextView) convertView.findViewById(R.id.txt_order_settlementState3);
			vHolder.DateTime2 = (TextView) convertView.findViewById(R.id.txt_order_settlementTime3);
			vHolder.Url2 = (ImageView) convertView.findViewById(R.id.img_order_settlementImg3);
			vHolder.Remark3 = (TextView) convertView.findViewById(R.id.Remark3);

			vHolder.Name3 = (TextView) convertView.findViewById(R.id.txt_order_settlementState4);
			vHolder.DateTime3 = (TextView) convertView.findViewById(R.id.txt_order_settlementTime4);
			vHolder.Url3 = (ImageView) convertView.findViewById(R.id.img_order_settlementImg4);
			vHolder.Remark4 = (TextView) convertView.findViewById(R.id.Remark4);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
			vHolder.OilName.setText(datas.get(position).getOilName());
			vHolder.Price.setText(datas.get(position).getPrice());
			vHolder.AmountOfOil.setText(datas.get(position).getAmountOfOil());
			vHolder.Amount.setText(datas.get(position).getAmount());
			// Only the first four nodes are read; a bean with fewer than four throws
			// IndexOutOfBoundsException here.
			List<Nodes> list = datas.get(position).getNodes();
			String name =list.get(0).getUrl();
			// For a url such as Step1.png this gives step1. A url without a dot makes indexOf
			// return -1 and substring throw; a name with no matching drawable makes getIdentifier
			// return 0.
			String afterName = name.substring(0,name.indexOf(".")).toLowerCase();
			int imageRes  =  context.getResources ().getIdentifier(afterName, "drawable", context.getPackageName());

			String name1 =list.get(1).getUrl();
			String afterName1 = name1.substring(0,name1.indexOf(".")).toLowerCase();
			int imageRes1 =  context.getResources ().getIdentifier(afterName1, "drawable", context.getPackageName());

			String name2 =list.get(2).getUrl();
			String afterName2 = name2.substring(0,name2.indexOf(".")).toLowerCase();
			int imageRes2 =  context.getResources ().getIdentifier(afterName2, "drawable", context.getPackageName());

			String name3 =list.get(3).getUrl();
			String afterName3 = name3.substring(0,name3.indexOf(".")).toLowerCase();
			int imageRes3 =  context.getResources ().getIdentifier(afterName3, "drawable", context.getPackageName());

			Log.i("zjmzzz","name:"+afterName +"    "+"list size:"+list.size());

			vHolder.Name0.setText(list.get(0).getName());
			vHolder.DateTime0.setText(list.get(0).getDateTime());
			vHolder.Url0.setImageResource(imageRes);
			// The remark is set on every bind, to empty when null, because a recycled row would
			// otherwise keep the remark of the row it last showed. Appending "" turns the value
			// into its string form.
			if (list.get(0).getRemark() == null) {
				vHolder.Remark.setText("");
			} else {
				vHolder.Remark.setText(list.get(0).getRemark() + "");
			}

			vHolder.Name1.setText(list.get(1).getName());
			vHolder.DateTime1.setText(list.get(1).getDateTime());
			vHolder.Url1.setImageResource(imageRes1);
			if (list.get(1).getRemark() == null) {
				vHolder.Remark2.setText("");
			} else {
				vHolder.Remark2.setText(list.get(1).getRemark() + "");
			}

			vHolder.Name2.setText(list.get(2).getName());
			vHolder.DateTime2.setText(list.get(2).getDateTime());
			vHolder.Url2.setImageResource(imageRes2);
			if (list.get(2).getRemark() == null) {
				vHolder.Remark3.setText("");
			} else {
				vHolder.Remark3.setText(list.get(2).getRemark() + "");
			}

			vHolder.Name3.setText(list.get(3).getName());
			vHolder.DateTime3.setText(list.get(3).getDateTime());
			vHolder.Url3.setImageResource(imageRes3);
			if (list.get(3).getRemark() == null) {
				vHolder.Remark4.setText("");
			} else {
				vHolder.Remark4.setText(list.get(3).getRemark() + "");
			}
		return convertView;
	}
	/**
	 * Caches the views of one row: four product fields, then four groups of name, time, icon and
	 * remark, one group per node in list order.
	 */
	class ViewHolder {
		TextView OilName;
		TextView Price;
		TextView AmountOfOil;
		TextView Amount;
		TextView Name0;
		TextView DateTime0;
		ImageView Url0;
		TextView Remark;

		TextView Name1;
		TextView DateTime1;
		ImageView Url1;
		TextView Remark2;

		TextView Name2;
		TextView DateTime2;
		ImageView Url2;
		TextView Remark3;

		TextView Name3;
		TextView DateTime3;
		ImageView Url3;
		TextView Remark4;
	}

}
