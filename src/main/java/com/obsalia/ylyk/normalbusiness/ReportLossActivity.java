/*
 * Lets the user report a card as lost. A link requests an SMS code for the entered phone, and a
 * submit button validates the ID number, email, phone, code and password before posting a
 * ReportLoss request. Both requests are JSON objects sent as a "key=" form body to the same HTTPS
 * handler through InvokeHttpsService, whose callback closes the progress dialog and checks the
 * echoed Action and a Result of "0". A successful SMS request starts a background Timer task that
 * counts mGetCodeSeconds down and posts empty messages to mHandler, which updates the countdown
 * views on the UI thread and re-enables the code link when the count ends. onDestroy stops that
 * loop and drops pending messages.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.IDCardVerify;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.Base64Utils;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLossActivity extends BaseActivity {
    private AppGlobal appGlobal;
    private Button btnSubmit;
    private EditText IDCard;
    private EditText Email;
    private EditText Phone;
    private EditText code;
    /**
     * Filled from the "cardNo" extra; only whether it is null is ever read, to choose which
     * business screen to close after a successful report.
     */
    private String cardNum;
    /**
     * Captured when a code is requested and reused in the ReportLoss body, so the report carries
     * the number the code was sent to, even if the phone field is edited afterwards.
     */
    private String phonenumber;
    private TextView getcode;

    private RelativeLayout layTime;
    private TextView textshow;
    private Timer mTimer = null;
    private Handler mHandler = null;
    /**
     * Written on the UI thread by stopTimer and read by the timer thread in its loop condition;
     * volatile makes the change visible to that thread.
     */
    private volatile TimerTask mTimerTask = null;
    /**
     * True while a countdown runs; cleared by the timer loop when the count reaches zero, or by
     * onDestroy.
     */
    private boolean mIsWattingCode = false;
    /**
     * Shared between threads: the timer loop decrements it, and the handler displays it and resets
     * it to 60.
     */
    private int mGetCodeSeconds = 60;
    /**
     * Holds the SMS verification code, sent as ValidationCode, while the code field holds the
     * password, sent Base64-encoded.
     */
    private EditText inputcode;

    @Override
    public void init() {
        setTitle("挂失");
    }

    @Override
    public void fillContentView() {
        View v = getLayoutInflater().inflate(R.layout.activity_report_loss, null);
        layContent.addView(v);
        this.cardNum = getIntent().getStringExtra("cardNo");
        this.appGlobal = (AppGlobal) getApplicationContext();
        this.IDCard = ((EditText) v.findViewById(R.id.edt_reportloss_IDCard));
        this.Email = ((EditText) v.findViewById(R.id.edt_reportloss_email));
        this.Phone = ((EditText) v.findViewById(R.id.edt_reportloss_phone));
        this.getcode=(TextView) v.findViewById(R.id.txt_reportloss_getcode);
        this.getcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.code=(EditText) v.findViewById(R.id.edt_reportloss_inputYourCode);
        this.inputcode=(EditText) v.findViewById(R.id.edt_reportloss_inputcode);

        this.btnSubmit = ((Button) v.findViewById(R.id.btn_reportloss_Submit));
        
        layTime = (RelativeLayout) v.findViewById(R.id.layTime1);
    	textshow = (TextView) v.findViewById(R.id.txtTime);
    	
    	
    	// Created on the UI thread with no Looper argument, so it is bound to the main looper and
    	// handleMessage runs there. The timer thread only sends empty messages and never touches
    	// views itself; the message content is ignored and mIsWattingCode alone picks the branch.
    	mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mIsWattingCode) {
                	layTime.setVisibility(View.VISIBLE);
                	textshow.setText(String.valueOf(mGetCodeSeconds));
                	inputcode.setEnabled(true);
                	getcode.setEnabled(false);
                }
                else {
                    // At the end of the countdown this resets the count for the next request,
                    // hides the timer and locks the code field. The Timer is cancelled but left
                    // non-null, which is why the send-success path calls stopTimer before
                    // startTimer.
                    mGetCodeSeconds = 60;
                    layTime.setVisibility(View.INVISIBLE);
                	textshow.setText(String.valueOf(mGetCodeSeconds));
                	inputcode.setEnabled(false);
                	getcode.setEnabled(true);
                	mTimer.cancel();
                }
            }
        };
    }

    @Override
    public void doOnCreate() {
    	getcode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				phonenumber =Phone.getText().toString();
		        // Only a minimum length is checked: a 10-character entry is rejected, while 11 or
		        // more characters pass with no further check.
		        if (phonenumber.length() < 11) {
		          ToastUtils.ToastFailed(ReportLossActivity.this, "请输入正确的手机号");
		          return;
		        }
		        String paramter;
		        try {
		            JSONObject request = new JSONObject();
		            request.put("Controller", "Common");
		            request.put("Action", "SendSms");
		            request.put("Phone", phonenumber);
		            request.put("SMSTemplateCode", "11");
		            paramter = request.toString();
		        } catch (JSONException ex) {
		            Toast.makeText( ReportLossActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
		            return;
		        }
		        DialogUtils.showProgressDialog(ReportLossActivity.this,
		        "正在请求验证码...");
		        // The body is "key=" followed by the JSON text. The callback treats a null result
		        // as a failed request.
		        InvokeHttpsService httpsService = new InvokeHttpsService(
		                ReportLossActivity.this, "https://app.oilservice.example/requesthandler.ashx","key="+paramter,
		                new IProcessServiceReturn(){
		            @Override
		            public void process(String result) {
		              DialogUtils.closeProgressDialog();
		              if ( result == null)
		                  Toast.makeText( ReportLossActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
		              else
		              {
		                  try{
		                      JSONObject jsonObject = new JSONObject(result);
		                      // The reply must echo the same Action, or it is rejected as invalid
		                      // data; a missing key throws a JSONException, which the catch below
		                      // handles.
		                      if ( jsonObject.getString("Action").equals("SendSms") )
		                      {
		                      	if ( "0".equals(jsonObject.getString("Result"))){
		                      		Toast.makeText( ReportLossActivity.this, "验证码已发送，请注意查收短信", Toast.LENGTH_LONG).show();
                                    // A cancelled java.util.Timer cannot schedule again, so both
                                    // the Timer and the task are dropped here. startTimer then
                                    // builds fresh ones, and any earlier loop exits because its
                                    // task is no longer mTimerTask.
                                    stopTimer();
                                    mGetCodeSeconds = 60;
                                    layTime.setVisibility(View.VISIBLE);

		                      		inputcode.setEnabled(true);
		                      		// Set before startTimer so the loop condition already holds
		                      		// when the task first runs.
		                      		mIsWattingCode = true;
		                      		startTimer();
		                      		}
		                      else{
		                      		Toast.makeText( ReportLossActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
		                      		}
	                      	}
		                  	else{
		                      	Toast.makeText( ReportLossActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
	                      	}
		                  }
		                  catch( JSONException ex){
		                      System.out.println(result);
		                      Toast.makeText( ReportLossActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
		                  }
		              }
		            }
		        });
		        httpsService.execute();
			}
    	});
    
    	this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Checks run in this order, and the first failure shows a toast and stops the
            	// submit.
            	if( IDCard.getText().toString().equals("")){
            		ToastUtils.ToastFailed(ReportLossActivity.this, "身份证号码长度非法");
            		return;
            	}
            	// isValid returns a message string. Only an exact match with its success message
            	// passes; otherwise the returned message itself is shown, which calls isValid a
            	// second time.
            	if(!"身份证号码合法".equals(IDCardVerify.isValid(IDCard.getText().toString()))){
            		ToastUtils.ToastFailed(ReportLossActivity.this, IDCardVerify.isValid(IDCard.getText().toString()));
            		return;
            	}
            	String reg="[\\w]+(\\.[\\w]+)*@[\\w]+(\\.[\\w]+)+";
            	if(!Email.getText().toString().matches(reg)){
            		ToastUtils.ToastFailed(ReportLossActivity.this, "邮箱格式不正确！");
            		return;
            	}
            	if(TextUtils.isEmpty(Phone.getText().toString())){
            		ToastUtils.ToastFailed(ReportLossActivity.this, "手机号码不能为空");
            		return;
            	}
            	if(TextUtils.isEmpty(inputcode.getText().toString())){
            		ToastUtils.ToastFailed(ReportLossActivity.this, "验证码不能为空");
            		return;
            	}
            	if(TextUtils.isEmpty(code.getText().toString())){
            		ToastUtils.ToastFailed(ReportLossActivity.this, "密码不能为空");
            		return;
            	}
            	
                appGlobal = (AppGlobal) getApplicationContext();
                String param1;
                try {
                    JSONObject request = new JSONObject();
                    request.put("Controller", "Account");
                    request.put("Action", "ReportLoss");
                    request.put("Account", String.valueOf(appGlobal.getAccountId()));
                    request.put("CustomerId", String.valueOf(appGlobal.getCustomerId()));
                    request.put("IdCardNo", IDCard.getText().toString());
                    request.put("Email", Email.getText().toString());
                    request.put("Phone", String.valueOf(phonenumber));
                    request.put("ValidationCode", inputcode.getText().toString());
                    // getBytes() with no argument uses the platform default charset, so the
                    // encoded password depends on it.
                    request.put("Password", String.valueOf(Base64Utils.encode(code.getText().toString().getBytes())));
                    request.put("Token", String.valueOf(appGlobal.getToken()));
                    param1 = request.toString();
                } catch (JSONException e) {
                    Toast.makeText( ReportLossActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
                    return;
                }
                DialogUtils.showProgressDialog(ReportLossActivity.this, "正在请求数据，请稍候...");
                InvokeHttpsService httpsService = new InvokeHttpsService(ReportLossActivity.this,
                        "https://app.oilservice.example/requesthandler.ashx", "key="+param1, new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        DialogUtils.closeProgressDialog();
                        if ( result == null) {
                        	ToastUtils.ToastFailed(ReportLossActivity.this, "请求失败，可尝试重新操作");
                        }
                        else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if ( jsonObject.getString("Action").equals("ReportLoss") ) {
                                    if ( "0".equals(jsonObject.getString("Result"))){
                                        ToastUtils.ToastSuccess(ReportLossActivity.this, "挂失成功");
                                        finish();
                                        // Also closes the hub that started this screen (only the
                                        // older one passes cardNo), so the user does not land back
                                        // on it after a successful report.
                                        (cardNum == null ? NewBindBankCardBusinessActivity.getBindBankCardBusinessActivity() : BindBankCardBusinessActivity.getBindBankCardBusinessActivity()).finish();
                                    }
                                    else {
                                    	// An expired session is recognised by exact message text.
                                    	// The token is cleared and the login screen opened, but
                                    	// this screen stays on the stack.
                                    	if(jsonObject.getString("Message").equals("无效的Token")){
                                    		Toast.makeText(ReportLossActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                    		appGlobal.setToken("");
                                    		Intent mIntent=new Intent(ReportLossActivity.this,NewLoginActivity.class);
                                    		startActivity(mIntent);
                                    	}else{
                                    		// Two toasts in sequence: a generic failure, then the
                                    		// server's own message.
                                    		ToastUtils.ToastFailed(ReportLossActivity.this, "挂失失败,请检查所填信息");
                                    		ToastUtils.ToastFailed(ReportLossActivity.this, jsonObject.getString("Message"));
                                    	}
                                    }
                                }
                                else {
                                    Toast.makeText( ReportLossActivity.this, "数据异常", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch(JSONException e) {
                                Toast.makeText( ReportLossActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                httpsService.execute();
            }
        });
    }
    /**
     * 启动定时器
     */
    private void startTimer() {
        // A Timer or task left from an earlier run is reused only while its field is still
        // non-null.
        if (mTimer == null)
            mTimer = new Timer();

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task is scheduled once, and this single run drives the whole countdown,
                    // one step per second. From 60, each pass posts a message and counts down;
                    // once the count reaches 0, it clears the flag and posts a final message that
                    // resets the views. The loop ends when the countdown is cleared or this task
                    // has been replaced.
                    while (mIsWattingCode && mTimerTask == this) {
                        mHandler.sendEmptyMessage(0);
                        if (mGetCodeSeconds > 0) {
                            mGetCodeSeconds--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {}
                        }
                        else {
                            mIsWattingCode = false;
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }
            };
        }

        if(mTimer != null && mTimerTask != null )
            mTimer.schedule(mTimerTask, 1000);
    }
    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Timer.cancel does not stop a run already in progress; such a loop keeps going until
        // mIsWattingCode is false or it sees that its task has been dropped here.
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
        // Clearing the flag first makes the running loop exit at its next check. Removing
        // callbacks drops messages already queued, so handleMessage does not run after
        // destruction.
        mIsWattingCode = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
