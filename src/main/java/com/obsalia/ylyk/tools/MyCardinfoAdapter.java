/*
 * Lists bound cards, each with a checkbox, and keeps a single selection in a position-keyed map
 * shared with the caller. A checkbox click sets every entry in that map to false, then stores the
 * toggled value for the clicked position. It then redraws the list and rebuilds the caller's
 * selected list, which ends up holding that one card or nothing. Each row shows the card's bank
 * account and card number in red, with the main-card button hidden.
 */
package com.obsalia.ylyk.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
	/**
	 * Scratch field that holds the bean of the row currently being bound.
	 */
	private CardInfoBean map;
	/**
	 * Must hold an entry for every position. getView and the click handler unbox
	 * isSelected.get(position), and a missing key throws NullPointerException.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * The same list object the caller passed in, so the caller sees every clear and add made here.
	 */
	private List beSelectedData = new ArrayList();

	public MyCardinfoAdapter(Context context, List<CardInfoBean> listCardInfos,
			Map<Integer, Boolean> isSelected, List beSelectedData) {
		super();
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
		

		/**
		 * 设置选择一项后，其它项设置为未选中
		 */
		holder.check_bind.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				boolean cu;
				// Inverts the clicked row's state. Clicking a row that is already checked yields
				// false and leaves no row checked.
				if (isSelected.get(position)) {
					cu = false;
				} else {
					cu = true;
				}
				
				// Every position is cleared first, so at most one entry is true afterwards.
				for (Integer p : isSelected.keySet()) {
					isSelected.put(p, false);
				}
				
				isSelected.put(position, cu);
				
				// Redraws the visible rows so other checkboxes pick up their cleared state.
				notifyDataSetChanged();

				// Rebuilt from scratch on every click: one card when checked, empty when
				// unchecked.
				beSelectedData.clear();
				if (cu == true) {
					beSelectedData.add(listCardInfos.get(position));
				}

			}
		});
		// Reapplied on every bind because a recycled row may still show another position's state.
		holder.check_bind.setChecked((isSelected.get(position)));
		BankInfo bankInfo = new BankInfo();
		// 绑定的卡有结算银行
		int k = 1;
		switch (k) {
		case 1:
			// The bean must carry a BankInfo here; its account fills the bank field.
			bankInfo = map.getBankInfo();
			holder.Bank.setText(bankInfo.getBankAccount());
			holder.CardNo.setText(map.getCardNo());
			// INVISIBLE keeps the button's space in the row while hiding it.
			holder.set_mainCard.setVisibility(View.INVISIBLE);
			holder.Bank.setTextColor(Color.RED);// 字体颜色
			holder.Bank0.setTextColor(Color.RED);
			holder.CardNo.setTextColor(Color.RED);
			holder.CardNo0.setTextColor(Color.RED);
			break;
		// 绑定的卡没有结算银行
		case 0:
			holder.CardNo.setText(map.getCardNo());
			holder.Bank.setText("没有绑定结算银行卡");
			holder.set_mainCard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.check_bind.setChecked(true);
					MyCardinfoAdapter.this.notifyDataSetChanged();
					
				}
			});
			holder.set_mainCard.setVisibility(View.VISIBLE);
			holder.set_mainCard.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 点击设置主卡
					Toast.makeText(context, "设置主卡" + position, Toast.LENGTH_SHORT)
							.show();
				}
			});
			holder.Bank.setTextColor(Color.BLACK);// 字体颜色
			holder.Bank0.setTextColor(Color.BLACK);
			holder.CardNo.setTextColor(Color.BLACK);
			holder.CardNo0.setTextColor(Color.BLACK);
			break;
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView Bank;
		TextView CardNo;
		TextView Bank0;
		TextView CardNo0;
		Button set_mainCard;
		CheckBox check_bind;
	}

}
