/*
 * Drives a fuel-card purchase screen: the user picks a province and city, which fetches unit
 * prices and builds cascading oil, package and amount spinners whose listeners recompute the
 * total, discount and amount to pay. A phone number gets an SMS code with a 60-second countdown,
 * run by a TimerTask on a Timer thread that posts to mHandler. Buying posts every selection to the
 * BuyCard action, then hands the returned numbers either to KuaiqianPayAct, whose return under
 * request code 11 is checked with a GetOrderStatus call, or to the UnionPay plugin, while request
 * code 10 delivers a pay_result extra. The selection fields are shared state, written by the
 * listeners and read by the price math and the purchase request.
 */
package com.obsalia.ylyk.buycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.adapter.MySpinerPackagesAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.Banks;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.ProvinceAndCity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.panelselector.IPanelSelectorButtonCallback;
import com.obsalia.ylyk.panelselector.PanelButtonSelector;
import com.obsalia.ylyk.utils.CustomDialog;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardActivity extends BaseActivity {
    private EditText phoneEditText;//填写手机号
    private EditText codeEditText;//填写的验证码
    private EditText mRecommended;
    private EditText edtCardCount;
    private String getCodeString = "";
    private String phoneString = "";
    private TextView sendMessageTextView;//发送验证码
    private TextView timeTextView;
    private Timer mTimer = null;
    private Handler mHandler = null;
    /**
     * Volatile because the timer thread rereads it in its loop condition while stopTimer on the
     * main thread nulls it; once it no longer refers to the running task, that task's loop ends.
     */
    private volatile TimerTask mTimerTask = null;
    /**
     * True while a countdown runs; the handler and the timer loop both branch on it, and onDestroy
     * clears it to end the loop.
     */
    private boolean mIsWattingCode = false;
    /**
     * Seconds left; the timer thread decrements it, and the handler shows it and resets it to 60.
     */
    private int mGetCodeSeconds = 60;
    private ProvinceAndCity mProvinces;
    private Button btnProvice;
    private ProvinceAndCity.Province mSelectedProvince = null;
    private Button btnCity;
    private BasicNameValuePair mSelectedCity = null;
    /**
     * Card count parsed from edtCardCount by its watcher; every total multiplies by it, and
     * package "0" caps it at 2.
     */
    private int mCardCount = 1;
    /**
     * Matched against the OilType key of each price row; spnOil sets it.
     */
    private String oilTypeId = "01";
    /**
     * Sent as City; holds "888" until a city is picked.
     */
    private String PackageId = "0";
    private String cId = "888";
    private String Name = "0";
    /**
     * Package Name from spnMode; the price math drops its last character and parses the rest as a
     * per-unit discount, so the default "0" leaves an empty string that fails to parse.
     */
    private String disMoney = "0";
    private String min = "";
    private TextView txtTotalMoney;
    private TextView txtDiscountMoney;
    private TextView txtToPayMoney;
    private Button btnIncCardCount;
    private Button btnDecCardCount;
    private Button btnBuy;
    /**
     * PayMode sent with BuyCard: the radio group sets "02" for rbKuaiqian and "01" for rbYinlian,
     * and confirmToPay branches on the same two values.
     */
    private String mSeletedThirdPaymentIndex = "02";
//滚动视图
    private Spinner spnOil;//油品列表
    private Spinner spnMode;//优惠方式
    private Spinner spnAmount;//加油量
    /*********dataList需重新赋值**************/
    private String Amount = "";
    private String money = "";
    private ArrayList<OilBean> listOil;
    private List<Map<String, String>> oilList;
    private MySpinerPackagesAdapter adapter;
    private MyCustomSpinnerAdapter adapter1;
    private MyCustomSpinnerAdapter adapter_oil;
    private String idString = "";
    /**
     * Static, so every instance of the activity shares it; "011" is used as the province id until
     * a province is picked.
     */
    private static String pId = "011";
    /**
     * Packages whose Id equals pId, rebuilt on each oil pick; spnMode positions index into it.
     */
    private List<Map<String, String>> dataList;
    private ArrayList<Banks> listBanks;
    private String names;
    private AppGlobal appGlobal;//获取省市数据
    /**
     * Price rows as OilType/Price maps. Each province click replaces it with an empty list and
     * GetPriceList's callback appends to it, so rows pile up when a city is picked again without a
     * new province, and every lookup takes the last matching row.
     */
    private List<Map<String, String>> dataListPrice;
    /**
     * Order number from a successful BuyCard reply; passed to the result screens and sent with
     * GetOrderStatus.
     */
    private String TradeNo;
    private String TN = "";
    private TextView mLimitation;
    private String Limitation;
    private RadioButton rbKuaiqian;
    private RadioButton rbYinLian;
    private String mOrderId = "";
    private String Period;
    private Button btnType1;
    private Button btnType2;
    private Button btnType3;
    /** 限额 **/
    private int limit ;
    private int mMonth;
    private int mAmount;
    private boolean IsDone = false;

    /**
     * Handles the two payment returns. Request code 10 reads the pay_result extra: success opens
     * PayResult_Success with order, amount and card count and finishes, fail opens
     * PayResult_Failed and finishes, and cancel only shows a dialog, so the user stays here.
     * Request code 11 is the KuaiqianPayAct return, which is checked against the server.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            DialogUtils.showProgressDialog(this, "正在获取银联支付状态...");
            // No data means no result to read; the progress dialog is closed and nothing else
            // happens.
            if (data == null) {
                DialogUtils.closeProgressDialog();
                return;
            }
            DialogUtils.closeProgressDialog();
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                Intent i = new Intent(this, PayResult_Success.class);
                i.putExtra("TradeNo", TradeNo);
                i.putExtra("Amount", Amount);
                i.putExtra("CardMount",edtCardCount.getText().toString());
                startActivity(i);
                this.finish();
            } else if (str.equalsIgnoreCase("fail")) {
                Intent i = new Intent(this, PayResult_Failed.class);
                i.putExtra("TradeNo", TradeNo);
                startActivity(i);
                this.finish();
            } else if (str.equalsIgnoreCase("cancel")) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("支付结果通知");
                builder.setMessage("您取消了支付");
                builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (requestCode == 11) {
            // RESULT_CANCELED is taken as not paid, without asking the server.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "订单尚未支付", Toast.LENGTH_SHORT).show();
            } else {
                DialogUtils.showProgressDialog(this, "正在获取快钱支付状态...");
                // The server is only asked once BuyCard has produced an order number.
                if (!TradeNo.equals("")) {
                    JSONObject parm = new JSONObject();
                    try {
                        parm.put("Action", "GetOrderStatus");
                        parm.put("TradeNo", TradeNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    InvokeHttpsService mQueryOrderState = new InvokeHttpsService(this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + parm.toString(), new IProcessServiceReturn() {
                        @Override
                        public void process(String serviceReturnString) {
                            DialogUtils.closeProgressDialog();
                            if (serviceReturnString != null && serviceReturnString.length() > 0) {
                                try {
                                    JSONObject json = new JSONObject(serviceReturnString);
                                    String cStatus = json.getString("OrderStatus");
                                    // Status "00" (unpaid) keeps this screen. "01" (paid) opens
                                    // the success screen and finishes. "02" and any other code
                                    // open the failure screen while this activity stays on the
                                    // back stack.
                                    if (cStatus.equals("00")) {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(BuyCardActivity.this, "订单尚未支付", Toast.LENGTH_SHORT).show();
                                    } else if (cStatus.equals("01")) {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(BuyCardActivity.this, "订单已成功支付", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent(BuyCardActivity.this, PayResult_Success.class);
                                        it.putExtra("Amount", Amount);
                                        it.putExtra("CardMount", edtCardCount.getText().toString());
                                        it.putExtra("TradeNo", TradeNo);
                                        startActivity(it);
                                        BuyCardActivity.this.finish();
                                    } else if (cStatus.equals("02")) {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(BuyCardActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent(BuyCardActivity.this, PayResult_Failed.class);
                                        it.putExtra("TradeNo", TradeNo);
                                        startActivity(it);
                                    } else {
                                        DialogUtils.closeProgressDialog();
                                        Toast.makeText(BuyCardActivity.this, "订单支付失败(" + cStatus + ")", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(BuyCardActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                                        Intent it = new Intent(BuyCardActivity.this, PayResult_Failed.class);
                                        it.putExtra("TradeNo", TradeNo);
                                        startActivity(it);
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(BuyCardActivity.this, "返回数据解析失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A null or empty reply is reported as a network problem.
                                Toast.makeText(BuyCardActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mQueryOrderState.execute();
                }
            }
        }
    }

    @Override
    public void init() {
        this.setTitle("新卡购买");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        // Builds the screen and wires its listeners: the content is inflated into layContent,
        // province data is loaded, the countdown handler is created, and the SMS, tab, payment,
        // province, city, card-count and buy handlers are attached. The oil, package and amount
        // spinners get their data and listeners later, from addOilTypeData, once prices arrive.
        View layout = getLayoutInflater().inflate(R.layout.ui_activity_buy_card_content, null);
        layContent.addView(layout);
        appGlobal=(AppGlobal)getApplicationContext();
        mRecommended = (EditText)findViewById(R.id.recommended);
        sendMessageTextView = (TextView) layout.findViewById(R.id.txtBuyCard_sendMessage);
        sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        codeEditText = (EditText) layout.findViewById(R.id.edtBuyCard_getCode);
        phoneEditText = (EditText) layout.findViewById(R.id.txtBuyCardPhone);
        timeTextView = (TextView) layout.findViewById(R.id.timeout);
        mProvinces = new ProvinceAndCity();
        // Province and city lists come from ProvinceAndCity using the application object; the
        // province click retries this when the list is still empty.
        mProvinces.addTestData(this,appGlobal);
        listOil = new ArrayList<OilBean>();
        // 定时器更新
        mHandler = new Handler() {
            public void handleMessage(Message msg) {   // handle message
                // Each message either shows the remaining seconds and keeps the resend link
                // unclickable, or, once the countdown has ended, resets to 60, disables code
                // entry, re-enables the link and cancels the Timer. The Timer is cancelled but not
                // nulled here, which is why a new countdown starts with stopTimer.
                if (mIsWattingCode) {
                    timeTextView.setText(String.valueOf(mGetCodeSeconds));
                    codeEditText.setEnabled(true);
                    sendMessageTextView.setClickable(false);
                } else {
                    // 停止计数
                    mGetCodeSeconds = 60;
                    timeTextView.setText(String.valueOf(mGetCodeSeconds));
                    codeEditText.setEnabled(false);
                    sendMessageTextView.setClickable(true);
                    mTimer.cancel();
                }
            }
        };
        //点击 "发送验证码"
        sendMessageTextView.setOnClickListener(new View.OnClickListener() {
            // 点击发送验证码
            @Override
            public void onClick(View v) {
                phoneString = phoneEditText.getText().toString();
                // Requires a non-empty number that TPublic.isPhoneNumber accepts; otherwise only a
                // toast is shown.
                if (!phoneString.equals("") && TPublic.isPhoneNumber(phoneString)) {
                    DialogUtils.showProgressDialog(BuyCardActivity.this, "正在请求验证码...");
                    String sType ="03";
                    // SendSms request carrying the number and Type "03", sent as is.
                    String paramter = "{\"Action\":\"SendSms\",\"OpenId\":\"\",\"CardNo\":\"\",\"CellPhoneNumber\":\"" + phoneString + "\",\"Type\":\"" + sType + "\"}";
                    InvokeHttpsService httpsService = new InvokeHttpsService(BuyCardActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + paramter, new IProcessServiceReturn() {
                                @Override
                                public void process(String response) {
                                    DialogUtils.closeProgressDialog();
                                    if (response == null) {
                                        ToastUtils.ToastFailed(BuyCardActivity.this, "请求失败请稍候重试");
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if (json.getString("Action").equals("SendSms")) {
                                                // Result "0" is success; any other result shows the
                                                // server's Message.
                                                if ("0".equals(json.getString("Result"))) {
                                                    ToastUtils.ToastSuccess(BuyCardActivity.this, "验证码已发送，请注意查收短信");
                                                    // Order matters: stopTimer drops any earlier Timer
                                                    // and task, because a cancelled Timer cannot
                                                    // schedule again. The counter is then reset and the
                                                    // waiting flag set before startTimer, so the new
                                                    // task's loop condition holds.
                                                    stopTimer();
                                                    mGetCodeSeconds = 60;
                                                    codeEditText.setEnabled(true);
                                                    mIsWattingCode = true;
                                                    startTimer();
                                                } else {
                                                    ToastUtils.ToastFailed(BuyCardActivity.this, json.getString("Message"));
                                                }
                                            } else {
                                                ToastUtils.ToastFailed(BuyCardActivity.this, "返回数据非法");
                                            }
                                        } catch (JSONException e) {
                                            System.out.println(response);
                                            ToastUtils.ToastFailed(BuyCardActivity.this, "返回数据解析失败" + e.getMessage());
                                        }
                                    }
                                }
                            }

                    );
                    httpsService.execute();


                } else {
                    ToastUtils.ToastFailed(BuyCardActivity.this, "请输入合法手机号");
                }
            }
        });
        /**以上为获取手机验证码代码**/
        spnOil = (Spinner) layout.findViewById(R.id.spnOil);
        spnMode = (Spinner) layout.findViewById(R.id.spnMode);
        spnMode.setHorizontalScrollBarEnabled(true);
        spnAmount = (Spinner) layout.findViewById(R.id.spnAmount);
        txtTotalMoney = (TextView) layout.findViewById(R.id.txtTotalMoney);
        txtDiscountMoney = (TextView) layout.findViewById(R.id.txtDiscountMoney);
        txtToPayMoney = (TextView) layout.findViewById(R.id.txtToPayMoney);
        rbKuaiqian = (RadioButton) layout.findViewById(R.id.rbKuaiqian);
        rbYinLian = (RadioButton) layout.findViewById(R.id.rbYinlian);
        RadioGroup rGroup = (RadioGroup) layout.findViewById(R.id.rgPayMode);
        //页面选择器
        btnType1 = (Button) findViewById(R.id.btnType1);
        btnType2 = (Button) findViewById(R.id.btnType2);
        btnType3 = (Button) findViewById(R.id.btnType3);
        // The three type buttons only toast and swap backgrounds so the tapped one shows tab_06;
        // the oil type used for pricing comes from spnOil.
        btnType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "您选择了92#", Toast.LENGTH_SHORT).show();
                btnType1.setBackgroundResource(R.drawable.tab_06);
                btnType2.setBackgroundResource(R.drawable.tab_03);
                btnType3.setBackgroundResource(R.drawable.tab_03);

            }
        });
        btnType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "您选择了95#", Toast.LENGTH_SHORT).show();
                btnType1.setBackgroundResource(R.drawable.tab_03);
                btnType2.setBackgroundResource(R.drawable.tab_06);
                btnType3.setBackgroundResource(R.drawable.tab_03);

            }
        });
        btnType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "您选择了0#", Toast.LENGTH_SHORT).show();
                btnType1.setBackgroundResource(R.drawable.tab_03);
                btnType2.setBackgroundResource(R.drawable.tab_03);
                btnType3.setBackgroundResource(R.drawable.tab_06);
            }
        });
        // 支付通道选择是
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbKuaiqian)
                    mSeletedThirdPaymentIndex = "02";
                else if (checkedId == R.id.rbYinlian)
                    mSeletedThirdPaymentIndex = "01";
            }
        });
        btnProvice = (Button) layout.findViewById(R.id.btnProvince);//省
        btnCity = (Button) layout.findViewById(R.id.btnCity);//市
        btnProvice.setOnClickListener(new View.OnClickListener() {
            //省
            @Override
            public void onClick(View v) {
                // Choosing a province clears the shown totals and starts a fresh, empty price
                // list; with money at "0", the amount listener blanks the totals if no price row
                // matches.
                txtTotalMoney.setText("");
                txtDiscountMoney.setText("");
                txtToPayMoney.setText("");
                money = "0";
                dataListPrice = new ArrayList<Map<String, String>>();
                dataListPrice.clear();
                // An empty province list triggers another load instead of the selector, and the
                // user has to tap again.
                if (mProvinces.getProvinceList().size() == 0) {
                    Toast.makeText(BuyCardActivity.this, "正在加载数据...", Toast.LENGTH_SHORT).show();
                    mProvinces.addTestData(BuyCardActivity.this,appGlobal);
                } else {
                    PanelButtonSelector.callSelector(BuyCardActivity.this, v, mProvinces.getProvinceList(), new IPanelSelectorButtonCallback() {
                        @Override
                        public void process(BasicNameValuePair value) {
                            // The selector's pair carries the province id as name and its label as
                            // value. The id becomes pId for the price and package lookups, and the
                            // city selector opens at once.
                            mSelectedProvince = mProvinces.getProvince(value.getName());
                            pId = value.getName();
                            btnProvice.setText(value.getValue());
                            selectCity();
                        }
                    });
                }
            }
        });
        btnCity.setOnClickListener(new View.OnClickListener() {
            //市
            @Override
            public void onClick(View v) {
                // Reopens the city selector for the current province; nothing happens until a
                // province has been chosen.
                selectCity();
            }
        });
        edtCardCount = (EditText) layout.findViewById(R.id.edtCardCount);
        // Set before the watcher is attached, so it runs no price math.
        edtCardCount.setText("1");
        edtCardCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls made by the +, - and spinner
                // handlers. With package "0", a count above 2 is rewritten to 2; that setText runs
                // this watcher again with 2, which passes. Totals are then recomputed: price 6.50,
                // Amount 300 and 2 cards give 3900.00, and a discount of 0.3 per unit gives 300 ×
                // 0.3 × 2 = 180.00, leaving 3720.00 to pay.
                try {
                    mCardCount = Integer.parseInt(edtCardCount.getText().toString());
                    if (idString.equals("0") && Integer.parseInt(String.valueOf(mCardCount)) > 2) { //0套餐限购数量为2
                        mCardCount = 2;
                        edtCardCount.setText(mCardCount + "");
                        Toast.makeText(BuyCardActivity.this, "0套餐最多购买2张！", Toast.LENGTH_SHORT).show();
                        Log.e("mCardCount——idString.equals0",mCardCount+"");
                    }
                    oilList = dataListPrice;
                    LogUtils.d(oilTypeId + "---" + pId);
                    double Totalmoney = 0;
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // The total is recomputed for every row with the latest matching price seen so
                    // far, so the last matching row sets the shown total; with no match, the
                    // previous money value is used.
                    for (int i = 0; i < oilList.size(); i++) {
                        if (oilTypeId.equals(oilList.get(i).get("OilType"))) {
                            money = oilList.get(i).get("Price");
                        }
                        Totalmoney = Double.parseDouble(money) * Integer.parseInt(Amount.substring(0, Amount.length())) * mCardCount;//总金额
                        txtTotalMoney.setText(df.format(Totalmoney) + "");
                    }
                    // disMoney loses its last character before parsing, so the package Name must
                    // be a number followed by exactly one more character.
                    Double discountMoney = Integer.parseInt(Amount) * Double.parseDouble(disMoney.substring(0, disMoney.length() - 1)) * mCardCount;//优惠金额
                    txtDiscountMoney.setText(df.format(discountMoney));
                    txtToPayMoney.setText(df.format(Totalmoney - discountMoney) + "");
                } catch (Exception e) {
                    // Any parse failure, such as an empty field, no amount chosen yet or an
                    // unparsable discount, resets mCardCount to 1 and leaves the shown totals as
                    // they were.
                    mCardCount = 1;
                }
            }
        });
        btnIncCardCount = (Button) layout.findViewById(R.id.btnIncCardCount);
        btnIncCardCount.setOnClickListener(new View.OnClickListener() {
            //+
            @Override
            public void onClick(View v) {
                // The setText runs the watcher first, which updates and caps mCardCount, so the
                // check below already sees the new count.
                edtCardCount.setText(String.valueOf(mCardCount + 1));
                if (idString.equals("0") && Integer.parseInt(String.valueOf(mCardCount)) > 2) { //0套餐限购数量为2
                    mCardCount = 2;
                    edtCardCount.setText(mCardCount + "");
                    Toast.makeText(BuyCardActivity.this, "0套餐最多购买2张！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnDecCardCount = (Button) layout.findViewById(R.id.btnDecCardCount);
        btnDecCardCount.setOnClickListener(new View.OnClickListener() {
            //-
            @Override
            public void onClick(View v) {
                // This button never takes the count below 1.
                if (mCardCount > 1) {
                    edtCardCount.setText(String.valueOf(mCardCount - 1));
                }
            }
        });
        btnBuy = (Button) layout.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String aString = txtToPayMoney.getText().toString();
                // Empty or zero to-pay text is treated as no province and city chosen, and nothing
                // is sent.
                if(aString.isEmpty() || aString.equals("0.0") || aString.equals("0.00")){
                    Toast.makeText(BuyCardActivity.this,"您还没有选择省市",Toast.LENGTH_LONG).show();
                }else
                if((Float.parseFloat(aString)<0) | aString.isEmpty() ){
                    ToastUtils.ToastFailed(BuyCardActivity.this,"当前网络连接不稳定");
                    oilList = GetPriceList(BuyCardActivity.this, pId);
                }else {
                    //进行验证手机信息
                    confirmToPay();
                }
            }
        });
    }

//选择城市

    private void selectCity() {
        // Shows the city selector for mSelectedProvince. A pick stores cId, opens a progress
        // dialog and requests prices for pId; the package spinner listener closes that dialog once
        // the spinners are built.
        if (mSelectedProvince != null) {

            PanelButtonSelector.callSelector(this, btnCity, mSelectedProvince.getCitys(), new IPanelSelectorButtonCallback() {

                @Override
                public void process(BasicNameValuePair value) {
                    mSelectedCity = new BasicNameValuePair(value.getName(), value.getValue());
                    btnCity.setText(value.getValue());
                    cId = value.getName();
                    IsDone = true;
                    DialogUtils.showProgressDialog(BuyCardActivity.this, "数据加载中..");
                    GetPriceList(BuyCardActivity.this, pId);
                    LogUtils.d("cId--"+cId);
                }
            });
        }
    }


    //添加油品信息
    public void addOilTypeData(){
        // Rebuilds the oil spinner from the Oils list in the application's base JSON, each entry's
        // Id becoming the OType matched against price rows. Its listeners cascade: an oil pick
        // reports the unit price and rebuilds the package spinner, a package pick rebuilds the
        // amount spinner, and an amount pick computes the limit and totals. A JSON error in the
        // base data only prints a stack trace.
        try {
            String baseSta = appGlobal.getBaseJson();
            JSONObject json = new JSONObject(baseSta);
            JSONArray listOils = json.getJSONObject("Oils").getJSONArray("List");
            listOil.clear();
            OilBean oil;
            for (int i = 0; i < listOils.length(); i++) {
                oil = new OilBean();
                JSONObject itemOil = listOils.getJSONObject(i);
                String Oname = itemOil.getString("Name");
                String OType = itemOil.getString("Id");
                oil.setOType(OType);
                oil.setName(Oname);
                listOil.add(oil);
            }
            String name;
            List<String> listName = new ArrayList<String>();
            listName.clear();
            for (int i =0;i<listOil.size();i++){
                name = listOil.get(i).getName();
                listName.add(name);
            }
            adapter_oil=new MyCustomSpinnerAdapter(BuyCardActivity.this,listName);
            spnOil.setAdapter(adapter_oil);
            adapter_oil.notifyDataSetChanged();
            spnOil.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Resetting the count to 1 runs the watcher, so each new oil starts pricing
                    // from one card.
                    edtCardCount.setText("1");
                    oilTypeId = listOil.get(position).getOType();
                    names = listOil.get(position).getName();
                    try {
                        // Looks up the price by OilType, the last matching row winning. No match,
                        // or any other lookup failure, shows the retry toast.
                        String unitPrice = null;
                        for (Map<String, String> priceRow : dataListPrice) {
                            if (oilTypeId.equals(priceRow.get("OilType"))) {
                                unitPrice = priceRow.get("Price");
                            }
                        }
                        if (unitPrice != null) {
                            Toast.makeText(BuyCardActivity.this,
                                    "当前"+btnProvice.getText().toString()+names+"单价为"+unitPrice,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BuyCardActivity.this, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(BuyCardActivity.this, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
                    }
                    try {
                        // json is the base JSON parsed above, so the package list is rebuilt from
                        // it on every oil pick.
                        JSONArray PackagesList = json.getJSONObject("Packages").getJSONArray("List");
                        dataList = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < PackagesList.length(); i++) {
                            JSONObject itemMode = PackagesList.getJSONObject(i);
                            String Id = itemMode.getString("Id");
                            // Only packages whose Id equals the chosen province id pId are
                            // offered.
                            if (pId.equals(Id)) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("Id", Id);
                                LogUtils.d(Id + "--" + pId);
                                String Name = itemMode.getString("Name");
                                Log.w("name","优惠"+Name);
                                String PackageId = itemMode.getString("PackageId");
                                LogUtils.d(PackageId);
                                String Min = itemMode.getString("Min");
                                String Limitation = itemMode.getString("Limitation");
                                String Period = itemMode.getString("Period");
                                map.put("oilName",names);
                                map.put("Name",Name);
                                map.put("PackageId",PackageId);
                                map.put("Min",Min);
                                map.put("Period",Period);
                                map.put("Limitation",Limitation);
                                dataList.add(map);
                                LogUtils.d(map.toString());
                            }
                        }
                        adapter = new MySpinerPackagesAdapter(BuyCardActivity.this, dataList);
                        spnMode.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        spnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Amount choices owned by this listener and read by the nested amount
                            // listener; cleared on every package pick.
                            private final List<String> dataList2 = new ArrayList<>();

                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Resetting the count here means a change of package drops any
                                // card count entered earlier.
                                edtCardCount.setText("1");
                                dataList2.clear();
                                // The package's Name is kept as the discount text; see disMoney.
                                disMoney = dataList.get(position).get("Name");
                                Period = dataList.get(position).get("Period");
                                Log.d("TAG-disMoney", disMoney);
                                idString = dataList.get(position).get("PackageId");
                                Log.d("TAG", "packageid--" + idString);
                                TextView Mintxt  = (TextView)findViewById(R.id.txtLimitation);
                                min = dataList.get(position).get("Min");
                                Mintxt.setText(min);
                                // Package "0" offers only its Min; the others offer Min times 1 to
                                // 8, e.g. Min 50 gives 50, 100, … 400. A Min that is not an
                                // integer throws here.
                                if (idString.equals("0")) {
                                    dataList2.add((Integer.parseInt(min) * 1) + "");
                                } else {
                                    dataList2.add((Integer.parseInt(min) * 1) + "");
                                    dataList2.add((Integer.parseInt(min) * 2) + "");
                                    dataList2.add((Integer.parseInt(min) * 3) + "");
                                    dataList2.add((Integer.parseInt(min) * 4) + "");
                                    dataList2.add((Integer.parseInt(min) * 5) + "");
                                    dataList2.add((Integer.parseInt(min) * 6) + "");
                                    dataList2.add((Integer.parseInt(min) * 7) + "");
                                    dataList2.add((Integer.parseInt(min) * 8) + "");
                                }
                                adapter1 = new MyCustomSpinnerAdapter(BuyCardActivity.this, dataList2);
                                spnAmount.setAdapter(adapter1);
                                adapter1.notifyDataSetChanged();
                                // Selecting position 0 makes the first multiple the default
                                // Amount.
                                spnAmount.setSelection(0);

                                spnAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Sets Amount and the monthly limit, then recomputes the
                                        // totals for the current oil, package and card count.
                                        mLimitation  = (TextView)findViewById(R.id.txtMonthLimitation);
                                        Amount = dataList2.get(position);
                                        mAmount = Integer.parseInt(Amount);
                                        // Amount 50 fixes the limit at 100. Otherwise limit =
                                        // Amount × 100 / Min in integer division, e.g. Amount 300
                                        // with Min 100 gives 300, and Amount 150 with Min 50 gives
                                        // 300.
                                        if(mAmount == 50){
                                            limit =100;
                                        }else{
                                            limit = mAmount*100/Integer.parseInt(min);
                                        }
                                        LogUtils.e(limit +"");
                                        mLimitation.setText(limit +  "升/月，共" + Period + "个月未使用完可顺延");
                                        LogUtils.e("限额：" + Limitation);
                                        LogUtils.e(limit+"--"+Period);
                                        oilList = new ArrayList<Map<String, String>>();
                                        oilList = dataListPrice;
                                        double Totalmoney = 0;
                                        DecimalFormat df = new DecimalFormat("#0.00");
                                        // Unlike the watcher, the total is computed only on
                                        // matching rows; with no match Totalmoney stays 0, and
                                        // only the discount drives the to-pay figure.
                                        for (int i = 0; i < oilList.size(); i++) {
                                            if (oilTypeId.equals(oilList.get(i).get("OilType"))) {
                                                money = oilList.get(i).get("Price");
                                                Totalmoney = Double.parseDouble(money) * Integer.parseInt(Amount.substring(0, Amount.length())) * mCardCount;//总金额
                                            }
                                            txtTotalMoney.setText(df.format(Totalmoney)+ "");
                                        }
                                        Double discountMoney = Integer.parseInt(Amount) * Double.parseDouble(disMoney.substring(0, disMoney.length() - 1)) * mCardCount;//优惠金额
                                        txtDiscountMoney.setText(df.format(discountMoney)+ "");
                                        txtToPayMoney.setText(df.format(Totalmoney - discountMoney)+ "");
                                        Log.e("mCardCount——txtToPayMoney",mCardCount+"");
                                        LogUtils.d("油品：" + names + "--总量：" + Amount + "---优惠名称：" + disMoney + "数量："+mCardCount+"单价：");
                                        LogUtils.e(money);
                                        // money still at "0" means no price row has matched since
                                        // the last province pick, so the figures are blanked,
                                        // which also stops the buy button from sending.
                                        if (money.equals("0")) {
                                            txtTotalMoney.setText("");
                                            txtDiscountMoney.setText("");
                                            txtToPayMoney.setText("");
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // Closes the dialog opened by the city pick, after the amount
                                // spinner has been rebuilt.
                                DialogUtils.closeProgressDialog();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /*************************************************
     * 支付处理*
     ************************************************/

    // 发送支付请求至服务器
    public void confirmToPay() {
        // Sends the BuyCard request with province, city, oil, package, amount, monthly limit,
        // count, phone, SMS code, the SMCode field and pay mode. A Result of "0" stores TradeNo
        // and TN and starts the matching payment path. Any other Result shows the server's
        // Message, and a reply with a different Action shows nothing.
        DialogUtils.showProgressDialog(BuyCardActivity.this, "正在进行支付...");
        String param = "{\"Action\":\"BuyCard\",\"Province\":\"" + pId + "\",\"City\":\"" + cId + "\",\"OilType\":\"" + oilTypeId + "\",\"PackageId\":\"" + idString + "\",\"Amount\":\"" + Amount + "\",\"LimitationOfMonth\":\"" + limit + "\",\"Count\":\"" + edtCardCount.getText().toString() + "\",\"CellPhoneNumber\":\"" + phoneEditText.getText().toString() + "\",\"ValidationCode\":\"" + codeEditText.getText().toString() + "\",\"PayMode\":\"" + mSeletedThirdPaymentIndex + "\",\"SMCode\":\"" + mRecommended.getText().toString() + "\"}";
        InvokeHttpsService httpsService = new InvokeHttpsService(this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + param, new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                DialogUtils.closeProgressDialog();

                if (response == null) {
                    Toast.makeText(BuyCardActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();

                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        LogUtils.d("" + json);

                        if (json.getString("Action").equals("BuyCard")) {
                            if ("0".equals(json.getString("Result"))) {
                                /**拆分TradeNo与TN**/
                                TradeNo = json.getString("TradeNo");//订单号
                                TN = json.getString("TN");//流水号
                                // PayMode "02" loads the payment page for TN in KuaiqianPayAct
                                // under request code 11, which onActivityResult follows with
                                // GetOrderStatus; "01" starts the UnionPay plugin with TN and mode
                                // "00".
                                if ("02" == mSeletedThirdPaymentIndex) {
                                    //启用快钱支付
                                    String cUrl = "https://wx.fuelcard.example/Bill99/Pay.aspx?tn=" + TN;
                                    // 第一步：生成预支付订单成功，跳转到快钱界面
                                    Intent intent = new Intent(BuyCardActivity.this, KuaiqianPayAct.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", cUrl);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,11);

                                } else if ("01" == mSeletedThirdPaymentIndex) {
                                    doStartUnionPayPlugin(BuyCardActivity.this,TN,"00");
                                }
                            } else {
                                Log.d("啥情况",json.getString("Message"));
                                Toast.makeText(BuyCardActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BuyCardActivity.this, "返回数据解析失败", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        httpsService.execute();
    }


    /**
     * 核心程序-总价查询
     */
    public List<Map<String,String>> GetPriceList(Context context,String id){
        // Requests unit prices for the province id. When the reply's Action is GetOilPrice, each
        // OilType/Price pair is appended to dataListPrice and the oil spinner is rebuilt;
        // addOilTypeData runs even when Result is not "0", which adds no rows. The return value is
        // the dataListPrice instance that the callback fills, not a list built here, so it must
        // already exist, as the province click creates it.
        String urlString = "https://wx.fuelcard.example/RequestHandler.ashx";
        String param ="{\"Action\":\"GetOilPrice\",\"ProvinceId\":\""+id+"\"}";
        LogUtils.d("单价查询"+ urlString);
        InvokeHttpsService httpsService = new InvokeHttpsService(BuyCardActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + param, new IProcessServiceReturn() {
            @Override
            public void process(String response) {
                if (response == null) {
                    // A null reply only toasts; prices and the oil spinner stay as they were.
                    Toast.makeText(context, "总价查询中", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("Action").equals("GetOilPrice")) {

                            if("0".equals(json.getString("Result"))){
                            JSONArray list = json.getJSONArray("List");
                            for (int i = 0; i < list.length(); i++) {

                                Map<String, String> map = new HashMap<String, String>();
                                JSONObject item = list.getJSONObject(i);
                                String OilType = item.getString("OilType");
                                String Price = item.getString("Price");
                                Log.d("money",OilType+"--"+Price);
                                map.put("OilType",OilType);
                                map.put("Price",Price);
                                dataListPrice.add(map);
                            }
                            }
                            addOilTypeData();
                        }else{
                            Toast.makeText(BuyCardActivity.this, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(BuyCardActivity.this, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        httpsService.execute();
        return  dataListPrice;
    }
    /***
     * 启动银联支付控件
     *
     * @param activity
     * @param tn   交易流水号
     * @param mode 控件启动方式
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // Starts the UnionPay payment for tn. A return of 2 or -1 offers to install the plugin:
        // the install runs from the negative button labelled 确定, and the positive button labelled
        // 取消 only dismisses. Any other return is only logged.
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
        if (ret == 2 || ret == -1) {
            //银联支付控件未安装或需要升级
            Log.d("doStartUnionPayPlugin", " plugin not found or need upgrade!!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UPPayAssistEx.installUPPayPlugin(BuyCardActivity.this);
                            dialog.dismiss();
                        }
                    }
            );
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        Log.d("doStartUnionPayPlugin", "" + ret);
    }

    /*******验证码倒计时*******/
    private void startTimer() {
        // Creates the Timer and task when they are absent, then schedules the task once, 1 second
        // ahead. The task loops on the timer thread: it posts message 0, and while seconds remain
        // it takes one off and sleeps a second; at 0 it clears the waiting flag and posts a final
        // message. The loop also ends once mTimerTask no longer refers to it, as after stopTimer,
        // so a task from an earlier countdown stops on its next pass.
        if (mTimer == null)
            mTimer = new Timer();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    while (mIsWattingCode && mTimerTask == this) {
                        mHandler.sendEmptyMessage(0);
                        if (mGetCodeSeconds > 0) {
                            mGetCodeSeconds = mGetCodeSeconds - 1;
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
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 1000);

    }

    private void stopTimer() {
        // Cancels and nulls both the Timer and the task, so the next startTimer builds fresh ones
        // and the old task's loop ends at its next check.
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
        // Clearing the flag ends the timer loop, and removing queued messages keeps the handler
        // from updating views after destroy.
        mIsWattingCode = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    //返回键处理
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press stores tabId in AppGlobal and finishes. Every key, back included,
        // returns false, reporting it as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppGlobal cAppGlobal =(AppGlobal)getApplicationContext();
            cAppGlobal.setTabId(tabId);
            finish();
        }

        return false;
    }
    @Override
    public void doOnCreate() {

    }
}
