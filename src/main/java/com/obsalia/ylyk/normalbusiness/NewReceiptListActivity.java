/*
 * Checks a six-digit year-month typed into the month field, sends an "Invoice" query for that
 * month and shows the returned settlement records in the list. SearchOrder is the click handler:
 * it binds an adapter to the shared datas list, checks the input and starts the HTTPS request. The
 * request's callback parses the reply and refills that same list in place, so the adapter's
 * refresh shows the new rows. Error replies and malformed replies each end in a toast. An
 * invalid-token reply also sends the user to the login screen.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.NewReceiptListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.ReceiptDataBean;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewReceiptListActivity extends BaseActivity {

	private AppGlobal appGlobal;
	private ListView lstOrder;
	private EditText edtMonth;
	private TextView Month;
	private Button btnQuery;
	private ListView listView;
	private Map<String, String> map;
	private NewReceiptListAdapter adapter;
	private List<ReceiptDataBean> datas = new ArrayList<ReceiptDataBean>();

	@Override
	public void init() {
		setTitle("结算查询");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
				R.layout.ui_activity_business_records_content, null);
		layContent.addView(view);

		// ========================初始化参数

		appGlobal = (AppGlobal) getApplicationContext();
		lstOrder = (ListView) findViewById(R.id.lstsettlement);
		Month = (TextView) findViewById(R.id.edtMonth);
	}

	@Override
	public void doOnCreate() {

	}

	public void SearchOrder(View view) {
		// A new adapter is made on every query, but it always wraps the same datas list, which is
		// what the callback later clears and refills.
		adapter = new NewReceiptListAdapter(this, datas);
		lstOrder.setAdapter(adapter);
		String monTime = Month.getText().toString();
		// Example: "201503" passes, since it has length 6, month 03 is within 1..12 and year 2015
		// is at least 2014. "201513" fails the month range and "20153" fails the length check, so
		// both get the "enter a valid date" toast.
		if (monTime.length() == 6
				&& Integer.parseInt(monTime.substring(4, 6)) <= 12
				&& Integer.parseInt(monTime.substring(4, 6)) >= 1) {
			// Years before 2014 are rejected with a toast and no request is sent.
			if (Integer.parseInt(monTime.substring(0, 4)) < 2014) {
				Toast.makeText(this, "您穿越拉！", Toast.LENGTH_SHORT).show();
			} else {
				appGlobal = (AppGlobal) getApplicationContext();

				DialogUtils.showProgressDialog(NewReceiptListActivity.this,
						"正在请求数据...");
				// The JSON text is the value of a single form field named key. Month is taken as
				// typed, which is already known to be six characters.
				String key = "{\"Controller\":\"Business\",\"Action\":\"Invoice\","
						+ "\"Account\":\""
						+ appGlobal.getAccountId()
						+ "\",\"CustomerId\":\""
						+ appGlobal.getCustomerId()
						+ "\",\"Month\":\""
						+ Month.getText()
						+ "\",\"Token\":\""
						+ appGlobal.getToken() + "\"}";
				InvokeHttpsService orderService = new InvokeHttpsService(this,
						"https://app.fuel-service.example/requesthandler.ashx", "key=" + key,
						new IProcessServiceReturn() {

							@Override
							public void process(String result) {

								// The dialog is closed first, so every branch below dismisses it,
								// including a null result.
								DialogUtils.closeProgressDialog();

								if (result == null) {
									Toast.makeText(NewReceiptListActivity.this,
											"请求失败，可尝试重新操作",
											Toast.LENGTH_LONG).show();
								} else {
									try {
										JSONObject jsonObject = new JSONObject(
												result);

										// The reply must echo Action "Invoice". A missing key
										// makes getString throw JSONException, which the catch
										// below turns into a toast.
										if (jsonObject.getString("Action")
												.equals("Invoice")) {

											// Any Result other than "0" is an error. The
											// token-invalid message overwrites the stored token
											// and opens the login screen, and other messages are
											// shown as they are. The return skips the list update
											// either way.
											if (!"0".equals(jsonObject
													.getString("Result"))) {
												if (jsonObject
														.getString("Message")
														.equals("无效的Token")) {
													Toast.makeText(
															NewReceiptListActivity.this,
															"登陆超时，请重新登录！",
															Toast.LENGTH_SHORT)
															.show();
													appGlobal.setToken("");
													Intent iLogin = new Intent(
															NewReceiptListActivity.this,
															NewLoginActivity.class);
													startActivity(iLogin);
												} else {
													Toast.makeText(
															NewReceiptListActivity.this,
															jsonObject
																	.getString("Message"),
															Toast.LENGTH_LONG)
															.show();
												}
												return;
											} else {
												JSONArray array = jsonObject
														.getJSONArray("Data");
												// An empty array only adds a toast. Execution
												// continues, so the list is still cleared and then
												// shows no rows.
												if (array.length() == 0) {
													ToastUtils
															.ToastFailed(NewReceiptListActivity.this,
																	"没有查询到结算信息");
												}
												Log.i("info", "array==List=="
														+ array.toString());
												// fastjson maps each array element onto a
												// ReceiptDataBean. The beans then replace the
												// contents of datas in place rather than creating a
												// new list, which keeps the adapter's reference
												// valid.
												List<ReceiptDataBean> dataBeans = JSON
														.parseArray(
																array.toString(),
																ReceiptDataBean.class);
												datas.clear();
												datas.addAll(dataBeans);
												adapter.notifyDataSetChanged();
											}
										} else {
											Toast.makeText(
													NewReceiptListActivity.this,
													"返回数据非法", Toast.LENGTH_SHORT)
													.show();
										}
									} catch (JSONException e) {
										Toast.makeText(
												NewReceiptListActivity.this,
												"系统异常，请重试",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
				orderService.execute();
			}
		} else {
			Toast.makeText(this, "请输入有效日期", Toast.LENGTH_SHORT).show();
		}
	}
}
