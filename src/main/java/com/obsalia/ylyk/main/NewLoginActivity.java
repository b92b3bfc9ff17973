/*
 * Signs the user in with a phone number or a 19/20-digit card number and a password, then stores
 * the session in the application-wide AppGlobal. onCreate prefills the name and auto-login flag
 * from AppGlobal and, when auto-login is on, logs in at once with the saved password. login()
 * validates the input, posts an Account/Login request, and on success keeps the response in
 * mLoginedJsonObject; card logins that are not bound first ask the user to bind or register.
 * afterLogined() copies that response into AppGlobal and finishes with RESULT_OK. It is called
 * directly, from the dialog or from onActivityResult.
 */
package com.obsalia.ylyk.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.CardListBean;
import com.obsalia.ylyk.global.TNetworkState;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.user.UserBindActivity;
import com.obsalia.ylyk.user.UserRegisterActivity;
import com.obsalia.ylyk.utils.Base64Utils;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewLoginActivity extends Activity {

	private CheckBox ckbAutoLogin;
	private EditText edtUserName;
	private EditText edtPassword;
	private AppGlobal appGlobal; // 声明一个全局变量appGlobal
	private String sUserName;
	private String sPassword;
	/**
	 * The successful login response; afterLogined does nothing while this is null.
	 */
	private JSONObject mLoginedJsonObject = null;
	/**
	 * Filled from the response's CardInfo and handed to AppGlobal.
	 */
	private CardListBean cardListBean = new CardListBean();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
        try{
            // Loads the AsyncTask class on the thread running onCreate, before any request starts;
            // a failure is only printed.
            Class.forName("android.os.AsyncTask");   
        }catch(ClassNotFoundException e){
            e.printStackTrace();
        }
		
		appGlobal = (AppGlobal) getApplicationContext();

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("登录");
		Button btnBack = (Button) findViewById(R.id.btnTitleBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without logging in sets the app's tab id back to 0.
				appGlobal.setTabId(0);
				finish();
			}
		});

		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		ckbAutoLogin = (CheckBox) findViewById(R.id.ckbAutoLogin);

		edtUserName.setText(appGlobal.getLoginName());
		ckbAutoLogin.setChecked(appGlobal.isAutoLogin());
		// Auto-login calls login() directly and skips the network check that the login button
		// makes.
		if (ckbAutoLogin.isChecked()) {
			edtPassword.setText(appGlobal.getLoginPasswrod());
			login();
		}

		TextView txtResetPassword = (TextView) findViewById(R.id.txtResetPassword);
		txtResetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtResetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resetPwdIntent = new Intent();
				resetPwdIntent.setClass(NewLoginActivity.this,
						UserRegisterActivity.class);
				resetPwdIntent.putExtra("title", "忘记密码");
				String numString = NewLoginActivity.this.edtUserName.getText()
						.toString();
				// A phone number goes as PhoneNo and anything else as cardno; flag is "0" here and
				// "1" for registration.
				if (TPublic.isPhoneNumber(numString)) {
					resetPwdIntent.putExtra("PhoneNo", numString);
				} else {
					resetPwdIntent.putExtra("cardno", numString);
				}
				resetPwdIntent.putExtra("flag", "0");
				startActivity(resetPwdIntent);
			}
		});
		
		Button btnLogin = (Button) findViewById(R.id.btnRegister);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent();
				registerIntent.setClass(NewLoginActivity.this,
						UserRegisterActivity.class);
				registerIntent.putExtra("title", "注册");
				String numString = NewLoginActivity.this.edtUserName.getText()
						.toString();
				if (TPublic.isPhoneNumber(numString)) {
					registerIntent.putExtra("PhoneNo", numString);
				} else {
					registerIntent.putExtra("cardno", numString);
				}
				registerIntent.putExtra("flag", "1");
				Toast.makeText(NewLoginActivity.this, "功能暂未开放", Toast.LENGTH_LONG).show();
			}
		});

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TNetworkState
						.isNetworkConnected(NewLoginActivity.this)) {
					// Login runs only while a network is connected; otherwise a failure toast
					// shows.
					login();
				} else {
					ToastUtils.ToastFailed(NewLoginActivity.this, "当前网络连接不可用！");
				}
			}
		});
	}

	/**
	 * Reads both fields and checks them in order, stopping with a toast at the first failure:
	 * empty name, then a name that is neither a phone number nor 19 or 20 characters long, then an
	 * empty password. A 19-character card number passes the second check even if
	 * TPublic.isPhoneNumber rejects it. Only then is the request sent; its reply is handled in the
	 * callback passed to InvokeHttpsService.
	 */
	public void login() {
		sUserName = edtUserName.getText().toString();
		sPassword = edtPassword.getText().toString();

		if (sUserName.equals("")) {
			Toast.makeText(NewLoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT)
					.show();
		} else if (!TPublic.isPhoneNumber(sUserName) && sUserName.length() != 19
				&& sUserName.length() != 20) {
			Toast.makeText(NewLoginActivity.this, "19或20位的油联易卡号",
					Toast.LENGTH_SHORT).show();
		} else if (sPassword.equals("")) {
			Toast.makeText(NewLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
					.show();
		} else {
				JSONObject json = new JSONObject();
				try {
					json.put("Controller", "Account");
					json.put("Action", "Login");
					json.put("Account", sUserName);
					// The password is sent Base64-encoded, from its bytes in the platform's
					// default charset.
					json.put("Password", Base64Utils.encode(sPassword.getBytes()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogUtils.showProgressDialog(this, "正在登录...");
				
				Log.e("NewLoginActivity-ThreadName", Thread.currentThread().getName().toString());
				InvokeHttpsService invokeHttpsService = new InvokeHttpsService(
						this, "https://app.service.example/requesthandler.ashx",
						"key=" + json.toString(),
						new IProcessServiceReturn() {
							@Override
							public void process(String result) {
								// A null result means no reply was obtained.
								if (result == null) {
									Toast.makeText(NewLoginActivity.this,
											"登录失败，可尝试重新操作",
											Toast.LENGTH_SHORT).show();
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// A reply for any other Action is rejected as invalid
										// data.
										if (jsonObject.getString("Action")
												.equals("Login")) {
											if ("0".equals(jsonObject
													.getString("Result"))) {
												Log.e("success", "登录成功");
												// Kept before the token check, so afterLogined can
												// still use it later, from the bind or register
												// result.
												mLoginedJsonObject = jsonObject;
												String cLoginName = NewLoginActivity.this.edtUserName.getText().toString();
												// The account id is the name as typed, whether phone
												// or card number.
												appGlobal.setAccountId(cLoginName);
												
												appGlobal.setFirstRun(false);
												
												String cToken = jsonObject
														.getString("Token");
												// With an empty Token, login stops here with a toast
												// and afterLogined is not called.
												if (cToken.isEmpty()) {
													Toast.makeText(NewLoginActivity.this, "登录失败，服务器异常返回", Toast.LENGTH_LONG).show();
												} else {
													// Phone-number logins always continue; card logins
													// continue only when the IsBind text is not a single
													// space.
													if (TPublic.isPhoneNumber(cLoginName) || !TPublic.getJsonText(jsonObject, "IsBind").equals(" ")) {
														afterLogined();
													} else {
														// In this branch the name is never a phone number,
														// so this always stores the card number.
														if (!TPublic.isPhoneNumber(cLoginName)) {
															appGlobal.setLoginCardNo(cLoginName);
														}
														new AlertDialog.Builder(NewLoginActivity.this)
														.setMessage("如您已经用手机号注册过账号，请先绑定手机号，若没用手机号注册过请先注册。")
														.setPositiveButton("绑定",
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		Intent resetPwdIntent = new Intent();
																		resetPwdIntent.setClass(NewLoginActivity.this, UserBindActivity.class);
																		resetPwdIntent.putExtra("cardno", NewLoginActivity.this.edtUserName.getText().toString());
																		resetPwdIntent.putExtra("password", NewLoginActivity.this.edtPassword.getText().toString());
																		// Bind and register are started for results 1001 and
																		// 1002; onActivityResult completes the login when
																		// either returns RESULT_OK.
																		startActivityForResult(resetPwdIntent, 1001);
																	}
																})
														.setNeutralButton("注册",
																new DialogInterface.OnClickListener() {
																	
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		Intent registerIntent = new Intent();
																		registerIntent.setClass(NewLoginActivity.this, UserRegisterActivity.class);
																		registerIntent.putExtra("title", "注册");
																		registerIntent.putExtra("cardno", appGlobal.getLoginCardNo());
																		registerIntent.putExtra("flag", "1");
																		startActivityForResult(registerIntent, 1002);
																	}
																})
														.setNegativeButton("仅登录",
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog,
																			int which) {
																		// "仅登录" completes the login without binding.
																		afterLogined();
																	}
																}).show();
													}
												}
											} else if (jsonObject.getString(
													"Message").equals(
													"系统异常，请联系客服 10100000")) {
												// This exact server message is shown as a
												// wrong-password hint instead.
												Toast.makeText(
														NewLoginActivity.this,
														"密码错误,如果您忘掉密码请修改密码后登陆",
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(
														NewLoginActivity.this,
														jsonObject
																.getString("Message"),
														Toast.LENGTH_LONG)
														.show();
											}
										} else {
											Toast.makeText(
													NewLoginActivity.this,
													"返回数据非法",
													Toast.LENGTH_LONG)
													.show();
										}
									} catch (JSONException ej) {
										// A parse error shows the parser's own message.
										Toast.makeText(
												NewLoginActivity.this,
												"返回数据解析失败"
														+ ej.getMessage(),
												Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						});
				invokeHttpsService.execute();
			}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as Back from bind or register, leaves this screen open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001 || requestCode == 1002) {
				afterLogined();
			}
		}
	}
	
	/**
	 * Saves the auto-login choice, name, password, token and the whole response to AppGlobal. Then
	 * it reads customer id, phone and sign from Data, and the card from Data.CardInfo, parsed with
	 * fastjson; a missing Data or CardInfo just skips those steps. It ends with RESULT_OK and
	 * closes the screen.
	 */
	private void afterLogined() {
		if (mLoginedJsonObject != null) {
			appGlobal.setAutoLogin(ckbAutoLogin.isChecked());
			appGlobal.setLoginName(edtUserName.getText().toString());
			appGlobal.setLoginPassword(edtPassword.getText().toString());
			// The token is read again from the stored response, the same one already checked as
			// non-empty.
			appGlobal.setToken(TPublic.getJsonText(mLoginedJsonObject, "Token"));
			appGlobal.setLoginedJson(mLoginedJsonObject.toString());
			JSONObject data = mLoginedJsonObject.optJSONObject("Data");
			if (data != null) {
				appGlobal.setCustomerId(TPublic.getJsonText(data, "CustomerId"));
				appGlobal.setPhone(TPublic.getJsonText(data, "Phone"));
				appGlobal.setSign(TPublic.getJsonText(data, "Sign"));
				if (data.optJSONObject("CardInfo") != null) {
					cardListBean.addCards(JSON.parseObject(data.optJSONObject("CardInfo").toString(),
							CardInfoBean.class));
				}
			}
			appGlobal.setCardListBean(cardListBean);

			setResult(RESULT_OK);
			finish();
		}
	}
	
}
