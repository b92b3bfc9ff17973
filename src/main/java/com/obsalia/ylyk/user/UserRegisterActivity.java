/*
 * Runs one screen for two flows, picked by the "flag" intent extra: 1 registers a phone account
 * and 0 resets a password; both need an SMS verification code. init reads the extras and builds a
 * main-thread Handler, and fillContentView then binds the views and wires the get-code and submit
 * listeners. Every request is a JSON string sent as a "key=" body to one endpoint; a reply counts
 * as success only when its Action echoes the request and its Result is "0". A successful code
 * request starts a background countdown that posts messages to the Handler, which updates the
 * countdown views and unlocks the get-code link when the countdown ends.
 */
package com.obsalia.ylyk.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {
    private String mTitle = "注册";
	/**
	 * Set in fillContentView to "02" or "03", depending on the title and mCardNo.
	 */
	String sType="03";
	private String mPhoneNumber = "";
	private String mCardNo = "";
	private boolean mIsOk = false;
    private Timer mTimer = null;	
    private Handler mHandler = null;
    /**
     * Volatile because the timer thread reads these two fields in its loop while the main thread
     * sets or clears them.
     */
    private volatile TimerTask mTimerTask = null;	            
    private volatile boolean mIsWattingCode = false;
    /**
     * Seconds left before another code can be requested; it counts down on the timer thread and is
     * reset to 60 on the main thread.
     */
    private int mGetCodeSeconds = 60;

	LinearLayout contianer_register;
	LinearLayout referrer_register;
	/**
	 * Picks the submit branch: 0 runs the password change behind a confirm dialog, 1 registers,
	 * and any other value does nothing on submit.
	 */
	int flag=0;
	private String prompt;

	
	private EditText edtPhoneNumber;
	private EditText edtProposer;
	private TextView txtGetCode;
	private EditText edtCode;
	private EditText edtPassword1;
	private EditText edtPassword2;
	private Button btnSubmit;
	private EditText CardNo;
	private TextView txtTime;
	private RelativeLayout layTime;
	private String cnt;
	
	public static final int ActivityID = 1002;
	
	@Override
	public void init() {
		mTitle = getIntent().getStringExtra("title");		
		// Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so
		// callers must always pass "flag".
		flag=Integer.parseInt(getIntent().getStringExtra("flag"));
		
		// cnt is sent as SMSTemplateCode, so the reset flow asks for template "03" and every other
		// flag asks for "01".
		if(flag ==0){
			cnt="03";
		}else{
			cnt="01";
		}
		// fillContentView calls mTitle.equals, so a null title is replaced with "" here.
		if(mTitle==null)
			mTitle = "";
		
		setTitle(mTitle);
		setTab(1);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
                 // Runs on the main thread for every message from the countdown task. While
                 // waiting it shows the seconds left and blocks a new code request; otherwise it
                 // resets the countdown to 60, hides it, locks the code field and stops the timer.
                 if( mIsWattingCode ){
                 	layTime.setVisibility(View.VISIBLE);
                 	txtTime.setText(String.valueOf(mGetCodeSeconds));
                    edtCode.setEnabled(true);                	
                    txtGetCode.setClickable(false);
                 }else{
                 	mGetCodeSeconds = 60;
                 	layTime.setVisibility(View.INVISIBLE);
                 	txtTime.setText(String.valueOf(mGetCodeSeconds));
                    edtCode.setEnabled(false);                	
                    txtGetCode.setClickable(true);
                    mTimer.cancel();
                 }
			}
		};		
	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
				R.layout.ui_activity_user_register_content, null);
		layContent.addView(view);
		
		contianer_register = (LinearLayout) view.findViewById(R.id.contianer_register); 
		referrer_register = (LinearLayout) view.findViewById(R.id.referrer_register);
	    CardNo = (EditText)view.findViewById(R.id.edtCardNo);
	    CardNo.setEnabled(true);
	    CardNo.setText(mCardNo);
	    txtTime=(TextView) view.findViewById(R.id.txtTime);
	    layTime=(RelativeLayout) view.findViewById(R.id.layTime);
	    
	    contianer_register.setVisibility(View.VISIBLE);
	    // Both reset branches enable the card field and show the countdown; they differ only in
	    // sType, "03" with no preset card number and "02" with one.
	    if( mTitle.equals("忘记密码") ){
	    	
	    	referrer_register.setVisibility(View.GONE);
	     	if( mCardNo.equals("") ){
	     		CardNo.setEnabled(true);
	     		layTime.setVisibility(View.VISIBLE);
	     		sType="03";
	     	}else{
	     		CardNo.setEnabled(true);
	     		sType="02";
			    layTime.setVisibility(View.VISIBLE);
	     	}
	    }else {//不是用户注册忘记密码->手机号注册
    		sType="03";
    		 layTime.setVisibility(View.INVISIBLE);
    		contianer_register.setVisibility(View.GONE);//这边是卡号所以不显示
	    }
		
		edtPhoneNumber = (EditText)view.findViewById(R.id.edtPhoneNumber);
		edtProposer = (EditText)view.findViewById(R.id.edtProposer);
		txtGetCode = (TextView)view.findViewById(R.id.txtGetCode);
		txtGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		
		edtCode = (EditText)view.findViewById(R.id.edtCode);
		edtPassword1 = (EditText)view.findViewById(R.id.edtPassword1);
		edtPassword2 = (EditText)view.findViewById(R.id.edtPassword2);
		txtGetCode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {//获取验证码		
				
				mPhoneNumber = edtPhoneNumber.getText().toString();
				// Rejects an empty number before TPublic.isPhoneNumber is consulted.
				if( mPhoneNumber.equals("") || !TPublic.isPhoneNumber(mPhoneNumber) ){
					Toast.makeText(UserRegisterActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}else{										
					DialogUtils.showProgressDialog(UserRegisterActivity.this, "正在请求验证码...");
					// JSONObject.quote escapes and quotes the phone number, so characters in the
					// input cannot break the JSON string; cnt is inserted unquoted inside the
					// literal quotes.
					String paramter="{\"Controller\":\"Common\",\"Action\":\"SendSms\",\"Phone\":"+JSONObject.quote(mPhoneNumber)+",\"SMSTemplateCode\":\""+cnt+"\"}";
					Log.e("SENDMESSAGE", "https://service.example/requesthandler.ashx?key="+paramter);
					InvokeHttpsService httpsService=new InvokeHttpsService(UserRegisterActivity.this, "https://service.example/requesthandler.ashx", "key="+paramter, new IProcessServiceReturn() {
						@Override
						public void process(String arg0) {
							DialogUtils.closeProgressDialog();
							
							// A null reply means the request failed. Any running countdown is
							// stopped so the user can ask again.
							if( arg0 == null){
								Toast.makeText(UserRegisterActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();

								stopTimer();
								
								return;
							}
							
							try {
								JSONObject json=new JSONObject(arg0);
								if(json.getString("Action").equals("SendSms")){
									if( "0".equals(json.getString("Result")) ){ //发送成功
										// stopTimer nulls both mTimer and mTimerTask, so
										// startTimer builds a fresh Timer. A java.util.Timer that
										// was cancelled cannot take new tasks.
										stopTimer();
										mGetCodeSeconds = 60;
									    layTime.setVisibility(View.VISIBLE);
										edtCode.setEnabled(true);
										
										// This must be set before startTimer, because the task's
										// loop runs only while mIsWattingCode is true.
										mIsWattingCode = true;
										startTimer();
										ToastUtils.ToastSuccess(UserRegisterActivity.this,"验证码已发送，请注意查收短信");
									}else{
										Toast.makeText(UserRegisterActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(UserRegisterActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								System.out.println(arg0);
								Toast.makeText(UserRegisterActivity.this, "返回数据解析失败"+e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
					httpsService.execute();
				}
			}});
		
		btnSubmit = (Button)view.findViewById(R.id.btnRegister);//注册按钮
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 0: //忘记密码
					// An empty card field means the account password is changed; a filled one
					// means the card password is changed. The prompt explains which one applies.
					if(CardNo.getText().toString().equals("")){					
						prompt="账号密码和卡密码是两套密码。您现在修改的是账号密码，下次用新密码时，请用手机号登录。";		
					}else{						
						prompt="账号密码和卡密码是两套密码。您现在修改的是卡密码，下次用新密码时，请用卡号登录。";
					}
					new AlertDialog.Builder(UserRegisterActivity.this) 
					.setTitle("温馨提示")
					.setMessage(prompt)
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(DialogInterface dialog, int which) {		
							// Validation runs only after the user confirms. Cancelling or failing
							// validation sends nothing.
							if(isValidInput()){
								if( CardNo.getText().toString().equals("") ){
									DialogUtils.showProgressDialog(UserRegisterActivity.this, "正在修改手机账户密码..");
								}else{
									DialogUtils.showProgressDialog(UserRegisterActivity.this, "正在修改油联易卡账户密码..");
								}								

								// Sends the card number even when it is empty. Password, phone and
								// code are read straight from the fields, each escaped with
								// JSONObject.quote.
								String paramter="{\"Controller\":\"Account\",\"Action\":\"ModifyPassword\",\"CardNo\":"+JSONObject.quote(CardNo.getText().toString())+",\"Password\":"+JSONObject.quote(edtPassword1.getText().toString())+",\"Phone\":"+JSONObject.quote(edtPhoneNumber.getText().toString())+",\"ValidationCode\":"+JSONObject.quote(edtCode.getText().toString())+"}";

								InvokeHttpsService httpsService=new InvokeHttpsService(UserRegisterActivity.this, "https://service.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {												
									@Override
									public void process(String arg0) {
										DialogUtils.closeProgressDialog();
										if( arg0 == null){
											Toast.makeText(UserRegisterActivity.this, "操作失败，可尝试重新操作", Toast.LENGTH_LONG).show();
											return;
										}
										System.out.println("注册返回："+arg0);
										try {
											JSONObject json = new JSONObject(arg0);
											if(json.getString("Action").equals("ModifyPassword")){
												if( "0".equals(json.getString("Result")) ){
													mIsOk = true;
													ToastUtils.ToastSuccess(UserRegisterActivity.this, "密码修改成功，请用新密码登录");
													closeAfterSuccess();
												}else{
													Toast.makeText(UserRegisterActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
												}						
											}else{
												Toast.makeText(UserRegisterActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
											}
										} catch (JSONException e) {
											System.out.println("注册返回："+arg0);
											Toast.makeText(UserRegisterActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
										}
									}
								});
								httpsService.execute();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							//取消时什么都不干
						}
					}).show();
				
				
				break;

				//注册
				case 1:
					// isValidInput sets mPhoneNumber from the phone field, so the Register request
					// below carries the number just checked.
					if(isValidInput()){
						DialogUtils.showProgressDialog(UserRegisterActivity.this, "正在注册...");
						
						//传参
						String paramter="{\"Controller\":\"Account\",\"Action\":\"Register\",\"Proposer\":"+JSONObject.quote(edtProposer.getText().toString())+",\"Password\":"+JSONObject.quote(edtPassword1.getText().toString())+",\"Phone\":"+JSONObject.quote(mPhoneNumber)+",\"ValidationCode\":"+JSONObject.quote(edtCode.getText().toString())+"}";

						
						String url="https://service.example/requesthandler.ashx"+paramter;
						
						InvokeHttpsService httpsService=new InvokeHttpsService(UserRegisterActivity.this, "https://service.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {												
							@Override
							public void process(String arg0) {
								DialogUtils.closeProgressDialog();
								if( arg0 == null){
									Toast.makeText(UserRegisterActivity.this, "操作失败，可尝试重新操作", Toast.LENGTH_LONG).show();
									return;
								}
								System.out.println("注册返回："+arg0);
								try {
									JSONObject json = new JSONObject(arg0);
									if(json.getString("Action").equals("Register")){
										// On success the screen closes through closeAfterSuccess.
										// Any other Result shows the server's Message text.
										if( "0".equals(json.getString("Result")) ){//注册返回是零进去
											ToastUtils.ToastSuccess(UserRegisterActivity.this, "注册成功");
											closeAfterSuccess();
										}else{
											Toast.makeText(UserRegisterActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
										}						
									}else{
										Toast.makeText(UserRegisterActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									System.out.println("注册返回："+arg0);
									Toast.makeText(UserRegisterActivity.this, "网络异常，请重试", Toast.LENGTH_LONG).show();
								}
							}
						});
						httpsService.execute();

					}

					break;
				}		
			}});
	}

	@Override
	public void doOnCreate() {

	}
	/**
	 * Checks run in order and only the first failure is toasted. The phone must be exactly 11
	 * characters, and the card may be empty or at least 19 characters (18 fails, 19 passes). The
	 * code and both passwords must be non-empty, and the two passwords must match. As a side
	 * effect it stores the phone text in mPhoneNumber.
	 */
	private boolean isValidInput(){//验证
		boolean isValid = false;
		mPhoneNumber = edtPhoneNumber.getText().toString();//手机号
		if( mPhoneNumber.length() != 11){
			Toast.makeText(UserRegisterActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
		}else if(CardNo.getText().toString().length() > 0 && CardNo.getText().toString().length() < 19){//卡号
			Toast.makeText(UserRegisterActivity.this, "请输入正确的卡号，若修改账号密码，卡号可以为空", Toast.LENGTH_SHORT).show();
		}else if( edtCode.getText().toString().isEmpty()){
			Toast.makeText(UserRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else if( edtPassword1.getText().toString().isEmpty() || edtPassword2.getText().toString().isEmpty()){
			Toast.makeText(UserRegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}else if( !edtPassword1.getText().toString().equals(edtPassword2.getText().toString())){
			Toast.makeText(UserRegisterActivity.this, "两次输入的密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show();
		}else {
			isValid = true;
		}
		return isValid;
	}
	//成功后返回
	private void closeAfterSuccess(){
		((AppGlobal)getApplicationContext()).setTabId(tabId);//记住跳转的是第几个Tab界面
		// finish does not destroy the activity at once, so edtPassword1 can still be read on the
		// next line to store the new password.
		setResult(RESULT_OK);					
		finish();
		((AppGlobal)getApplicationContext()).setLoginPassword(edtPassword1.getText().toString());
	}
	/**
	 * Schedules one task once, after a 1 s delay. The task then counts down in its own loop. Each
	 * pass posts a message, takes one off mGetCodeSeconds and sleeps 1 s. From 60, the views show
	 * 60, 59 … 1, then 0. Once the count reaches 0 the task clears mIsWattingCode and posts one
	 * more message, and the Handler resets the views.
	 */
	private void startTimer(){
		if( mTimer == null){
			mTimer = new Timer();
		}
		if( mTimerTask == null){
			mTimerTask = new TimerTask(){
				@Override
				public void run() {
					// The identity check ends an old task once stopTimer or a new startTimer has
					// replaced mTimerTask. Clearing mIsWattingCode also ends the loop.
					while (mIsWattingCode && mTimerTask == this){
	                    mHandler.sendEmptyMessage(0);
	                    if( mGetCodeSeconds > 0 ){
	                    	mGetCodeSeconds--;
	                    	try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
	                    }else{
	                    	mIsWattingCode = false;
	                    	mHandler.sendEmptyMessage(0);
	                    }
					}
				}};
		}
		if( mTimer != null && mTimerTask != null){
			mTimer.schedule(mTimerTask, 1000);
		}
	}
	/**
	 * Cancels and nulls both the timer and the task, so the next startTimer creates new ones and
	 * the old loop fails its mTimerTask == this check.
	 */
	private void stopTimer(){
		if( mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if( mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the countdown loop. Removing queued messages stops the Handler
		// from touching views after the activity is destroyed.
		mIsWattingCode = false;
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = false;
		// Only the back key is handled: it makes its own tab the one to show and finishes. Every other
		// key returns false, so it is reported as not handled.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			((AppGlobal)getApplicationContext()).setTabId(tabId);
            this.finish();	
            // For the back key the result of the superclass handler is returned, after the
            // activity has already been told to finish.
            isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}
	
}
