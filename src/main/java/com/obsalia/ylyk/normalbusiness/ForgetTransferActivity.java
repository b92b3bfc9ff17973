/*
 * Runs a screen where the user requests an SMS verification code for a phone number and then
 * submits a new password, either as a ModifyPassword request (flag 0, after a confirm dialog) or
 * as a Register request (any other flag). init reads the title and flag from the launching intent
 * and creates the main-thread Handler. fillContentView wires the code link and the submit button;
 * each builds a JSON body with toRequestJson and sends it through InvokeHttpsService, whose
 * callback parses Action and Result. A successful SendSms reply starts a TimerTask that counts
 * mGetCodeSeconds down and posts one message per second, and the Handler redraws the countdown
 * row. The task and the Handler share mIsWattingCode, mGetCodeSeconds and mTimerTask across
 * threads.
 */
package com.obsalia.ylyk.normalbusiness;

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

public class ForgetTransferActivity extends BaseActivity {

	public static final int ActivityID	=	1002;
    private String			mTitle 		= 	" ";
    String sType="03";
    private String	prompt;
    private Button				btnSubmit;
    private TextView txtTime;
    private RelativeLayout layTime;
    private EditText edtPhoneNumber;
    // 记录手机号码
    private String mPhoneNumber = "";
    // 记录操作是否成功
    private boolean mIsOk = false;
    // 定时器
    private Timer mTimer = null;
    // 消息
    private Handler mHandler = null;
    // 定时器线程
    private volatile TimerTask mTimerTask = null;
    // 记录是否正在等待验证码
    private volatile boolean mIsWattingCode = false;
    // 获取验证码的等待时间
    private volatile int mGetCodeSeconds = 60;
    private TextView txtGetCode;
    private EditText edtCode;
    private String smsTemplateCode;
    int flag = 0; //0 代表忘记密码  1代表记得密码
    private EditText edtPassword1, edtPassword2;
    private LinearLayout llphone,llcode,llpsw;
	@Override
	public void init() {
		mTitle = getIntent().getStringExtra("title");
		// The account id is shown as the confirm dialog's message and is also sent as CardNo.
		prompt = ((AppGlobal) getApplicationContext()).getAccountId();
		// The launcher must pass flag as a decimal string, as IntoActivity does with "0" and "1";
		// parseInt throws NumberFormatException on a null or non-numeric extra.
		flag =Integer.parseInt(getIntent().getStringExtra("flag"));
		if (mTitle == null) {
			mTitle = "";
		}
		setTitle(mTitle);
		setTab(0);
		
        // The Handler is built here on the main thread, so handleMessage runs on the UI thread.
        // Each message carries no data, and the branch is chosen only from mIsWattingCode.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 发送验证码成功，开始倒计时
                if (mIsWattingCode) {
                	// While waiting, each tick shows the current mGetCodeSeconds and blocks a
                	// second code request.
                	layTime.setVisibility(View.VISIBLE);
                    txtTime.setText(String.valueOf(mGetCodeSeconds));
                    edtCode.setEnabled(true);
                    txtGetCode.setClickable(false);
                } else {
                    // 停止倒计时
                	mGetCodeSeconds = 60;
                	layTime.setVisibility(View.INVISIBLE);
                    txtTime.setText(String.valueOf(mGetCodeSeconds));
                    edtCode.setEnabled(false);
                    txtGetCode.setClickable(true);
                    stopTimer();
                }
            }
        };
	}
    
	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_transfer_forget_password, null);
		layContent.addView(view);
		txtTime = (TextView)view.findViewById(R.id.txtTime);
		layTime = (RelativeLayout)view.findViewById(R.id.layTime);
		edtPhoneNumber = (EditText)view.findViewById(R.id.edtPhoneNumber);
		txtGetCode = (TextView)view.findViewById(R.id.txtGetCode);
		txtGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		edtCode = (EditText)view.findViewById(R.id.edtCode);
		edtPassword1 = (EditText)view.findViewById(R.id.edtPassword1);
		edtPassword2 = (EditText)view.findViewById(R.id.edtPassword2);
		llphone = (LinearLayout) view.findViewById(R.id.llphone);
		llcode = (LinearLayout) view.findViewById(R.id.llcode);
		llpsw = (LinearLayout) view.findViewById(R.id.llpsw);
		// Flag 0 requests template "03", any other flag "01"; both requests need the phone, the
		// code and the new password, so every row stays shown.
		if(flag ==0 ){
			smsTemplateCode = "03" ;
		}else{
			smsTemplateCode = "01" ;
		}
		txtGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhoneNumber = edtPhoneNumber.getText().toString();
				// Before any request is sent, the number must be non-empty and pass
				// TPublic.isPhoneNumber.
				if (mPhoneNumber.equals("")
						|| !TPublic.isPhoneNumber(mPhoneNumber)) {
					Toast.makeText(ForgetTransferActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
					return;
				}
				// The callback closes this dialog as its first step, whatever the outcome.
				DialogUtils.showProgressDialog(ForgetTransferActivity.this, "正在请求验证码...");
				// The keys and values alternate, giving
				// {"Controller":"Common","Action":"SendSms","Phone":…,"SMSTemplateCode":…}, which
				// is posted as the form field key.
				String paramter = toRequestJson("Controller", "Common", "Action", "SendSms",
						"Phone", mPhoneNumber, "SMSTemplateCode", smsTemplateCode);
				Log.e("SENDMESSAGE","https://app.fuelcard.example/requesthandler.ashx?key="+paramter);
		        InvokeHttpsService httpsService 
		        		= new InvokeHttpsService(ForgetTransferActivity.this,"https://app.fuelcard.example/requesthandler.ashx", "key="+paramter, new IProcessServiceReturn() {
					
					@Override
					public void process(String res) {
						DialogUtils.closeProgressDialog();
						// A null reply is handled as a failed request, and any countdown is
						// stopped.
						if (res == null) {
							Toast.makeText(ForgetTransferActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
							stopTimer();
						}else{
							try {
								JSONObject json = new JSONObject(res);
								// The reply must echo the same Action, and only a Result of "0"
								// counts as success. A missing key makes getString throw, which
								// reaches the catch below.
								if(json.getString("Action").equals("SendSms")){
									if ("0".equals(json.getString("Result"))) {
										// The old task is dropped first so that its loop sees
										// mTimerTask != this and exits. The seconds and the
										// waiting flag are set before startTimer so that the new
										// task's first check passes.
										stopTimer();
										mGetCodeSeconds = 60;
										layTime.setVisibility(View.VISIBLE);
										edtCode.setEnabled(true);
										mIsWattingCode = true;
										startTimer();
										ToastUtils.ToastSuccess(ForgetTransferActivity.this, "验证码已发送，请注意查收短信");
									}else{
										Toast.makeText(ForgetTransferActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
									}
						        }else{
							        Toast.makeText(ForgetTransferActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
						       }
							}catch(JSONException e){
								System.out.println(res);
								Toast.makeText(ForgetTransferActivity.this, "返回数据解析失败"+e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				httpsService.execute();
			}
		});
		btnSubmit = (Button)view.findViewById(R.id.btnRegister);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Only flags 0 and 1 act; any other value leaves a tap without effect.
			switch (flag) {
			case 0:
				// For flag 0 the input is validated only after the user confirms the dialog.
				new AlertDialog.Builder(ForgetTransferActivity.this).setTitle("温馨提示")
                .setMessage(prompt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						if(isValidInput()){
							// The confirm dialog's message, the logged-in account, is also sent as CardNo.
							String paramter = toRequestJson("Controller", "Account", "Action", "ModifyPassword",
									"CardNo", String.valueOf(prompt),
									"Password", edtPassword1.getText().toString(),
									"Phone", edtPhoneNumber.getText().toString(),
									"ValidationCode", edtCode.getText().toString());
							InvokeHttpsService httpsService 
					        		= new InvokeHttpsService(ForgetTransferActivity.this,"https://app.fuelcard.example/requesthandler.ashx", "key="+paramter, new IProcessServiceReturn() {
								
								@Override
								public void process(String res) {
									DialogUtils.closeProgressDialog();
									if (res == null) {
										Toast.makeText(ForgetTransferActivity.this, "操作失败，可尝试重新操作",  Toast.LENGTH_LONG).show();
									}else{
										System.out.println("注册返回："+res);
									    try {
									        JSONObject json = new JSONObject(res);
									        if(json.getString("Action").equals("ModifyPassword")){
									        	if ("0".equals(json.getString("Result"))) {
									        		mIsOk = true;
													ToastUtils.ToastSuccess(ForgetTransferActivity.this, "密码修改成功，请用新密码登录");
													closeAfterSuccess();
											    }else{
											    	Toast.makeText(ForgetTransferActivity.this, json.getString("Message"),  Toast.LENGTH_LONG).show();
											    }
									        }else{
									        	Toast.makeText(ForgetTransferActivity.this, json.getString("Message"),  Toast.LENGTH_LONG).show();
									        }
									    }
									    catch(JSONException e){
									    	System.out.println("注册返回："+res);
									    	Toast.makeText(ForgetTransferActivity.this, "网络异常，请重试",  Toast.LENGTH_LONG).show();
									    }
								    }
								}
							});
							httpsService.execute();
						}
                	}
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
               .show();
				break;
			case 1:
				if(isValidInput()){
					DialogUtils.showProgressDialog(ForgetTransferActivity.this, "正在注册...");
					// This uses mPhoneNumber, which isValidInput has just reread from the field.
					String paramter = toRequestJson("Controller", "Account", "Action", "Register",
							"Proposer", "a",
							"Password", edtPassword1.getText().toString(),
							"Phone", mPhoneNumber,
							"ValidationCode", edtCode.getText().toString());
					InvokeHttpsService httpsService 
			        		= new InvokeHttpsService(ForgetTransferActivity.this,"https://app.fuelcard.example/requesthandler.ashx", "key="+paramter, new IProcessServiceReturn() {
						
						@Override
						public void process(String res) {
							DialogUtils.closeProgressDialog();
							if (res == null) {
								Toast.makeText(ForgetTransferActivity.this, "操作失败，可尝试重新操作",  Toast.LENGTH_LONG).show();
							}else{
							    System.out.println("注册返回："+res);
							    try {
							        JSONObject json = new JSONObject(res);
							        // When the Action does not match, a fixed message is shown
							        // instead of the server's Message.
							        if(json.getString("Action").equals("Register")){
							        	if ("0".equals(json.getString("Result"))) {
											ToastUtils.ToastSuccess(ForgetTransferActivity.this, "注册成功");
											closeAfterSuccess();
									    }else{
									    	Toast.makeText(ForgetTransferActivity.this, json.getString("Message"),  Toast.LENGTH_LONG).show();
									    }
							        }else{
							        	Toast.makeText(ForgetTransferActivity.this, "返回数据非法",  Toast.LENGTH_LONG).show();
							        }
							    }catch (JSONException e) {
							    	System.out.println("注册返回："+res);
							    	Toast.makeText(ForgetTransferActivity.this, "网络异常，请重试",  Toast.LENGTH_LONG).show();
							    }
							}
						}
					});
					httpsService.execute();
				}
				break;
			}
				
			}
		});
	}

	@Override
	public void doOnCreate() {
		
	}
	// 按键值对生成请求JSON
	private static String toRequestJson(String... pairs) {
		// Arguments are read as key, value, key, value. The loop needs i + 1 < length, so an
		// unpaired last key is dropped: with five arguments, indexes 0 and 2 become keys and index
		// 4 is ignored. A repeated key keeps the later value.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			// 键名固定，不会出现
		}
		return json.toString();
	}
	/**
	 * The checks run in order and only the first failure is shown: phone length exactly 11, a
	 * non-empty code, both passwords non-empty, then the two passwords equal. Only length is
	 * checked here, not TPublic.isPhoneNumber. As a side effect, the method refreshes
	 * mPhoneNumber.
	 */
	private boolean isValidInput() {
		boolean isValid = false;
		mPhoneNumber = edtPhoneNumber.getText().toString();
		if (mPhoneNumber.length() != 11) {
			Toast.makeText(ForgetTransferActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
		} else if (edtCode.getText().toString().isEmpty()) {
			Toast.makeText(ForgetTransferActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (edtPassword1.getText().toString().isEmpty() || edtPassword2.getText().toString().isEmpty()) {
			Toast.makeText(ForgetTransferActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (!edtPassword1.getText().toString().equals(edtPassword2.getText().toString())) {
			Toast.makeText(ForgetTransferActivity.this, "两次输入的密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}
	// 操作成功后关闭该窗口
    private void closeAfterSuccess() {
        // 设置当前tab索引
        ((AppGlobal)getApplicationContext()).setTabId(tabId);
        // finish only schedules the close, so edtPassword1 can still be read afterwards.
        setResult(RESULT_OK);
        finish();
    
        ((AppGlobal) getApplicationContext()).setLoginPassword(edtPassword1
				.getText().toString());
    }
    // 启动定时器
    private void startTimer() {
        // A cancelled Timer cannot schedule again, so stopTimer nulls it and a fresh one is built
        // here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            // One run keeps looping with its own sleeps instead of a repeating schedule.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread. The loop ends when mIsWattingCode becomes false
                    // or stopTimer() has dropped this task for a new countdown.
                    while (true) {
                        if (mIsWattingCode && mTimerTask == this) {
                            // The message is posted before the decrement, so the display goes 60,
                            // 59, … 0.
                            mHandler.sendEmptyMessage(0);
                            if (mGetCodeSeconds > 0) {
                                mGetCodeSeconds --;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // 被中断时继续倒计时
                                }
                            } else {
                                // Set right after the tick that showed 0, then one more message
                                // lets the handler reset the display to 60. The next pass breaks out.
                                mIsWattingCode = false;
                                mHandler.sendEmptyMessage(0);
                            }
                        } else {
                            break;
                        }
                    }
                }

            };
        }
        if (mTimer != null && mTimerTask != null) {
            // This is a one-shot start after a one-second delay; the loop inside run supplies the
            // repetition.
            mTimer.schedule(mTimerTask, 1000);
        } 
        
    }
    // 停止定时器
    private void stopTimer() {
        // TimerTask.cancel does not stop a run already in progress. That loop ends through its
        // mTimerTask == this check once the field is nulled here.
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
        // Clearing the flag ends a running countdown loop. Removing queued messages stops the
        // Handler from touching views after destroy.
        mIsWattingCode = false;
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			((AppGlobal) this.getApplicationContext()).setTabId(1);
			finish();
			returnValue = super.onKeyDown(keyCode, event);
		} else {
			returnValue = false;
		}
		return returnValue;
	}

}
