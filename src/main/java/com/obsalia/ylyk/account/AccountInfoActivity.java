/*
 * Loads the account's balance rows from the server and lists them. The BaseActivity hooks set the
 * title and tab and inflate the content into layContent. doOnCreate then sends the Balance request
 * with the account id, customer id and token held in AppGlobal. The response callback relies on
 * fillContentView having created mCardList and lstCards. The callback rebuilds mCardList from the
 * Data array, and MyAccountAdapter reads that same list to draw one row per Accountbean, so
 * updateListView has to follow any change to it.
 */
package com.obsalia.ylyk.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.Accountbean;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseActivity {
	/**
	 * Shared by the response callback, which fills it, and MyAccountAdapter, which renders it.
	 */
	private ArrayList<Accountbean> mCardList;
	private ListView lstCards;
	private MyAccountAdapter adapter1;
	private LinearLayout container;
	private AppGlobal appGlobal;
	
	@Override
	public void init() {
		setTitle("账务信息");
		
		setTab(1);
	}

	@Override
	public void fillContentView() {
		View v = getLayoutInflater().inflate(R.layout.ui_activity_account_info_context, null);
		layContent.addView(v);
		
		lstCards = (ListView)v.findViewById(R.id.lstCards);
		mCardList=new ArrayList<Accountbean>();
	}

	@Override
	public void doOnCreate() {
		DialogUtils.showProgressDialog(AccountInfoActivity.this, "正在请求数据，请稍候...");
		appGlobal=(AppGlobal)getApplicationContext();
		// The body is JSON text sent as the form field key. Controller and Action choose the
		// server operation, while Account, CustomerId and Token come from AppGlobal.
		String paramter="{\"Controller\":\"Account\",\"Action\":\"Balance\",\"Account\":\"" + appGlobal.getAccountId() +
				"\",\"CustomerId\":\""+appGlobal.getCustomerId()+
				"\",\"Token\":\""+appGlobal.getToken()+"\"}";
		adapter1 = new MyAccountAdapter();
		InvokeHttpsService httpsService = new InvokeHttpsService(
				AccountInfoActivity.this, "https://app.oilcard.example/requesthandler.ashx","key="+paramter,
				new IProcessServiceReturn() {
						@Override
						public void process(String returnMsgStr) {
							DialogUtils.closeProgressDialog();
							// Cleared before parsing so a repeated request does not append to the
							// rows of an earlier response.
							mCardList.clear();
							// A null string from InvokeHttpsService is handled as a failed
							// request.
							if (returnMsgStr == null) {
								Toast.makeText(AccountInfoActivity.this,
										"请求失败，可尝试重新操作",
										Toast.LENGTH_LONG).show();
							} else {
								try {
										JSONObject jsonFirstLevel = new JSONObject(returnMsgStr);
										if(jsonFirstLevel.getString("Action").equals("Balance")){
										// Result "0" marks success. Data is then an array with one
										// object per card; for example, two objects yield two
										// rows, with each value read as a string.
										if("0".equals(jsonFirstLevel.getString("Result"))){
										JSONArray CardList = jsonFirstLevel.getJSONArray("Data");
										for(int i=0;i<CardList.length();i++){
											JSONObject jObject = CardList.getJSONObject(i);
											Accountbean accountbean = new Accountbean();
											accountbean.setOilName(jObject.getString("OilName"));
											accountbean.setProvince(jObject.getString("Province"));
											accountbean.setAmountOfOil(jObject.getString("AmountOfOil"));
											accountbean.setSettlementAmount(jObject.getString("SettlementAmount"));
											accountbean.setAmount(jObject.getString("Amount"));
											accountbean.setLimitOfMonth(jObject.getString("LimitOfMonth"));
											accountbean.setLimitOfDay(jObject.getString("LimitOfDay"));
											accountbean.setPreMonthBalance(jObject.getString("PreMonthBalance"));
											mCardList.add(accountbean);
											// Refreshes the list after every added card, and the
											// call after the loop refreshes it once more.
											updateListView();
										}
										}else{
											if (jsonFirstLevel.getString("Message").equals(
											"无效的Token")) {
												Toast.makeText(
														AccountInfoActivity.this,
														"登陆超时，请重新登录！",
														Toast.LENGTH_SHORT).show();
												appGlobal.setToken("");
												return;
											}else{
											Toast.makeText(AccountInfoActivity.this,
													jsonFirstLevel.getString("Message"),
													Toast.LENGTH_LONG).show();
											return;
											}
										}
							         }else{
										// Any Action other than Balance is reported as invalid
										// data, and then updateListView shows the emptied list.
										Toast.makeText(AccountInfoActivity.this,
												"返回数据非法", Toast.LENGTH_LONG).show();
									}
									updateListView();
								} catch (JSONException e) {
									// A missing key or a non-JSON response lands here and is
									// reported as no account information found.
									Toast.makeText(AccountInfoActivity.this,
											"没有查到账户信息", Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					});
			httpsService.execute();
	}
	public class MyAccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int count =mCardList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return mCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. The ViewHolder kept in the
			// tag avoids repeating the findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountInfoActivity.this).inflate(R.layout.listitem_card_head,
						null);
				ViewHolder holder = new ViewHolder();
				// container ends up holding only the most recently inflated row's container view.
				container = (LinearLayout) convertView.findViewById(R.id.container_item1);
				container.setVisibility(View.VISIBLE);
				holder.AmountOfOil=(TextView)convertView.findViewById(R.id.AmountOfOil);
				holder.txtOilName = (TextView) convertView.findViewById(R.id.txtOilName);
				holder.Province = (TextView) convertView.findViewById(R.id.Province);
				holder.SettlementAmount = (TextView) convertView.findViewById(R.id.SettlementAmount);
				holder.Amount = (TextView) convertView.findViewById(R.id.Amount);
				holder.LimitOfMonth = (TextView) convertView.findViewById(R.id.LimitOfMonth);
				holder.LimitOfDay = (TextView) convertView.findViewById(R.id.LimitOfDay);
				holder.PreMonthBalance = (TextView) convertView.findViewById(R.id.PreMonthBalance);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			Accountbean cardbean = new Accountbean();
			cardbean = mCardList.get(position);
			holder.txtOilName.setText(cardbean.getOilName());
			holder.Province.setText(cardbean.getProvince());
			// Each figure is the server string with an "L" unit appended; for example, "120.5"
			// becomes "120.5L".
			holder.Amount.setText(cardbean.getAmount()+"L");
			holder.SettlementAmount.setText(cardbean.getSettlementAmount()+"L");
			holder.AmountOfOil.setText(cardbean.getAmountOfOil()+"L");
			holder.LimitOfMonth.setText(cardbean.getLimitOfMonth()+"L");
			holder.LimitOfDay.setText(cardbean.getLimitOfDay()+"L");
			holder.PreMonthBalance.setText(cardbean.getPreMonthBalance()+"L");
			return convertView;
		}

		class ViewHolder {
			TextView txtOilName,Province,Amount,AmountOfOil,SettlementAmount,LimitOfMonth,LimitOfDay,PreMonthBalance;
			}
	}

	public void updateListView() {
		// An empty list still gets the adapter set, after a short toast saying there is no account
		// information.
		if(mCardList.size()==0){
			Toast.makeText(this,"暂无账务信息", Toast.LENGTH_SHORT).show();
		}
		lstCards.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
	}
	
	
	
}
