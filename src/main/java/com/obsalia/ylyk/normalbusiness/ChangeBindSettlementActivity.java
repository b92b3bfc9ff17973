/*
 * Lets the user rebind the settlement bank account of the first card in the AppGlobal card list.
 * fillContentView finds the views and wires the SMS-code link. When a code is sent, a TimerTask
 * posts one message per second to mHandler, which redraws the countdown. doOnCreate uses those
 * views, so it must run after fillContentView; it fills the bank spinner from the base JSON,
 * prefills the stored account and holder name, and installs the listeners. Choosing a bank loads
 * that bank's branches through initFen, and submit sends the bank, branch, card, name and typed
 * code in one BindSettlement request.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class ChangeBindSettlementActivity extends BaseActivity {

	private EditText BankCard, name;
	/**卡号*/
	private TextView CardNo,sendMessageTextView;
	private CardInfoBean bean;
	private Spinner bank,spCardNo_fenbindBank;
	private Button submit;
	private EditText phoneEditText;
	private CheckBox checkBox;
	private String phoneString = "";
	private EditText codeEditText;
	private TextView timeTextView;
	/** 定时器 */
	private Timer mTimer = null;
	/** 接受定时器消息 */
	private Handler mHandler = null;
	/** 定时器任务 */
	private volatile TimerTask mTimerTask = null;
	/** 是否还在等待验证码 */
	private boolean mIsWattingCode = false;
	/** 验证码过期时长 */
	private int mGetCodeSeconds = 60;
	private AppGlobal appGlobal;

	ArrayAdapter<String> adapter1 ;
	ArrayAdapter<String> adapter2 ;
	/**
	 * mList and CodeList are parallel: index i of both comes from the same Banks entry, so one
	 * spinner position gives both a bank name and its id.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>();
	/**
	 * Branch names from the latest GetBranch reply; initFen clears and refills this list, which
	 * also backs adapter2.
	 */
	private List<String> list = new ArrayList<String>();
	BankInfo bankInfo;
	String BankCodeString;
	String BanknameString;
	String CardNoString ="";
	private String bankAccount,bankName,branch;
	@Override
	public void init() {
		this.setTitle("绑定结算账户");
		
	}

	@Override
	public void fillContentView() {
		LayoutInflater li = getLayoutInflater();
		View vChild = li.inflate(R.layout.activity_bind_settlement2, null);
		layContent.addView(vChild);
		appGlobal = (AppGlobal) getApplicationContext();

		CardNo = (TextView) vChild.findViewById(R.id.txtCardNo_bind_CardNo);
		BankCard = (EditText) vChild
				.findViewById(R.id.txtCardNo_bind_BankCard);
		name = (EditText) vChild.findViewById(R.id.txtCardNo_bindName);
		phoneEditText =(EditText) vChild.findViewById(R.id.txtCardNo_bindPhone);
		codeEditText = (EditText) vChild.findViewById(R.id.txtCardNo_bindYanzhengma);
		bank = (Spinner) vChild.findViewById(R.id.spCardNo_bindBank);
		spCardNo_fenbindBank = (Spinner) vChild.findViewById(R.id.spCardNo_fenbindBank);
		checkBox = (CheckBox) vChild.findViewById(R.id.check_gobind_confirm);
		submit = (Button) vChild.findViewById(R.id.btn_submit_bind);
		sendMessageTextView = (TextView) vChild.findViewById(R.id.getCode);
		appGlobal = (AppGlobal) getApplicationContext();
		timeTextView = (TextView) vChild
				.findViewById(R.id.time);

		sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Prefills the phone from AppGlobal; when none is stored, the field is explicitly enabled
		// so the user can type one.
		phoneEditText.setText(appGlobal.getPhone());
		if (phoneEditText.getText().toString().length()==0)
		{
			phoneEditText.setEnabled(true);
		}


		// Each empty message from the timer task refreshes the countdown. While waiting, it shows
		// the remaining seconds and blocks a new request. Once waiting ends, it resets the count
		// to 60, re-enables the send link, disables the code field and cancels the timer.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(mIsWattingCode)
				{
					timeTextView.setText( "   "+mGetCodeSeconds+ "秒 ");
					codeEditText.setEnabled(true);
					sendMessageTextView.setEnabled(false);
				}
				else
				{
					mGetCodeSeconds=60;
					timeTextView.setText("   "+String.valueOf(mGetCodeSeconds)+ "秒");
					codeEditText.setEnabled(false);
					sendMessageTextView.setEnabled(true);
					mTimer.cancel();
				}
			}
		};



		sendMessageTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				phoneString = phoneEditText.getText().toString();

				// An empty or invalid number only shows a toast and sends nothing; the number is
				// checked before it is concatenated into the request body.
				if (!phoneString.equals("") && TPublic.isPhoneNumber(phoneString)) {
					DialogUtils.showProgressDialog(ChangeBindSettlementActivity.this, "正在请求验证码...");
					String paramter = "{\"Controller\":\"Common\",\"Action\":\"SendSms\",\"Phone\":\"" + phoneString + "\",\"SMSTemplateCode\":\"07\"}";
					InvokeHttpsService httpsService = new InvokeHttpsService(ChangeBindSettlementActivity.this, "https://app.service.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {
						@Override
						public void process(String sReturn) {
							DialogUtils.closeProgressDialog();
							if (sReturn == null) {
								ToastUtils.ToastFailed(ChangeBindSettlementActivity.this, "请求失败，可尝试重新操作");
							} else {
								try {
									JSONObject json = new JSONObject(sReturn);
									// A reply counts only when its Action echoes SendSms and its
									// Result is "0"; any other Result shows the server's Message.
									if (json.getString("Action").equals("SendSms")) {
										if ("0".equals(json.getString("Result"))) {
											ToastUtils.ToastSuccess(ChangeBindSettlementActivity.this, "验证码已发送，请注意查收短信");
											// stopTimer runs first so that startTimer builds a
											// fresh Timer and task, replacing any countdown from
											// an earlier request. The count and the waiting flag
											// are set before the start because the task's loop
											// checks the flag immediately.
											stopTimer();
											mGetCodeSeconds = 60;
											codeEditText.setEnabled(true);
											mIsWattingCode = true;
											startTimer();
										}else {
											Toast.makeText(ChangeBindSettlementActivity.this, json.getString("Message"),
													Toast.LENGTH_LONG).show();
										}
									}else {
										Toast.makeText(ChangeBindSettlementActivity.this,
												"返回数据非法", Toast.LENGTH_LONG).show();
									}

								} catch (JSONException e) {
									System.out.println(sReturn);
									Toast.makeText(ChangeBindSettlementActivity.this, "系统异常，请重试",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
					httpsService.execute();
				}else {
					ToastUtils.ToastFailed(ChangeBindSettlementActivity.this,"请输入合法手机号");

				}
			}
		});
	}

	@Override
	public void doOnCreate() {
		
		Log.i("info", "bean++++++++++++++" + bean);
		// Assumes the card list holds at least one card; the first card is the one being rebound,
		// and its number is only displayed.
		CardNo.setText(appGlobal.getCardListBean().getCardInfo().get(0).getCardNo());
		CardNoString = CardNo.getText().toString();
		// addData must run before the CodeList lookup below, because it fills CodeList and sets
		// selectedBankIndex. When no bank name matches, that index keeps its default of 0.
		addData();
		BanknameString = appGlobal.getCardListBean().getCardInfo().get(0).getBankInfo().getBank();
		bankAccount = appGlobal.getCardListBean().getCardInfo().get(0).getBankInfo().getBankAccount();
		branch = appGlobal.getCardListBean().getCardInfo().get(0).getBankInfo().getBranch();
		BankCodeString = CodeList.get(selectedBankIndex);
		Log.i("info", "BanknameString,BankCodeString,branch+++++++++" + BanknameString+","+BankCodeString+","+branch);
		
		
		bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Name and code are read from the same position of the parallel lists. Reloading
				// branches means branch still holds the previous bank's value until the GetBranch
				// reply arrives.
				BanknameString = mList.get(position);
				BankCodeString= CodeList.get(position);
				initFen();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		spCardNo_fenbindBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				branch = list.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Only the confirmation box, the card number and the holder name are checked here; the
		// phone and the verification code go to the server as typed.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkBox.isChecked()) {
					ToastUtils.ToastFailed(ChangeBindSettlementActivity.this,"请确认无误后再提交");
					return;
				}
				if (BankCard.getText().toString().equals("")) {
					ToastUtils.ToastFailed(ChangeBindSettlementActivity.this,"请输入银行卡号");
					return;
				}
				if (name.getText().toString().equals("")) {
					ToastUtils.ToastFailed(ChangeBindSettlementActivity.this,"请输入持卡人姓名");
					return;
				}
				submit();
			}
		});
	}
	/**
	 * 启动定时器
	 */
	private void startTimer(){
		// The task does not rely on periodic scheduling; it is scheduled once and loops with its
		// own one-second sleep. Starting at 60, it posts 60 after about 1s, then 59, and so on;
		// when the count reaches 0, it clears the flag and posts once more so the handler resets
		// the view.
		if(mTimer == null){
			mTimer = new Timer();
		}

		if(mTimerTask == null){
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// The loop also stops when mTimerTask no longer refers to this task. stopTimer
					// nulls that field, so a replaced countdown exits instead of running alongside
					// the new one; the field is volatile so this thread sees the change.
					while (mIsWattingCode && mTimerTask == this)
					{
						mHandler.sendEmptyMessage(0);
						if(mGetCodeSeconds>0)
						{
							mGetCodeSeconds--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {

							}
						}
						else
						{
							mIsWattingCode = false;
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			};
		}

		// Schedules the single run with a one-second delay.
		if(mTimer != null && mTimerTask != null )
			mTimer.schedule(mTimerTask, 1000);
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer(){
		//停止timer
		if(mTimer != null)
		{
			// A cancelled Timer cannot schedule again, so it is dropped here and startTimer
			// creates a new one.
			mTimer.cancel();
			mTimer = null;
		}

		//停止timertask
		if(mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the task loop on its next check. Removing queued messages keeps
		// the handler from touching views after the activity is destroyed.
		mIsWattingCode = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}


	private int selectedBankIndex;
	private int selectedBranchIndex = 0;
	/**
	 * Fills the bank spinner and prefills the card fields. The two try blocks are independent, so
	 * a parse failure in the bank list still lets the stored account and name be filled in.
	 */
	public void addData() {
		try {
			String baseStr = appGlobal.getBaseJson();
			// The base JSON must hold Data.Banks as an array of objects, each with Name and Id; a
			// missing key skips the rest of this block.
			JSONObject json = new JSONObject(baseStr);
			JSONObject objectOfData = json.getJSONObject("Data");
			JSONArray arr = objectOfData.getJSONArray("Banks");

			for (int i = 0; i < arr.length(); i++) {
				JSONObject temp = arr.getJSONObject(i);
				String name = temp.getString("Name");
				String code = temp.getString("Id");
				bankInfo = new BankInfo();
				bankInfo.setBank(name);
				mList.add(name);
				CodeList.add(code);
			}

			// Matches by bank name against the first card's bank, and the first equal name wins.
			// If the names are "A", "B", "B" and the card's bank is "B", the index becomes 1.
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).equals(appGlobal.getCardListBean().getCardInfo().get(0).getBankInfo().getBank())) {
					selectedBankIndex = i;
					break;
				}
			}

				adapter1 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mList);
				adapter1.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				bank.setAdapter(adapter1);
				bank.setSelection(selectedBankIndex, true);
				adapter1.notifyDataSetChanged();

			Log.e("2size=", mList.size()+"");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Reads the account number and holder name from Data.CardInfo.BankInfo of the login
			// JSON.
			JSONObject json = new JSONObject(appGlobal.getLoginedJson());
			JSONObject objectOfData = json.getJSONObject("Data");
			JSONObject objectOfCardInfo = objectOfData
					.getJSONObject("CardInfo");
			JSONObject objectOfBankInfo = objectOfCardInfo
					.getJSONObject("BankInfo");
			BankCard.setText(objectOfBankInfo.getString("BankAccount"));
			name.setText(objectOfBankInfo.getString("Name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the bind request, with the values chosen through the spinners and the token inserted
	 * as they stand. On success, it opens the login screen and finishes, because the new account
	 * data only loads after a fresh login.
	 */
	public void submit() {
		DialogUtils.showProgressDialog(ChangeBindSettlementActivity.this, "正在提交..");
		AppGlobal appGlobal = (AppGlobal) getApplicationContext();
		// user-typed values are quoted so they cannot break out of the JSON string
		String url = "{\"Controller\":\"Account\",\"Action\":\"BindSettlement\",\"Account\":\""
				+ appGlobal.getAccountId()
				+ "\",\"CustomerId\":\""
				+ appGlobal.getCustomerId()
				+ "\",\"Bank\":\""
				+ BanknameString
				+ "\",\"BankCode\":\""
				+ BankCodeString
				+ "\",\"BankAccount\":"
				+ JSONObject.quote(BankCard.getText().toString())
				+ ",\"Name\":"
				+ JSONObject.quote(name.getText().toString())
				+ ",\"ValidationCode\":"+JSONObject.quote(codeEditText.getText().toString())+",\"Token\":\""+appGlobal.getToken()+"\",\"Branch\":\""+branch+"\"}";

		InvokeHttpsService httpsService = new InvokeHttpsService(ChangeBindSettlementActivity.this,
				"https://app.service.example/requesthandler.ashx", "key=" + url,
				new IProcessServiceReturn() {

					@Override
					public void process(String sReturn) {
						DialogUtils.closeProgressDialog();
						if (sReturn == null) {
							Toast.makeText(ChangeBindSettlementActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(sReturn);
								String sAction = json.getString("Action");
								Intent in = new Intent(
										ChangeBindSettlementActivity.this,
										BindStateActivity.class);
								// Result "0" under the BindSettlement action means success; any
								// other Result shows the server's Message and keeps the screen
								// open. An unexpected Action opens BindStateActivity with result
								// "1" and closes this screen.
								if (sAction.equals("BindSettlement")) {
									if ("0".equals(json.getString("Result"))) {
										ToastUtils.ToastSuccess(ChangeBindSettlementActivity.this, "绑定成功！需重新登录刷新数据");
										Intent intent = new Intent(ChangeBindSettlementActivity.this,NewLoginActivity.class);
										startActivity(intent);
										finish();
										
									}else {
										ToastUtils.ToastFailed(ChangeBindSettlementActivity.this, "绑定失败！"+ json.getString("Message"));
									}
								} else {
									in.putExtra("result", "1");
									startActivity(in);
									Toast.makeText(
											ChangeBindSettlementActivity.this,
											json.getString("Message"),
											Toast.LENGTH_LONG).show();
									finish();
								}

							} catch (JSONException e) {
								System.out.println(sReturn);
								Toast.makeText(ChangeBindSettlementActivity.this,
										"系统异常，请重试", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		httpsService.execute();
	}
	
	private void initFen() {
		DialogUtils.showProgressDialog(this, "正在获取分行..");

		// Requests the branches of the bank whose id is currently in BankCodeString.
		String url = "{\"Controller\":\"Common\",\"Action\":\"GetBranch\",\"BankID\":\""+BankCodeString+"\"}";
		InvokeHttpsService httpsService = new InvokeHttpsService(this,
				"https://app.service.example/requesthandler.ashx", "key="+url, new IProcessServiceReturn() {

			@Override
			public void process(String sReturn) {
				DialogUtils.closeProgressDialog();
				if (sReturn == null) {
					Toast.makeText(ChangeBindSettlementActivity.this, "请求失败，可尝试重新操作",
							Toast.LENGTH_LONG).show();
				} else {
					JSONObject json;
					try {
						json = new JSONObject(sReturn);

						if (json.getString("Action").equals("GetBranch")) {

							if ("0".equals(json.getString("Result"))) {
								// On success, Data is a plain array of branch-name strings.
								JSONArray data = json.getJSONArray("Data");
								list.clear();
								for (int i = 0 ; i<data.length();i++)
								{
									String fenbank = data.getString(i);
									list.add(fenbank);
								}
								// selectedBranchIndex is reset before this search, so when no
								// branch matches the stored one, the first branch is selected.
								selectedBranchIndex = 0;
								// Prefers the first card's stored branch. If the stored branch is
								// "X" and the reply is "W", "X", the index becomes 1 and branch is
								// "X".
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).equals(appGlobal.getCardListBean().getCardInfo().get(0).getBankInfo().getBranch())) {
										selectedBranchIndex = i;
										break;
									}
								}
								// An empty reply leaves branch as an empty string instead of
								// reading index 0 of an empty list.
								branch = list.isEmpty() ? "" : list.get(selectedBranchIndex);
							  adapter2 = new ArrayAdapter<String>(ChangeBindSettlementActivity.this,
										android.R.layout.simple_spinner_item, list);
								adapter2.setDropDownViewResource(
										android.R.layout.simple_spinner_dropdown_item);
								// A new adapter is set on each reply, so the branch spinner always
								// shows the latest list.
								spCardNo_fenbindBank.setAdapter(adapter2);
								spCardNo_fenbindBank.setSelection(selectedBranchIndex, true);
								 adapter2.notifyDataSetChanged();
							} else {
								Toast.makeText(
										ChangeBindSettlementActivity.this,
										"系统异常" + json.getString("Message"),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChangeBindSettlementActivity.this,
									json.getString("Message"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						System.out.println(sReturn);
						Toast.makeText(ChangeBindSettlementActivity.this, "系统异常，请重试！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		httpsService.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and still passes the event to the superclass. Any other key
		// returns false without reaching the superclass, so it is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
                finish();
                return super.onKeyDown(keyCode, event);
		}
		return false;

	}
}
