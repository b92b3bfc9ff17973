/*
 * Runs a repeat card payment screen: it shows the order held by AppManager, collects the card CVN
 * through a shuffled on-screen number pad and an SMS code, then sends an RSA-encrypted, MD5-signed
 * confirmation and polls the order state. User events run on the UI thread, while the SMS and
 * payment requests run on worker threads. Those threads report back through mHandler messages,
 * which show or hide dialogs and toggle the SMS button. The shared flag ok is set by onResume and
 * cleared after 300 seconds by MyCount; a confirm tap after that goes to PayOvertime. Outcomes
 * open PaySucceed, PayFail, PayFreeze, PayOvertime or FirstPay and finish this screen.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrirel.mobilepay.ui.LayoutAgainPay;
import com.talrirel.mobilepay.ui.LayoutKeyboard;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.HttpUtil;
import com.talrirel.mobilepay.util.MD5Encrypt;
import com.talrirel.mobilepay.util.RSAEncrypt;
import com.talrirel.mobilepay.util.Validation;
import com.talrirel.mobilepay.view.WaittingDialog;
import com.talrirel.mobilepay.view.WrongInfoDialog;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AgainPay extends Activity{

	/**
	 * Built in onCreate and set as the content view; every widget reference below is taken from
	 * it, and its main view anchors the number pad popup.
	 */
	private LayoutAgainPay lap;
	/**
	 * Read once in onCreate. Characters 10 to 19 serve as the salt in both request signatures, and
	 * the whole string is the key for RSA encryption of the payment fields.
	 */
	private String pubKey;
	/**
	 * Scratch slot reused by every asset load, so after setup it holds only the last bitmap
	 * decoded; onDestroy recycles whatever it holds then.
	 */
	private Bitmap bitmap;
	/**
	 * The plain and pressed pairs are swapped by the touch listeners of the confirm and SMS
	 * buttons; each pair is built over one bitmap decoded in onCreate.
	 */
	private BitmapDrawable confirm_simple;
	private BitmapDrawable confirm_pressed;
	private BitmapDrawable sms_simple;
	private BitmapDrawable sms_pressed;


	/**
	 * Idle key backgrounds for the number pad, rebuilt every time setMyView opens the pad; all ten
	 * digit keys share one bitmap.
	 */
	private BitmapDrawable bd_bt_key1_simple;
	private BitmapDrawable bd_bt_key2_simple;
	private BitmapDrawable bd_bt_key3_simple;
	private BitmapDrawable bd_bt_key4_simple;
	private BitmapDrawable bd_bt_key5_simple;
	private BitmapDrawable bd_bt_key6_simple;
	private BitmapDrawable bd_bt_key7_simple;
	private BitmapDrawable bd_bt_key8_simple;
	private BitmapDrawable bd_bt_key9_simple;
	private BitmapDrawable bd_bt_key0_simple;
	private BitmapDrawable bd_bt_complete_simple;
	private BitmapDrawable bd_bt_delete_simple;


	/**
	 * Pressed key backgrounds, swapped in on ACTION_DOWN and back out on ACTION_UP by each key's
	 * touch listener.
	 */
	private BitmapDrawable bd_bt_key1_pressed;
	private BitmapDrawable bd_bt_key2_pressed;
	private BitmapDrawable bd_bt_key3_pressed;
	private BitmapDrawable bd_bt_key4_pressed;
	private BitmapDrawable bd_bt_key5_pressed;
	private BitmapDrawable bd_bt_key6_pressed;
	private BitmapDrawable bd_bt_key7_pressed;
	private BitmapDrawable bd_bt_key8_pressed;
	private BitmapDrawable bd_bt_key9_pressed;
	private BitmapDrawable bd_bt_key0_pressed;
	private BitmapDrawable bd_bt_complete_pressed;
	private BitmapDrawable bd_bt_delete_pressed;


	private TextView tv_title;
	private TextView tv_goods_name;
	private TextView tv_amount;
	private TextView tv_mer_datetime;
	private TextView tv_mer_name;
	private TextView tv_card_number;
	private TextView tv_changecard;
	private Button btnPayconfirm;
	private Button btnGetsmcode;
	private EditText et_creditcardcvn;
	private EditText et_smscode;
	/**
	 * Kept equal to the two fields' text by the shared TextWatcher; payConfirm later replaces cvn
	 * with its RSA ciphertext after signing.
	 */
	private String cvn = "";
	private String smsCode= "";

	/**
	 * True while the 300 second payment window opened by onResume lasts; MyCount.onFinish clears
	 * it, and the confirm button then leads to PayOvertime.
	 */
	private boolean ok;
	/**
	 * Holds the latest worker thread; each SMS request or payment confirmation starts a new one,
	 * and the reference is only overwritten.
	 */
	private Thread mThread;
	/**
	 * mc times the payment window and sc the 60 second SMS resend lock.
	 */
	private MyCount mc;
	private SmsCount sc;
	/**
	 * Replaced each time the CVN field is pressed and null until the first press, hence the null
	 * checks before every dismiss.
	 */
	private PopupWindow popupWindow; // 自定义数字键盘
	/**
	 * Editable of the field the pad types into, captured by setMyView and used by every key
	 * listener.
	 */
	private Editable editable;


	/**
	 * Message codes sent from worker threads to mHandler so that dialog and button changes run on
	 * the UI thread.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_WRONG = 2;
	private static final int MSG_SMS_TRUE = 3;
	private static final int MSG_SMS_FALSE = 4;
	/**
	 * Both are null until first shown; stopProgressDialog resets waittingDialog to null, so
	 * repeated stops do nothing.
	 */
	private WaittingDialog waittingDialog = null;
	private WrongInfoDialog wronginfoDialog = null;
	private ImageView img_bank;
	private LinearLayout orderDetail;
	private RelativeLayout goodsname;
	private RelativeLayout amount;
	private RelativeLayout mer_datetime;

	/**
	 * Image address built in setImg from the assets base address plus the bank code.
	 */
	private String bank_img;
	private OrderInfo orderInfo;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btn_del;
	private Button btn_conf;
	/**
	 * Last status written by getOrderState: "success", the server's result, or its error code when
	 * the call itself fails. queryOrderState reads it after each poll.
	 */
	private String orderState;
	private InputMethodManager imm;


	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity, the
	 * UI thread; worker threads post here instead of touching views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				startProgressDialog();
				break;
			case MSG_STOP:
				// MSG_STOP also cancels the payment window timer; mc is created in onResume, which
				// runs before the screen can take the taps that lead here.
				mc.cancel();
				stopProgressDialog();
				break;
			case MSG_WRONG:
				// msg.obj carries the err_sms_count string from the payment response, passed
				// unchanged to the dialog.
				startWronginfoDialog((String)msg.obj);
				break;
			case MSG_SMS_TRUE:
				btnGetsmcode.setEnabled(true);
				break;
			case MSG_SMS_FALSE:
				btnGetsmcode.setEnabled(false);
				break;
			}
		}
	};


	/**
	 * Locks the SMS button for the resend period; onTick shows whole seconds left by integer
	 * division, so 59500 ms shows 59(s).
	 */
	class SmsCount extends CountDownTimer {
		public SmsCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); //参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			btnGetsmcode.setText("获取验证码");
			// The disable comes from runnable_sms on a worker thread as MSG_SMS_FALSE; this
			// MSG_SMS_TRUE undoes it once the countdown ends.
			mHandler.obtainMessage(MSG_SMS_TRUE).sendToTarget();
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			btnGetsmcode.setText("获取验证码"+millisUntilFinished /1000+"(s)");   
		}
	}
	/**
	 * Payment window timer with no per-tick work; only its expiry matters, clearing ok.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); //参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			ok = false;
		}

		@Override
		public void onTick(long millisUntilFinished){
		}
	}

	/**
	 * Setup order matters: widget references and the shared button drawables must exist before
	 * setBackGround, setText, setImg, setEditText and setButton use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 始终隐藏系统软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 将当前activity加入管理
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Disk and network access on this thread are only logged; leaked SQLite objects are logged
		// and also end the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		// 引入窗口配置文件对象
		lap = new LayoutAgainPay(this);
		// 设置显示窗口
		setContentView(lap);
		// The order comes from the shared AppManager; setText and setImg dereference it and its
		// bank info, so both must be present when this screen opens.
		orderInfo = AppManager.getInstance().getOrderInfo();
		pubKey = RSAEncrypt.getString();

		goodsname = lap.getGoods();
		amount = lap.getAmo();
		mer_datetime = lap.getDate();
		orderDetail = lap.getOrderDetail();
		btnGetsmcode = lap.getSend();
		btnPayconfirm = lap.getConfirm();
		tv_card_number = lap.getCardnumber();
		tv_changecard = lap.getChange();
		tv_goods_name = lap.getGoodsname();
		tv_amount = lap.getAmount();
		tv_mer_datetime = lap.getMerdatetime();
		tv_mer_name = lap.getMername();
		tv_title = lap.getTitle();
		img_bank = lap.getImg();
		et_creditcardcvn = lap.getCvn();
		et_smscode = lap.getSmscode();
		// One bitmap backs both the SMS and confirm idle drawables, and a second one backs both
		// pressed drawables.
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "btn_simple.9.png");
		sms_simple = new BitmapDrawable(bitmap);
		confirm_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "btn_pressed.9.png");
		sms_pressed = new BitmapDrawable(bitmap);
		confirm_pressed = new BitmapDrawable(bitmap);

		setBackGround();
		setText();
		setImg();
		setEditText();
		setButton();
	}

	/**
	 * Loads each background from assets through the shared bitmap field; the three order rows
	 * share one drawable, while the two text fields get separate drawables over the same bitmap.
	 */
	private void setBackGround(){
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "activity_normal.jpg");
		BitmapDrawable bg_img = new BitmapDrawable(bitmap);
		lap.setBackgroundDrawable(bg_img);

		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "dialog_bg.9.png");
		BitmapDrawable bd_bt_bg_dialog = new BitmapDrawable(bitmap);
		orderDetail.setBackgroundDrawable(bd_bt_bg_dialog);

		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "dialog_title.9.png");
		BitmapDrawable bd_bt_dialog_title = new BitmapDrawable(bitmap);
		tv_title.setBackgroundDrawable(bd_bt_dialog_title);

		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "banklist_simple.9.png");
		BitmapDrawable bd_bt_orderinfo = new BitmapDrawable(bitmap);
		goodsname.setBackgroundDrawable(bd_bt_orderinfo);
		amount.setBackgroundDrawable(bd_bt_orderinfo);
		mer_datetime.setBackgroundDrawable(bd_bt_orderinfo);

		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this, "edittext.9.png");
		BitmapDrawable bd_bt_edit = new BitmapDrawable(bitmap);
		et_creditcardcvn.setBackgroundDrawable(bd_bt_edit);
		BitmapDrawable bd_bt_edit2 = new BitmapDrawable(bitmap);
		et_smscode.setBackgroundDrawable(bd_bt_edit2);
		btnGetsmcode.setBackgroundDrawable(sms_simple);
		btnPayconfirm.setBackgroundDrawable(confirm_simple);
	}

	private void setEditText() {
		// One watcher serves both fields: any change in either re-reads both, so cvn and smsCode
		// always match the visible text.
		TextWatcher tw = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				cvn = et_creditcardcvn.getText().toString();
				smsCode = et_smscode.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cvn = et_creditcardcvn.getText().toString();
				smsCode = et_smscode.getText().toString();
			}

		};
		et_creditcardcvn.addTextChangedListener(tw);
		et_smscode.addTextChangedListener(tw);
		// Pressing the SMS field closes the number pad; returning false lets the field still take
		// focus and place its cursor.
		et_smscode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
		// 获取InputMethodManager，隐藏软键盘
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Below API 11 and above API 15 the CVN field gets TYPE_NULL so that focusing it opens no
		// system keyboard; for 11 to 15 the reflective call below does that, and any failure there
		// is ignored.
		if (Build.VERSION.SDK_INT < 11) {
			et_creditcardcvn.setInputType(InputType.TYPE_NULL);
		} else if (Build.VERSION.SDK_INT > 15){
			et_creditcardcvn.setInputType(InputType.TYPE_NULL);
		}else {
			// sdk 11~15 通过反射禁止获得焦点时弹出系统软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(et_creditcardcvn, false);
			} catch (Exception e) {
			}

		}
		// Each touch hides the system keyboard; a press also replaces any open pad with a fresh
		// one whose digit labels are reshuffled.
		et_creditcardcvn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(
						et_creditcardcvn.getWindowToken(), 0); // 隐藏系统键盘

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					setMyView(et_creditcardcvn);
				}
				return false;
			}
		});
	}

	/**
	 * The base address is read from the assets strings file under key img and the bank code is
	 * appended; HttpUtil then fetches the bitmap on the calling thread.
	 */
	private void setImg(){
		String imgUrl = AssetsHelper.getStringFromAssetsFile(AgainPay.this, "strings.xml", "img");
		bank_img = imgUrl + orderInfo.getBankInfo().getCode();
		img_bank.setImageBitmap(HttpUtil.returnBitMap(bank_img));
	}

	/**
	 * Fills the order summary. The amount is shown with two decimals, so "12.5" becomes "12.50元";
	 * setScale(2) without a rounding mode throws ArithmeticException if the amount has more
	 * decimal places.
	 */
	private void setText(){
		tv_goods_name.setText(orderInfo.getGoods_name());
		String money = orderInfo.getAmount();
		BigDecimal bd = new BigDecimal(money);
		tv_amount.setText(bd.setScale(2) + "元");
		// Reformats the first 12 characters of the merchant time as year, month, day, hour and
		// minute in the form yyyy.MM.dd HH:mm; a shorter string throws
		// StringIndexOutOfBoundsException.
		String dataTime = orderInfo.getMer_datetime().substring(0, 4) + "."
				+ orderInfo.getMer_datetime().substring(4, 6) + "."
				+ orderInfo.getMer_datetime().substring(6, 8) + " "
				+ orderInfo.getMer_datetime().substring(8, 10) + ":"
				+ orderInfo.getMer_datetime().substring(10, 12);
		tv_mer_datetime.setText(dataTime);
		tv_mer_name.setText(orderInfo.getMer_name());

		String card_number = orderInfo.getCard_number();
		tv_card_number.setText("银行卡号:           " + card_number);
		// Changing card returns to FirstPay and finishes this screen.
		tv_changecard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AgainPay.this, FirstPay.class);
				startActivity(i);
				finish();
			}
		});
	}

	private void setButton() {
		// Each tap made while online starts a new SmsCount; the button stays disabled from the
		// worker's MSG_SMS_FALSE until that count finishes.
		btnGetsmcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HttpUtil.isNetConnected(AgainPay.this)){
					sc = new SmsCount(60000,1000);
					sc.start();
					sendSms(); //获取验证码
				}else{
					Toast.makeText(AgainPay.this, "当前无网络连接,请检查网络配置",Toast.LENGTH_LONG).show();
				}
			}
		});
		// Both button touch listeners only swap backgrounds and return false, so the click
		// listener still fires.
		btnGetsmcode.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(sms_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(sms_simple);
				}
				return false;
			}
		});

		// Checks run in order: window still open, CVN present, CVN format, SMS code present, SMS
		// code format. Only a full pass disables the button and starts the payment thread.
		// Example: an empty CVN stops at the first check with a toast, and the button stays
		// enabled.
		btnPayconfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ok==true){
					try {
						if("".equals(cvn)){
							Toast.makeText(
									AgainPay.this,
									"请输入银行卡验证码", Toast.LENGTH_LONG).show();
							btnPayconfirm.setEnabled(true);
						}else if(Validation.creditcardBin(cvn) == true){
							if("".equals(smsCode)){
								Toast.makeText(
										AgainPay.this,
										"请输入短信验证码", Toast.LENGTH_LONG).show();
								btnPayconfirm.setEnabled(true);
							}else{
								if(Validation.smsCode(smsCode) == true){
									btnPayconfirm.setEnabled(false);
									AnimationShow();
								}else{
									Toast.makeText(
											AgainPay.this,
											"短信验证码格式不对，请重新输入", Toast.LENGTH_LONG).show();
									btnPayconfirm.setEnabled(true);
								}
							}
						}else{
							Toast.makeText(
									AgainPay.this,
									"银行卡CVN格式不对，请重新输入", Toast.LENGTH_LONG).show();
							btnPayconfirm.setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Window expired: cancel the timer and any dialog, then show the timeout
					// screen.
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(AgainPay.this,PayOvertime.class);
					startActivity(i);
					AgainPay.this.finish();
				}
			}
		});
		btnPayconfirm.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(confirm_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(confirm_simple);
				}
				return false;
			}
		});
	}

	/**
	 * 发送短信验证码
	 */
	Runnable runnable_sms = new Runnable() {
		@Override
		public void run() {

			// Disables the SMS button through mHandler before the blocking request; the request's
			// response is not read.
			mHandler.obtainMessage(MSG_SMS_FALSE).sendToTarget();
			getSmsCode();

		}
	};

	private void sendSms(){
		mThread = new Thread(runnable_sms);
		mThread.start();

	}

	/**
	 * Signs mer_id, the phone number and the salt joined by "&", then posts the send request with
	 * the order id and the phone's location.
	 */
	private void getSmsCode(){
		// Requires pubKey to have at least 20 characters, or substring throws; payConfirm relies
		// on the same slice.
		String salt_code = pubKey .substring(10, 20);
		String sign_value = MD5Encrypt.getMD5(orderInfo.getMer_id() + "&"
				+ orderInfo.getPhoneNumber() + "&"
				+ salt_code);
		ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
		requestinfo.add(new BasicNameValuePair("service", "send_gopay_sms"));
		requestinfo.add(new BasicNameValuePair("gopay_order_id", orderInfo.getGopay_order_id()));
		requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
		requestinfo.add(new BasicNameValuePair("charset", "utf8"));
		requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
		requestinfo.add(new BasicNameValuePair("resp_format", "json"));
		requestinfo.add(new BasicNameValuePair("mobile_number", orderInfo.getPhoneNumber()));
		requestinfo.add(new BasicNameValuePair("city", orderInfo.getMobile_location()));
		requestinfo.add(new BasicNameValuePair("sign_value", sign_value));
		HttpUtil.PostRequest(requestinfo,this);
	}


	/**
	 * 支付确认
	 */
	Runnable runnable_pay = new Runnable() {

		@Override
		public void run() {
			// Shows the waiting dialog on the UI thread, then runs the whole confirmation on this
			// worker thread, including the polling sleeps in queryOrderState.
			mHandler.obtainMessage(MSG_START).sendToTarget();
			payConfirm();
		}
	};

	private void AnimationShow(){
		mThread = new Thread(runnable_pay);
		mThread.start();
	}
	/**
	 * Confirms payment and routes to a result screen by the response. Each response branch sends
	 * MSG_STOP before routing to close the dialog and timer, and queryOrderState does the same on
	 * its branches.
	 */
	private void payConfirm(){
		if(HttpUtil.isNetConnected(this)){
			String salt_code = pubKey .substring(10, 20);
			// The signature covers mer_id, both order ids, the card id, two empty slots, the plain
			// CVN and the salt, so it must be built before cvn is replaced by its ciphertext
			// below.
			String sign_value = MD5Encrypt.getMD5(orderInfo.getMer_id() + "&"
					+ orderInfo.getGopay_order_id() + "&"
					+ orderInfo.getMer_order_id() + "&"
					+ orderInfo.getCard_id() + "&"
					+ "" + "&"
					+ "" + "&"
					+ cvn + "&"
					+ salt_code );
			String gopay_order_id = "";
			String bind_card_id = "";
			try {
				gopay_order_id = RSAEncrypt.encrypt(pubKey,orderInfo.getGopay_order_id());//订单号
				bind_card_id = RSAEncrypt.encrypt(pubKey,orderInfo.getCard_id());//卡id
				// From here on the field cvn holds the encrypted value, which is what the request
				// sends as cvn2.
				cvn = RSAEncrypt.encrypt(pubKey,cvn);

				ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
				requestinfo.add(new BasicNameValuePair("service", "mobile_pay_confirm"));
				requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
				requestinfo.add(new BasicNameValuePair("charset", "utf8"));
				requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
				requestinfo.add(new BasicNameValuePair("resp_format", "json"));
				requestinfo.add(new BasicNameValuePair("mobile_number", orderInfo.getPhoneNumber()));
				requestinfo.add(new BasicNameValuePair("city", orderInfo.getMobile_location()));
				requestinfo.add(new BasicNameValuePair("gopay_order_id", gopay_order_id));
				requestinfo.add(new BasicNameValuePair("bind_card_id", bind_card_id));
				// Card number, expiry, identity and holder fields are sent empty; the card is
				// named only by bind_card_id.
				requestinfo.add(new BasicNameValuePair("card_number", ""));//卡号
				requestinfo.add(new BasicNameValuePair("valid_date", ""));//卡到期时间
				requestinfo.add(new BasicNameValuePair("cvn2", cvn));//验证码
				requestinfo.add(new BasicNameValuePair("bank_code", orderInfo.getBankInfo().getCode()));
				requestinfo.add(new BasicNameValuePair("identity_type", ""));//证件id
				requestinfo.add(new BasicNameValuePair("identity_code", ""));//证件number
				requestinfo.add(new BasicNameValuePair("card_holder", ""));//姓名
				requestinfo.add(new BasicNameValuePair("sms_code", smsCode));//短信验证码

				requestinfo.add(new BasicNameValuePair("sign_value", sign_value));

				String pay_result = HttpUtil.PostRequest(requestinfo,this);
				// A code other than "success" goes straight to PayFail with the server's
				// pay_err_count; otherwise the result field picks the branch.
				String request_code = HttpUtil.jsonParse(pay_result, "code");
				if("success".equals(request_code)){
					String request_result = HttpUtil.jsonParse(pay_result, "result"); 
					if("success".equals(request_result)){
						queryOrderState();
					}else if("vld_cd_wrong".equals(request_result)){
						String err_sms_count = HttpUtil.jsonParse(pay_result, "err_sms_count");
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						mHandler.obtainMessage(MSG_WRONG,err_sms_count).sendToTarget();
					}else if("vld_cd_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFreeze.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("freezeInfo", "vld_cd_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}else if("console_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFreeze.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("freezeInfo", "console_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}else if("pay_err_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFreeze.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("freezeInfo", "pay_err_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}else if("other".equals(request_result)){
						String err_msg = null;
						if(HttpUtil.jsonParse(pay_result, "err_msg") != null){
							err_msg = HttpUtil.jsonParse(pay_result, "err_msg");
						}
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFail.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("pay_err_count", null);
						bundle.putString("err_msg", err_msg);
						bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}else{
						String errCount = null;
						if(HttpUtil.jsonParse(pay_result, "pay_err_count") != null){
							errCount = HttpUtil.jsonParse(pay_result, "pay_err_count");
						}
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFail.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("pay_err_count", errCount);
						bundle.putString("err_msg", null);
						bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}
				}else{
					String errCount = null;
					if(HttpUtil.jsonParse(pay_result, "pay_err_count") != null){
						errCount = HttpUtil.jsonParse(pay_result, "pay_err_count");
					}
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(this,PayFail.class);
					Bundle bundle = new Bundle();
					//必须使用String  不然有Bundle不能装载类的异常
					bundle.putString("pay_err_count", errCount);
					bundle.putString("err_msg", null);
					bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
					i.putExtras(bundle);
					startActivity(i);
					finish();    
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// No network at confirm time is handled the same as an expired window.
			mHandler.obtainMessage(MSG_STOP).sendToTarget();
			Intent i = new Intent(this,PayOvertime.class);
			startActivity(i);
			finish();    
		}
	}

	/**
	 * Polls the order state up to three times, 5 seconds apart, on the payment worker thread;
	 * success at any poll opens PaySucceed. Only the third poll tells "unknown", which opens
	 * PayOvertime, apart from other states, which open PayFail. Example: two non-success polls and
	 * then "success" end on PaySucceed after about 15 seconds of sleeps.
	 */
	private void queryOrderState(){
		try {
			Thread.sleep(5000);
			getOrderState();
			// 无网络时getOrderState已转到超时界面并结束本界面，不再查询
			if(isFinishing()){
				return;
			}
			if("success".equals(orderState)){
				mHandler.obtainMessage(MSG_STOP).sendToTarget();
				Intent i = new Intent(this,PaySucceed.class);
				startActivity(i); 
				finish();
			}else{
				Thread.sleep(5000);
				getOrderState();
				if(isFinishing()){
					return;
				}
				if("success".equals(orderState)){
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(this,PaySucceed.class);
					startActivity(i); 
					finish();
				}else{
					Thread.sleep(5000);
					getOrderState();
					if(isFinishing()){
						return;
					}
					if("success".equals(orderState)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PaySucceed.class);
						startActivity(i); 
						finish();
					}else if("unknown".equals(orderState)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayOvertime.class);
						startActivity(i); 
						finish();
					}else{
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this,PayFail.class);
						Bundle bundle = new Bundle();
						//必须使用String  不然有Bundle不能装载类的异常
						bundle.putString("pay_err_count", null);
						bundle.putString("err_msg", null);
						bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
						i.putExtras(bundle);
						startActivity(i);
						finish();    
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the outcome in orderState instead of returning it. Without network it opens
	 * PayOvertime and finishes, leaving orderState as it was, which is why callers check
	 * isFinishing.
	 */
	private void getOrderState(){
		if(HttpUtil.isNetConnected(this)){
			String gopay_order_id = orderInfo.getGopay_order_id();
			ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
			requestinfo.add(new BasicNameValuePair("service", "get_order_state"));
			requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
			requestinfo.add(new BasicNameValuePair("charset", "utf8"));
			requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
			requestinfo.add(new BasicNameValuePair("resp_format", "json"));
			requestinfo.add(new BasicNameValuePair("gopay_order_id", gopay_order_id));
			String state_result = HttpUtil.PostRequest(requestinfo,this);
			String request_code = HttpUtil.jsonParse(state_result, "code");
			if("success".equals(request_code)){
				String request_result = HttpUtil.jsonParse(state_result, "result"); 
				if("success".equals(request_result)){
					orderState = "success";
				}else{
					orderState = request_result;
				}
			}else{
				orderState = request_code;
			}
		}else{
			mHandler.obtainMessage(MSG_STOP).sendToTarget();
			Intent i = new Intent(this,PayOvertime.class);
			startActivity(i);
			finish();
		}
	}
	/**
	 * Reached only through MSG_START on the UI thread; each call builds a new dialog and replaces
	 * the reference.
	 */
	private void startProgressDialog() {
		waittingDialog = new WaittingDialog(this);
		waittingDialog.createDialog();
		waittingDialog.setMessage("支付进行中，请耐心等待结果......");
		waittingDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		waittingDialog.startShow();
	}

	private void stopProgressDialog() {
		if (waittingDialog != null) {
			waittingDialog.stopShow();
			waittingDialog = null;
		}
	}
	/**
	 * Shown for a wrong SMS code: clearing the code field makes the watcher empty smsCode, and
	 * confirm is re-enabled for another try.
	 */
	private void startWronginfoDialog(String count){
		wronginfoDialog = WrongInfoDialog.createDialog(this);
		wronginfoDialog.setMessage("短信验证码错误", count);
		wronginfoDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		wronginfoDialog.show();
		et_smscode.setText("");
		btnPayconfirm.setEnabled(true);
	}

	/*
	 * 自定义数字键盘
	 */
	private void setMyView(final EditText editText) {

		// Captures the target field's Editable, so every key press edits that field whichever view
		// has focus.
		editable = editText.getEditableText();

		 //自定义数字键盘
		LayoutKeyboard keyboard = new LayoutKeyboard(this);
		Display display = getWindowManager().getDefaultDisplay();
		View parent = lap.getMainView();

		// Pad height in dp is 210, or a sixth of the screen height in pixels when that height is
		// below 860; dip2px then scales it. Example: an 800 px screen gives 133, which becomes 200
		// px at density 1.5.
		int height = 210;
		int screenHeight = display.getHeight();
		if(screenHeight < 860){
			height = display.getHeight()/6;
		}else{
			height = 210;
		}
		// Not focusable, so the field beneath keeps focus and its cursor while keys are tapped.
		popupWindow = new PopupWindow(keyboard, display.getWidth(),dip2px(this,height), false); 
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		popupWindow.update();

		// 获取键盘按键
		btn0 = keyboard.getBtn0();
		btn1 = keyboard.getBtn1();
		btn2 = keyboard.getBtn2();
		btn3 = keyboard.getBtn3();
		btn4 = keyboard.getBtn4();
		btn5 = keyboard.getBtn5();
		btn6 = keyboard.getBtn6();
		btn7 = keyboard.getBtn7();
		btn8 = keyboard.getBtn8();
		btn9 = keyboard.getBtn9();
		btn_del = keyboard.getBtndel();
		btn_conf = keyboard.getBtnconf();

		// 随机生成数字
		int array[] = AgainPay.this.getRandomNum();
		btn0.setText(array[0] + "");
		btn1.setText(array[1] + "");
		btn2.setText(array[2] + "");
		btn3.setText(array[3] + "");
		btn4.setText(array[4] + "");
		btn5.setText(array[5] + "");
		btn6.setText(array[6] + "");
		btn7.setText(array[7] + "");
		btn8.setText(array[8] + "");
		btn9.setText(array[9] + "");

		// 设置背景
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_complete_simple.9.png");
		bd_bt_complete_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_complete_pressed.9.png");
		bd_bt_complete_pressed = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_delete_simple.9.png");
		bd_bt_delete_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_delete_pressed.9.png");
		bd_bt_delete_pressed = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_simple.9.png");
		bd_bt_key1_simple = new BitmapDrawable(bitmap);
		bd_bt_key2_simple = new BitmapDrawable(bitmap);
		bd_bt_key3_simple = new BitmapDrawable(bitmap);
		bd_bt_key4_simple = new BitmapDrawable(bitmap);
		bd_bt_key5_simple = new BitmapDrawable(bitmap);
		bd_bt_key6_simple = new BitmapDrawable(bitmap);
		bd_bt_key7_simple = new BitmapDrawable(bitmap);
		bd_bt_key8_simple = new BitmapDrawable(bitmap);
		bd_bt_key9_simple = new BitmapDrawable(bitmap);
		bd_bt_key0_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(AgainPay.this,
				"key_pressed.9.png");
		bd_bt_key1_pressed = new BitmapDrawable(bitmap);
		bd_bt_key2_pressed = new BitmapDrawable(bitmap);
		bd_bt_key3_pressed = new BitmapDrawable(bitmap);
		bd_bt_key4_pressed = new BitmapDrawable(bitmap);
		bd_bt_key5_pressed = new BitmapDrawable(bitmap);
		bd_bt_key6_pressed = new BitmapDrawable(bitmap);
		bd_bt_key7_pressed = new BitmapDrawable(bitmap);
		bd_bt_key8_pressed = new BitmapDrawable(bitmap);
		bd_bt_key9_pressed = new BitmapDrawable(bitmap);
		bd_bt_key0_pressed = new BitmapDrawable(bitmap);
		btn0.setBackgroundDrawable(bd_bt_key0_simple);
		btn1.setBackgroundDrawable(bd_bt_key1_simple);
		btn2.setBackgroundDrawable(bd_bt_key2_simple);
		btn3.setBackgroundDrawable(bd_bt_key3_simple);
		btn4.setBackgroundDrawable(bd_bt_key4_simple);
		btn5.setBackgroundDrawable(bd_bt_key5_simple);
		btn6.setBackgroundDrawable(bd_bt_key6_simple);
		btn7.setBackgroundDrawable(bd_bt_key7_simple);
		btn8.setBackgroundDrawable(bd_bt_key8_simple);
		btn9.setBackgroundDrawable(bd_bt_key9_simple);
		btn_del.setBackgroundDrawable(bd_bt_delete_simple);
		btn_conf.setBackgroundDrawable(bd_bt_complete_simple);

		// 设置监听事件
		btn0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn0.getText().toString();
				editable.insert(index, str);
			}
		});
		btn0.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key0_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key0_simple);
				}
				return false;
			}
		});
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn1.getText().toString();
				editable.insert(index, str);
			}
		});
		btn1.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key1_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key1_simple);
				}
				return false;
			}
		});
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn2.getText().toString();
				editable.insert(index, str);
			}
		});
		btn2.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key2_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key2_simple);
				}
				return false;
			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn3.getText().toString();
				editable.insert(index, str);
			}
		});
		btn3.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key3_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key3_simple);
				}
				return false;
			}
		});
		btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn4.getText().toString();
				editable.insert(index, str);
			}
		});
		btn4.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key4_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key4_simple);
				}
				return false;
			}
		});
		btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn5.getText().toString();
				editable.insert(index, str);
			}
		});
		btn5.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key5_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key5_simple);
				}
				return false;
			}
		});
		btn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn6.getText().toString();
				editable.insert(index, str);
			}
		});
		btn6.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key6_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key6_simple);
				}
				return false;
			}
		});
		btn7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn7.getText().toString();
				editable.insert(index, str);
			}
		});
		btn7.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key7_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key7_simple);
				}
				return false;
			}
		});
		btn8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn8.getText().toString();
				editable.insert(index, str);
			}
		});
		btn8.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key8_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key8_simple);
				}
				return false;
			}
		});
		btn9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = editText.getSelectionStart();
				String str = btn9.getText().toString();
				editable.insert(index, str);
			}
		});
		btn9.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_key9_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_key9_simple);
				}
				return false;
			}
		});
		// Deletes the character before the cursor; at position 0 the range starts at -1, and the
		// resulting exception is caught and logged.
		btn_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int index = editText.getSelectionStart();
					editable.delete(index - 1, index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Long press clears the whole field; it returns false, so the long press is not consumed.
		btn_del.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				editable.clear();
				return false;
			}
		});
		btn_del.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_delete_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_delete_simple);
				}
				return false;
			}
		});
		btn_conf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss(); // 确认后使键盘消失
			}
		});
		btn_conf.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(bd_bt_complete_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(bd_bt_complete_simple);
				}
				return false;
			}
		});
	}

	// 生成0~9不重复的随机排列；数组默认值为0，0在首次抽到时直接保留在当前位置
	private int[] getRandomNum() {
		// Draws digits until each slot has one not yet placed. Because the array starts as all
		// zeros, a drawn 0 always matches an entry, so zeroUnused handles 0: the first time it is
		// drawn, the loop exits and leaves the slot at its initial 0. Example: draws 3, 0, 7 fill
		// slots 0 to 2 with 3, 0, 7, and any later 0 counts as a repeat.
		Random random = new Random();
		int reg[] = new int[10];
		boolean TorF = false;
		int x = 0;
		boolean zeroUnused = true;
		for (int i = 0; i < 10; i++) {
			boolean again = true;
			while (again) {
				x = random.nextInt(10);

				if (x == 0 && zeroUnused == true) {
					zeroUnused = false;
					again = false;
				}
				// TorF ends true only when x differs from every slot; unfilled slots still read 0,
				// which never blocks a nonzero x.
				for (int y : reg) {
					if (x == y) {
						TorF = false;
						break;
					} else {
						TorF = true;
					}
				}
				if (TorF == true) {
					reg[i] = x;
					break;
				}
			}
		}

		return reg;
	}

	/**
	 * Converts dp to pixels, rounding to nearest: 210 dp at density 2.0 gives 420.5, truncated to
	 * 420.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Passes every key to the default handling unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the waiting dialog if one is shown, and recycles only the bitmap last loaded into the
	 * shared field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopProgressDialog();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Each resume reopens the payment window: confirm is enabled, ok is set, and the 300 second
	 * timer restarts after the old one is cancelled.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		btnPayconfirm.setEnabled(true);
		ok = true;
		if (mc != null) {
			mc.cancel();
		}
		mc = new MyCount(300000, 1000);//总时长300秒，间隔1秒
		mc.start();
	}
}
