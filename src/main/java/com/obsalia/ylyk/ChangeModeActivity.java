/*
 * Shows a card's settlement mode and lets the user request a switch between monthly and daily
 * settlement, cancel a pending request, or retry after a failure. fillContentView reads the card
 * and mode from the launching intent, then reads the card's IsApplied status from the cached logon
 * JSON in AppGlobal to pick a screen state, recorded in flag. The main button dispatches on flag:
 * getInfo posts ModifySettlementMode, case 1 posts CancelSettlementMode, and addCardNewData logs
 * on again to refresh the cache and restarts the activity so the state is re-derived. Replies
 * carry a Token that is written back to AppGlobal, and later requests read it from there.
 */
package com.obsalia.ylyk;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeModeActivity extends BaseActivity {
	private CardInfoBean bean;
	private Button button;
	/**
	 * Settlement mode code from the intent: "0" is shown as monthly and any other value as daily;
	 * getInfo sends it unchanged in its request.
	 */
	private String modeString = "0";
	/**
	 * Index, as a string, of this card within the CardList array of the cached logon JSON;
	 * fillContentView parses it with Integer.parseInt.
	 */
	private String position;
	private TextView mode;
	private TextView textView1;
	private TextView textMode;

	InvokeHttpsService httpsService;
	JSONObject json;
	private AppGlobal appGlobal;
	private CheckBox checkBox;
	private LinearLayout liner_container;
	private LinearLayout liner_container_waitApply;
	/**
	 * Display labels for the current and requested mode, used to build the status messages;
	 * getInfo overwrites them with the server's OldMode and NewMode.
	 */
	private String OldMode;
	private String NewMode;
	private String IsApplied;
	/**
	 * Rebuilt from scratch on each successful logon reply in addCardNewData.
	 */
	List<CardInfoBean> CardList;
	/**
	 * Selects what the main button does: 0 submits a change request, 1 cancels a pending one,
	 * 2 retries a failed one.
	 */
	int flag=0;

	@Override
	public void init() {
		setTitle("修改结算模式");
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.activity_change_mode,
				null);
		layContent.addView(layout);

		textView1 = (TextView) layout.findViewById(R.id.text1);
		mode = (TextView) layout.findViewById(R.id.txt_current_mode);
		checkBox = (CheckBox) layout.findViewById(R.id.check_confirm_ChangeMode);
		button = (Button) layout.findViewById(R.id.btn_change_mode);
		 textMode =(TextView) layout.findViewById(R.id.textMode);
		 // The two containers are alternatives: the change-mode one holds the request form and the
		 // wait one holds the status text, and each state below shows one and hides the other.
		 liner_container = (LinearLayout)layContent.findViewById(R.id.liner_change_mode);
		 liner_container_waitApply = (LinearLayout)layContent.findViewById(R.id.liner_container_waitApply);
		 liner_container_waitApply.setVisibility(View.GONE);
		
		
		appGlobal = ((AppGlobal) getApplicationContext());
		position = getIntent().getStringExtra("position");
		bean = (CardInfoBean) getIntent().getSerializableExtra("map");
		
		
		// Without a card there is nothing to change, so the user is sent to bind one; the return
		// keeps the code below from dereferencing bean.
		if (bean == null){
			Toast.makeText(ChangeModeActivity.this, "您还没有绑定示例卡，请先去绑定",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(ChangeModeActivity.this,
					BindOilUnionCardActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		modeString = getIntent().getStringExtra("SettlementMode");
		// Defaults to 0 when the extra is absent; the IsApplied branches below overwrite it for
		// status "0", "1" and unknown values, and status "2" leaves it as passed.
		flag = getIntent().getIntExtra("FLAG", 0);


		// Default labels from the intent mode, e.g. "0" gives current monthly and requested daily.
		if (modeString.equals("0")) {
			OldMode = "月结算";
			NewMode = "日结算";
			mode.setText("月结算");
			button.setText("申请为日结算用户");
		} else {
			OldMode = "日结算";
			NewMode = "月结算";
			mode.setText("日结算");
			button.setText("申请为月结算用户");
		}
		
		try {
			JSONObject obj = new JSONObject(appGlobal.getLoginedJson());
			JSONArray Carrray = obj.getJSONArray("CardList");

			// An index outside the array makes getJSONObject throw JSONException, which lands in
			// the failure state of the catch block.
			JSONObject Carobj = Carrray.getJSONObject(Integer.parseInt(position));
			
			String isapplied = Carobj.getString("IsApplied");
			
			
			// IsApplied: "0" no request, "1" pending review, "2" approved, any other value a
			// failed request.
			if (isapplied.equals("0")) {
				flag=0;
			}else if (isapplied.equals("1")) {
				// For a pending request the labels come from the cached SettlementMode rather than
				// the intent, e.g. "1" gives daily to monthly.
				String oldSettleMode = Carobj.getString("SettlementMode");

					if (oldSettleMode.equals("0")) {
						OldMode = "月结算";
						NewMode = "日结算";
					} else if (oldSettleMode.equals("1")) {
						OldMode = "日结算";
						NewMode = "月结算";
					}
					textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。\n 您的申请正在审核中，请耐心等待。");
					button.setText("取消申请");
					flag=1;
					liner_container.setVisibility(View.GONE);
					liner_container_waitApply.setVisibility(View.VISIBLE);
			} else if (isapplied.equals("2")) {
				
				String oldSettleMode = Carobj.getString("SettlementMode");
				
				// For an approved request the stored mode is reported as the user's current mode:
				// "0" is shown as monthly, anything else as daily; the button is hidden, so no
				// action remains.
				if (oldSettleMode.equals("0")) {
					NewMode = "月结算";
				} else {
					NewMode = "日结算";
				}
				
				liner_container_waitApply.setVisibility(View.VISIBLE);
				liner_container.setVisibility(View.GONE);
				
				textMode.setText("您的审核已经通过，当前是"+NewMode+"用户！");
				button.setVisibility(View.GONE);
			}else{
				
				liner_container_waitApply.setVisibility(View.VISIBLE);
				liner_container.setVisibility(View.GONE);
				textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
				textMode.setGravity(Gravity.LEFT);
				button.setText("再次申请");
				flag=2;
				// This listener is replaced by the dispatcher set after the try block; retry still
				// works because flag is 2 and case 2 also calls addCardNewData.
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addCardNewData();
					}
				});
			}
		} catch (JSONException e1) {
			// A missing key or unparsable cached JSON falls back to the failed-request screen with
			// flag 2, so the button retries via a fresh logon.
			liner_container_waitApply.setVisibility(View.VISIBLE);
			liner_container.setVisibility(View.INVISIBLE);
			textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
			textMode.setGravity(Gravity.LEFT);
			button.setText("再次申请");
			flag=2;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addCardNewData();
				}
			});	
		}
		

		// Replaces any listener set above and reads flag at click time, so server replies that
		// change flag also change what the next click does.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			switch(flag){
			case 0:
				// Submitting requires the confirmation checkbox to be ticked.
				if (!checkBox.isChecked()) {
					Toast.makeText(ChangeModeActivity.this, "请先确认修改",
							Toast.LENGTH_SHORT).show();
				} else {
					getInfo();
				}
				break;
			case 2:
				addCardNewData();
				break;
			case 1:
				DialogUtils.showProgressDialog(ChangeModeActivity.this, "正在取消申请...");
				// The request body is a form field named key whose value is JSON text built by
				// concatenation.
				String key = "{\"Action\":\"CancelSettlementMode\","
						+ "\"Account\":\"" + appGlobal.getAccountId()
						+ "\",\"CardNo\":\"" + bean.getCardNo()
						+ "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
				InvokeHttpsService httpsService = new InvokeHttpsService(
						ChangeModeActivity.this, "https://service.example/RequestHandler.ashx", "key="
								+ key, new IProcessServiceReturn() {
							@Override
							public void process(String serviceReturnString) {
								DialogUtils.closeProgressDialog();
								// The progress dialog is closed first on every path; a null reply
								// means no response was received.
								if (serviceReturnString == null) {
									Toast.makeText(ChangeModeActivity.this,
											"请求失败，可尝试重新操作", Toast.LENGTH_LONG)
											.show();
								} else {
									try {
										JSONObject json = new JSONObject(
												serviceReturnString);
										String rAction = json.getString("Action");
										if (rAction.equals("CancelSettlementMode")) {
											if ("0".equals(json
													.getString("Result"))) {
												appGlobal.setToken(json
														.getString("Token"));
												
												ToastUtils.ToastSuccess(ChangeModeActivity.this, "您已经取消申请");
												flag=0;
												// The screen switches back to request mode once the server confirms the cancel.
												button.setText("申请成为"+NewMode+"用户");
												liner_container.setVisibility(View.VISIBLE);
												liner_container_waitApply.setVisibility(View.GONE);
												// The logon refresh restarts the activity, so this
												// card's IsApplied is re-read from the refreshed
												// cache.
												addCardNewData();

											} else {
												Toast.makeText(
														ChangeModeActivity.this,
														json.getString("Message"),
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(ChangeModeActivity.this,
												"请求失败，可尝试重新操作", Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						});
				httpsService.execute();
				break;
			}	
			}
		});
	}

	/**
	 * Logs on again with the stored account and password, replaces the cached logon JSON, rebuilds
	 * CardList and restarts this activity with FLAG 0 so fillContentView re-derives the state from
	 * fresh data. No progress dialog is shown.
	 */
	public void addCardNewData(){
		JSONObject data = new JSONObject();

		try {
			data.put("Account", appGlobal.getAccountId());
			data.put("Action", "Logon");
			data.put("Password", appGlobal.getLoginPasswrod());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		InvokeHttpsService httpsService = new InvokeHttpsService(this,
				"https://service.example/RequestHandler.ashx", "key=" + data.toString(),
				new IProcessServiceReturn() {
					@Override
					public void process(String arg0) {
						if (arg0 == null) {
							Toast.makeText(ChangeModeActivity.this,
									"登录失败，可尝试重新操作",
									Toast.LENGTH_LONG).show();
						} else {

							try {
								JSONObject data = new JSONObject(arg0);
								String sAction = data.getString("Action");
								// The token is stored before Action and Result are checked, so any
								// parsable reply with a Token replaces the current one; a reply
								// without Token throws and goes to the catch.
								appGlobal.setToken(data.getString("Token"));

								if (sAction.equals("Logon")) {

									if ("0".equals(data.getString("Result"))) {

										// The cache is only replaced by a successful logon reply.
										appGlobal.setLoginedJson(data.toString());
										JSONArray list = data.getJSONArray("CardList");

										CardList = new ArrayList<CardInfoBean>();
										CardList.clear();

										for (int i = 0; i < list.length(); i++) {
											CardInfoBean bean = new CardInfoBean();
											JSONObject obj1 = list.getJSONObject(i);

											String CardNo = obj1.getString("CardNo");
											// read to make sure the fields are present
											obj1.getString("City");
											obj1.getString("CityId");
											
											String IsActived = obj1.getString("IsActived");
											String IsApplied = obj1.getString("IsApplied");
											obj1.getString("Province");
											obj1.getString("ProvinceId");
											String SettlementMode = obj1.getString("SettlementMode");
											
											obj1.getString("Tag");
											
											// Each card must carry a nested BankInfo object with
											// Bank, Name and BankAccount, or
											// getJSONObject/getString throws and the whole refresh
											// is abandoned.
											JSONObject BankInfo1 = obj1.getJSONObject("BankInfo");
											
											BankInfo info =new BankInfo();
											String BankInfo = BankInfo1.getString("Bank");
											String BankName = BankInfo1.getString("Name");
											String bankAccount = BankInfo1.getString("BankAccount");
											info.setBank(BankInfo);
											info.setBankAccount(bankAccount);
											info.setName(BankName);

											bean.setCardNo(CardNo);
											bean.setIsActived(IsActived);
											String  CardType= obj1.getString("CardType");
											bean.setCardType(CardType);
											bean.setIsApplied(IsApplied);
											bean.setSettlementMode(SettlementMode);
										
								            bean.setBankInfo(info);
											CardList.add(bean);
										}
										// Leaves modeString as the last card's mode, e.g. cards
										// with "0" then "1" give "1"; an empty list keeps the
										// previous value.
										for (int i = 0; i < CardList.size(); i++) {
											modeString = CardList.get(i).getSettlementMode();
										}
										
										// Reuses the launching intent, so the position, map and
										// SettlementMode extras are kept and only FLAG is reset to
										// 0.
										Intent intent=getIntent(); 
									    intent.putExtra("FLAG", 0); 
									    finish(); 
									    startActivity(intent); 
										
										
									}
								}
								// Runs for any parsed reply, including a non-Logon action or a
								// failed Result, updating the labels from modeString.
								if(modeString.equals("0")){
									mode.setText("月结算");
									button.setText("申请为日结算用户");
								}else{
									mode.setText("日结算");
									button.setText("申请为月结算用户");
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ChangeModeActivity.this,
										"登录失败，可尝试重新操作",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		httpsService.execute();
	}

	@Override
	public void doOnCreate() {
		// Uses textView1, which fillContentView assigns; characters from index 51 up to but not
		// including 61 are colored red.
		SpannableString sp = new SpannableString("您可以在每月的1-25号申请变更结算模式，示例公司将在月底统一审核，审核通过后，新的结算模式在下月生效（每月只能申请一次）。");
		sp.setSpan(new ForegroundColorSpan(Color.RED), 51, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView1.setText(sp);
	}

	/**
	 * Posts ModifySettlementMode with the card number, modeString and current token. Result "0"
	 * with IsApplied "1" moves to the pending state with flag 1; any other outcome shows the
	 * failure text with a retry button.
	 */
	public void getInfo() {
		DialogUtils.showProgressDialog(this, "正在提交申请...");
		String key = "{\"Action\":\"ModifySettlementMode\"," + "\"Account\":\"" + appGlobal.getAccountId() + "\"," + "\"CardNo\":" + "\"" +bean.getCardNo()
				+ "\"," + "\"SettlementMode\":\"" + modeString + "\","
				+ "\"Token\":\"" + appGlobal.getToken() + "\"" + "}";

		httpsService = new InvokeHttpsService(this, "https://service.example/RequestHandler.ashx", "key=" + key,
				new IProcessServiceReturn() {
					@Override
					public void process(String arg0) {
						if (arg0 == null) {
							Toast.makeText(ChangeModeActivity.this, "请求失败，可尝试重新操作",
									Toast.LENGTH_LONG).show();
						} else {
							try {

								json = new JSONObject(arg0);

								String rQueryResult = json.getString("Action");
								if (rQueryResult
										.equals("ModifySettlementMode")) {
									if ("0".equals(json.getString("Result"))) {
										appGlobal.setToken(json
												.getString("Token"));
										
										OldMode=json.getString("OldMode");
										NewMode=json.getString("NewMode");
										IsApplied=json.getString("IsApplied");
										if(IsApplied.equals("1")){
											liner_container_waitApply.setVisibility(View.VISIBLE);
											liner_container.setVisibility(View.GONE);
											textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。\n 您的申请正在审核中，请耐心等待。");
											button.setText("取消申请");
											// addCardNewData restarts the activity once its logon
											// reply arrives, so the pending state is then rebuilt
											// from the refreshed cache.
											addCardNewData();
											flag=1;
										}else{
											liner_container.setVisibility(View.GONE);
											liner_container_waitApply.setVisibility(View.VISIBLE);
											textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
											textMode.setGravity(Gravity.LEFT);
											button.setText("再次申请");
											// This retry listener replaces the dispatcher and
											// leaves flag unchanged.
											button.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													addCardNewData();
												}
											});
										}
									} else {
										
										liner_container_waitApply.setVisibility(View.VISIBLE);
										liner_container.setVisibility(View.GONE);
										
										textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
										textMode.setGravity(Gravity.LEFT);
										button.setText("再次申请");
										button.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												addCardNewData();
											}
										});
										Toast.makeText(
												ChangeModeActivity.this,
												json.getString("Message"),
												Toast.LENGTH_SHORT).show();
									}
								}else{
									// A reply for an unexpected action is treated as a failure and
									// also shows the server's Message.
									liner_container.setVisibility(View.GONE);
									liner_container_waitApply.setVisibility(View.VISIBLE);
									textMode.setText("您当前的结算模式是"+OldMode+"，您申请改为"+NewMode+"。由于系统原因，您的申请没有成功。如有疑问请致电4000000000。");
									textMode.setGravity(Gravity.LEFT);
									button.setText("再次申请");
									button.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											addCardNewData();
										}
									});
									Toast.makeText(ChangeModeActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ChangeModeActivity.this, "请求失败，可尝试重新操作",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		httpsService.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean k=false;
		// Back stores the tab id in AppGlobal before finishing; other keys return false without
		// reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal) getApplicationContext()).setTabId(tabId);
			finish();
			k=super.onKeyDown(keyCode, event);
			
		}
		return k;
	}

}
