/*
 * Fetches the user's basic profile from the server and fills in the name, ID card, phone and email
 * fields. fillContentView blanks five text views, and the address field is never filled by the
 * response. inits shows a progress dialog and posts an Info request built from the login name,
 * customer id and token in AppGlobal, and the callback writes the Data fields back. inits runs at
 * creation and again whenever a started activity returns, so the profile is reloaded each time.
 */
package com.obsalia.ylyk.account;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import org.json.JSONException;
import org.json.JSONObject;

// 个人信息界面

public class PersonalInfoActivity extends BaseActivity {
	private TextView txtUserName;
	private TextView txtIDCardNo;
	private TextView txtPhoneNo;
	private TextView txtEmail;
	private TextView txtAddress;
private AppGlobal appGlobal;
	
	@Override
	public void init() {
		setTitle("个人基本信息");
		setTab(1);
	}

	@Override
	public void fillContentView() {
		View v = getLayoutInflater().inflate(R.layout.ui_activity_personal_info_content, null);
		layContent.addView(v);
		txtUserName = (TextView) v.findViewById(R.id.txtUserName);
		txtUserName.setText("");
		
		txtIDCardNo = (TextView) v.findViewById(R.id.txtIDCardNo);
		txtIDCardNo.setText("");
		
		txtPhoneNo = (TextView) v.findViewById(R.id.txtPhoneNo);
		txtPhoneNo.setText("");
		
		txtEmail = (TextView) v.findViewById(R.id.txtEmail);
		txtEmail.setText("");
		
		txtAddress = (TextView) v.findViewById(R.id.txtAddress);
		txtAddress.setText("");
		
	}

	@Override
	public void doOnCreate() {
		inits();
	}
	 
	 private void inits(){
		    DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
		    Log.i("info", "--------------------------------------马上开始请求数据");
		    appGlobal=(AppGlobal)getApplicationContext();
		    // Unlike the balance request, Account carries the login name here.
		    String paramter="{\"Controller\":\"Account\",\"Action\":\"Info\",\"Account\":\"" + appGlobal.getLoginName() +
					"\",\"CustomerId\":\""+appGlobal.getCustomerId()+
					"\",\"Token\":\""+appGlobal.getToken()+"\"}";
			InvokeHttpsService httpsService = new InvokeHttpsService(this,"https://app.oilcard.example/requesthandler.ashx", "key="+ paramter,new IProcessServiceReturn() {
						@Override
						public void process(String response) {
							DialogUtils.closeProgressDialog();
							if(response == null){
								Toast.makeText(PersonalInfoActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
							}else{
								try {
									JSONObject json;
									json = new JSONObject(response);
									
									// A missing Action key throws here and is reported by the
									// catch below.
									String sAction=json.getString("Action");
									// Success with a null Data leaves the fields as they are.
									if (json.isNull("Data") && "0".equals(json.optString("Result"))) {
									} else {
									// optJSONObject gives null when Data is absent or is not an
									// object, and that null is passed on to TPublic.getJsonText.
									JSONObject obj1=json.optJSONObject("Data");
									if(sAction.equals("Info")){
										if("0".equals(json.getString("Result"))){
											txtUserName.setText(TPublic.getJsonText(obj1, "Name"));
											txtIDCardNo.setText(TPublic.getJsonText(obj1, "IdCardNo"));
											txtPhoneNo.setText(TPublic.getJsonText(obj1, "Phone"));
											txtEmail.setText(TPublic.getJsonText(obj1, "Email"));
											Log.i("info", "--------------------------------------"+txtUserName.getText().toString());
										}else{
											// An invalid-token message blanks the stored token so
											// that a new login is needed. Other errors show a
											// fixed no-information toast followed by the server's
											// Message.
											if (json.getString("Message").equals(
											"无效的Token")) {
												Toast.makeText(PersonalInfoActivity.this,
														"登陆超时，请重新登录！",
														Toast.LENGTH_SHORT).show();
												appGlobal.setToken("");
											}else{
												Toast.makeText(PersonalInfoActivity.this, "没有查到账户信息", Toast.LENGTH_SHORT).show();
												Toast.makeText(PersonalInfoActivity.this, TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();
											}
										}
									}else{
										// For a response with another Action, an invalid-token
										// message is still handled before the data is called
										// invalid.
										if (json.getString("Message").equals(
												"无效的Token")) {
													Toast.makeText(PersonalInfoActivity.this,
															"登陆超时，请重新登录！",
															Toast.LENGTH_SHORT).show();
													appGlobal.setToken("");
												}else{
										    Toast.makeText(PersonalInfoActivity.this,
													"返回数据非法", Toast.LENGTH_LONG).show();
									     }	
									}
									}
								} catch (JSONException e) {
									System.out.println(response);
									// Parse failures show the exception text, and the raw response
									// is printed to standard output.
									Toast.makeText(PersonalInfoActivity.this, "返回数据解析失败"+e.getMessage(), Toast.LENGTH_LONG).show();
									
									
								}
							}
						}

					});
			httpsService.execute();	
	}
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    // Reloads the profile on every activity result, whatever the request and result codes.
		    inits();
	}
}
