/*
 * Activates a new card by binding a settlement bank account to it. fillContentView must run before
 * doOnCreate, because it finds the views and reads appGlobal. fillContentView builds the form,
 * fills in the phone number, and sets up the SMS code request; a successful request starts a
 * countdown in which a TimerTask posts messages to a Handler. doOnCreate fills the bank spinner
 * from AppGlobal's base JSON, reloads the branch spinner from the server on each bank selection,
 * and checks the form before submit. submit sends every field in one ActiveCard request, and on
 * success it returns to login.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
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
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.Base64Utils;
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

/**
 * 新卡激活：绑定结算卡
 */
public class NewBindSettlementActivity extends BaseActivity {

	/**
	 * Bank spinner; a position in it indexes both mList and CodeList.
	 */
	private Spinner bank;
	private TextView CardNo;
	private EditText BankCard;// 结算卡
	private EditText name;
	private EditText phoneEditText;
	private EditText codeEditText;// 验证码
	private Button submit;// 提交
	private TextView sendMessageTextView;
	private EditText txtManagerId;
	private EditText txtCardNo_password;// 密码
	/**
	 * Number captured when the verification code is requested.
	 */
	private String phoneString = "";
	private TextView timeTextView;// 验证码对应的时间
	private Timer mTimer = null;
	private Handler mHandler = null;
	/**
	 * Volatile because the timer thread reads it in its loop condition while stopTimer replaces
	 * it, so a running task sees that it is no longer current.
	 */
	private volatile TimerTask mTimerTask = null;
	/**
	 * True while the countdown runs; the Handler uses it to choose between showing the count and
	 * resetting the controls.
	 */
	private boolean mIsWattingCode = false;
	/**
	 * Seconds left, decremented on the timer thread and read by the Handler when it refreshes the
	 * label.
	 */
	private int mGetCodeSeconds = 60;
	ArrayAdapter<String> adapter1;
	BankInfo bankInfo;
	private AppGlobal appGlobal;
	private CardInfoBean bean;
	private Spinner spCardNo_fenbindBank;
	ArrayAdapter<String> adapter2;
	private String branch;
	/**
	 * Bank names and bank IDs are appended together by addData, so the same position in mList and
	 * CodeList refers to the same bank; list holds branch names for the selected bank.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>(); 
	private List<String> list = new ArrayList<String>(); 
	private CheckBox checkBox;

	@Override
	public void init() {
		this.setTitle("新卡激活");
	}

	@Override
	public void fillContentView() {
		// Inflated without a parent, then added to layContent, the content container inherited
		// from BaseActivity.
		View view = getLayoutInflater().inflate(R.layout.activity_bind_settlement, null);
		layContent.addView(view);
		CardNo = (TextView) view.findViewById(R.id.txtCardNo_bind_CardNo);
		BankCard = (EditText) view.findViewById(R.id.txtCardNo_bind_BankCard);
		name = (EditText) view.findViewById(R.id.txtCardNo_bindName);
		phoneEditText = (EditText) view.findViewById(R.id.txtCardNo_bindPhone);
		codeEditText = (EditText) view
				.findViewById(R.id.txtCardNo_bindYanzhengma);
		bank = (Spinner) view.findViewById(R.id.spCardNo_bindBank);
		spCardNo_fenbindBank = (Spinner) view
				.findViewById(R.id.spCardNo_fenbindBank);
		checkBox = (CheckBox) view.findViewById(R.id.check_gobind_confirm);
		submit = (Button) view.findViewById(R.id.btn_submit_bind);
		txtManagerId = (EditText) view.findViewById(R.id.txtManagerId);
		txtCardNo_password = (EditText) view
				.findViewById(R.id.txtCardNo_password);
		sendMessageTextView = (TextView) view.findViewById(R.id.getCode);
		// The application object supplies the stored phone, base JSON, card list, account ID and
		// customer ID.
		appGlobal = (AppGlobal) getApplicationContext();
		timeTextView = (TextView) view.findViewById(R.id.time);
		
		// Underlined so the get-code text reads as a link.
		sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		phoneEditText.setText(appGlobal.getPhone());
		// A blank stored phone enables the field so the user can type a number; otherwise the
		// field keeps its layout state.
		if ("".equals(phoneEditText.getText().toString().trim())) {
			phoneEditText.setEnabled(true);
		}

		// Created without a looper argument, so it runs on the thread that calls fillContentView.
		// Each empty message from the timer task refreshes the UI: during the countdown it shows
		// the seconds and disables the get-code link, and afterwards it resets the count to 60,
		// disables the code field, re-enables the link and cancels the timer.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mIsWattingCode) {
					timeTextView.setText("   " + mGetCodeSeconds + "秒 ");
					codeEditText.setEnabled(true);
					sendMessageTextView.setEnabled(false);

				} else {
					mGetCodeSeconds = 60;
					timeTextView.setText("   " + mGetCodeSeconds + "秒");
					codeEditText.setEnabled(false);
					sendMessageTextView.setEnabled(true);
					// mTimer stays non-null after this cancel; the resend path calls stopTimer
					// first, which nulls it so a fresh Timer is built.
					mTimer.cancel();
				}
			}
		};

		// 获取验证码
		sendMessageTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneString = phoneEditText.getText().toString();
				// Only a non-empty number that passes TPublic.isPhoneNumber is sent; anything else
				// shows an error toast.
				if (!phoneString.equals("")
						&& TPublic.isPhoneNumber(phoneString)) {

					DialogUtils.showProgressDialog(
							NewBindSettlementActivity.this, "正在请求验证码...");
					// The request is a JSON text built by concatenation and posted as the form
					// field key=..., the same shape as the GetBranch and ActiveCard calls.
					String arg = "{\"Controller\":\"Common\"," + "\"Action\":"
							+ "\"SendSms\"," + "\"Phone\":" + "\"" + phoneString
							+ "\"," + "\"SMSTemplateCode\":\"08\"" + "}";

					InvokeHttpsService httpsService = new InvokeHttpsService(
							NewBindSettlementActivity.this,
							"https://app.example/requesthandler.ashx", "key=" + arg,
							new IProcessServiceReturn() {
								@Override
								public void process(String arg0) {
									DialogUtils.closeProgressDialog();
									// A null reply is treated as a failed request.
									if (null == arg0) {
										ToastUtils
												.ToastFailed(
														NewBindSettlementActivity.this,
														"请求失败，可尝试重新操作");
									} else {
										try {
											final JSONObject json = new JSONObject(
													arg0);
											final String sAction = json
													.getString("Action");
											// A reply is only accepted when its Action echoes
											// SendSms; a Result of "0" means the code was sent.
											if (sAction.equals("SendSms")) {
												String sResult = json
														.getString("Result");
												if ("0".equals(sResult)) {
													ToastUtils
															.ToastSuccess(
																	NewBindSettlementActivity.this,
																	"验证码已发送，请注意查收短信");
													// A cancelled Timer cannot schedule again, so the
													// old timer and task are dropped first; a resend
													// therefore restarts cleanly from 60.
													stopTimer();
													mGetCodeSeconds = 60;
													codeEditText.setEnabled(true);
													// Must be set before startTimer, because the task's
													// loop exits at once while this flag is false.
													mIsWattingCode = true;
													startTimer();
												} else {
													Toast.makeText(NewBindSettlementActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(
														NewBindSettlementActivity.this,
														"返回数据非法",
														Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											// A parse failure prints the raw reply before showing
											// a generic error.
											System.out.println(arg0);
											ToastUtils
													.ToastFailed(
															NewBindSettlementActivity.this,
															"系统异常，请重试");
										}

									}
								}
							});
					httpsService.execute();
				} else {
					ToastUtils.ToastFailed(NewBindSettlementActivity.this,
							"请输入合法手机号");
				}

			}
		});
	}

	@Override
	public void doOnCreate() {
		Log.i("info", "bean++++++++++++++" + bean);
		// Shows the first card in AppGlobal's card list; get(0) requires that list to be
		// non-empty.
		CardNo.setText(appGlobal.getCardListBean().getCardInfo().get(0).getCardNo());
		// Kept for submit, which sends it as CardNo.
		CardNoString = CardNo.getText().toString();
		addData();
		// Default bank before any selection; get(0) throws IndexOutOfBoundsException if addData
		// added no banks.
		BanknameString = mList.get(0);
		BankCodeString = CodeList.get(0);
		bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Updates the selected bank, then fetches its branches by BankID.
				BanknameString = mList.get(position);
				BankCodeString = CodeList.get(position);
				DialogUtils.showProgressDialog(
						NewBindSettlementActivity.this, "正在获取分行..");
				AppGlobal appGlobal = (AppGlobal) getApplicationContext();
				String arg = "{\"Controller\":\"Common\"," + "\"Action\":"
						+ "\"GetBranch\"," + "\"BankID\":\""
						+ BankCodeString + "\"" + "}";
				InvokeHttpsService httpsService = new InvokeHttpsService(
						NewBindSettlementActivity.this,
						"https://app.example/requesthandler.ashx", 
						"key=" + arg,
						new IProcessServiceReturn() {
							
							@Override
							public void process(String arg0) {
								DialogUtils.closeProgressDialog();
								if (null == arg0) {
									Toast toast = Toast.makeText(NewBindSettlementActivity.this, "请求失败，可尝试重新操作",
											Toast.LENGTH_LONG);
									toast.show();

								} else {
									try {
										JSONObject json = new JSONObject(arg0);
										String sAction = json
												.getString("Action");
										if (sAction.equals("GetBranch")) {
											String sResult = json
													.getString("Result");
											if ("0".equals(sResult)) {
												JSONArray array = json
														.getJSONArray("Data");
												// The branch list is cleared and refilled in place,
												// and a new adapter is then built over it, so branch
												// indices follow the latest reply.
												list.clear();
												for (int i = 0; i < array
														.length(); i++) {
													String str1 = array
															.getString(i);
													list.add(str1);

												}
												spCardNo_fenbindBank
														.setSelection(0,
																true);
												
												adapter2 = new ArrayAdapter<String>(
														NewBindSettlementActivity.this,
														android.R.layout.simple_spinner_item,
														list);

												// 设置下拉列表的风格
												adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

												// 将adapter 绑定到spinner
												spCardNo_fenbindBank
														.setAdapter(adapter2);

												adapter2.notifyDataSetChanged();

											} else {

												Toast toast = Toast
														.makeText(
																NewBindSettlementActivity.this,
																"系统异常"
																		+ json.getString("Message"),
																Toast.LENGTH_LONG);
												toast.show();

											}
										} else {
											Toast toast = Toast
													.makeText(
															NewBindSettlementActivity.this,
															json.getString("Message"),
															Toast.LENGTH_LONG);
											toast.show();
										}
									} catch (JSONException e) {
										System.out.println(arg0);
										Toast toast = Toast.makeText(
												NewBindSettlementActivity.this, "系统异常，请重试！",
												Toast.LENGTH_LONG);
										toast.show();
									}

								}
								
							}

							
						});
				httpsService.execute();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		spCardNo_fenbindBank
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// branch only changes when a branch is selected; until then it keeps its
						// previous value, which starts as null.
						branch = list.get(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		 submit.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 // Gate order: the confirm box must be checked, then the bank card and holder name
			 // must be non-empty; submit() then checks the manager ID and the code.
			 if (checkBox.isChecked()) {
                 if (BankCard.getText().toString().equals("")) {
                     ToastUtils.ToastFailed(NewBindSettlementActivity.this, "请输入银行卡号");
                 } else if (name.getText().toString().equals("")) {
                     ToastUtils.ToastFailed(NewBindSettlementActivity.this, "请输入持卡人姓名");
                 } else {
                	 submit();
                 }
			 } else {
                 ToastUtils.ToastFailed(NewBindSettlementActivity.this, "请确认无误后再提交");
			 }
			 
		 }
		 });
	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		// The existing Timer and task are reused; each is created only when null, which is why
		// stopTimer nulls them.
		if (null == mTimer) {
			mTimer = new Timer();
		}

		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// 每秒刷新一次倒计时，直到归零
					while (mIsWattingCode && mTimerTask == this) {
						mHandler.sendEmptyMessage(0);
						if (mGetCodeSeconds > 0) {
							mGetCodeSeconds--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {

							}
						} else {
							mIsWattingCode = false;
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			// Scheduled once with a one-second delay; the task does its own looping, so this is
			// not a periodic schedule.
			mTimer.schedule(mTimerTask, 1000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (null != mTimer) {
			// Both are cancelled and nulled so that the next startTimer builds new ones.
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the task's loop, and removing queued messages stops refreshes
		// from reaching views after destruction.
		mIsWattingCode = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	/**
	 * Selected bank name and code, plus the card number; the listeners write them and submit reads
	 * them.
	 */
	String BanknameString;
	String BankCodeString;
	String CardNoString="";
	/**
	 * Parses Data.Banks from AppGlobal's base JSON and appends each Name to mList and each Id to
	 * CodeList at the same index, then binds mList to the bank spinner. On a JSONException the
	 * stack trace is printed and the lists keep whatever was added before the failure.
	 */
	public void addData() {
		try {
			JSONObject Json = new JSONObject(appGlobal.getBaseJson());
			JSONObject json = Json.getJSONObject("Data");
			JSONArray Banks = json.getJSONArray("Banks");
			for (int i = 0; i < Banks.length(); i++) {
				JSONObject item = Banks.getJSONObject(i);
				String Name = item.getString("Name");
				//银行名字
				String Id = item.getString("Id");
				//银行ID
				bankInfo = new BankInfo();
				bankInfo.setBank(Name);
				mList.add(Name);
				CodeList.add(Id);
			}
			bank.setSelection(0, true);
			adapter1 = new ArrayAdapter<String>(NewBindSettlementActivity.this,
					android.R.layout.simple_spinner_item, mList);
			// 设置下拉列表的风格
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将adapter 绑定到spinner
			bank.setAdapter(adapter1);
			adapter1.notifyDataSetChanged();

			Log.e("2size=", mList.size() + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交新卡激活请求
	 */
	public void submit() {
		// A manager ID longer than 30 characters after trimming is rejected; an empty one passes.
		if (txtManagerId.getText().toString().trim().length() > 30) {
			Toast toast = Toast.makeText(NewBindSettlementActivity.this, "请输入正确的销售经理编号！", Toast.LENGTH_LONG);
			toast.show();
		} else {
			// Only emptiness is checked here; whether the code is valid is left to the server.
			if (codeEditText.getText().toString().trim().toString().length() == 0) {
				Toast toast = Toast.makeText(NewBindSettlementActivity.this, "请输入验证码！", Toast.LENGTH_LONG);
				toast.show();
			} else {

				DialogUtils.showProgressDialog(NewBindSettlementActivity.this, "正在提交..");
				AppGlobal appGlobal = (AppGlobal) getApplicationContext();
				// Combines AppGlobal account data, the stored card and bank selections, and the
				// form fields; the password is sent Base64-encoded from its bytes in the default
				// charset.
				String arg = "{\"Controller\":\"Account\"," + "\"Action\":" + "\"ActiveCard\","
						+ "\"Account\":\"" + appGlobal.getAccountId() + "\","
						+ "\"CustomerId\":\"" + appGlobal.getCustomerId() + "\","
						+ "\"CardNo\":\"" + CardNoString + "\","
						+ "\"Password\":\"" + Base64Utils.encode(txtCardNo_password.getText().toString().getBytes()) + "\","
						+ "\"Bank\":\"" + BanknameString + "\","
						+ "\"BankCode\":\"" + BankCodeString + "\","
						+ "\"BankAccount\":\"" + BankCard.getText().toString() + "\","
						+ "\"Name\":\"" + name.getText().toString() + "\","
						+ "\"Phone\":\"" + phoneEditText.getText().toString() + "\","
						+ "\"SalesManagerCode\":\"" + txtManagerId.getText().toString() + "\","
						+ "\"ValidationCode\":\"" + codeEditText.getText().toString() + "\","
						+ "\"Branch\":\"" + branch + "\""
						+ "}";

				InvokeHttpsService httpsService = new InvokeHttpsService(
						NewBindSettlementActivity.this, "https://app.example/requesthandler.ashx",
						"key=" + arg, new IProcessServiceReturn() {
							@Override
							public void process(String arg0) {
								DialogUtils.closeProgressDialog();
								if (null == arg0) {
									Toast toast = Toast
											.makeText(
													NewBindSettlementActivity.this,
													"请求失败，可尝试重新操作",
													Toast.LENGTH_LONG);
									toast.show();

								} else {
									try {
										final JSONObject json = new JSONObject(
												arg0);
										final String sAction = json.getString("Action");
										
											// Built on every reply but used only when the reply's
											// Action is not ActiveCard.
											final Intent intent = new Intent(
													NewBindSettlementActivity.this,
													BindStateActivity.class);
											if (sAction.equals("ActiveCard")) {
												String sResult = json.getString("Result");
												if ("0".equals(sResult)) {
													// On success the first card is marked active
													// locally, login is reopened so data can be
													// reloaded, and this screen closes.
													appGlobal.getCardListBean().getCardInfo().get(0).setIsActived("1");
													ToastUtils.ToastSuccess(NewBindSettlementActivity.this, "激活成功！需重新登录刷新数据");
													NewBindSettlementActivity.this.startActivity(new Intent(NewBindSettlementActivity.this,
															NewLoginActivity.class));
													finish();
												} else {
													ToastUtils.ToastFailed(NewBindSettlementActivity.this, "激活失败！" + json.getString("Message"));
												}
											} else {
												// Any other Action opens BindStateActivity with
												// result "1", shows the server's Message and closes
												// this screen.
												intent.putExtra("result", "1");
												startActivity(intent);
												Toast toast = Toast
														.makeText(
																NewBindSettlementActivity.this,
																json.getString("Message"),
																Toast.LENGTH_LONG);
												toast.show();
												finish();
											}

									} catch (JSONException e) {
										System.out.println(arg0);
										Toast toast = Toast.makeText(
												NewBindSettlementActivity.this,
												"系统异常，请重试！",
												Toast.LENGTH_LONG);
										toast.show();
									}

								}

							}


						});
				httpsService.execute();

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the key to the superclass; every other key
		// returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyDown(keyCode, event);

		}
		return false;
	}

}
