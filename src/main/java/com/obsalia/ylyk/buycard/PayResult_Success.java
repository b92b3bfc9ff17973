/*
 * Shows the paid-order screen from the intent extras "TradeNo", "Amount" and "CardMount", and lets
 * the user choose between claiming free oil and submitting a card delivery address. The flag field
 * tracks which of the two states is on screen. Each tap on the switch image flips the state, shows
 * or hides the address form, and rebinds the submit button to send either a GiveOil or a
 * BindUserInfo request through InvokeHttpsService. initProvince fills three cascading spinners
 * whose selections feed Pname, Cname, Coname and the post code field used by BindUserInfo.
 */
package com.obsalia.ylyk.buycard;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.countyUtils.CityModel;
import com.obsalia.ylyk.countyUtils.CityUtils;
import com.obsalia.ylyk.countyUtils.DistrictModel;
import com.obsalia.ylyk.countyUtils.ProvinceModel;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult_Success extends BaseActivity implements OnClickListener {
	private ImageView SwitchView;
	private TextView BuyCardCounts,getOilCounts,getOilOrderId;
	private LinearLayout liner_pay_container2;
	private Button pay_done,btnSubmit;
	private Spinner btnProvince,btnCity,btnCount;
	private EditText edtDetailsAddress,uniCode,name,phoneNum;
	private String TradeNo,oilAmount,CardCount;
	
	// 0: 地址表单隐藏（完成即赠油），1: 地址表单显示（提交收卡信息）
	private int flag = 0;
	
	/**
	 * Replaced by initProvince and the spinner listeners; cList and coList always hold the lists
	 * behind the city and district spinners, so a selected position indexes them directly.
	 */
	List<ProvinceModel> pList;
	List<CityModel> cList;
	List<DistrictModel> coList;
	/**
	 * Text of the current province, city and district selections; they stay empty until a
	 * selection event fires and are sent as they are in BindUserInfo.
	 */
	private String Pname = "";
	private String Cname = "";
	private String Coname = "";
	
	@Override
	public void init() {
		setTitle("支付结果");
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.ui_pay_result, null);
		layContent.addView(layout);
		getOilCounts = (TextView) layout.findViewById(R.id.pay_getOilCounts);
		getOilOrderId = (TextView)layout.findViewById(R.id.pay_getOilOrderId);
		BuyCardCounts = (TextView) layout.findViewById(R.id.txtPayBuyCardCounts);
		SwitchView = (ImageView) layout.findViewById(R.id.pay_switchView);
		SwitchView.setOnClickListener(this);
		
		pay_done = (Button) layout.findViewById(R.id.btn_pay_done);
		
		btnProvince = (Spinner) layout.findViewById(R.id.btn_payAddress_province);
		btnCity = (Spinner) layout.findViewById(R.id.btn_payAddress_city);
		btnCount = (Spinner) layout.findViewById(R.id.btn_payAddress_count);		
		edtDetailsAddress = (EditText) layout.findViewById(R.id.pay_details_address);
		uniCode = (EditText) layout.findViewById(R.id.pay_details_code);
		name = (EditText) layout.findViewById(R.id.pay_details_name);
		phoneNum = (EditText) layout.findViewById(R.id.pay_edtPhoneNum);
		btnSubmit = (Button) layout.findViewById(R.id.pay_btn_submit);
		// Looked up through layContent rather than layout, which works because layout was added to
		// layContent just above.
		liner_pay_container2 = (LinearLayout) layContent.findViewById(R.id.liner_pay_container2);
		
		Intent intent = getIntent();
		TradeNo = intent.getStringExtra("TradeNo");
		oilAmount = intent.getStringExtra("Amount");
		// The launching intent must supply this extra, since its value is compared with equals
		// below.
		CardCount = intent.getStringExtra("CardMount");
		getOilCounts.setText(oilAmount);
		getOilOrderId.setText(TradeNo);
		
		BuyCardCounts.setText("您已经购买"+CardCount+"张油联易卡，系统已为你自动充值，您将很快收到有关油联易卡的卡号和短信密码，请妥善保管");
		
		// With one card the screen starts with the form hidden and the button sending GiveOil; any
		// other count, such as "3", starts with the form shown and province data loaded. flag
		// records the chosen state so the switch click can flip it.
		if (CardCount.equals("1")) {
			liner_pay_container2.setVisibility(View.GONE);
			SwitchView.setBackgroundResource(R.drawable.switch_close);
			btnSubmit.setText("完成");
			btnSubmit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// The request body is a JSON string sent as the value of the "key" form field;
					// Amount is fixed at "1".
					String paraString = "{\"Action\":\"GiveOil\",\"TradeNo\":\""+TradeNo+"\",\"Amount\":\"1\"}";
					InvokeHttpsService httpsService = new InvokeHttpsService(PayResult_Success.this,"https://api.example/RequestHandler.ashx","key="+paraString,new IProcessServiceReturn() {
						
						@Override
						public void process(String serviceReturnString) {
							showGiveOilResult(serviceReturnString, "恭喜您额外获得一升油量");
						}
					});
					httpsService.execute();
					
					// Finishes without waiting for the reply. The callback shows the success toast
					// only when the reply's Result is "0".
					PayResult_Success.this.finish();
				}
			});
			flag = 0;
		}else {
			liner_pay_container2.setVisibility(View.VISIBLE);
			// initProvince runs on this thread, so the dialog opens and closes around it within
			// the same call.
			DialogUtils.showProgressDialog(PayResult_Success.this, "正在加载数据...");
			SwitchView.setBackgroundResource(R.drawable.switch_open);
			initProvince();
			DialogUtils.closeProgressDialog();
			btnSubmit.setText("提交");
			btnSubmit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Province, city and district come from the spinner selections; the free-text
					// fields go through JSONObject.quote, which escapes them and adds the
					// surrounding quotes.
					String param = "{\"Action\":\"BindUserInfo\",\"TradeNo\":\""+TradeNo+"\",\"Province\":\""+Pname+"\","
							+ "\"City\":\""+Cname+"\",\"Country\":\""+Coname+"\",\"Address\":"+JSONObject.quote(edtDetailsAddress.getText().toString())+","
							+ "\"PostCode\":"+JSONObject.quote(uniCode.getText().toString())+",\"Name\":"+JSONObject.quote(name.getText().toString())+",\"CellPhoneNumber\":"+JSONObject.quote(phoneNum.getText().toString())+"}";
					String url = "https://api.example/RequestHandler.ashx" + param;
					DialogUtils.showProgressDialog(PayResult_Success.this, "正在提交信息...");
					InvokeHttpsService httpsService = new InvokeHttpsService(PayResult_Success.this, "https://api.example/RequestHandler.ashx", "key="+param, new IProcessServiceReturn() {
						
						@Override
						public void process(String serviceReturnString) {
							DialogUtils.closeProgressDialog();
							// A null reply is treated as a failed request and leaves the form open
							// so the user can submit again.
							if (serviceReturnString == null) {
								Toast.makeText(PayResult_Success.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
							}else {
								JSONObject json;
								try {
									json = new JSONObject(serviceReturnString);
									
									// Success needs both an Action echoing BindUserInfo and a
									// Result of "0"; it closes the screen, while any other Result
									// shows the server's Message and keeps the screen open.
									if (json.getString("Action").equals("BindUserInfo")) {
										String result = json.getString("Result");
										if ("0".equals(result)) {
											ToastUtils.ToastSuccess(PayResult_Success.this, "您将在2日内收到油联易卡");
											PayResult_Success.this.finish();
											return;
										}else {
											ToastUtils.ToastFailed(PayResult_Success.this, json.getString("Message"));
										}
									}else {
										ToastUtils.ToastFailed(PayResult_Success.this, "提交失败");
									}
									
								} catch (JSONException e) {
									// Malformed JSON or a missing key ends in the same generic
									// failure toast.
									e.printStackTrace();
									ToastUtils.ToastFailed(PayResult_Success.this, "提交失败");
								}
							}
						}
					});
					httpsService.execute();
				}
			});
			flag = 1;
		}
		
	}

	@Override
	public void doOnCreate() {

	}

	@Override
	public void onClick(View v) {
		// flag 0 means the form is hidden, so a tap opens it; flag 1 means it is shown, so a tap
		// closes it. Each branch sets the opposite value at its end.
		switch (flag) {
		case 0:
			btnSubmit.setText("提交");
			SwitchView.setBackgroundResource(R.drawable.switch_open);
			liner_pay_container2.setVisibility(View.VISIBLE);
			DialogUtils.showProgressDialog(PayResult_Success.this, "正在加载数据...");
			// Called on every opening, so the lists and adapters are rebuilt and earlier spinner
			// selections are reset to the first entries.
			initProvince();
			DialogUtils.closeProgressDialog();
			btnSubmit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same BindUserInfo body as in fillContentView, built from the values present
					// at the moment of the tap.
					String param = "{\"Action\":\"BindUserInfo\",\"TradeNo\":\""+TradeNo+"\",\"Province\":\""+Pname+"\","
							+ "\"City\":\""+Cname+"\",\"Country\":\""+Coname+"\",\"Address\":"+JSONObject.quote(edtDetailsAddress.getText().toString())+","
							+ "\"PostCode\":"+JSONObject.quote(uniCode.getText().toString())+",\"Name\":"+JSONObject.quote(name.getText().toString())+",\"CellPhoneNumber\":"+JSONObject.quote(phoneNum.getText().toString())+"}";
					
					DialogUtils.showProgressDialog(PayResult_Success.this, "正在提交信息...");
					InvokeHttpsService httpsService = new InvokeHttpsService(PayResult_Success.this, "https://api.example/RequestHandler.ashx", "key="+param, new IProcessServiceReturn() {
						
						@Override
						public void process(String serviceReturnString) {
							DialogUtils.closeProgressDialog();
							if (serviceReturnString == null) {
								Toast.makeText(PayResult_Success.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
							}else {
								JSONObject json;
								try {
									json = new JSONObject(serviceReturnString);
									
									if (json.getString("Action").equals("BindUserInfo")) {
										String result = json.getString("Result");
										if ("0".equals(result)) {
											ToastUtils.ToastSuccess(PayResult_Success.this, "您将在2日内收到油联易卡");
											PayResult_Success.this.finish();
											return;
										}else {
											ToastUtils.ToastFailed(PayResult_Success.this, json.getString("Message"));
										}
									}else {
										ToastUtils.ToastFailed(PayResult_Success.this, "提交失败");
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.ToastFailed(PayResult_Success.this, "提交失败");
								}
							}
						}
					});
					httpsService.execute();
				}
			});
			flag = 1;
			break;
		case 1:
			// Closing the form hides it but leaves typed values in place; the GiveOil request
			// bound here does not send them.
			btnSubmit.setText("完成");
			SwitchView.setBackgroundResource(R.drawable.switch_close);
			liner_pay_container2.setVisibility(View.GONE);
			btnSubmit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					String paraString = "{\"Action\":\"GiveOil\",\"TradeNo\":\""+TradeNo+"\",\"Amount\":\"1\"}";
					InvokeHttpsService httpsService = new InvokeHttpsService(PayResult_Success.this,"https://api.example/RequestHandler.ashx","key="+paraString,new IProcessServiceReturn() {
						
						@Override
						public void process(String serviceReturnString) {
							// The success text here differs from the one used when the screen
							// starts in GiveOil mode.
							showGiveOilResult(serviceReturnString, "恭喜您获得一升油量");
						}
					});
					httpsService.execute();
					
					PayResult_Success.this.finish();
				}
			});
			flag = 0;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the success text only when the reply is non-null, parses as JSON and has Result "0";
	 * the early return keeps the failure toast from showing too. A null reply, a reply such as
	 * {"Result":"1"}, or a parse error all reach the failure toast at the end.
	 */
	private void showGiveOilResult(String serviceReturnString, String successText) {
		try {
			if (serviceReturnString != null && "0".equals(new JSONObject(serviceReturnString).getString("Result"))) {
				ToastUtils.ToastSuccess(PayResult_Success.this, successText);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ToastUtils.ToastFailed(PayResult_Success.this, "领取油量失败");
	}
	
	/**
	 * 初始化省数据
	 */
	private void initProvince() {
		// New lists are made on each call; pList is then replaced by the list GetProvinceData
		// returns.
		pList = new ArrayList<>();
		cList = new ArrayList<>();
		coList = new ArrayList<>();
		
		pList.clear();
		pList=CityUtils.GetProvinceData(this);
		
		ArrayAdapter<ProvinceModel> adapter = new ArrayAdapter<ProvinceModel>(this,
				android.R.layout.simple_spinner_item, pList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// An Android spinner reports its initial selection after layout, so the province, city and
		// district listeners run for the first entries even before the user chooses anything.
		btnProvince.setAdapter(adapter);
		
		btnProvince.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each province choice installs a new city adapter and listener, which cascades
				// down to the district spinner the same way.
				cList = pList.get(position).getCityList();
				Pname = parent.getSelectedItem().toString();
				ArrayAdapter<CityModel> adapter2 = new ArrayAdapter<CityModel>(PayResult_Success.this,
						android.R.layout.simple_spinner_item, cList);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				btnCity.setAdapter(adapter2);
				
				btnCity.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Cname = parent.getSelectedItem().toString();
						// coList is taken from the city at the selected position so the district
						// listener below can index it.
						coList = cList.get(position).getDistrictList();
						ArrayAdapter<DistrictModel> adapter3 = new ArrayAdapter<DistrictModel>(PayResult_Success.this,
								android.R.layout.simple_spinner_item, coList);
						adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						btnCount.setAdapter(adapter3);
						btnCount.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position,
									long id) {
								Coname = parent.getSelectedItem().toString();
								// Choosing a district overwrites the post code field with that
								// district's zip code, replacing anything the user typed there.
								uniCode.setText(coList.get(position).getZipcode());
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								
							}
						});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the back key is handled: tabId is saved to the application object before the screen
		// closes, and any other key returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			((AppGlobal)getApplicationContext()).setTabId(tabId);
			finish();
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
