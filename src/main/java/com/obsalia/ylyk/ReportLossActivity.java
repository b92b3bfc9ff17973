/*
 * Lets a user report a card as lost after confirming a phone number by SMS code. fillContentView
 * binds the form fields, reads the card number from the launching intent and builds a Handler that
 * redraws the code countdown. doOnCreate wires two controls: one posts a SendSms request for the
 * phone number and, when the server answers Result "0", starts a background countdown; the other
 * validates ID card, email, phone, code and password, then posts a ReportLoss request. The
 * countdown state is shared between the timer thread, which changes the counter and flag and sends
 * empty messages, and the Handler, which applies that state to the views.
 */
package com.obsalia.ylyk;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.IDCardVerify;
import com.obsalia.ylyk.normalbusiness.BindBankCardBusinessActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportLossActivity extends BaseActivity {
    private EditText IDCard,Email,Phone;
    private TextView getcode;
    private EditText code,inputcode;
    private Button btnSubmit;


    /**
     * cardNum comes from the "cardNo" intent extra; phonenumber is captured only when a code is
     * requested, and that captured value, not the current Phone text, is what the ReportLoss
     * request sends.
     */
    private String cardNum,phonenumber;
    private RelativeLayout layTime;
    private TextView textshow;

    private Timer mTimer = null;
    private Handler mHandler = null;

    /**
     * Volatile because the timer thread compares it with itself on every loop pass; clearing or
     * replacing it from the UI thread makes an older task's loop stop.
     */
    private volatile TimerTask mTimerTask = null;
    /**
     * True while a sent code is being counted down; set on the main thread after a successful
     * SendSms, cleared by the timer thread at zero or by onDestroy.
     */
    private boolean mIsWattingCode = false;

    /**
     * Seconds left before another code may be requested; reset to 60 before each countdown and
     * again when it ends.
     */
    private int mGetCodeSeconds = 60;

    @Override
    public void init() {
        setTitle("挂失");
    }

    @Override
    public void fillContentView() {
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_report_loss,null);
        layContent.addView(layout);

        cardNum = getIntent().getStringExtra("cardNo");
        IDCard = (EditText) layout.findViewById(R.id.edt_reportloss_IDCard);
        Email = (EditText) layout.findViewById(R.id.edt_reportloss_email);
        Phone = (EditText) layout.findViewById(R.id.edt_reportloss_phone);
        getcode = (TextView) layout.findViewById(R.id.txt_reportloss_getcode);
        //添加下划线
        getcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        code = (EditText) layout.findViewById(R.id.edt_reportloss_inputYourCode);
        inputcode = (EditText) layout.findViewById(R.id.edt_reportloss_inputcode);
        btnSubmit = (Button) layout.findViewById(R.id.btn_reportloss_Submit);

        layTime = (RelativeLayout)layout.findViewById(R.id.layTime1);
        textshow = (TextView)layout.findViewById(R.id.txtTime);

        // new Handler() binds to the looper of the thread running fillContentView, so the timer
        // thread changes views only through sendEmptyMessage. The message content is ignored; the
        // branch is picked from mIsWattingCode.
        mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if(mIsWattingCode)
                {
                    // While waiting, show the remaining seconds and keep the request link disabled
                    // so no second SMS can be requested during the countdown.
                    layTime.setVisibility(View.VISIBLE);
                    textshow.setText(String.valueOf(mGetCodeSeconds));
                    inputcode.setEnabled(true);
                    getcode.setEnabled(false);
                }
                else
                {
                    // Countdown over: reset to 60, hide the counter, lock the code field,
                    // re-enable the request link and cancel the Timer. The cancelled Timer is not
                    // cleared here, which is why the next request runs stopTimer before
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

        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phonenumber = Phone.getText().toString();
                // Only lengths under 11 are rejected; longer input is passed on unchanged.
                if(phonenumber.length() < 11){
                    ToastUtils.ToastFailed(ReportLossActivity.this,"请输入正确的手机号");
                }
                 else {
                    DialogUtils.showProgressDialog(ReportLossActivity.this,"正在请求验证码...");
                    String sType = "03";
                    String type = "SendSms";
                    // The request body is a hand-built JSON string sent as the form field key;
                    // OpenId and CardNo are left empty and only the phone number varies.
                    String paramter = "{\"Action\":\"" + type + "\"," +
                            "\"OpenId\":\"\",\"CardNo\":\"\",\"CellPhoneNumber\":" + "\"" + phonenumber + "\"," +
                            "\"Type\":\"" + sType + "\"}";
                    InvokeHttpsService httpsService
                            = new InvokeHttpsService(ReportLossActivity.this, "https://service.example/RequestHandler.ashx", "key=" + paramter,
                            new IProcessServiceReturn() {
                                @Override
                                public void process(String result) {
                                    DialogUtils.closeProgressDialog();
                                    if (result == null) {
                                        Toast.makeText(ReportLossActivity.this,
                                                "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            // The reply must echo the SendSms action; getString
                                            // throws JSONException when Action, Result or Message
                                            // is absent, which lands in the parse-failure toast
                                            // below.
                                            if(!(json.getString("Action").equals("SendSms"))){

                                                Toast.makeText(ReportLossActivity.this,
                                                        "返回数据非法", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            if("0".equals(json.getString("Result"))) {
                                                Toast.makeText(ReportLossActivity.this,
                                                        "验证码已发送，请注意查收短信", Toast.LENGTH_LONG).show();
                                                //开启验证码倒计时
                                                stopTimer();
                                                // stopTimer has just discarded any previous Timer,
                                                // because a cancelled java.util.Timer rejects new
                                                // tasks with IllegalStateException; the flag is set
                                                // before startTimer so the new task's loop condition
                                                // holds on its first pass.
                                                mGetCodeSeconds = 60;
                                                layTime.setVisibility(View.VISIBLE);
                                                inputcode.setEnabled(true);
                                                mIsWattingCode = true;
                                                startTimer();
                                            }
                                            else{
                                                // Any Result other than "0" shows the server's
                                                // Message text and starts no countdown.
                                                Toast.makeText(ReportLossActivity.this,
                                                        json.getString("Message"), Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            System.out.println(result);
                                            Toast.makeText(ReportLossActivity.this,
                                                    "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                    httpsService.execute();
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure: empty ID number, ID validity,
                // email format, then empty phone, SMS code and password fields.
                if (IDCard.getText().toString().equals("")) {
                    ToastUtils.ToastFailed(ReportLossActivity.this, "身份证号码长度非法");
                } else if (!"身份证号码合法".equals(IDCardVerify.isValid(IDCard.getText().toString())))  {
                    ToastUtils.ToastFailed(ReportLossActivity.this,
                            IDCardVerify.isValid(IDCard.getText().toString()));
                } else {

                    String reg = "[\\w]+(\\.[\\w]+)*@[\\w]+(\\.[\\w]+)+";
                    if (!Email.getText().toString().matches(reg)) {
                        ToastUtils.ToastFailed(ReportLossActivity.this, "邮箱格式不正确！");
                    } else {


                        if (TextUtils.isEmpty(Phone.getText().toString())) {
                            ToastUtils.ToastFailed(ReportLossActivity.this, "手机号码不能为空");
                            return;
                        }
                        if (TextUtils.isEmpty(inputcode.getText().toString())) {
                            ToastUtils.ToastFailed(ReportLossActivity.this, "验证码不能为空");
                            return;
                        }
                        // code holds the password and inputcode the SMS code, as the JSON keys
                        // below show.
                        if (TextUtils.isEmpty(code.getText().toString())) {
                            ToastUtils.ToastFailed(ReportLossActivity.this, "密码不能为空");
                            return;
                        }

                        DialogUtils.showProgressDialog(ReportLossActivity.this, "正在请求数据，请稍候...");
                        AppGlobal appGlobal = (AppGlobal) getApplicationContext();
                        // Account and Token come from AppGlobal, the card number from the
                        // launching intent, the other values from the form.
                        String param = "{\"Action\":\"" + "ReportLoss" + "\"," +
                                "\"Account\":\"" + appGlobal.getAccountId() + "\"," +
                                "\"IdCardNo\":\"" + IDCard.getText().toString() + "\"," +
                                "\"CardNo\":\"" + cardNum + "\"," +
                                "\"Email\":\"" + Email.getText().toString() + "\"," +
                                "\"CellPhoneNumber\":\"" + phonenumber + "\"," +
                                "\"ValidationCode\":\"" + inputcode.getText().toString() + "\"," +
                                "\"Password\":\"" + code.getText().toString() + "\"," +
                                "\"Token\":\"" + appGlobal.getToken() + "\"}";

                        InvokeHttpsService httpsService
                                = new InvokeHttpsService(ReportLossActivity.this, "https://service.example/RequestHandler.ashx", "key=" + param,
                                new IProcessServiceReturn() {
                                    @Override
                                    public void process(String result) {
                                        DialogUtils.closeProgressDialog();
                                        if (result == null) {
                                            ToastUtils.ToastFailed(ReportLossActivity.this,
                                                    "请求失败，可尝试重新操作");
                                        } else {
                                            try {
                                                JSONObject json = new JSONObject(result);
                                                // A reply with any other Action is dropped without a
                                                // message, after the progress dialog has already
                                                // closed.
                                                if (json.getString("Action").equals("ReportLoss")) {

                                                    if ("0".equals(json.getString("Result"))) {

                                                        ToastUtils.ToastSuccess(ReportLossActivity.this,"挂失成功");
                                                        // On success both this screen and the
                                                        // BindBankCardBusinessActivity instance returned by
                                                        // its static getter are closed.
                                                        finish();
                                                        BindBankCardBusinessActivity.getBindBankCardBusinessActivity().finish();
                                                    }else
                                                    {
                                                        // On failure a generic toast is followed by the
                                                        // server's Message.
                                                        ToastUtils.ToastFailed(ReportLossActivity.this,
                                                                "挂失失败,请检查所填信息");
                                                        ToastUtils.ToastFailed(ReportLossActivity.this,
                                                                json.getString("Message"));
                                                    }

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        httpsService.execute();
                    }
                }
            }
        });

    }


    /**
     * Creates the Timer and task only when the fields are null, then schedules the task once, one
     * second from now; the task itself loops for the whole countdown on the Timer's thread instead
     * of being rescheduled each second.
     */
    private void startTimer()
    {
        if(mTimer == null)
        {
            mTimer = new Timer();
        }
        if(mTimerTask == null)
        {
            mTimerTask= new TimerTask() {

                @Override
                public void run() {
                    // 每秒刷新一次倒计时，到0时结束等待
                    while (mIsWattingCode && mTimerTask == this)
                    {
                        mHandler.sendEmptyMessage(0);
                        if(mGetCodeSeconds > 0)
                        {
                            mGetCodeSeconds--;
                            try{
                                Thread.sleep(1000);
                            }catch(InterruptedException e)
                            {

                            }
                        }
                        else {
                            mIsWattingCode = false;
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }
            };
        }
        if(mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask,1000);
    }

    /**
     * Cancelling does not stop a run() that is already inside its loop. That loop ends once
     * mIsWattingCode turns false or this drops its task.
     */
    private void stopTimer()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            // Nulling the fields lets the next startTimer build a fresh Timer and task.
            mTimer = null;
        }
        if(mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    @Override
    protected void onDestroy() {
        // Clearing the flag ends a running countdown loop at its next check, and removing pending
        // messages keeps the Handler from updating views of a destroyed activity.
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
