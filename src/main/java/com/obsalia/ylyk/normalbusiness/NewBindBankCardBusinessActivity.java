/*
 * Shows the user's cards from the global card list in a single-choice list and offers four
 * card-business rows: change the bound settlement user, change the settlement mode, change to a
 * named card, and report a loss. fillContentView builds the views and copies the cards into the
 * adapter's list, and doOnCreate rebuilds the static selection map from that list. The adapter
 * keeps isSelected, beSelectedData and the position field in step as rows are bound and ticked.
 * Binding a row also reads the login JSON, which can replace the settlement-mode row's click
 * handler. onClick decides which screen to open from the first card's type or settlement mode.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务变更——绑定结算用户，更改结算模式，变更记名卡，挂失等
 */
public class NewBindBankCardBusinessActivity extends BaseActivity implements View.OnClickListener {

	private AppGlobal appGlobal;
	private CardInfoBean bean;
	private List<Map<String, String>> dataList;
	private ListView listCards;

	private RelativeLayout layGobind_bankbind, layGobind_Lost, layChangeType,
			layChangeSignCard;

	/**
	 * Set in the constructor so other screens can reach the live instance through the static
	 * getter.
	 */
	public static NewBindBankCardBusinessActivity activity;

	public static NewBindBankCardBusinessActivity getBindBankCardBusinessActivity() {
		return activity;
	}

	public NewBindBankCardBusinessActivity() {
		activity = this;
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance cannot wipe a newer one.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void init() {
		setTitle("业务变更");
		setTab(0);
	}

	private MyCardinfoAdapter adapter;
	private ArrayList<CardInfoBean> mCardList;
	/**
	 * Maps each list position to its checkbox state; getView unboxes these values, so every shown
	 * position needs an entry.
	 */
	public static Map<Integer, Boolean> isSelected;
	
	/**
	 * Holds at most one card: each checkbox click clears it, then adds the clicked card only if
	 * that card became checked.
	 */
	private static List beSelectedData = new ArrayList();

	/**
	 * Starts at -1; getView overwrites it with the bound row's position or 0.
	 */
	private int position = -1;// 标记当前选中的位置

	@Override
	public void fillContentView() {
		View viewContent = getLayoutInflater().inflate(
				R.layout.ui_activity_new_bind_bank_card_content, null);
		layContent.addView(viewContent);
		listCards = (ListView) viewContent.findViewById(R.id.listCards);
		mCardList = new ArrayList<CardInfoBean>();
		layGobind_bankbind = (RelativeLayout) viewContent
				.findViewById(R.id.layGobind_bankbind);
		layChangeType = (RelativeLayout) viewContent
				.findViewById(R.id.layChangeType);
		layGobind_Lost = (RelativeLayout) viewContent
				.findViewById(R.id.layGobind_Lost);
		layChangeSignCard = (RelativeLayout) viewContent
				.findViewById(R.id.layChangeSignCard);
		isSelected = new HashMap<Integer, Boolean>();
		// mCardList is still empty here, so this adds nothing; the entries are filled in
		// doOnCreate once the cards are copied.
		for (int i = 0; i < mCardList.size(); i++) {	// 初始化数据
			isSelected.put(i, false);
		}
		layGobind_bankbind.setOnClickListener(this);
		layChangeType.setOnClickListener(this);
		layGobind_Lost.setOnClickListener(this);
		layChangeSignCard.setOnClickListener(this);
		appGlobal = (AppGlobal) getApplicationContext();
		// Copies the global card list, so the adapter's count matches the cards present at this
		// moment.
		mCardList.addAll(appGlobal.getCardListBean().getCardInfo());
		listCards.setAdapter(adapter = new MyCardinfoAdapter());

	}

	@Override
	public void doOnCreate() {

		// Rebuilds the map only when there are cards; with no cards, isSelected keeps whatever it
		// held before.
		if (mCardList != null && mCardList.size() != 0) {
			if(isSelected != null) {
				isSelected = null;
			}
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mCardList.size(); i++) {	// 初始化数据
				isSelected.put(i, false);
			}
			
			
			// The list is static and outlives instances, so a selection from an earlier visit is
			// dropped here.
			if(beSelectedData.size() > 0) {
				beSelectedData.clear();
			}

		}
	}

