/*
 * Lists the logged-in account's cards from the login JSON held by AppGlobal, in a list where at
 * most one card can be ticked, and routes the bottom buttons to settlement binding, mode change,
 * loss reporting or card binding. fillContentView must run before doOnCreate, which reads the
 * appGlobal, listCards and mCardList it sets up. doOnCreate parses the cards into mCardList and
 * dataList, which share indexes, and wires the list and the loss button. The adapter's checkboxes
 * keep isSelected and the field position in step, and onClick reads position to pick the card it
 * passes on. Each getView call also re-reads the login JSON to grey or restore the change-mode
 * button for the ticked card.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardBusinessActivity extends BaseActivity implements OnClickListener {
	
	private ListView listCards;
	private ArrayList<CardInfoBean> mCardList;
	private Button Gobind_bind;
	private AppGlobal appGlobal;
	private CardInfoBean bean;
	private Button Gobind_ChangeMode;
	private Button Gobind_Lost;
	private Button btn_Gobind_card;
	private RelativeLayout layGobind_bankbind;
	private RelativeLayout layGobind_Lost;
	private MyCardinfoAdapter adapter;
	/**
	 * Set in the constructor. onDestroy clears it only while it still points at that instance, so
	 * destroying an older instance leaves a newer one's reference in place.
	 */
	public static BindBankCardBusinessActivity activity = null;
	/**
	 * Maps a row index to its ticked flag. getView unboxes isSelected.get(position), so every row
	 * index needs an entry before the list draws; doOnCreate puts one false entry per card.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Index of the ticked row into mCardList, dataList and the login CardList array, or -1 while
	 * no row is ticked.
	 */
	private int position = -1;
	/**
	 * One map per card holding SettlementMode and CardNo, in the same order as mCardList.
	 */
	private List<Map<String,String>> dataList;
	private RelativeLayout layChangeSignCard;
	private RelativeLayout layChangeType;
	public static BindBankCardBusinessActivity getBindBankCardBusinessActivity(){
		return activity;
	}
	public BindBankCardBusinessActivity(){
		activity = this;
	}
	/**
	 * Holds the ticked card, or nothing. It is static, so it outlives a single instance.
	 */
	private static List beSelectedData = new ArrayList();
	
	@Override
	public void init() {
		setTitle("业务变更");				
		setTab(0);
	}
	
	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.ui_activity_bind_bank_card_content, null);
		this.layContent.addView(layout);
		
		listCards = (ListView) layout.findViewById(R.id.listCards);
		mCardList = new ArrayList<CardInfoBean>();


		Gobind_bind = (Button)layout.findViewById(R.id.btn_Gobind_bankbind);
		Gobind_ChangeMode = (Button)layout.findViewById(R.id.btn_Gobind_ChangeMode);
		Gobind_Lost= (Button)layout.findViewById(R.id.btn_Gobind_Lost);
		btn_Gobind_card=(Button)layout.findViewById(R.id.btn_Gobind_card);
		//取消勾选
		 isSelected = new HashMap<Integer, Boolean>();
		 // mCardList was created empty just above, so this leaves isSelected empty until
		 // doOnCreate refills it per card.
		 for (int i = 0; i < mCardList.size(); i++) {
			 	isSelected.put(i, false);
	        	}

		Gobind_bind.setOnClickListener(this);
		Gobind_ChangeMode.setOnClickListener(this);

		appGlobal=(AppGlobal) getApplicationContext();
		
		// The card-binding button goes to onClick only for accounts whose id TPublic.isPhoneNumber
		// accepts. Other accounts get a grey button that only shows a toast.
		if (TPublic.isPhoneNumber(appGlobal.getAccountId())) {
			btn_Gobind_card.setClickable(true);
			btn_Gobind_card.setOnClickListener(this);
		} else {
			btn_Gobind_card.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(BindBankCardBusinessActivity.this,
							"此功能限手机号登录", Toast.LENGTH_SHORT).show();
				}
			});
			btn_Gobind_card.setBackgroundResource(R.drawable.circle_btn_gray);
		}
	}
	
	@Override
	public void doOnCreate() {
		try{
			// A missing key or bad JSON throws JSONException, which is caught below with a toast.
			// Cards parsed before the failure stay in the lists, and the code after the catch
			// still runs on them.
			JSONObject json = new JSONObject(appGlobal.getLoginedJson());
			String sAction = json.getString("Action");
			
			dataList = new ArrayList();

			// Only Action "Logon" with Result "0" fills the lists. Any other Result shows the
			// server's Message instead.
			if (sAction.equals("Logon")) {
				//登陆成功
				if("0".equals(json.getString("Result"))){
					JSONArray CardList = json.getJSONArray("CardList");
					for(int i=0; i<CardList.length(); i++){
						Map<String,String> map=new HashMap<String, String>();
						// bean is replaced for each card, so after the loop it holds the last
						// card. onClick only tests it for null, to tell whether any card was
						// parsed at all.
						bean=new CardInfoBean();
						//卡信息
						JSONObject item = CardList.getJSONObject(i);
						String CardNo = item.getString("CardNo");
						//这些字段必须存在，缺少时解析失败
						item.getString("Tag");
						item.getString("ProvinceId");
						item.getString("Province");
						item.getString("CityId");
						item.getString("City");
						String SettlementMode=item.getString("SettlementMode");
						String IsApplied=item.getString("IsApplied");
						String IsActived=item.getString("IsActived");
				 		String cardType=item.getString("CardType");
						//银行信息
						JSONObject bankInfo = item.getJSONObject("BankInfo");
						BankInfo bankinfos = new BankInfo();
				 		String Bank=bankInfo.getString("Bank");
						String Name=bankInfo.getString("BankCode");
						String BankAccount= bankInfo.getString("BankAccount"); 
				 		bankinfos.setBankAccount(BankAccount);
						bankinfos.setBank(Bank);
				 		bankinfos.setName(Name);
						
				 		bean.setSettlementMode(SettlementMode);
				 		bean.setIsActived(IsActived);
				 		bean.setIsApplied(IsApplied);
						bean.setBankInfo(bankinfos);
						bean.setCardNo(CardNo);
						bean.setCardType(cardType);

						map.put("SettlementMode", SettlementMode);
						
						map.put("CardNo",CardNo);
						
						// Both lists are appended together, so an index into one addresses the
						// same card in the other.
						dataList.add(map);
						mCardList.add(bean);
						}
					updateListView();//刷新
								}else {
									Toast.makeText(this, json.getString("Message"),Toast.LENGTH_LONG).show();					
									}
		}else {
			Toast.makeText(this, "返回数据非法",Toast.LENGTH_LONG).show();
		}
		updateListView();

	   }catch (JSONException e) {
		   //返回数据格式错误
		  Toast.makeText(this, "返回数据解析失败",Toast.LENGTH_LONG).show();
	}
	
     	   // With no cards, this returns before any listener is set, so the item click listener
     	   // and the report-loss listener stay unset.
     	   if (mCardList == null || mCardList.size() ==0 ) return;

    		   //取消勾选
    		   if (isSelected != null) {
                   isSelected = null;
               }
    		   // One false entry per card, so a fresh screen starts with nothing ticked, matching
    		   // position's initial -1.
    		   isSelected = new HashMap<Integer, Boolean>();
    		   for (int i = 0; i < mCardList.size(); i++) {
    	    	        isSelected.put(i, false);
    	    	    }

    		   // Because the list is static, it can still hold a card ticked on an earlier
    		   // instance; clearing it keeps it in line with the empty isSelected.
    		   if (beSelectedData.size() > 0) {
    	    	        beSelectedData.clear();
    	    	    }
    		   
                 //点击监听
               listCards.setOnItemClickListener(new OnItemClickListener() {
				
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    				Log.i("map", mCardList.get(position).toString());
	    			  }
		   });

               // A single card of CardType "2" gets a grey report-loss button with a toast; otherwise
               // this activity's handler checks the ticked card.
               if(mCardList.size() == 1 && bean.getCardType().equals("2")){
                   //非记名卡监听
                   Gobind_Lost.setOnClickListener(new OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Toast.makeText(BindBankCardBusinessActivity.this, "您是不记名卡用户 无法挂失！", Toast.LENGTH_SHORT).show();
                       }
                   });
                   Gobind_Lost.setBackgroundResource(R.drawable.circle_btn_gray);//修改按钮样式
               }else{
                   //记名卡监听
                   Gobind_Lost.setOnClickListener(this);
               }
	}
		
	/**
	 * Builds a new adapter on every call. Ticking is handled by the row checkboxes and isSelected,
	 * not by the ListView's own choice state.
	 */
	public void updateListView(){
		adapter = new MyCardinfoAdapter();		
		listCards.setAdapter(adapter);
		listCards.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			//去绑定银行卡
			case R.id.btn_Gobind_bankbind:
				// A null bean means no card came out of the login JSON. The user is sent to card
				// binding, and this screen finishes.
				if (bean != null) {
					Intent intent =new Intent(this,BindSettlementActivity.class);
					// position is the ticked row's index, -1 while no row is ticked.
					if (position != -1) {
						Bundle bundle = new Bundle();
						// Passes the ticked card under the key "map".
						bundle.putSerializable("map", mCardList.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(BindBankCardBusinessActivity.this, "请选定卡号", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(BindBankCardBusinessActivity.this, "您还没有绑定油联易卡，请先去绑定", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(BindBankCardBusinessActivity.this, BindOilUnionCardActivity.class));
					finish();
				}

				break;
			//绑定卡
			case R.id.btn_Gobind_card:
				Intent intent =new Intent(this,BindOilUnionCardActivity.class);
		    	startActivity(intent);
				break;
			//挂失卡
			case R.id.btn_Gobind_Lost:
				if (position == -1) {
					Toast.makeText(BindBankCardBusinessActivity.this, "请选定卡号", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only CardType "1" opens ReportLossActivity with the card number. Every other
				// type gets a refusal toast.
				if(mCardList.get(position).getCardType().equals("1")){
					//记名卡跳转
					Intent intents = new Intent(BindBankCardBusinessActivity.this, ReportLossActivity.class);
					//把卡号传递下一个页面
					intents.putExtra("cardNo", mCardList.get(position).getCardNo());
					startActivity(intents);
				}else{
					Toast.makeText(BindBankCardBusinessActivity.this, "您是非记名卡用户 无法挂失", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.btn_Gobind_ChangeMode:
				if (bean != null) {

					Intent intenta =new Intent(this,ChangeModeActivity.class);

					Bundle bundle = new Bundle();
					// The ticked card goes under "map" and its index as a string under "position".
					// Its SettlementMode is added as a separate intent extra.
					if (position != -1) {
						bundle.putSerializable("map", mCardList.get(position));
						bundle.putString("position", ""+position);
						intenta.putExtra("SettlementMode", dataList.get(position).get("SettlementMode"));

						String OldMode , NewMode;
						// Only feeds the log line. For example, SettlementMode "0" logs 月结算 as the
						// current mode and 日结算 as the new one, and any other value logs the
						// reverse.
						if(dataList.get(position).get("SettlementMode").equals("0")){
							OldMode="月结算";
							NewMode="日结算";
						}
						else{
							OldMode="日结算";
							NewMode="月结算";
						}
						
						Log.e("SettlementMode", "要改的模式:"+NewMode+",当前结算模式:"+OldMode);
						
						intenta.putExtras(bundle);
						startActivity(intenta);
					} else {
						Toast.makeText(BindBankCardBusinessActivity.this, "请选定卡号", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(BindBankCardBusinessActivity.this, "您可能还没有绑定油联易卡，请先去绑定", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(BindBankCardBusinessActivity.this, BindOilUnionCardActivity.class));
					finish();
				}

				break;

			default:
				break;
		}
		
	}

	/**
	 * Puts this activity back as the change-mode handler, replacing the toast-only handler that
	 * getView installs for IsApplied "3".
	 */
	protected void Listener(){
		Gobind_ChangeMode.setOnClickListener(this);
		Gobind_ChangeMode.setClickable(true);
	}
	public class MyCardinfoAdapter extends BaseAdapter{

		/**
		 * Holds the card of the row getView bound most recently. It is one field for all rows, so
		 * each call overwrites it.
		 */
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
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows inflate their layout and store a ViewHolder as the tag. Recycled rows reuse
			// the holder, so the findViewById lookups run once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(BindBankCardBusinessActivity.this).inflate(R.layout.listitem_bindusermode, parent, false);
				holder = new ViewHolder();		
				holder.Bank = (TextView)convertView.findViewById(R.id.txtBankCardNo_bind);		
				holder.CardNo = (TextView)convertView.findViewById(R.id.txtCardNo_bind);	
				holder.Bank0 = (TextView)convertView.findViewById(R.id.txtBankCardNo_bind0);		
				holder.CardNo0 = (TextView)convertView.findViewById(R.id.txtCardNo_bind0);	
				holder.set_mainCard=(Button)convertView.findViewById(R.id.set_mainCard);
				holder.check_bind=(CheckBox)convertView.findViewById(R.id.check_bind);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();				
			}		

			map =mCardList.get(position);
			BankInfo bankInfo;
			// cardtype is fixed at 1 here, so every row takes the else branch below: red text and
			// a hidden main-card button.
			int cardtype=1;
	if(cardtype==0){
			holder.CardNo.setText(map.getCardNo());
			holder.Bank.setText(map.getBankInfo().getBankAccount());
			holder.set_mainCard.setVisibility(View.INVISIBLE);//按钮不可见
			holder.set_mainCard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtils.showProgressDialog(BindBankCardBusinessActivity.this,"正在设置，请稍候...");
					String phoneNumber = "{\"Action\":\"SetMasterCard\",\"Account\":\""+((AppGlobal) getApplicationContext()).getAccountId()+"\",\"CardNo\":\""+map.getCardNo()+"\",\"Token\":\""+ ((AppGlobal) getApplicationContext()).getToken()+"\"}";
					InvokeHttpsService httpsService = new InvokeHttpsService(BindBankCardBusinessActivity.this,"https://api.example/RequestHandler.ashx",
							"key="+phoneNumber,new IProcessServiceReturn() {
						@Override
						public void process(String serviceReturnString) {
							DialogUtils.closeProgressDialog();
							if(serviceReturnString.toString() == null){
								Toast.makeText(BindBankCardBusinessActivity.this, "登录失败，可尝试重新操作", Toast.LENGTH_LONG).show();
							}else{
								try {
									JSONObject json = new JSONObject(serviceReturnString);
									String sAction = json.getString("Action");
									if (sAction.equals("SetMasterCard")) {
										if("0".equals(json.getString("Result"))){
											((AppGlobal) getApplicationContext()).setToken(json.getString("Token"));
											ToastUtils.ToastSuccess(BindBankCardBusinessActivity.this, "成功设置卡号"+dataList.get(BindBankCardBusinessActivity.this.position).get("CardNo")+"为主卡");
											//重新获取卡列表
											Intent intentRefreshData = getIntent();
											// On success, the reply's token replaces the stored
											// one, and the activity restarts with its own intent,
											// which reruns its setup and rebuilds the card list.
											finish();
											startActivity(intentRefreshData);
										}else {
											Toast.makeText(BindBankCardBusinessActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
										}
									}else {
										//返回数据非法
										Toast.makeText(BindBankCardBusinessActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
					httpsService.execute();
				}
			});
			holder.Bank.setTextColor(Color.BLACK);
			holder.Bank0.setTextColor(Color.BLACK);
			holder.CardNo.setTextColor(Color.BLACK);
			holder.CardNo0.setTextColor(Color.BLACK);
}else{
				//银行卡绑定
				bankInfo=map.getBankInfo();	
				holder.Bank.setText(bankInfo.getBankAccount());				
				holder.CardNo.setText(map.getCardNo());	
				holder.set_mainCard.setVisibility(View.INVISIBLE);//按钮不可见
				// A blank bank account sets the text to blank explicitly.
				if(map.getBankInfo().getBankAccount().equals("")){
					holder.Bank.setText("");
				}
				holder.Bank.setTextColor(Color.RED);
				holder.Bank0.setTextColor(Color.RED);
				holder.CardNo.setTextColor(Color.RED);
				holder.CardNo0.setTextColor(Color.RED);
				}
			
	holder.check_bind.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// cu is this row's flipped state. Every entry is cleared and only this row is set to
			// cu, so at most one entry is ever true. Example: with row 1 ticked, tapping row 2
			// gives cu true, clears row 1 and sets position 2; tapping row 2 again gives cu false
			// and position -1.
			boolean cu = !isSelected.get(position);

            for (Integer p : isSelected.keySet()) {
                isSelected.put(p, false);
            }

            isSelected.put(position, cu);
            BindBankCardBusinessActivity.this.position = cu ? position : -1;

            // Redrawing unticks the other rows' checkboxes. Each getView call in that redraw also
            // re-runs the IsApplied check below for the new position.
            notifyDataSetChanged();

            // beSelectedData is emptied and then, when cu is true, given just the ticked card, so
            // it mirrors isSelected.
            beSelectedData.clear();

            if (cu) {
                beSelectedData.add(mCardList.get(position));
            }
			}
	});

			// setChecked changes only the checked state and does not fire the click listener set
			// above, so drawing a row does not toggle it.
			holder.check_bind.setChecked((boolean) isSelected.get(position));


			try {
				//卡信息
				JSONObject json = new JSONObject(appGlobal.getLoginedJson());
	            JSONArray CardList = json.getJSONArray("CardList");

	            // While nothing is ticked, the change-mode button keeps whichever handler and
	            // background it last had.
	            if (BindBankCardBusinessActivity.this.position!=-1) {
	            	JSONObject item = CardList.getJSONObject(BindBankCardBusinessActivity.this.position);
	  	            String  getJsonText = item.getString("IsApplied");
	  	            Log.e("getJsonText", getJsonText);
	  	            // IsApplied "3" greys out change mode and replaces its handler with a refusal
	  	            // toast. Any other value restores the normal handler. The ticked card
	  	            // decides which applies.
	  	            if (getJsonText.equals("3")) {
	  	            	Gobind_ChangeMode.setBackgroundResource(R.drawable.circle_btn_gray);//修改按钮样式
		  	            	Gobind_ChangeMode.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								Toast.makeText(BindBankCardBusinessActivity.this, "每月25日后不能修改结算模式！", Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						Listener();
					}
				}
	            
			} catch (JSONException e1) {
				e1.printStackTrace();
				Log.e("?", e1.getMessage());
			}
	        
			return convertView;
		}
		}



	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		// Back stores tabId in AppGlobal and finishes. Any other key returns false without calling
		// super, so it is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal)getApplicationContext()).setTabId(tabId);
			
			finish();
			
			rtn = super.onKeyDown(keyCode, event);
		}
		
		return rtn;
	}
	
	
	/**
	 * Per-row cache of the views that getView fills, kept as the row view's tag.
	 */
	private static class ViewHolder{
		TextView Bank,Bank0;
		TextView CardNo,CardNo0;
		Button set_mainCard;
		CheckBox check_bind;
	}


	}
