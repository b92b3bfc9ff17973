/*
 * Binds a bank settlement account to a card after the user's phone is confirmed by an SMS code.
 * doOnCreate reads the card from the intent and stops here if that card may not change its
 * account; otherwise it loads the bank list into the spinner and wires up submit. Tapping the
 * send-code link requests an SMS, then starts a 60-second countdown. A timer thread counts down,
 * and Handler messages update the UI thread. The volatile fields mIsWattingCode, mGetCodeSeconds
 * and mTimerTask are shared between the two threads. submit posts the binding and opens
 * BindStateActivity with the outcome.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BankInfo;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSettlementActivity extends BaseActivity {
	private TextView CardNo;
	private EditText BankCard;
	private EditText name;
	private EditText phoneEditText;
	private EditText codeEditText;
	private Spinner bank;
	private CheckBox checkBox;
	private Button submit;
	private TextView sendMessageTextView;
	/**
	 * Saved when a code is requested and sent again in submit, so the number that got the code is
	 * the one submitted even if the field is later edited.
	 */
	private String phoneString = "";
	private Timer mTimer = null;
	private TextView timeTextView;
	private Handler mHandler = null;
	/**
	 * Each running task loops only while it is still the current task, so replacing or clearing
	 * this field ends the old loop.
	 */
	private volatile TimerTask mTimerTask = null;
	private volatile boolean mIsWattingCode = false;
	/**
	 * Seconds left in the countdown; the timer thread decrements it and the handler reads it to
	 * update the label.
	 */
	private volatile int mGetCodeSeconds = 60;
	private AppGlobal appGlobal;
	/**
	 * mList holds bank names and CodeList the matching codes at the same index; addData fills both
	 * and onItemSelected reads both by position.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>();
	BankInfo bankInfo;
	String BanknameString;
	String BankCodeString;
	private CardInfoBean bean;
	ArrayAdapter<String> adapter1;
	String CardNoString="";

	@Override
	public void init() {
		setTitle("绑定银行卡");
	}

	@Override
	public void fillContentView() {
		View view = this.getLayoutInflater().inflate(
				R.layout.activity_bind_settlement, null);
		layContent.addView(view);
		CardNo = (TextView) view.findViewById(R.id.txtCardNo_bind_CardNo);
		BankCard = (EditText) view.findViewById(R.id.txtCardNo_bind_BankCard);
		name = (EditText) view.findViewById(R.id.txtCardNo_bindName);
		phoneEditText = (EditText) view.findViewById(R.id.txtCardNo_bindPhone);
		codeEditText = (EditText) view
				.findViewById(R.id.txtCardNo_bindYanzhengma);
		bank = (Spinner) view.findViewById(R.id.spCardNo_bindBank);
		checkBox = (CheckBox) view.findViewById(R.id.check_gobind_confirm);
		submit = (Button) view.findViewById(R.id.btn_submit_bind);
		sendMessageTextView = (TextView) view.findViewById(R.id.getCode);
		appGlobal = (AppGlobal) getApplicationContext();
		timeTextView = (TextView) view.findViewById(R.id.time);
		sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message takes the default branch, so what is shown depends only on
				// mIsWattingCode and the count.
				switch (msg.what) {
				default:
					// The count is read when the message is handled, so the label may already show
					// the next, lower value. For example, a message sent at 5 can display 4.
					if (mIsWattingCode) {
						timeTextView.setText("   " + mGetCodeSeconds + "秒 ");
						codeEditText.setEnabled(true);
						sendMessageTextView.setEnabled(false);
					} else {
						// Countdown ended: reset the label to 60 and lock the code field until a
						// new code is requested.
						mGetCodeSeconds = 60;
						timeTextView.setText("   "
								+ String.valueOf(mGetCodeSeconds )+ "秒");
						codeEditText.setEnabled(false);
						sendMessageTextView.setEnabled(true);
						mTimer.cancel();
					}
					break;
				}
			}
		};
		sendMessageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneString = phoneEditText.getText().toString();
				// The request is sent only if the number is non-empty and passes
				// TPublic.isPhoneNumber.
				if (phoneString.equals("")
						|| !TPublic.isPhoneNumber(phoneString)) {
					ToastUtils.ToastFailed(BindSettlementActivity.this,
							"请输入合法手机号");
				} else {
					DialogUtils.showProgressDialog(
							BindSettlementActivity.this, "正在请求验证码...");
					// SendSms is sent with type "03" and empty OpenId and CardNo; only the phone
					// number varies.
					String sType = "03";
					String paramter = "{\"Action\":\"SendSms\",\"OpenId\":\"\",\"CardNo\":\"\",\"CellPhoneNumber\":\""
							+ phoneString + "\",\"Type\":\"" + sType + "\"}";

					InvokeHttpsService httpsservice = new InvokeHttpsService(
							BindSettlementActivity.this,
							"https://api.service.example/RequestHandler.ashx", "key="
									+ paramter, new IProcessServiceReturn() {

								@Override
								public void process(String requestresult) {
									DialogUtils.closeProgressDialog();
									if (requestresult == null) {

										ToastUtils.ToastFailed(BindSettlementActivity.this, "请求失败，可尝试重新操作");
									} else {
										JSONObject jsonobject;

										try {
											jsonobject = new JSONObject(
													requestresult);
											if (jsonobject.getString("Action")
													.equals("SendSms")) {
												if ("0".equals(jsonobject.getString("Result"))) {
													ToastUtils.ToastSuccess(BindSettlementActivity.this, "验证码已发送，请注意查收短信");
													// Any earlier countdown is stopped first so that
													// only one timer task runs. The count is then reset
													// to 60 before the flag is raised, so the new task
													// starts from 60.
													stopTimer();
													mGetCodeSeconds = 60;
													codeEditText.setEnabled(true);
													mIsWattingCode = true;
													startTimer();
												} else {
													Toast.makeText(
															BindSettlementActivity.this,
															jsonobject.getString("Message"),
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(BindSettlementActivity.this,
														"返回数据非法",Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											System.out.println(requestresult);	
											ToastUtils.ToastFailed(BindSettlementActivity.this, "返回数据解析失败");
										}
									}
								}
							});
					httpsservice.execute(new String[] {});

				}

			}
		});

	}

	@Override
	public void doOnCreate() {
		// The card arrives as a serializable "map" extra. This method uses CardNo, bank and
		// submit, so fillContentView must already have bound those views.
		bean= (CardInfoBean) getIntent().getSerializableExtra("map");
		// A card of type "2" that already has a bank account gets only an exit dialog; none of the
		// form's listeners are set, so nothing can be submitted.
		if (!TextUtils.isEmpty(bean.getBankInfo().getBankAccount())&&bean.getCardType().equals("2")) {
			CustomDialog.Builder aBuilder = new CustomDialog.Builder(BindSettlementActivity.this);
			aBuilder.setMessage("检测到您已经绑定银行卡\n不记名卡用户不能修改结算账户").setNegativeButton("退出", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setTitle("提示");
			aBuilder.create().show();
		}else {
			CardNoString =bean.getCardNo();
			CardNo.setText(CardNoString);
			addData();
			bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Name and code are taken from the same position, which works only because
					// addData fills both lists in the same order.
					BanknameString=mList.get(position);
					BankCodeString=CodeList.get(position);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm box must be checked, and bank card number and holder name must
					// be non-empty. Phone and SMS code are not checked here and are sent as they
					// are.
					if (checkBox.isChecked()) {
						if (BankCard.getText().toString().equals("")) {
							ToastUtils.ToastFailed(BindSettlementActivity.this, "请输入银行卡号");
						}else if (name.getText().toString().equals("")) {
							ToastUtils.ToastFailed(BindSettlementActivity.this, "请输入持卡人姓名");
						}else {
							submit();
						}
					}else {
						ToastUtils.ToastFailed(BindSettlementActivity.this, "请确认无误后再提交");
					}
				}
			});
		}

	}

	private void startTimer() {
		// Timer and task are created only if absent; stopTimer nulls both, so after a stop a fresh
		// Timer and task are built.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					// 每秒通知界面刷新倒计时，计数到 0 时结束等待
					while (mIsWattingCode && mTimerTask == this) {
						mHandler.sendEmptyMessage(0);
						if (mGetCodeSeconds > 0) {
							mGetCodeSeconds--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
							continue;
						}
						mIsWattingCode = false;
						mHandler.sendEmptyMessage(0);
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			// The task runs once after a one-second delay, and its own loop carries the whole
			// countdown.
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the countdown loop. Removing queued messages keeps the handler
		// from touching views after the activity is gone.
		mIsWattingCode = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	public void addData() {
		try {
			// The bank list is read from Banks.List in AppGlobal's base JSON. If parsing fails,
			// the exception is printed and the spinner stays empty.
			JSONObject baseJson = new JSONObject(appGlobal.getBaseJson());
			JSONObject Banks = baseJson.getJSONObject("Banks");
			JSONArray List = Banks.getJSONArray("List");
			for (int i = 0; i < List.length(); i++) {
				JSONObject json1 = List.getJSONObject(i);
				String Name = json1.getString("Name");
				String Code=json1.getString("Code");
				bankInfo=new BankInfo();
				bankInfo.setBank(Name);
				mList.add(Name);
				CodeList.add(Code);
			}
			bank.setSelection(0, true);
			adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mList);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bank.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();
			Log.e("2size=",mList.size()+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void submit() {
		
		DialogUtils.showProgressDialog(BindSettlementActivity.this, "正在提交..");
		AppGlobal appGlobal = (AppGlobal) getApplicationContext();
		// Only the user-typed fields are escaped with JSONObject.quote. Bank name and code come
		// from the spinner and are inserted raw, so they are the text "null" if no item was
		// selected.
		String url = "{\"Action\":\"BindSettlementUserInfo\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"CardNo\":\"" + CardNoString
				+ "\",\"Bank\":\"" + BanknameString + "\",\"BankCode\":\""+BankCodeString+"\",\"BankAccount\":"
				+ JSONObject.quote(BankCard.getText().toString()) + ",\"Name\":"
				+ JSONObject.quote(name.getText().toString()) + ",\"CellPhoneNumber\":"
				+ JSONObject.quote(phoneString) + ",\"ValidationCode\":"
				+ JSONObject.quote(codeEditText.getText().toString()) + ",\"Token\":\"" + appGlobal.getToken() + "\",\"BankCode\":\""+BankCodeString+"\"}";
		
		InvokeHttpsService httpsservice = new InvokeHttpsService(
				BindSettlementActivity.this,
				"https://api.service.example/RequestHandler.ashx", "key=" + url,
				new IProcessServiceReturn() {

					@Override
					public void process(String requestresult) {
						DialogUtils.closeProgressDialog();
						if (requestresult == null) {

							Toast.makeText(BindSettlementActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();

						} else {
							JSONObject jsonobject;
							try {
								jsonobject = new JSONObject(requestresult);
								String sAction = jsonobject.getString("Action");
								// BindStateActivity is opened for every parsed reply. Its "result"
								// extra is "0" on success and "1" otherwise, and this activity
								// finishes in both cases.
								Intent intent = new Intent(BindSettlementActivity.this, BindStateActivity.class);
								if (sAction.equals("BindSettlementUserInfo")) {
									if ("0".equals(jsonobject.getString("Result"))) {
										// Success replaces the stored token and passes the entered
										// details to the state screen for display.
										appGlobal.setToken(jsonobject.getString("Token"));
										intent.putExtra("bankNo",BankCard.getText().toString());
										intent.putExtra("bankName",BanknameString);
										intent.putExtra("phoneString",phoneString);
										intent.putExtra("name",name.getText().toString());
										intent.putExtra("CardNo",CardNoString);
										intent.putExtra("result","0");
										startActivity(intent);
										finish();
									} else {
										intent.putExtra("result","1");
										startActivity(intent);
										Toast.makeText(BindSettlementActivity.this,
												jsonobject.getString("Message"),Toast.LENGTH_LONG).show();
										finish();
									}
								} else {
									// If the reply has another Action, it is treated as a failure,
									// and the reply's Message is still shown.
									intent.putExtra("result","1");
									startActivity(intent);
									Toast.makeText(BindSettlementActivity.this,
											jsonobject.getString("Message"),Toast.LENGTH_LONG).show();
									finish();
								}
							} catch (JSONException e) {
								System.out.println(requestresult);	
								Toast.makeText(BindSettlementActivity.this,
										"返回数据解析失败" + e.getMessage(),Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		httpsservice.execute(new String[] {});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed to the base class. Any other key returns
		// false, so it is left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
