/*
 * Runs the first screen of a payment. It takes the merchant's order fields from the launching
 * intent's AuthInfo map and checks each one for presence and a maximum length. On success it
 * starts a worker thread that starts location updates, waits three seconds, posts a payment
 * request and then a bank-list request. Order values live in static fields shared by setInfo,
 * startPay and the static getLocation, and are also copied into an OrderInfo held by AppManager
 * for later screens. The worker thread reaches the UI thread only through mHandler, which shows
 * and hides the waiting dialog. Outcomes end this screen by opening ChoseBank, InputPhoneNum,
 * PayFail or PayOvertime.
 */
package com.talrirel.mobilepay.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talrirel.mobilepay.main.AppManager;
import com.talrirel.mobilepay.main.ChoseBank;
import com.talrirel.mobilepay.main.InputPhoneNum;
import com.talrirel.mobilepay.main.PayFail;
import com.talrirel.mobilepay.main.PayOvertime;
import com.talrirel.mobilepay.ui.LayoutApplyAuth;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.HttpUtil;
import com.talrirel.mobilepay.util.MyLocationListener;
import com.talrirel.mobilepay.view.WaittingDialog;
import com.talrirel.mobilepay.vo.BankInfo;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplyAuth extends Activity {
	
	/**
	 * Static, so the client created in the latest onCreate replaces any earlier one. onCreate
	 * registers myListener on it, and onDestroy stops it.
	 */
	public static LocationClient myLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	
	private LayoutApplyAuth laa;
	private Bitmap bitmap;
	private boolean allow;
	/**
	 * Static: a launch whose extras carry no AuthInfo keeps the map from an earlier launch, or
	 * null if there was none. setInfo requires it to be non-null.
	 */
	private static HashMap<String,String> authInfos;
	/**
	 * Message codes for mHandler: MSG_START shows the waiting dialog and MSG_STOP dismisses it.
	 */
	private static final int MSG_START=0;
	private static final int MSG_STOP=1;
	
	private WaittingDialog waittingDialog = null;
	private ArrayList<BankInfo> banklist = new ArrayList<BankInfo>();
	private Thread mThread;

	/**
	 * Static so the static getLocation can set mobile_location and mobile_position. These fields
	 * keep their values across instances of this screen until they are overwritten.
	 */
	static String version;
	static String service;	
	static String mer_id;
	static String bank_code;	
	static String mer_name;
	static String bank_name;	
	static String receiver_account;	
	static String notify_url;
	static String charset;
	static String res_format;
	static String goods_name;
	static String goods_info;
	static String mer_order_id;
	static String gopay_order_id;
	static String mer_datetime;
	static String currency_type;
	static String sign_value;
	static String amount;
	static String fee_amt;
	static String notify_classname;
	static String phonenumber;
	static String card_id;
	static String card_number;
	static String bank_namespell;
	static String bank_display;
	static String bank_idx;
	static String device_type;
	static String device_model;
	static String mobile_number;
	static String imei_code;
	static String mobile_location;
	static String mobile_position;
	static String issue_pk;
	static String tran_code;
	static String bid_pay_dtl_seq;
	static String user_type;
	
	/**
	 * Built by setInfo and stored in AppManager. startPay and getBanks then write server results
	 * into this same object for the next screens.
	 */
	private BankInfo bankInfo;
	private OrderInfo orderInfo;
	
	/**
	 * Created while the activity is constructed on the main thread, so this no-argument Handler
	 * delivers messages there. The worker thread uses it to change the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override  
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
            case MSG_START:
            	startProgressDialog();
            	break;
            case MSG_STOP:
            	stopProgressDialog();	
            	break; 
            } 
        } 
	}; 
	/**
	 * Parameters of the payment request, rebuilt on each startPay call.
	 */
	private ArrayList<NameValuePair> requestinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// The thread policy logs disk and network access on the main thread. The VM policy logs
		// leaked SQLite objects and then kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads()
		.detectDiskWrites()
		.detectNetwork()   // or .detectAll() for all detectable problems
		.penaltyLog()
		.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		.detectLeakedSqlLiteObjects()
		.penaltyLog()
		.penaltyDeath()
		.build());
		laa=new LayoutApplyAuth(this);
		// Kept in a field so onDestroy can recycle it once the screen that draws it is gone.
		bitmap=AssetsHelper.getImageFromAssetsFile(this,"animation.jpg");
		android.graphics.drawable.BitmapDrawable bg_img=new BitmapDrawable(bitmap);
		laa.setBackgroundDrawable(bg_img);
		setContentView(laa);
		if(getIntent().getExtras()!=null){
		Bundle bundle=getIntent().getExtras();
		 if(bundle.get("AuthInfo")!=null){
			    // Unchecked cast: the extra must be a HashMap of strings, or a ClassCastException
			    // is thrown here.
			    authInfos=(HashMap<String,String>)bundle.get("AuthInfo");
			} 
		}
		// Prepared here but shown only when the worker thread sends MSG_START.
		waittingDialog = new WaittingDialog(this);
		waittingDialog.createDialog();
		waittingDialog.setMessage("支付申请中，请稍候......");
		waittingDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Shifts the dialog window by -50 on the y axis from its default position.
		WindowManager.LayoutParams wl = waittingDialog.getWindow()
				.getAttributes();
		wl.x = 0;
		wl.y = -50;
		waittingDialog.getWindow().setAttributes(wl);
		// The client is only created and configured here. startLocation starts it on the worker
		// thread, after a network check.
		myLocationClient = new LocationClient(this);
		myLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		
		// 是否允许GPS
		option.setOpenGps(true);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		// 设置发起定位请求的间隔时间为10分钟
		option.setScanSpan(600000);
		option.disableCache(true);// 禁止启用缓存定位
		myLocationClient.setLocOption(option);
	}
	
	/**
	 * Copies the map into the static fields, builds the OrderInfo and publishes it through
	 * AppManager, then checks the required fields in order. The first field that is null or too
	 * long opens PayFail with a message for that field, finishes the screen and returns false. For
	 * example, a version of "1.0" (3 characters) passes and "1.0.1" (5 characters) fails. An empty
	 * string passes every check, because only the upper length is tested.
	 */
	private boolean setInfo(){
		boolean result = false;
		version=authInfos.get("version");
		mer_id=authInfos.get("mer_id");
		bank_code=authInfos.get("bank_code");
		receiver_account=authInfos.get("receiver_account");
		notify_url=authInfos.get("notify_url");
		goods_name=authInfos.get("goods_name");
		goods_info=authInfos.get("goods_info");
		mer_order_id=authInfos.get("mer_order_id");
		mer_datetime=authInfos.get("mer_datetime");
		currency_type=authInfos.get("currency_type");
		amount=authInfos.get("amount");
		fee_amt= authInfos.get("fee_amt");
		notify_classname=authInfos.get("notify_classname");
		// These three fields are optional: a missing key becomes an empty string, so the request
		// always carries the parameter.
		if(authInfos.get("issue_pk") != null){
			issue_pk= authInfos.get("issue_pk");
		}else{
			issue_pk = "";
		}
		if(authInfos.get("tran_code") != null){
			tran_code = authInfos.get("tran_code");
		}else{
			tran_code = "";
		}
		if(authInfos.get("bid_pay_dtl_seq") != null){
			bid_pay_dtl_seq = authInfos.get("bid_pay_dtl_seq");
		}else{
			bid_pay_dtl_seq = "";
		}
		sign_value=authInfos.get("sign_value");
		bankInfo=new BankInfo();		
		bankInfo.setCode(bank_code);
		// Values not known yet, such as mer_name and gopay_order_id, go in as the static fields
		// hold them now. startPay replaces them through setters after a successful reply.
		orderInfo=new OrderInfo(version,allow,mer_id, mer_name,  mer_order_id,
				 mer_datetime,notify_url,
				 receiver_account,fee_amt,goods_name,
				 goods_info,currency_type,amount,gopay_order_id,phonenumber,mobile_location,card_id,card_number,notify_classname,bankInfo,banklist);
		AppManager.getInstance().setOrderInfo(orderInfo);
		
		// OrderInfo must already be in AppManager here, because each failure branch reads
		// notify_classname from it for PayFail.
		if(version==null||version.length()>3){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "版本号字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(mer_id==null||mer_id.length()>10){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商户编号字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(bank_code==null||bank_code.length()>10){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "支付银行字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(receiver_account==null||receiver_account.length()>19){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商户转入国付宝账户字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(notify_url==null||notify_url.length()>128){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "服务器异步通知地址字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(goods_name==null||goods_name.length()>32){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商品名称字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(goods_info==null||goods_info.length()>64){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商品描述信息字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(mer_order_id==null||mer_order_id.length()>30){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商户唯一订单号字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(mer_datetime==null||mer_datetime.length()>14){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "商户订单日期字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(currency_type==null||currency_type.length()>3){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "付款币种字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(amount==null||amount.length()>13){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "订单金额字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(fee_amt==null||fee_amt.length()>13){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "提留金字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(notify_classname==null||notify_classname.length()>50){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "返回商户通知界面字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else if(sign_value ==null || sign_value.length()>32){
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", "报文签名字符出错");
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			finish();
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Runs on the worker thread, so the blocking sleep and HTTP calls stay off the UI thread. The
	 * three-second pause comes before mobile_position is read, so a position stored through
	 * getLocation during that pause goes into the request.
	 */
	private void startPay() {
		try {  
            Thread.sleep(3000);  
        } catch (InterruptedException e) {  
            e.printStackTrace();  
        } 
		requestinfo = new ArrayList<NameValuePair>();
		// service, charset, resp_format, user_type, device_type and mobile_number are fixed here.
		// The other values come from the fields that setInfo validated and getDeviceInfo filled.
		requestinfo.add(new BasicNameValuePair("service", "mobile_pay_request"));
		requestinfo.add(new BasicNameValuePair("version", version));
		requestinfo.add(new BasicNameValuePair("charset", "utf8"));
		requestinfo.add(new BasicNameValuePair("mer_id", mer_id));
		requestinfo.add(new BasicNameValuePair("resp_format", "json"));
		requestinfo.add(new BasicNameValuePair("bank_code", bank_code));
		requestinfo.add(new BasicNameValuePair("user_type", "3"));
		requestinfo.add(new BasicNameValuePair("receiver_account", receiver_account));			
		requestinfo.add(new BasicNameValuePair("notify_url", notify_url));
		requestinfo.add(new BasicNameValuePair("goods_name", goods_name));
		requestinfo.add(new BasicNameValuePair("goods_info", goods_info));
		requestinfo.add(new BasicNameValuePair("mer_order_id", mer_order_id));
		requestinfo.add(new BasicNameValuePair("mer_datetime", mer_datetime));
		requestinfo.add(new BasicNameValuePair("amount", amount));
		requestinfo.add(new BasicNameValuePair("fee_amt", fee_amt));
		requestinfo.add(new BasicNameValuePair("currency_type", currency_type));
		requestinfo.add(new BasicNameValuePair("device_type", "1"));
		requestinfo.add(new BasicNameValuePair("device_model", device_model));
		requestinfo.add(new BasicNameValuePair("mobile_number", ""));
		requestinfo.add(new BasicNameValuePair("imei_code", imei_code));
		requestinfo.add(new BasicNameValuePair("mobile_position", mobile_position));
		requestinfo.add(new BasicNameValuePair("issue_pk", issue_pk));
		requestinfo.add(new BasicNameValuePair("tran_code", tran_code));
		requestinfo.add(new BasicNameValuePair("bid_pay_dtl_seq", bid_pay_dtl_seq));
		requestinfo.add(new BasicNameValuePair("sign_value", sign_value));
		
		String apply_result = HttpUtil.PostRequest(requestinfo, ApplyAuth.this);
		// A failed request has already opened PayOvertime and finished this screen.
		if (isFinishing()) {
			return;
		}
		// Both code and result must be "success" to continue. A result of stop_pay_version gets
		// its own message, and any other reply opens PayFail with a null err_msg.
		String request_code = HttpUtil.jsonParse(apply_result, "code");
		if("success".equals(request_code))
		{
			String request_result = HttpUtil.jsonParse(apply_result, "result");
			if("success".equals(request_result))
			{
				// The bank list is fetched before the reply's order fields are read, so OrderInfo
				// already holds banks when the next screen opens.
				getBanks();
				// Without a network getBanks has already opened PayOvertime and finished this screen.
				if (isFinishing()) {
					return;
				}
				mer_name = HttpUtil.jsonParse(apply_result, "mer_name");
				orderInfo.setMer_name(mer_name);
				gopay_order_id = HttpUtil.jsonParse(apply_result, "gopay_order_id");
				orderInfo.setGopay_order_id(gopay_order_id);
				bank_name = HttpUtil.jsonParse(apply_result, "bank_name");
				orderInfo.getBankInfo().setName(bank_name);
				// bank_code passed setInfo, so it is non-null here. An empty code sends the user
				// to ChoseBank with allow false, and a given code goes straight to InputPhoneNum
				// with allow true.
				if("".equals(bank_code))
				{
					orderInfo.setAllow(false);
					Intent i1 = new Intent(ApplyAuth.this, ChoseBank.class);
					startActivity(i1);
					// MSG_STOP is posted to the UI thread. stopProgressDialog then nulls the
					// dialog, so the later call from onDestroy does nothing.
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					finish();
				}
				else
				{
					orderInfo.setAllow(true);
					orderInfo.getBankInfo().setCode(bank_code);
					Intent i2 = new Intent(ApplyAuth.this, InputPhoneNum.class);
					startActivity(i2);
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					finish();
				}
			}
			else if("stop_pay_version".equals(request_result))
			{
				mHandler.obtainMessage(MSG_STOP).sendToTarget();
				Intent i = new Intent(ApplyAuth.this, PayFail.class);
				Bundle bundle = new Bundle();
				bundle.putString("pay_err_count", null);
				bundle.putString("err_msg", "客户端版本过低，无法继续支付，请更新后再进行支付！");
				bundle.putString("notify_classname", AppManager.getInstance()
						.getOrderInfo().getNotify_classname());
				i.putExtras(bundle);
				startActivity(i);
				finish();
			}
			else
			{
				Intent i = new Intent(ApplyAuth.this, PayFail.class);
				Bundle bundle = new Bundle();
				bundle.putString("pay_err_count", null);
				bundle.putString("err_msg", null);
				bundle.putString("notify_classname", AppManager.getInstance()
						.getOrderInfo().getNotify_classname());
				i.putExtras(bundle);
				startActivity(i);
				mHandler.obtainMessage(MSG_STOP).sendToTarget();
				finish();
			}
		}
		else
		{
			Intent i = new Intent(ApplyAuth.this, PayFail.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_err_count", null);
			bundle.putString("err_msg", null);
			bundle.putString("notify_classname", AppManager.getInstance()
					.getOrderInfo().getNotify_classname());
			i.putExtras(bundle);
			startActivity(i);
			mHandler.obtainMessage(MSG_STOP).sendToTarget();
			finish();
		}
	}

	/**
	 * Reads the IMEI through TelephonyManager.getDeviceId, which needs the READ_PHONE_STATE
	 * permission and can return null on devices without telephony. It also reads the model name.
	 * startPay sends both values.
	 */
	private void getDeviceInfo()
	{
		TelephonyManager tm=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		imei_code = tm.getDeviceId();
		device_model = Build.MODEL;
	}
	
	/**
	 * With a network, only starts the location client and returns at once. Without one, it opens
	 * PayOvertime and finishes, which the worker thread then detects through isFinishing.
	 */
	private void startLocation()
	{
		if (HttpUtil.isNetConnected(ApplyAuth.this)) {
			myLocationClient.start();
		} 
		else 
		{
			Intent i = new Intent(ApplyAuth.this, PayOvertime.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Static so code without a reference to this activity can store the latest location. startPay
	 * sends mobile_position, while setInfo passes mobile_location into OrderInfo when it builds
	 * it.
	 */
	public static void getLocation(String location,String position){
		mobile_location=location;
		mobile_position=position;
	}
	
	private void AnimationShow(){
		
		// Storing the thread in mThread lets onResume see that the flow has already started.
		mThread = new Thread(runnable);
		mThread.start();
	}
	Runnable runnable = new Runnable(){  
		  public void run() {
			  // This thread sends MSG_START before any MSG_STOP, and the handler runs them in
			  // order. So the dialog is shown before it is dismissed and nulled.
			  mHandler.obtainMessage(MSG_START).sendToTarget();
			  startLocation();
			  // Without a network startLocation has already opened PayOvertime and finished this
			  // screen, so no payment request is sent.
			  if (!isFinishing()) {
				  startPay();
			  }
		  }  
	};
	
	/**
	 * Sends a second request with the validated version and mer_id. Without a network it opens
	 * PayOvertime and finishes instead, leaving the bank list unchanged.
	 */
	private void getBanks()
	{
		if (HttpUtil.isNetConnected(ApplyAuth.this)) 
		{
			ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
			requestinfo.add(new BasicNameValuePair("service", "get_gopay_banks"));
			requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
			requestinfo.add(new BasicNameValuePair("charset", "utf8"));
			requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
			requestinfo.add(new BasicNameValuePair("resp_format", "json"));
			// HttpUtil.getBankList parses the reply, and the result replaces the empty list that
			// OrderInfo was built with.
			orderInfo.setBanklist(HttpUtil.getBankList(HttpUtil.PostRequest(requestinfo, ApplyAuth.this)));
		}
		else
		{
			Intent i = new Intent(ApplyAuth.this, PayOvertime.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Relies on waittingDialog being non-null, which holds because MSG_START is handled before any
	 * MSG_STOP.
	 */
	private void startProgressDialog() {
		waittingDialog.startShow();
	}

	private void stopProgressDialog() {
		// The null check lets this run twice, from MSG_STOP and from onDestroy, with the second
		// call doing nothing.
		if (waittingDialog != null) {
			waittingDialog.stopShow();
			waittingDialog = null;
		}
	}
	
	/**
	 * Device info is read on every resume. The fields are validated and the payment thread started
	 * on the first resume only, when setInfo accepts all fields, so a later resume sends no second
	 * request.
	 */
	@Override
    protected void onResume() 
	{
		super.onResume();
		getDeviceInfo();
		if(mThread==null&&setInfo()){
			AnimationShow();
		}
    }
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Stops location updates so the client does not keep reporting after the screen is gone.
		myLocationClient.stop();
		this.stopProgressDialog();
		// The bitmap backs the layout's background drawable, so it is recycled only here, once the
		// screen is destroyed.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot leave while the requests are running. Other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