	public class MyCardinfoAdapter extends BaseAdapter {

		
		private CardInfoBean map;
		
		@Override
		public int getCount() {
			return mCardList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates and caches the child views once per recycled row; later binds read them
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewBindBankCardBusinessActivity.this).inflate(R.layout.listitem_bindusermode, parent, false);
				ViewHolder member = new ViewHolder();
				member.Bank = (TextView) convertView.findViewById(R.id.txtBankCardNo_bind);
				member.CardNo = (TextView) convertView.findViewById(R.id.txtCardNo_bind);
				member.Bank0 = (TextView) convertView.findViewById(R.id.txtBankCardNo_bind0);
				member.CardNo0 = (TextView) convertView.findViewById(R.id.txtCardNo_bind0);
				member.set_mainCard = (Button) convertView.findViewById(R.id.set_mainCard);
				member.check_bind = (CheckBox) convertView.findViewById(R.id.check_bind);
				convertView.setTag(member);
			}
			ViewHolder member =  (ViewHolder) convertView.getTag();
			map = mCardList.get(position);
			member.CardNo.setText(map.getCardNo());
			member.Bank.setText(map.getBankInfo().getBankAccount());

			new BankInfo();

			// The listener is set again on every bind, so the closure always uses the position
			// this row now shows.
			member.check_bind.setOnClickListener(new View.OnClickListener() {// 监听选择的动作

						@Override
						public void onClick(View v) {
							boolean in;
							if (isSelected.get(position)) {
								in = false;
							} else {
								in = true;
							}
							// Gives single-choice behaviour. With three cards and card 1 ticked,
							// tapping card 2 clears all entries and then sets 2 to true. Tapping
							// card 2 again gives in=false, so nothing is ticked.
							for (Integer p : isSelected.keySet()) { 
								isSelected.put(p, false);
							}
							isSelected.put(position, in);
							
							// Redraws every row so the boxes that were just cleared show as
							// unchecked.
							MyCardinfoAdapter.this.notifyDataSetChanged();
							
							beSelectedData.clear();
							if(in) {
								beSelectedData.add(mCardList.get(position));
							}
						}
					});
			// 根据isSelected来设置checkbox的选中状况
			member.check_bind.setChecked(isSelected.get(position));
			// Records the checked row in the outer position field; an unchecked row sets it to 0.
			if (member.check_bind.isChecked()) {
				NewBindBankCardBusinessActivity.this.position = position;
				Log.e("position", "-->"+position + "----------" + NewBindBankCardBusinessActivity.this.position);
			}else{
				NewBindBankCardBusinessActivity.this.position = 0;
			}
			
