/*
 * Shows an order's trade number and amount, lets the user pick one of two payment channels, and
 * asks the server to start payment for that order. confirmToPay sends the account, customer and
 * token from AppGlobal plus the trade number and the chosen pay mode. It keeps the returned
 * TradeNo, TN, CardNo and OilType in fields. With mode "02" the TN is put into a page URL opened
 * in KuaiqianPayAct under request code 11; with "01" it is handed to the UnionPay plugin.
 * onActivityResult reads the outcome and opens a success or failure screen built from the stored
 * fields.
 */
package com.obsalia.ylyk.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.BuyOilSuccessActivity;
import com.obsalia.ylyk.BuyOilSuccessActivity2;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.adapter.MySpinerPackagesAdapter;
import com.obsalia.ylyk.buycard.KuaiqianPayAct;
import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingPayActivity extends BaseActivity {
	private List<CardInfoBean> CardList;
	private RadioButton rbKuaiqian, rbYinLian;
	private RadioButton rb1, rb2;
	private List<String> dataList2;
	private List<Map<String, String>> oilList;
	private TextView txtTotalMoney, txtDiscountMoney, tv2;
	/**
	 * TradeNo, TN, CardNo and OilType are set only from a successful Pay response and read later
	 * by onActivityResult; until then they are null, except TN, which starts empty.
	 */
	private String Limitation, TradeNo, TN = "", CardNo, OilType;
	private TextView mLimitation;
	private AppGlobal appGlobal;
	// "02" = Kuaiqian, "01" = UnionPay
	private String mSeletedThirdPaymentIndex = "02";
	private Button button;
	/**
	 * Lowercase tradeNo comes from the launching intent and is what confirmToPay sends; uppercase
	 * TradeNo is the server's copy used after payment.
	 */
	private String tradeNo;
	private TextView tv1;
	private String Amount;
	private String payWay = "02";
	private ArrayList<OilBean> listOil = new ArrayList<OilBean>();
	private List<String> listCardNo = new ArrayList<String>();
	private MySpinerPackagesAdapter adapter;
	private List<String> listName;
	private MyCustomSpinnerAdapter adaptercard;
	private String idString;

	@Override
	public void init() {
		setTitle("\u63d0\u4ea4\u8ba2\u5355");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		// The order layout goes into the base activity's layContent container, so the findViewById
		// lookups below find views from this inflated layout.
		View layout = getLayoutInflater().inflate(
				R.layout.ui_activity_buy_oil_content, null);
		layContent.addView(layout);
		appGlobal = (AppGlobal) getApplicationContext();
		tv1 = (TextView) findViewById(R.id.dingdanbianhao_id);
		tv2 = (TextView) findViewById(R.id.txtToPayMoney1);
		rb1 = (RadioButton) findViewById(R.id.rbKuaiqian1);
		rb2 = (RadioButton) findViewById(R.id.rbYinlian1);
		button = (Button) findViewById(R.id.btnBuy1);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String aString = tv2.getText().toString();
				// Empty text is rejected before parsing, and a negative amount such as "-1" also
				// stops here. A value such as "12.50" passes. Neither rejected case contacts the
				// server.
				if (aString.isEmpty() || Float.parseFloat(aString) < 0) {
					ToastUtils.ToastFailed(ShoppingPayActivity.this,
							"\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u7a33\u5b9a");
					return;
				}
				// Both checks run in order, so rb2 wins if both are checked. If neither is
				// checked, the previous code is kept, which is "02" initially.
				if (rb1.isChecked()) {
					mSeletedThirdPaymentIndex = "02";
				}

				if (rb2.isChecked()) {
					mSeletedThirdPaymentIndex = "01";
				}
				confirmToPay();
			}
		});
	}

	@Override
	public void doOnCreate() {
		Intent i = getIntent();
		// tv1 and tv2 must already have been found by fillContentView before these extras are
		// shown.
		tradeNo = i.getStringExtra("TradeNo");
		Amount = i.getStringExtra("Amount");
		tv1.setText(tradeNo);
		tv2.setText(Amount);

	}

	public void confirmToPay() {
		// This dialog is closed only inside the response callback below.
		DialogUtils.showProgressDialog(ShoppingPayActivity.this,
				"\u6b63\u5728\u8fdb\u884c\u652f\u4ed8...");
		// The body is a hand-built JSON string sent as a form field named key. PayMode carries the
		// channel code picked in the click handler.
		String param = "{\"Controller\":\"Buying\",\"Action\":\"Pay\",\"Account\":\""
				+ appGlobal.getAccountId()
				+ "\",\"CustomerId\":\""
				+ appGlobal.getCustomerId()
				+ "\",\"TradeNo\":\""
				+ tradeNo
				+ "\",\"PayMode\":\""
				+ mSeletedThirdPaymentIndex
				+ "\",\"Token\":\""
				+ appGlobal.getToken() + "\"}";
		InvokeHttpsService httpsService = new InvokeHttpsService(
				ShoppingPayActivity.this,
				"https://app.fuelshop.example/requesthandler.ashx", "key=" + param,
				new IProcessServiceReturn() {
					@Override
					public void process(String arg0) {
						DialogUtils.closeProgressDialog();
						// A null reply means the request failed; only a toast is shown, and the
						// user can tap the button again.
						if (arg0 == null) {
							Toast.makeText(ShoppingPayActivity.this,
									"\u8bf7\u6c42\u5931\u8d25\uff0c\u53ef\u5c1d\u8bd5\u91cd\u65b0\u64cd\u4f5c",
									Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(arg0);
								// getString and getJSONObject throw if Action or Data is missing,
								// which ends in the catch toast. optString for CardNo and OilType
								// returns an empty string instead.
								String sAction = json.getString("Action");
								JSONObject sData = json.getJSONObject("Data");

								if (sAction.equals("Pay")) {
									// Result "0" is success. Any other value shows the server's
									// Message and opens PayResult_Failed, while this screen stays
									// open underneath.
									if ("0".equals(json.getString("Result"))) {
										TradeNo = sData.getString("TradeNo");
										TN = sData.getString("TN");
										CardNo = sData.optString("CardNo");
										OilType = sData.optString("OilType");
										// For the Kuaiqian path, the TN is appended as the tn
										// query parameter. Request code 11 makes onActivityResult
										// query the order status afterwards.
										if (mSeletedThirdPaymentIndex.equals("02")) {
											String cUrl = "https://wx.fuelshop.example/Bill99/Pay.aspx?tn="
													+ TN;
											Intent intent = new Intent(
													ShoppingPayActivity.this,
													KuaiqianPayAct.class);
											Bundle bundle = new Bundle();
											bundle.putString("url", cUrl);
											intent.putExtras(bundle);
											startActivityForResult(intent, 11);
										} else if ("01"
												.equals(mSeletedThirdPaymentIndex)) {
											// The last argument, "00", is passed straight through
											// as the plugin's mode argument.
											doStartUnionPayPlugin(
													ShoppingPayActivity.this, TN,
													"00");
										}
									} else {
										LogUtils.e("\u5565\u60c5\u51b5"
												+ json.getString("Message"));
										Toast.makeText(ShoppingPayActivity.this,
												json.getString("Message"),
												Toast.LENGTH_SHORT).show();
										Intent it = new Intent(
												ShoppingPayActivity.this,
												PayResult_Failed.class);
										startActivity(it);
									}
								} else {
									Toast.makeText(ShoppingPayActivity.this,
											"\u6570\u636e\u975e\u6cd5\uff0c\u8bf7\u91cd\u8bd5",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(ShoppingPayActivity.this,
										"\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		httpsService.execute();
	}

	public void doStartUnionPayPlugin(Activity activity, String tn,
			String mode) {
		// Only the return values 2 and -1 lead to the install prompt; for any other value nothing
		// further happens here.
		int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
		// plugin missing or needs an upgrade
		if (ret == 2 || ret == -1) {
			Log.e("TAG", " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("\u63d0\u793a");
			builder.setMessage("\u5b8c\u6210\u8d2d\u4e70\u9700\u8981\u5b89\u88c5\u94f6\u8054\u652f\u4ed8\u63a7\u4ef6\uff0c\u662f\u5426\u5b89\u88c5\uff1f");
			// installUPPayPlugin is attached to the negative button, and the positive button only
			// dismisses, leaving the order unpaid.
			builder.setNegativeButton("\u786e\u5b9a",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx
									.installUPPayPlugin(ShoppingPayActivity.this);
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("\u53d6\u6d88",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	// 10: UnionPay plugin result, 11: Kuaiqian page result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first shows this dialog. Code 10 and unknown codes close it at the end of
		// the method, while code 11 returns before that close.
		DialogUtils.showProgressDialog(ShoppingPayActivity.this,
				"\u6b63\u5728\u83b7\u53d6\u8ba2\u5355\u652f\u4ed8\u72b6\u6001...");
		Log.i("info", "\u652f\u4ed8\u8fd4\u56de\u6570\u636e++++++requestCode=" + requestCode
				+ "++++resultCode=" + resultCode + "+++++data=" + data);
		if (requestCode == 10) {
			// With no data from the plugin, the dialog is closed and nothing else happens.
			if (data == null) {
				DialogUtils.closeProgressDialog();
				return;
			}
			// pay_result is compared ignoring case against success, fail and cancel; any other
			// value leaves the screen unchanged.
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				// getIsPhysical "00" picks BuyOilSuccessActivity and any other value picks
				// BuyOilSuccessActivity2. Both get the same extras, with oilAmount taken from
				// AppGlobal's total oil and Limitation fixed at "100".
				if (appGlobal.getIsPhysical().equals("00")) {
					Intent i = new Intent(ShoppingPayActivity.this,
							BuyOilSuccessActivity.class);
					i.putExtra("CardNo", CardNo);
					i.putExtra("oilAmount", String.valueOf(appGlobal.getTotalOil()));
					i.putExtra("oilTypeId", OilType);
					i.putExtra("TradeNo", TradeNo);
					i.putExtra("Limitation", "100");
					startActivity(i);
				} else {
					Intent i = new Intent(ShoppingPayActivity.this,
							BuyOilSuccessActivity2.class);
					i.putExtra("CardNo", CardNo);
					i.putExtra("oilAmount", String.valueOf(appGlobal.getTotalOil()));
					i.putExtra("oilTypeId", OilType);
					i.putExtra("TradeNo", TradeNo);
					i.putExtra("Limitation", "100");
					startActivity(i);
				}
				// Finishing here removes the pay page from the back stack, so going back from the
				// success screen does not return to it.
				finish();
			} else if (str.equalsIgnoreCase("fail")) {
				Intent i = new Intent(ShoppingPayActivity.this,
						PayResult_Failed.class);
				i.putExtra("TradeNo", TradeNo);
				startActivity(i);
				finish();
			} else if (str.equalsIgnoreCase("cancel")) {
				Toast.makeText(ShoppingPayActivity.this, "\u7528\u6237\u53d6\u6d88\u4e86\u652f\u4ed8",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 11) {
			// This request is built with JSONObject and carries only Controller, Action and
			// TradeNo, with no account, customer or token.
			JSONObject parm = new JSONObject();
			try {
				parm.put("Controller", "Buying");
				parm.put("Action", "GetOrderStatus");
				parm.put("TradeNo", TradeNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			InvokeHttpsService mQueryOrderState = new InvokeHttpsService(
					ShoppingPayActivity.this,
					"https://app.fuelshop.example/requesthandler.ashx", "key="
							+ parm.toString(), new IProcessServiceReturn() {
						@Override
						public void process(String serviceReturnString) {

							Log.i("info", "\u67e5\u8be2\u652f\u4ed8\u72b6\u6001++++"
									+ serviceReturnString);
							// A null or empty reply shows a network toast.
							if (serviceReturnString != null
									&& serviceReturnString.length() > 0) {
								try {
									JSONObject json = new JSONObject(
											serviceReturnString);
									JSONObject Data = json
											.getJSONObject("Data");
									String cStatus = Data.getString("Status");
									// Status "00" (not yet paid) only shows a toast and leaves the
									// screen open. "02" opens a success screen and finishes. "01"
									// opens PayResult_Failed. Any other code, for example "03", is
									// shown in parentheses after the failure text and also opens
									// PayResult_Failed. Neither failure path finishes this screen.
									if (cStatus.equals("00")) {
										Toast.makeText(
												ShoppingPayActivity.this,
												"\u8ba2\u5355\u5c1a\u672a\u652f\u4ed8",
												Toast.LENGTH_SHORT).show();
									} else if (cStatus.equals("02")) {
										Toast.makeText(
												ShoppingPayActivity.this,
												"\u8ba2\u5355\u5df2\u6210\u529f\u652f\u4ed8",
												Toast.LENGTH_SHORT).show();
										Log.i("info",
												"\u8ba2\u5355\u5df2\u6210\u529f\u652f\u4ed8\u540e\u8bfb\u53d6++\u5361\u7c7b\u578b++++++"
														+ appGlobal
																.getIsPhysical());
										// The same physical-card test and extras as the code 10
										// success path, so both channels reach identical success
										// screens.
										if (appGlobal.getIsPhysical().equals(
												"00")) {
											Intent i = new Intent(
													ShoppingPayActivity.this,
													BuyOilSuccessActivity.class);
											i.putExtra("CardNo", CardNo);
											i.putExtra("oilAmount", String.valueOf(appGlobal.getTotalOil()));
											i.putExtra("oilTypeId", OilType);
											i.putExtra("TradeNo", TradeNo);
											i.putExtra("Limitation", "100");
											startActivity(i);
										} else {
											Intent i = new Intent(
													ShoppingPayActivity.this,
													BuyOilSuccessActivity2.class);
											i.putExtra("CardNo", CardNo);
											i.putExtra("oilAmount", String.valueOf(appGlobal.getTotalOil()));
											i.putExtra("oilTypeId", OilType);
											i.putExtra("TradeNo", TradeNo);
											i.putExtra("Limitation", "100");
											startActivity(i);
										}
										finish();
									} else if (cStatus.equals("01")) {
										Toast.makeText(
												ShoppingPayActivity.this,
												"\u8ba2\u5355\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT)
												.show();
										Intent i = new Intent(
												ShoppingPayActivity.this,
												PayResult_Failed.class);
										i.putExtra("TradeNo", TradeNo);
										startActivity(i);
									} else {
										Toast.makeText(
												ShoppingPayActivity.this,
												"\u8ba2\u5355\u652f\u4ed8\u5931\u8d25" + "(" + cStatus
														+ ")", Toast.LENGTH_SHORT)
												.show();
										Intent i = new Intent(
												ShoppingPayActivity.this,
												PayResult_Failed.class);
										i.putExtra("TradeNo", TradeNo);
										startActivity(i);
									}
								} catch (JSONException e) {
									Toast.makeText(ShoppingPayActivity.this,
											"\u7cfb\u7edf\u5f02\u5e38\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(ShoppingPayActivity.this,
										"\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_SHORT).show();
							}
						}
					});
			mQueryOrderState.execute();
			// Returning here skips the final dialog close, since the status query is still
			// running.
			return;
		}
		DialogUtils.closeProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AppGlobal appGlobal = (AppGlobal) getApplicationContext();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			appGlobal.setTabId(tabId);
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
