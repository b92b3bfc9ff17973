/*
 * Binds a list of CardInfoBean items to rows that show a bank account and card number, each with a
 * checkbox, and allows at most one row to be checked at a time. The checked state lives in the
 * isSelected map and the beSelectedData list. Both come from the caller and are changed in place,
 * so the caller sees the current choice without any callback. Every row is drawn in the main-card
 * style, with red text and the set-main-card button hidden.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.CardInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardinfoAdapter extends BaseAdapter {

	private Context context;
	private List<CardInfoBean> listCardInfos;
	private CardInfoBean map;
	/**
	 * Maps each list position to its checked state. The constructor replaces this default empty
	 * map with the caller's map, so the two are shared. getView unboxes isSelected.get(position),
	 * so the map must hold an entry for every position, or a NullPointerException follows.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();// 用于记录选中和取消的结果
	/**
	 * Holds zero or one CardInfoBean, the currently checked card. It is cleared and refilled on
	 * every checkbox click.
	 */
	private List beSelectedData = new ArrayList();

	public MyCardinfoAdapter(Context context,
			List<CardInfoBean> listCardInfos, Map<Integer, Boolean> isSelected,
			List beSelectedData) {
		this.context = context;
		this.listCardInfos = listCardInfos;
		this.isSelected = isSelected;
		this.beSelectedData = beSelectedData;
	}

	@Override
	public int getCount() {
		return listCardInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listCardInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled. The ViewHolder stored in the tag saves
		// repeated findViewById lookups on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_bindusermode, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.Bank = (TextView) convertView
					.findViewById(R.id.txtBankCardNo_bind);
			holder.CardNo = (TextView) convertView
					.findViewById(R.id.txtCardNo_bind);

			holder.Bank0 = (TextView) convertView
					.findViewById(R.id.txtBankCardNo_bind0);
			holder.CardNo0 = (TextView) convertView
					.findViewById(R.id.txtCardNo_bind0);
			holder.set_mainCard = (Button) convertView
					.findViewById(R.id.set_mainCard);
			holder.check_bind = (CheckBox) convertView
					.findViewById(R.id.check_bind);

			convertView.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		map = new CardInfoBean();
		map = listCardInfos.get(position);
		// The listener is reattached on every bind so that a recycled row's checkbox acts on its
		// current position, not the position it was first built for.
		holder.check_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle with single selection. Example: with three rows and row 1 checked, a
				// click on row 2 reads false and flips it to true. Every entry is then reset to
				// false, and row 2 is set to true, so row 1 ends up unchecked.
				boolean cu = isSelected.get(position);
				if (cu) {
					cu = false;
				} else {
					cu = true;
				}
				for (Integer p : isSelected.keySet()) {
					isSelected.put(p, false);
				}
				isSelected.put(position, cu);
				// 告知适配器更新
				notifyDataSetChanged();
				// Unchecking a row leaves this list empty, because it is refilled only when the
				// click left the row checked.
				beSelectedData.clear();
				// 添加被选中的数据
				if (cu) {
					beSelectedData.add(listCardInfos.get(position));
				}
			}
		});

		// setChecked does not fire the OnClickListener, so binding a row never changes the
		// selection state.
		holder.check_bind.setChecked(isSelected.get(position));

		BankInfo bankInfo = new BankInfo();
		// 当前固定按主卡样式显示
		int tag = 1;
		switch (tag) {
		case 0:
			holder.CardNo.setText(map.getCardNo());
			holder.Bank.setText("没有绑定结算银行卡");
			holder.set_mainCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder.check_bind.setChecked(true);
					notifyDataSetChanged();
				}
			});
			holder.set_mainCard.setVisibility(View.VISIBLE);

			holder.set_mainCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(context, "设置主卡" + position, Toast.LENGTH_SHORT)
							.show();
				}
			});
			holder.Bank.setTextColor(Color.BLACK);
			holder.Bank0.setTextColor(Color.BLACK);
			holder.CardNo.setTextColor(Color.BLACK);
			holder.CardNo0.setTextColor(Color.BLACK);
			break;
		case 1: // 主卡
			// The BankInfo built above is replaced by the bean's own BankInfo, which must be
			// non-null for getBankAccount to succeed.
			bankInfo = map.getBankInfo();

			holder.Bank.setText(bankInfo.getBankAccount());
			holder.CardNo.setText(map.getCardNo());
			// INVISIBLE hides the button but keeps its space in the row layout, unlike GONE.
			holder.set_mainCard.setVisibility(View.INVISIBLE);
			holder.Bank.setTextColor(Color.RED);
			holder.Bank0.setTextColor(Color.RED);
			holder.CardNo.setTextColor(Color.RED);
			holder.CardNo0.setTextColor(Color.RED);
			break;
		default:
			break;
		}

		return convertView;
	}

	public static class ViewHolder {
		// 显示"储蓄卡"和"银行名称"以及"有无绑定储蓄卡"
		TextView Bank;
		// 显示卡号
		TextView CardNo;
		// 显示静态文本“银行”
		TextView Bank0;
		// 显示静态文本“卡号”
		TextView CardNo0;
		// 设置主卡
		Button set_mainCard;
		// 选择
		CheckBox check_bind;
	}

}