			try {  
                String string = appGlobal.getLoginedJson();  
                String Settlement = "";  
                JSONObject loginedJson = new JSONObject(string)  
                            .getJSONObject("Data")
                            .getJSONObject("CardInfo");  
                    // After the lines above, position is always a row index or 0, so this block
                    // runs for every bound row.
                    if (NewBindBankCardBusinessActivity.this.position!= -1) {// 用登录信息中的结算模式更新第一张卡  
                        Settlement = loginedJson.getString("SettlementMode");  
                        Log.i("info", "Settlement+++++++++++++"+Settlement);
                        // Copies SettlementMode from Data.CardInfo of the login JSON onto the
                        // first global card; the layChangeType branch of onClick reads that value.
                        appGlobal.getCardListBean().getCardInfo().get(0).setSettlementMode(Settlement);  
                        	Log.i("info", "结算模式++++++++++++++"+appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode());
                        // When IsApplied equals "3", the row's listener becomes a toast, so
                        // onClick stops receiving that row. Listener() has an empty body, so it
                        // does not restore onClick in the other case.
                        if(loginedJson.getString("IsApplied").equals("3")){
                        	layChangeType.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Toast.makeText(NewBindBankCardBusinessActivity.this, "每月25日后不能修改结算模式!", Toast.LENGTH_SHORT).show();
								}
							});
                        }else{
                        	Listener();
                        }
                    }  
            } catch (JSONException e)  
            {  
                e.printStackTrace();  
                Log.e("?", e.getMessage());  
            } 

			return convertView;
		}

	}
	
	private static class ViewHolder {
		TextView Bank;
		TextView CardNo;
		TextView Bank0;
		TextView CardNo0;
		Button set_mainCard;
		CheckBox check_bind;
	}

	@Override
	public void onClick(View v) {
		
		  // Each branch first checks for an empty card list, shows a toast and finishes the
		  // activity. Every decision after that looks only at the first card.
		  switch (v.getId()) {
			/*点击后进入更改绑定结算用户的页面*/
		  case R.id.layGobind_bankbind:
			        if(appGlobal.getCardListBean().getCardInfo().size() == 0) {
			        	Toast.makeText(NewBindBankCardBusinessActivity.this, "您还没有油联易卡，请先去购卡", Toast.LENGTH_SHORT).show();
			        	finish();
			        }else if(appGlobal.getCardListBean().getCardInfo().get(0).getCardType().equals("00")) {
			        	Toast.makeText(NewBindBankCardBusinessActivity.this, "您是非记名卡用户不能修改绑定结算用户", Toast.LENGTH_SHORT).show();
			        
			        }else {
			        Intent i_change = new Intent(NewBindBankCardBusinessActivity.this,ChangeBindSettlementActivity.class);
				 
					Bundle bundleObj = new Bundle();
					// The bean field is sent under the key "map".
					bundleObj.putSerializable("map", bean);
					i_change.putExtras(bundleObj);
					
					startActivity(i_change);

			        }
				break;
			case R.id.layChangeType:
				if(appGlobal.getCardListBean().getCardInfo().size() == 0) {
					
		        	Toast.makeText(NewBindBankCardBusinessActivity.this, "您还没有油联易卡，请先去购卡", Toast.LENGTH_SHORT).show();
		        	finish();
		       } else {
		    	   // A settlement mode of "D" shows a long toast and does not open
		    	   // ChangeModeActivity. getSettlementMode() must not be null here, because equals
		    	   // is called on it.
		    	   if(appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode().equals("D")) {
		    		   Toast.makeText(NewBindBankCardBusinessActivity.this, "对不起，油联石化暂时不提供日结转月结模式。", Toast.LENGTH_LONG).show();
		    	   } else {
		    		   
		    		   Intent intent = new Intent(NewBindBankCardBusinessActivity.this,ChangeModeActivity.class);
		    		   
		    		   String str = appGlobal.getCardListBean().getCardInfo().get(0).getSettlementMode();
		    		   
		    		   
		    		   startActivity(intent);
		    	   }
		        }

				break;
			case R.id.layChangeSignCard:
				if(appGlobal.getCardListBean().getCardInfo().size() == 0) {
					Toast.makeText(NewBindBankCardBusinessActivity.this, "您还没有油联易卡，请先去购卡", Toast.LENGTH_SHORT).show();
					finish();
				} else if(appGlobal.getCardListBean().getCardInfo().get(0).getCardType().equals("01")) {
					ToastUtils.ToastFailed(this, "您已经是记名卡！");
				} else {
					Intent i_changecard = new Intent(NewBindBankCardBusinessActivity.this,ChangeSignCardActivity.class);
					startActivity(i_changecard);
				}
				break;
			case R.id.layGobind_Lost:
				if(appGlobal.getCardListBean().getCardInfo().size() == 0) {
					Toast.makeText(NewBindBankCardBusinessActivity.this, "您还没有油联易卡，请先去购卡", Toast.LENGTH_SHORT).show();
					finish();
				} else if(appGlobal.getCardListBean().getCardInfo().get(0).getCardType().equals("01")) {	
					Intent i_lost = new Intent(NewBindBankCardBusinessActivity.this,ReportLossActivity.class);
					startActivity(i_lost);
				} else {

					Toast.makeText(NewBindBankCardBusinessActivity.this, "您是非记名卡用户 无法挂失", Toast.LENGTH_SHORT).show();
				
				
				}

				break;
			
			default:
				break;
			}

	}

	protected void Listener() {
	}

	/**
	 * 监听返回按钮的方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves tabId into AppGlobal before finishing. Any other key returns false
		// without calling super.
		if(keyCode == event.KEYCODE_BACK){
			AppGlobal global = (AppGlobal)getApplicationContext();
			global.setTabId(tabId);
			finish();
			return super.onKeyDown(keyCode, event);
		}else{
			return false;
		}
	}
}
