/*
 * Binds a card to the logged-in account, then logs in again using that card. Clicking submit posts
 * a BindAccountCard request to the HTTPS handler with the account id, the entered card number and
 * password, and the stored token. If the reply reports success, the refreshed token is stored and
 * a second Logon request is sent with the card number as the account. If that login succeeds, the
 * login reply and its token are saved into AppGlobal and the user is sent to MainActivity.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOilUnionCardActivity extends BaseActivity{

	private EditText UniCardNo;
	private EditText pwd;

	private AppGlobal appGlobal;

	int flag =0;
	@Override
	public void init() {
		setTitle("绑定油联易卡");
	}
	@Override
	public void fillContentView() {
		View view = this.getLayoutInflater().inflate(R.layout.activity_bind_oil_union_card, null);
		layContent.addView(view);
		
		UniCardNo=(EditText)view.findViewById(R.id.EdtCardNo_bind_CardNo);
		pwd=(EditText)view.findViewById(R.id.txtCardNo_bind_pwd);
		appGlobal=(AppGlobal)getApplicationContext();
		
		Button submit=(Button)view.findViewById(R.id.btn_submit_bind);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Card number and password are typed by the user, so JSONObject.quote escapes
				// them; account id and token come from AppGlobal and are inserted without
				// escaping.
				String Params = "{\"Action\":\"BindAccountCard\",\"Account\":\""+
				 appGlobal.getAccountId()+"\",\"CardNo\":"+
						 JSONObject.quote(UniCardNo.getText().toString())+",\"Password\":"+
				 JSONObject.quote(pwd.getText().toString())+",\"Token\":\""+
				 appGlobal.getToken()+"\"}";
				
				InvokeHttpsService httpsservice = new InvokeHttpsService(
						BindOilUnionCardActivity.this,
						"https://api.service.example/RequestHandler.ashx", "key="
								+ Params.toString(),
						new IProcessServiceReturn() {
							@Override
							public void process(String requestresult) {

								// A null result means the request produced no reply; the user only
								// gets a toast and can tap submit again.
								if (requestresult == null) {
									Toast.makeText(
											BindOilUnionCardActivity.this,
											"登录失败，可尝试重新操作", Toast.LENGTH_LONG)
											.show();

								} else {
									JSONObject jsonobject;
										try {
										jsonobject = new JSONObject(
												requestresult);
										// Replies for any other Action are rejected, even if they
										// parse as JSON.
										if (jsonobject.getString("Action")
												.equals("BindAccountCard")) {
											// Result "0" means success; the reply also carries a
											// new Token that replaces the stored one before the
											// second request is built.
											if ("0".equals(jsonobject.getString("Result"))) {
												appGlobal.setToken(jsonobject.getString("Token"));
												DialogUtils.closeProgressDialog();
												ToastUtils.ToastSuccess(BindOilUnionCardActivity.this, "绑定成功！");
												// 绑定成功后用卡号重新登录
												JSONObject Params = new JSONObject();
												
												try {
													// The card number is sent as the Logon account,
													// together with the same password the user entered
													// for binding.
													Params.put("Account",UniCardNo.getText().toString());
													Params.put("Action","Logon");
													Params.put("Password",pwd.getText().toString());
												} catch (JSONException e) {
													e.printStackTrace();
												}
										InvokeHttpsService httpsservice = new InvokeHttpsService(
												BindOilUnionCardActivity.this,
												"https://api.service.example/RequestHandler.ashx",
												"key=" + Params.toString(),
												new IProcessServiceReturn() {
											
											@Override
											public void process(String result) {
												// The raw reply is stored when it reports success,
												// and also when it is not valid JSON. In that case
												// the activity stays open.

												try {
													JSONObject json = new JSONObject(
															result);
													// optString returns an empty string when Result or
													// Message is missing, so a reply without them counts
													// as failure rather than throwing.
													if (!"0".equals(json.optString("Result"))) {
														ToastUtils.ToastFailed(BindOilUnionCardActivity.this, json.optString("Message"));
														return;
													}
													appGlobal.setLoginedJson(result);
													appGlobal.setToken(TPublic.getJsonText(json,"Token"));													
													startActivity(new Intent(BindOilUnionCardActivity.this,
															MainActivity.class));
													finish();
												} catch (JSONException e) {
													appGlobal.setLoginedJson(result);
													e.printStackTrace();
												}
											}
										});
								httpsservice.execute(new String[] { toString() });
											} else {
												// On a non-zero Result the server's Message is shown
												// and the user stays on this screen.
												ToastUtils.ToastFailed(BindOilUnionCardActivity.this, jsonobject.getString("Message"));											}
										} else {
											Toast.makeText(BindOilUnionCardActivity.this,
													"返回数据非法",Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										Toast.makeText(BindOilUnionCardActivity.this,
												"返回数据解析失败" + e.getMessage(),Toast.LENGTH_LONG).show();
									}
								}
							}
						});
				// The request body is already set in the constructor; the argument passed here is
				// the activity's own toString.
				httpsservice.execute(new String[] { toString() });
			}
		});
	}
	@Override
	public void doOnCreate() {
	}

}
