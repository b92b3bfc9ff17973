/*
 * Lets the user place a QR fuel order by choosing a bound card, a fuel type and an amount, then
 * opens ScanToPayCodeActivity with the order details. fillContentView fills the card spinner from
 * the login JSON and the fuel spinner from the base-data JSON, both held by AppGlobal, then
 * attaches listeners that keep cardno and mSelectedOilId in step with the spinners. submit() sends
 * a CreateQROrder request with those two fields and the typed amount. On a successful reply it
 * formats the money fields to two decimals and passes them, with the selected fuel name, as intent
 * extras.
 */
package com.obsalia.ylyk.getoil;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.CardListBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.OilList;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.normalbusiness.BindOilUnionCardActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOilActivity extends BaseActivity{
	private Spinner spnCard,spnOil;
	private Button btnSubmit;
	private EditText edtMoney;
	private LinearLayout llQrcodeCardId;
	/**
	 * Sent as OilType in the order request; stays empty until the fuel spinner's listener finds an
	 * OilBean whose name matches the selected item.
	 */
	private String mSelectedOilId = "";
	private AppGlobal appGlobal;
	private List<String> datalistCard;
	private CardListBean cardListBean = new CardListBean();
	private OilList mOilList;
	/**
	 * Kept parallel to spOiList by addTestData, so index i in both lists refers to the same fuel.
	 */
	private ArrayList<OilBean> mOils = new ArrayList<OilBean>();

	/**
	 * Card number sent as CardNo. fillContentView sets it to the account id, and the card
	 * spinner's listener then replaces it with the selected entry.
	 */
	private String cardno = "no card";

	private List<String> spOiList = new ArrayList<String>();//保存初始化显示列表数据
	/**
	 * Filled once by addCardData from the login JSON's CardList array, in the array's order.
	 */
	private List<CardInfoBean> CardList = new ArrayList<CardInfoBean>();//登录后获取的卡列表

	@Override
	public void init() {
		setTitle("二维码加油");
		setTab(0);
	}
	@Override
	public void doOnCreate() {

	}
	@Override
	public void fillContentView() {
		View viewContent = getLayoutInflater().inflate(R.layout.ui_activity_get_oil_content, null);
		llQrcodeCardId = (LinearLayout) viewContent.findViewById(R.id.llQrcodeCardId);
		llQrcodeCardId.setVisibility(View.GONE);

		layContent.addView(viewContent);

		mOilList = new OilList();

		// The cast requires the application object to be an AppGlobal; both JSON sources and the
		// account id are read from it.
		appGlobal = (AppGlobal) getApplicationContext();
		datalistCard = new ArrayList<String>();


		this.spnCard = (Spinner) viewContent.findViewById(R.id.spnCard);
		this.spnOil = (Spinner) viewContent.findViewById(R.id.spnOil);
		this.edtMoney = (EditText) viewContent.findViewById(R.id.edtMoney);
		this.btnSubmit = (Button) viewContent.findViewById(R.id.btnSubmit);

		// Both spinners are filled before their listeners are attached, and appGlobal must be set
		// first because both loaders read it.
		addCardData();
		addTestData();
		// Runs after addCardData, so this default only lasts until the card spinner reports its
		// first selection.
		cardno = appGlobal.getAccountId();

		spnCard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner items are the strings from datalistCard: either card numbers, or the
				// account id when there are no cards.
				cardno = parent.getItemAtPosition(position).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});

		spnOil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String selected = parent.getItemAtPosition(position).toString();
				// Bounded by spOiList but indexes mOils, which is valid because addTestData adds
				// to both lists together. If two fuels share a name, the last match wins.
				for(int i=0;i<spOiList.size();i++){

					if(mOils.get(i).getName().equals(selected)){
						mSelectedOilId = mOils.get(i).getOType();
						Log.e("mSelectedOilId=",mSelectedOilId);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});//下拉框选择完毕后更新mSelectedOilId

		// Selects the first fuel so the listener can set mSelectedOilId before the user changes
		// anything.
		spnOil.setSelection(0);
		this.btnSubmit.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}});
	}
	/**
	 * 将已绑定的卡号加载到下拉列表，没有卡时显示账号
	 */
	public void addCardData(){
		JSONObject jsonObject;
		try {
			// Any JSONException, such as a missing key in any card, drops into the catch below
			// before setAdapter is called, so the card spinner is left without an adapter.
			jsonObject = new JSONObject(appGlobal.getLoginedJson());
			JSONArray list=jsonObject.getJSONArray("CardList");
			// finish() does not return from this method. With an empty array the loop below does
			// nothing, and the account id is still added to the spinner.
			if(list.length() == 0) {
				Toast.makeText(this, "您还没有绑定星河卡，请先去绑定", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this,BindOilUnionCardActivity.class);
				this.startActivity(intent);

				finish();
			}
			for(int i=0;i<list.length();i++){
				CardInfoBean cardinfo = new CardInfoBean();
				JSONObject jsonObject2 = list.getJSONObject(i);
				String CardNo = jsonObject2.getString("CardNo");				//卡号
				// These values are discarded, but getString throws when a key is missing, so each
				// of these keys is still required for the card list to load.
				jsonObject2.getString("City");
				jsonObject2.getString("CityId");
				String IsActived = jsonObject2.getString("IsActived"); 		//是否激活
				String IsApplied = jsonObject2.getString("IsApplied");	      // 是否申请
				jsonObject2.getString("Province");
				jsonObject2.getString("ProvinceId");
				String SettlementMode = jsonObject2.getString("SettlementMode");     //结算模式
				jsonObject2.getString("Tag");
				JSONObject jbanjson = jsonObject2.getJSONObject("BankInfo");
				BankInfo mbankinfo = new BankInfo();
				String CardType = jsonObject2.getString("CardType"); //绑定卡类型
				String strbank = jbanjson.getString("Bank");
				String strname = jbanjson.getString("Name");
				String strbankaccount = jbanjson.getString("BankAccount");
				mbankinfo.setBank(strbank);
				mbankinfo.setBankAccount(strbankaccount);
				mbankinfo.setName(strname);

				cardinfo.setCardType(CardType);
				cardinfo.setCardNo(CardNo);
				cardinfo.setIsActived(IsActived);
				cardinfo.setIsApplied(IsApplied);
				cardinfo.setSettlementMode(SettlementMode);
				cardinfo.setBankInfo(mbankinfo);
				CardList.add(cardinfo); //将每一张卡信息填加到卡列表里
			}
			// Falls back to the account id so the spinner is never empty. For example, zero cards
			// gives a single entry, the account id.
			if(CardList.size() == 0) {
				datalistCard.add(appGlobal.getAccountId());
			}else {

				for(int i=0;i<CardList.size();i++){
					datalistCard.add(CardList.get(i).getCardNo());
				}
			}
			MyCustomSpinnerAdapter adapter = new MyCustomSpinnerAdapter(this,datalistCard);
			spnCard.setAdapter(adapter);//显示卡信息

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//点击提交按键生成加油订单

	private void submit() {
		String cMoney = this.edtMoney.getText().toString();
		// Only an empty field is rejected here; non-numeric text is sent as typed.
		if(cMoney.equals("")){
			Toast.makeText(this, "请输入加油金额", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtils.showProgressDialog(this, "正在提交...");
		// Built by string concatenation. For example, type 92, card 123 and amount 200 give
		// {"Action":"CreateQROrder","OilType":"92","CardNo":"123","MoneyAmount":"200"}.
		String paramter = "{\"Action\":\"CreateQROrder\",\"OilType\":\""
				+ mSelectedOilId + "\"" + ","+ "\"CardNo\":" + "\"" + cardno + "\","+"\"MoneyAmount\":"+"\""+cMoney+"\""+"}";

		String urlString = "https://wx.oilapp.example/RequestHandler.ashx" + paramter;
		Log.e("二维码加油", urlString);
		// The JSON is posted as the value of a form field named key; the reply arrives in
		// process(), where the progress dialog is closed first on every path.
		InvokeHttpsService httpsService = new InvokeHttpsService(GetOilActivity.this,"https://wx.oilapp.example/RequestHandler.ashx" ,
				"key="+paramter, new IProcessServiceReturn() {
			@Override
			public void process(String data) {
				DialogUtils.closeProgressDialog();
				// A null reply is treated as a failed request.
				if (data == null){
					Toast.makeText(GetOilActivity.this, "提交失败，可尝试重新操作", Toast.LENGTH_LONG).show();
				}
				else 
				{
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data);
						String sAction = jsonObject.getString("Action");

						if(sAction.equals("CreateQROrder"))
						{
							// Result "0" means success; otherwise the server's Message is shown.
							if("0".equals(jsonObject.getString("Result")))
							{
								DecimalFormat df = new DecimalFormat("#0.00");
								String orderid = TPublic.getJsonText(jsonObject, "TradeNo");
								String userName = TPublic.getJsonText(jsonObject, "Name");
								// DateCreated must be at least 16 characters long; the first 16
								// are kept.
								String createtime = TPublic.getJsonText(jsonObject, "DateCreated").substring(0,16);
								// "#0.00" always gives two decimals, so 12.5 becomes "12.50" and 0
								// becomes "0.00".
								String price = df.format(jsonObject.getDouble("Price"));
								String balance = df.format(jsonObject.getDouble("Balance"));
								String limitation = df.format(jsonObject.getDouble("Limitation"));
								String amountdeducted = df.format(jsonObject.getDouble("AmountDeducted"));
								String amountsettled = df.format(jsonObject.getDouble("AmountSettled"));
								String moneysettled = df.format(jsonObject.getDouble("MoneySettled"));
								String cJine = edtMoney.getText().toString();
								// If the typed amount can't be parsed, cJine keeps the raw text;
								// 50 becomes "50.00".
								Double dJine = 0.00;
								try{
									dJine = Double.parseDouble(edtMoney.getText().toString());
									cJine = df.format(dJine);
								}
								catch (Exception e){
									e.printStackTrace();
								}

								// Every value is passed as a String extra; ScanToPayCodeActivity
								// reads these exact keys.
								Intent intent = new Intent(GetOilActivity.this,ScanToPayCodeActivity.class);
								intent.putExtra("oiltype", spnOil.getSelectedItem().toString());
								intent.putExtra("money", cJine);
								intent.putExtra("orderid", orderid);
								intent.putExtra("username", userName);
								intent.putExtra("createtime", createtime);
								intent.putExtra("price", price);
								intent.putExtra("balance", balance);
								intent.putExtra("limitation", limitation);
								intent.putExtra("amountdeducted", amountdeducted);
								intent.putExtra("amountsettled", amountsettled);
								intent.putExtra("moneysettled", moneysettled);
								startActivity(intent);
							} else {
								Toast.makeText(GetOilActivity.this, jsonObject.getString("Message"),
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							// A reply for any other Action is rejected even if it parses.
							Toast.makeText(GetOilActivity.this, "返回数据非法",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// This also covers any missing key read with getString or getDouble in the
						// success path.
						System.out.println(data);
						Toast.makeText(GetOilActivity.this,
								"返回数据解析失败", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		httpsService.execute();

	}
	/**
	 * 从基础数据加载油品列表
	 */
	public void addTestData(){
		try {
			JSONObject jsonObjectBasic = new JSONObject(appGlobal.getBaseJson());

			// Expects {"Oils":{"List":[{"Id":..,"Name":..}]}}; Id becomes the OilBean's OType and
			// is later sent as OilType.
			JSONObject jsonObjectall2 = jsonObjectBasic.getJSONObject("Oils");
			JSONArray list=jsonObjectall2.getJSONArray("List");
			for(int i=0;i<list.length();i++){
				OilBean oilbean = new OilBean();
				JSONObject jsonObject = list.getJSONObject(i);
				String OilId = jsonObject.getString("Id");
				String OilName = jsonObject.getString("Name");
				spOiList.add(OilName);
				oilbean.setName(OilName);
				oilbean.setOType(OilId);
				mOils.add(oilbean);
			}
			MyCustomSpinnerAdapter adapter = new MyCustomSpinnerAdapter(this,spOiList);
			spnOil.setAdapter(adapter);//更新完毕后数据里含有新添加的元素
			// The adapter is created after the lists are filled, so this call only refreshes it.
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stores tabId in AppGlobal before closing; other keys return false without passing
		// through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppGlobal appGlobal = (AppGlobal) getApplicationContext();
			appGlobal.setTabId(tabId);
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
