/*
 * Runs a screen for converting a card to a registered card: the user enters name, ID number,
 * phone, an SMS verification code and email, then the data goes to the HTTPS request handler.
 * Tapping the code link validates the phone, posts a SendSms request and, on success, starts a
 * countdown. The countdown task runs on a Timer thread and posts empty messages to mHandler, which
 * updates the views on the main thread from the shared mIsWattingCode and mGetCodeSeconds.
 * doOnCreate dereferences the submit button assigned in fillContentView, so fillContentView must
 * run first. Its listener checks that no field is empty before submit posts a ChangeCardType
 * request.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSignCardActivity extends BaseActivity{

    private String CardNo = "6611101188800010050";
    int flag = 0;
    String sType = "03";
    private EditText edtName;
    private EditText edtIDcard;
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView txtGetCode;
    private TextView timeTextView;
    private EditText edtCode;
    private EditText edtEmail;
    private TextView sendMessageTextView;
    private Button submit;
    private Timer mTimer = null;
    private Handler mHandler = null;
    /**
     * Volatile because the timer thread rereads it in its loop condition to see whether it is
     * still the current task.
     */
    private volatile TimerTask mTimerTask = null;
    private boolean mIsWattingCode = false;// 是否处于等待获取验证码的过程中
    /**
     * Seconds left in the countdown; the timer thread decrements it and the handler reads it,
     * resetting it to 60 when waiting ends.
     */
    private int mGetCodeSeconds = 60;

    private Button btnSubmit;
    private EditText edtPhoneNumber;
    private AppGlobal appGlobal;
    private EditText edtPassword1;
    private EditText edtPassword2;
    private EditText edtPhoneNum;
    private RelativeLayout layTime;
    private TextView txtTime;
    private String mPhoneNumber = "";
    /**
     * Sets the title and a first handler; fillContentView assigns mHandler again, so the timer
     * posts to whichever handler was assigned last.
     */
    public void init() {
        setTitle("转记名卡");
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // While waiting, shows the remaining seconds and blocks another request; otherwise
                // restores the 60-second value, hides the time row and cancels the timer.
                if (mIsWattingCode) {
                    layTime.setVisibility(View.VISIBLE);
                    txtTime.setText(String.valueOf(mGetCodeSeconds));
                    edtCode.setEnabled(true);
                    txtGetCode.setClickable(false);
                } else {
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


    public void fillContentView() {      // 初始化页面
        
        LayoutInflater layoutInflater= getLayoutInflater();
        View layout  =	layoutInflater.inflate(R.layout.ui_activity_change_sign_card, null);
        layContent.addView(layout);
         submit = (Button)layout.findViewById(R.id.btnCommit);
        sendMessageTextView = (TextView) layout.findViewById(R.id.getCode);
        sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneEditText = (EditText) layout.findViewById(R.id.txtCardNo_bindPhone1);
        codeEditText = (EditText) layout.findViewById(R.id.edtCode);
        txtGetCode = (TextView) layout.findViewById(R.id.txtGetCode);
        // The countdown text is written onto the get-code view itself, replacing its label while a
        // countdown runs.
        timeTextView = txtGetCode;
        // Looked up by the same id in the same layout as codeEditText, so both fields hold one
        // view and enabling either enables both.
        edtCode = (EditText) layout.findViewById(R.id.edtCode);
         edtName = (EditText) layout.findViewById(R.id.edtName);
         edtIDcard = (EditText) layout.findViewById(R.id.edtIDcard);
         edtEmail = (EditText) layout.findViewById(R.id.edtEmail);

    appGlobal = (AppGlobal) getApplicationContext();
    mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mIsWattingCode) {
                // For example, with 57 seconds left the view reads "   57秒 ".
                timeTextView.setText("   "+mGetCodeSeconds+"秒 ");
                codeEditText.setEnabled(true);
                sendMessageTextView.setEnabled(false);
            } else {
                mGetCodeSeconds = 60;
                timeTextView.setText("   "+String.valueOf(mGetCodeSeconds) + "秒");
                codeEditText.setEnabled(false);
                sendMessageTextView.setEnabled(true);
                mTimer.cancel();
                }
            }
    };
      sendMessageTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request is sent only when the phone text is non-empty and TPublic.isPhoneNumber
            // accepts it.
            if (phoneEditText.getText().toString().equals("") || !TPublic.isPhoneNumber(phoneEditText.getText().toString())) {
                ToastUtils.ToastFailed(ChangeSignCardActivity.this,"请输入合法手机号");
            } else {
               DialogUtils.showProgressDialog(ChangeSignCardActivity.this, "正在请求验证码...");
                // The request is a JSON string sent as the form field "key"; template code "06" is
                // sent as is.
                String paramter = "{\"Controller\":\"Common\",\"Action\":\"SendSms\",\"Phone\":\"" + phoneEditText.getText().toString() + "\",\"SMSTemplateCode\":\"06\"}";
                InvokeHttpsService httpsService = new InvokeHttpsService(ChangeSignCardActivity.this, "https://app.fuelcard.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        DialogUtils.closeProgressDialog();
                        if (result == null) {
                            ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请求失败，可尝试重新操作");
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The reply counts only if it echoes Action SendSms; Result "0"
                                // means the SMS was sent, and any other Result shows the server's
                                // Message.
                                if (json.getString("Action").equals("SendSms")) {
                                    if ("0".equals(json.getString("Result"))) {
                                        ToastUtils.ToastSuccess(ChangeSignCardActivity.this, "验证码已发送，请注意查收短信");
                                        // Stopping first discards the old Timer and task, because
                                        // a cancelled Timer cannot schedule again; clearing
                                        // mTimerTask also makes an old task's loop exit.
                                        stopTimer();
                                        mGetCodeSeconds = 60;
                                        codeEditText.setEnabled(true);
                                        // The flag must be true before startTimer, or the new
                                        // task's loop ends at once.
                                        mIsWattingCode = true;
                                        startTimer();
                                    } else {
                                        Toast.makeText(ChangeSignCardActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(ChangeSignCardActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                System.out.println(result);
                                ToastUtils.ToastFailed(ChangeSignCardActivity.this, "返回数据解析失败");
                            }

                        }

                    }
                });
                httpsService.execute();
            }

        }
    });
    }

    /**
     * Creates the Timer and task only when absent and schedules the task once after a one-second
     * delay; the task then loops by itself instead of being rescheduled.
     */
    private void startTimer() {    //获取验证码倒计时
        if (null == mTimer) {
            mTimer = new Timer();
        }

        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each pass posts an update, then counts down one second. From 60 the handler
                    // shows 60, 59, … down to 0; at 0 the flag is cleared and a final message
                    // makes the handler reset to 60 and cancel the timer, ending the loop.
                    while (mIsWattingCode && mTimerTask == this) {
                        mHandler.sendEmptyMessage(0);
                        if (mGetCodeSeconds > 0) {
                            mGetCodeSeconds--;
                            try {
                                // An interrupted sleep is ignored and the loop goes on to its next
                                // pass.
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

        if (null != mTimer && null != mTimerTask) {
            mTimer.schedule(mTimerTask, 1000);
        }

    }
    /**
     * Nulls both fields so the next startTimer builds a fresh Timer and task.
     */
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
        // Clearing the flag ends a running countdown loop, and removing queued messages keeps
        // pending updates from touching views after the screen is destroyed.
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
     * Only the ID length is checked here (exactly 18 characters); empty fields are rejected
     * earlier by the submit listener.
     */
    public void submit(){
        if(edtIDcard.getText().toString().length() != 18){
            ToastUtils.ToastFailed(ChangeSignCardActivity.this,"请输入正确的身份证号");

        }
        else{
            DialogUtils.showProgressDialog(ChangeSignCardActivity.this,"正在提交..");
            AppGlobal appGlobal = (AppGlobal) getApplicationContext();
            // User-entered values are escaped with JSONObject.quote, while account id, customer id
            // and token from AppGlobal are inserted between plain quotes.
            String url ="{\"Controller\":\"Account\",\"Action\":\"ChangeCardType\",\"Account\":\"" + appGlobal.getAccountId() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId() + "\",\"Name\":" + JSONObject.quote(edtName.getText().toString()) + ",\"IdCardNo\":" + JSONObject.quote(edtIDcard.getText().toString()) + ",\"Phone\":" + JSONObject.quote(phoneEditText.getText().toString()) + ",\"ValidationCode\":" + JSONObject.quote(edtCode.getText().toString()) + ",\"Email\":" + JSONObject.quote(edtEmail.getText().toString()) + ",\"Token\":\"" + appGlobal.getToken() +"\"}";
            InvokeHttpsService httpsService = new InvokeHttpsService(ChangeSignCardActivity.this, "https://app.fuelcard.example/requesthandler.ashx", "key=" + url, new IProcessServiceReturn() {
                @Override
                public void process(String result) {
                    DialogUtils.closeProgressDialog();
                    if (result==null){
                        Toast.makeText(ChangeSignCardActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                    }else {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A reply is handled only when it echoes Action ChangeCardType; Result
                            // "0" reports success and closes the screen.
                            if (json.getString("Action").equals("ChangeCardType")) {
                                if ("0".equals(json.getString("Result"))) {
                                    ToastUtils.ToastSuccess(ChangeSignCardActivity.this,"提交成功，请您耐心等待！");
                                    finish();
                                } else {
                                    // An expired session is recognised by this exact Message text;
                                    // the stored token is cleared and the login screen is started
                                    // without calling finish, so this screen stays on the back
                                    // stack.
                                    if("无效的Token".equals(json.getString("Message"))){
                                        Toast.makeText(ChangeSignCardActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                        appGlobal.setToken("");
                                        Intent intent = new Intent(ChangeSignCardActivity.this, NewLoginActivity.class);
                                        startActivity(intent);
                                    }else {
                                        // Any other failure shows the server's Message and closes
                                        // the screen.
                                        ToastUtils.ToastFailed(ChangeSignCardActivity.this, "记名失败！" + json.getString("Message"));
                                        finish();
                                    }
                                }
                            } else {
                                // A reply for another Action only shows its Message and leaves the
                                // form open.
                                Toast.makeText(ChangeSignCardActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            System.out.println(result);
                            Toast.makeText(ChangeSignCardActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();

                        }
                    }

                }
            });
            httpsService.execute();
        }
    }

    /**
     * Back finishes the screen and returns the base class result; any other key returns false, so
     * it is reported as not handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isExcute = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isExcute = super.onKeyDown(keyCode, event);
        }

        return isExcute;
    }
    public void doOnCreate() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order and only the first empty one is reported;
                // submit runs when all five hold text.
                if (edtName.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请输入姓名");
                } else if (edtIDcard.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请输入身份证号");
                } else if (phoneEditText.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请输入手机号");
                } else if (edtCode.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请输入验证码");
                } else if (edtEmail.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ChangeSignCardActivity.this, "请输入邮箱");
                } else {
                    submit();
                }

            }
        });
    }
}
