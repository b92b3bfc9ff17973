/*
 * Binds NewBuyCardListBean entries to list rows that show name, image, amount and coupon. Each row
 * keeps its child views in a ViewHolder stored in the row's tag, so a recycled row skips the view
 * lookups. Images come from each bean's URL through one xUtils BitmapUtils instance. The item id
 * is the bean's own id, not its position.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.NewBuyCardListBean;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BuyCardListAdapter extends BaseAdapter {

	private BitmapUtils bUtils;
	private List<NewBuyCardListBean> datas;
	private Context context;
/**
 * Starts as listItemId but is overwritten with the bound bean's id on every getView call. It
 * therefore ends up holding the id of the most recently bound row.
 */
private	int id;
	private Executor et = Executors.newFixedThreadPool(3);

	public BuyCardListAdapter(Context context, List<NewBuyCardListBean> data,int listItemId) {
		this.context = context;
		this.datas = data;
		this.id=listItemId;
		bUtils = new BitmapUtils(context);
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
		// Two beans with the same id report the same item id.
		return datas.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_buy_card_list_info, null);
			vHolder = new ViewHolder();
			// 名称和图片
			vHolder.BuyCardListItemName = (TextView) convertView.findViewById(R.id.BuyCardListItemNameId);
			vHolder.BuyCardListItemImage = (ImageView) convertView.findViewById(R.id.BuyCardListItemImageId);
			// 金额
			vHolder.CardListItemAmount = (TextView) convertView.findViewById(R.id.CardListItemAmountId);
			// 优惠
			vHolder.CardListItemCoupon = (TextView) convertView.findViewById(R.id.CardListItemCouponId);
			convertView.setTag(vHolder); // 将Holder存储到convertView中
		} else {
			vHolder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the launcher icon first, so the previous row's picture is
			// not left in place while the new image is set.
			vHolder.BuyCardListItemImage.setImageResource(R.drawable.ic_launcher);
		}
		
		// 名称
		Log.i("info", "适配器中==datas=="+datas);
		vHolder.BuyCardListItemName.setText(datas.get(position).getName());
		// 金额
		vHolder.CardListItemAmount.setText(String.valueOf(datas.get(position).getAmount()));
		// 优惠
		vHolder.CardListItemCoupon.setText(String.valueOf(datas.get(position).getCoupon()));
	Log.i("info", "adapter中==listItemId=="+datas.get(position).getId());
		id=datas.get(position).getId();
		Log.i("info", "adapter中==id=="+id);
		
		String imgUrl = datas.get(position).getImage();
		
		Log.i("zjm---", String.valueOf(imgUrl));
		
		// Hands the row's ImageView and the bean's URL to BitmapUtils, which loads and sets the
		// bitmap.
		bUtils.display(vHolder.BuyCardListItemImage, imgUrl);
		return convertView;
	}

	class ViewHolder {
	
		ImageView BuyCardListItemImage;//图片
		TextView BuyCardListItemName;//名称
		TextView CardListItemAmount;//金额
		TextView CardListItemCoupon;//优惠

	}
}
