/*
 * Collects bank card, card holder, identity and SMS code details for one order, checks them on the
 * device and against a card-bin service, then submits a payment and polls the order state until it
 * can route to a success, failure, freeze or timeout screen. onCreate builds the layout, loads
 * skin bitmaps and wires listeners. onResume starts a five-minute MyCount whose expiry clears ok,
 * and confirming after that goes straight to the timeout screen. Network calls for SMS and payment
 * run on short-lived threads that post MSG_* codes to mHandler, so dialogs and buttons change on
 * the UI thread. Card number and CVN are typed through a popup keypad whose digits are shuffled
 * each time it opens.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrirel.mobilepay.ui.LayoutFirstPay;
import com.talrirel.mobilepay.ui.LayoutKeyboard;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.HttpUtil;
import com.talrirel.mobilepay.util.MD5Encrypt;
import com.talrirel.mobilepay.util.RSAEncrypt;
import com.talrirel.mobilepay.util.Validation;
import com.talrirel.mobilepay.view.AgreementDialog;
import com.talrirel.mobilepay.view.OrderDetailDialog;
import com.talrirel.mobilepay.view.SpinnerMonthButton;
import com.talrirel.mobilepay.view.SpinnerTypeButton;
import com.talrirel.mobilepay.view.SpinnerYearButton;
import com.talrirel.mobilepay.view.WaittingDialog;
import com.talrirel.mobilepay.view.WrongInfoDialog;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FirstPay extends Activity {
	/**
	 * Five handles to the same input method service, one per field or spinner listener that hides
	 * the system keyboard on touch. Each is fetched in setEditText or setSpinner before its
	 * listener can run.
	 */
	private InputMethodManager imm;
	private InputMethodManager imm2;
	private InputMethodManager imm3;
	private InputMethodManager imm4;
	private InputMethodManager imm5;
	
	/**
	 * The keypad currently shown, or null before the first one opens. Every field and spinner
	 * touch dismisses it, and setMyView replaces it with a new window each time.
	 */
	private PopupWindow popupWindow;

	private EditText etCreditcardnumber;
	private EditText etCreditcardcvn;
	private EditText etCertificatenumber;
	 private EditText etSmscode;
	private SpinnerYearButton spYear;
	private SpinnerMonthButton spMonth;
	private SpinnerTypeButton spCertificatetype;
	private EditText etUsername;

	private TextView etPhonenumber;
	private TextView tvOrderdetail;
	private TextView tvTip;
	private TextView tvAgereement;
	private TextView tv_title;
	private Button btnLookdetail;
	private Button btnGetsmcode;
	private Button btnPayconfirm;
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btn_del, btn_conf;

	/**
	 * Static so the static CheckBox() method can reach it. It points at the box of the most
	 * recently created FirstPay.
	 */
	private static CheckBox cb;

	/**
	 * Form values cached as plain strings. year and month are read from the spinners on confirm,
	 * identity_type holds the code mapped from the type label, and the rest are refreshed by the
	 * shared TextWatcher on every edit. cvn is later overwritten with its encrypted form inside
	 * payConfirm.
	 */
	private String year = "";
	private String month = "";
	private String identity_type = "";
	private String username = "";
	private String creditcardNumber = "";
	private String cvn = "";
	private String certificateNumber = "";
	private String smsCode = "";
	/**
	 * Encrypted expiry value (two year characters plus month), set only inside payConfirm.
	 */
	private String valid_date;

	/**
	 * Scratch holder for the latest asset bitmap. Each load overwrites it, so onDestroy can only
	 * recycle the one loaded last.
	 */
	private Bitmap bitmap;

	/**
	 * Normal and pressed skins for the twelve keypad keys, rebuilt on every setMyView call. The
	 * ten digit keys all wrap the same two bitmaps.
	 */
	private BitmapDrawable bd_bt_complete_simple;
	private BitmapDrawable bd_bt_delete_simple;
	private BitmapDrawable bd_bt_key0_simple;
	private BitmapDrawable bd_bt_key1_simple;
	private BitmapDrawable bd_bt_key2_simple;
	private BitmapDrawable bd_bt_key3_simple;
	private BitmapDrawable bd_bt_key4_simple;
	private BitmapDrawable bd_bt_key5_simple;
	private BitmapDrawable bd_bt_key6_simple;
	private BitmapDrawable bd_bt_key7_simple;
	private BitmapDrawable bd_bt_key8_simple;
	private BitmapDrawable bd_bt_key9_simple;

	private BitmapDrawable bd_bt_complete_pressed;
	private BitmapDrawable bd_bt_delete_pressed;
	private BitmapDrawable bd_bt_key0_pressed;
	private BitmapDrawable bd_bt_key1_pressed;
	private BitmapDrawable bd_bt_key2_pressed;
	private BitmapDrawable bd_bt_key3_pressed;
	private BitmapDrawable bd_bt_key4_pressed;
	private BitmapDrawable bd_bt_key5_pressed;
	private BitmapDrawable bd_bt_key6_pressed;
	private BitmapDrawable bd_bt_key7_pressed;
	private BitmapDrawable bd_bt_key8_pressed;
	private BitmapDrawable bd_bt_key9_pressed;

	/**
	 * Normal and pressed skins for the detail, SMS and confirm buttons and the three spinners.
	 * They are built in onCreate before setBackground and the touch listeners use them.
	 */
	private BitmapDrawable detail_simple;
	private BitmapDrawable month_simple;
	private BitmapDrawable year_simple;
	private BitmapDrawable sms_simple;
	private BitmapDrawable confirm_simple;
	private BitmapDrawable type_simple;

	private BitmapDrawable detail_pressed;
	private BitmapDrawable month_pressed;
	private BitmapDrawable year_pressed;
	private BitmapDrawable sms_pressed;
	private BitmapDrawable confirm_pressed;
	private BitmapDrawable type_pressed;

	/**
	 * mc is the payment-window timer restarted in onResume, sc is the SMS resend countdown, and
	 * mThread holds whichever worker thread was started last.
	 */
	private MyCount mc;
	private Thread mThread;
	private View mainView;
	private RelativeLayout orderDetail;
	private SmsCount sc;
	private LayoutFirstPay lfp; 
	private OrderInfo orderInfo;
	/**
	 * Editable text of the field the keypad was last opened for; all digit and delete key handlers
	 * write into it.
	 */
	private Editable editable;

	/**
	 * True while the payment window is open. It is set in onResume and cleared by MyCount.onFinish
	 * after 300000 ms.
	 */
	private boolean ok;
	/**
	 * Public key string from RSAEncrypt. It is used to encrypt card fields and, through its
	 * characters 10 to 19, as the salt for MD5 signatures.
	 */
	private String pubKey;
	/**
	 * orderState is written by getOrderState and read by queryOrderState; cardState holds the last
	 * valicateCard answer.
	 */
	private String orderState;
	private String cardState;

	/**
	 * Message codes for mHandler. Worker threads post them so that UI changes happen on the thread
	 * that created the handler.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_WRONG = 2;
	private static final int MSG_SMS_TRUE = 3;
	private static final int MSG_SMS_FALSE = 4;

	/**
	 * waittingDialog is kept so stopProgressDialog can close it and then null it; the other
	 * dialogs are recreated on each use.
	 */
	private WaittingDialog waittingDialog = null;
	private AgreementDialog agreementDialog = null;
	private OrderDetailDialog orderDetailDialog = null;
	private WrongInfoDialog wronginfoDialog = null;

	/**
	 * 消息处理Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the handler is created with the activity. MSG_STOP
			// also cancels the payment-window timer, so mc must already exist, which onResume
			// ensures before any tap can start a payment.
			switch (msg.what) {
			case MSG_START:
				startProgressDialog();
				break;
			case MSG_STOP:
				mc.cancel();
				stopProgressDialog();
				break;
			case MSG_WRONG:
				// obj carries the remaining-attempt count string taken from err_sms_count in the
				// pay response.
				String err_sms_count = (String) msg.obj;
				startWronginfoDialog(err_sms_count);
				break;
			case MSG_SMS_TRUE:
				btnGetsmcode.setEnabled(true);
				break;
			case MSG_SMS_FALSE:
				btnGetsmcode.setEnabled(false);
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 当进入此界面时，首先隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Registers with the shared AppManager before the layout is built; the same manager
		// supplies the order read below.
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// The layout is built in code, and every view used below comes from its getters, so they
		// are read only after setContentView.
		lfp = new LayoutFirstPay(this);
		setContentView(lfp);

		// 获取传递过来的订单信息和公钥信息
		orderInfo = AppManager.getInstance().getOrderInfo();
		// pubKey must be at least 20 characters long, because payConfirm and getSmsCode cut the
		// salt from characters 10 to 19.
		pubKey = RSAEncrypt.getString();

		// 获取布局中的控件
		etPhonenumber = lfp.getPhonenumber();
		tvOrderdetail = lfp.getDetail();
		tvTip = lfp.getTip();
		tvAgereement = lfp.getAgreement();

		etCreditcardnumber = lfp.getCreditcard_number();
		etCreditcardcvn = lfp.getCvn();
		etUsername = lfp.getUsername();
		mainView = lfp.getMainView();
		tv_title = lfp.getTitle();
		orderDetail = lfp.getOrderDetail();

		etCertificatenumber = lfp.getCertificate_number();
		etSmscode = lfp.getSmscode();
		
		spYear = lfp.getYear();
		spMonth = lfp.getMontn();
		spCertificatetype = lfp.getType();

		btnLookdetail = lfp.getLookdetail();
		btnGetsmcode = lfp.getSend();
		btnPayconfirm = lfp.getConfirm();
		cb = lfp.getCheckBox();

		// 获得背景资源
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "btn_simple.9.png");
		// One bitmap backs three separate drawables, so each button gets its own drawable while
		// sharing the pixels.
		detail_simple = new BitmapDrawable(bitmap);
		sms_simple = new BitmapDrawable(bitmap);
		confirm_simple = new BitmapDrawable(bitmap);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"btn_pressed.9.png");
		detail_pressed = new BitmapDrawable(bitmap);
		sms_pressed = new BitmapDrawable(bitmap);
		confirm_pressed = new BitmapDrawable(bitmap);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"spinner_simple.9.png");
		month_simple = new BitmapDrawable(bitmap);
		year_simple = new BitmapDrawable(bitmap);
		type_simple = new BitmapDrawable(bitmap);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"spinner_pressed.9.png");
		month_pressed = new BitmapDrawable(bitmap);
		year_pressed = new BitmapDrawable(bitmap);
		type_pressed = new BitmapDrawable(bitmap);

		// The drawables above must exist before these calls, since setBackground and the touch
		// listeners in setSpinner and setButton assign them.
		setBackground();
		setText();
		setEditText();
		setSpinner();
		setButton();
		setCheckBox();
	}

	// 设置布局的背景
	private void setBackground() {
		// 设置主布局背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"activity_normal.jpg");
		// Each asset load reassigns the shared bitmap field before wrapping it. The drawable keeps
		// its own reference, so reassigning the field does not affect views already skinned.
		BitmapDrawable bg_img = new BitmapDrawable(bitmap);
		mainView.setBackgroundDrawable(bg_img);
		// 设置标题头背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"title.9.png");
		BitmapDrawable bd_bt_title = new BitmapDrawable(bitmap);
		tv_title.setBackgroundDrawable(bd_bt_title);
		// 设置订单总额背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"tip.9.png");
		BitmapDrawable bd_bt_orderDetail = new BitmapDrawable(bitmap);
		orderDetail.setBackgroundDrawable(bd_bt_orderDetail);
		// 设置查看详情按钮背景
		btnLookdetail.setBackgroundDrawable(detail_simple);
		// 设置银行卡号输入框背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"edittext.9.png");
		BitmapDrawable bd_bt_et_creditcard_number = new BitmapDrawable(bitmap);
		etCreditcardnumber.setBackgroundDrawable(bd_bt_et_creditcard_number);
		// 设置银行卡有效期背景
		spMonth.setBackgroundDrawable(month_simple);
		spYear.setBackgroundDrawable(year_simple);
		spCertificatetype.setBackgroundDrawable(type_simple);
		// 设置银行卡安全校验码输入框背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"edittext.9.png");
		BitmapDrawable bd_bt_et_cvn = new BitmapDrawable(bitmap);
		etCreditcardcvn.setBackgroundDrawable(bd_bt_et_cvn);
		// 设置用户真实姓名输入框背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"edittext.9.png");
		BitmapDrawable bd_bt_et_username = new BitmapDrawable(bitmap);
		etUsername.setBackgroundDrawable(bd_bt_et_username);
		// 设置证件号码输入框背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"edittext.9.png");
		BitmapDrawable bd_bt_et_certificate_number = new BitmapDrawable(bitmap);
		etCertificatenumber.setBackgroundDrawable(bd_bt_et_certificate_number);
		// 设置短信验证码输入框背景
		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"edittext.9.png");
		BitmapDrawable bd_bt_edit2 = new BitmapDrawable(bitmap);
		etSmscode.setBackgroundDrawable(bd_bt_edit2);
		// 设置获取短信验证码背景
		btnGetsmcode.setBackgroundDrawable(sms_simple);
		// 设置确认支付背景
		btnPayconfirm.setBackgroundDrawable(confirm_simple);
	}

	// 设置文本框的数值
	private void setText() {
		// 手机号
		etPhonenumber.setText(orderInfo.getPhoneNumber());
		// 订单快捷支付提示
		tvTip.setText("您已选择" + orderInfo.getBankInfo().getName()
				+ "快捷支付,请尽快完成信息填写");
		// 订单金额
		String money = orderInfo.getAmount();
		// setScale(2) with no rounding mode pads the amount, so 12.5 shows as 12.50. It throws
		// ArithmeticException if dropping digits would change the value.
		BigDecimal bd = new BigDecimal(money);
		tvOrderdetail.setText("订单金额: " + bd.setScale(2) + " 元");
		// 用户许可协议
		tvAgereement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, and setMessage receives the activity itself
				// rather than order data.
				agreementDialog = AgreementDialog.createDialog(FirstPay.this);
				agreementDialog.setMessage(FirstPay.this);
				agreementDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				WindowManager.LayoutParams wl = agreementDialog.getWindow()
						.getAttributes();
				// Offsets applied to the dialog window: none on x and 100 pixels on y.
				wl.x = 0;
				wl.y = 100;
				agreementDialog.getWindow().setAttributes(wl);
				agreementDialog.show();
			}
		});

	}

	// 设置输入框
	private void setEditText() {
		// One watcher is shared by all five fields, so any edit re-reads every field. The card
		// number is stored with spaces stripped, so "1234 5678" is cached as "12345678" for
		// validation and signing.
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				creditcardNumber = etCreditcardnumber.getText().toString()
						.replaceAll(" ", "");
				cvn = etCreditcardcvn.getText().toString();
				username = etUsername.getText().toString();
				certificateNumber = etCertificatenumber.getText().toString();
				smsCode = etSmscode.getText().toString();
			}
		};
		etCreditcardnumber.addTextChangedListener(tw);
		etCreditcardcvn.addTextChangedListener(tw);
		etUsername.addTextChangedListener(tw);
		etCertificatenumber.addTextChangedListener(tw);
		etSmscode.addTextChangedListener(tw);
		
		// 银行卡号
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the system keyboard away from the card field so only the shuffled keypad enters
		// digits. Below API 11 and above API 15, TYPE_NULL is set. For API 11 to 15, the soft
		// input is hidden and setSoftInputShownOnFocus(false) is called through reflection, with
		// any failure ignored.
		if (Build.VERSION.SDK_INT < 11) {
			// 3.0以下版本
			etCreditcardnumber.setInputType(InputType.TYPE_NULL);
		} else if (Build.VERSION.SDK_INT > 15) {
			// 4.1及以上版本
			etCreditcardnumber.setInputType(InputType.TYPE_NULL);
		} else {
			// 3.0-4.0
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(etCreditcardnumber, false);
			} catch (Exception e1) {
			}
		}

		// Hides any system keyboard, then on each press replaces the open keypad with a new one
		// bound to this field. Returning false lets the EditText still take focus and place its
		// cursor, which the keypad uses as its insert position.
		etCreditcardnumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(
						etCreditcardnumber.getWindowToken(), 0);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					setMyView(etCreditcardnumber);
				}
				return false;
			}
		});

		// 银行卡cvn
		imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same keyboard suppression by API level as the card field, applied to the CVN field.
		if (Build.VERSION.SDK_INT < 11) {
			// 3.0以下版本
			etCreditcardcvn.setInputType(InputType.TYPE_NULL);
		} else if (Build.VERSION.SDK_INT > 15) {
			// 4.1及以上版本
			etCreditcardcvn.setInputType(InputType.TYPE_NULL);
		} else {
			// 3.0-4.0
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(etCreditcardcvn, false);
			} catch (Exception e1) {
			}
		}

		// Opens the same shuffled keypad, bound this time to the CVN field.
		etCreditcardcvn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm2.hideSoftInputFromWindow(etCreditcardcvn.getWindowToken(),
						0);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					setMyView(etCreditcardcvn);
				}
				return false;
			}
		});

		// 其他输入框：按下时关闭数字键盘
		etUsername.setOnTouchListener(new View.OnTouchListener() {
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

		etCertificatenumber.setOnTouchListener(new View.OnTouchListener() {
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
		etSmscode.setOnTouchListener(new View.OnTouchListener() {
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
	}

	private void setSpinner() {
		imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closing the keypad and hiding the soft keyboard run on every touch event, not only on
		// press. The background swaps between the pressed and normal skins on press and release,
		// and returning false leaves the spinner's own click handling intact.
		spYear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				imm3.hideSoftInputFromWindow(spYear.getWindowToken(), 0);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(year_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(year_simple);
				}
				return false;
			}
		});

		imm4 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same touch handling as the year spinner, with the month skins.
		spMonth.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm4.hideSoftInputFromWindow(spMonth.getWindowToken(), 0);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(month_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(month_simple);
				}
				return false;
			}
		});

		
		imm5 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same touch handling as the year spinner, with the certificate type skins.
		spCertificatetype.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm5.hideSoftInputFromWindow(spCertificatetype.getWindowToken(), 0);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable(type_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(type_simple);
				}
				return false;
			}
		});
	}

	/**
	 * 设置按钮
	 */
	private void setButton() {
		/**
		 * 查看订单详情
		 */
		btnLookdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and filled from the current order.
				orderDetailDialog = OrderDetailDialog
						.createDialog(FirstPay.this);
				orderDetailDialog.setMessage(orderInfo);
				orderDetailDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				WindowManager.LayoutParams wl = orderDetailDialog.getWindow()
						.getAttributes();
				wl.x = 0;
				// Shifts the dialog window by -180 pixels on y.
				wl.y = -180;
				orderDetailDialog.getWindow().setAttributes(wl);
				orderDetailDialog.show();
			}
		});
		// Only swaps skins; returning false lets the click listener above open the dialog.
		btnLookdetail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					v.setBackgroundDrawable(detail_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(detail_simple);
				}
				return false;
			}
		});
		/*
		 * 发送短信
		 */
		btnGetsmcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before the 60 s countdown and the SMS thread start. With
				// no network, neither runs and the button stays enabled.
				if (HttpUtil.isNetConnected(FirstPay.this)) {
					// A new SmsCount is created on each tap: 60000 ms in total with a tick every
					// 1000 ms that relabels the button with the seconds left.
					sc = new SmsCount(60000, 1000);
					sc.start();
					sendSms();
				} else {
					Toast.makeText(FirstPay.this,
							"当前无网络连接,请检查网络配置", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// Skin swap only; the click listener above still fires.
		btnGetsmcode.setOnTouchListener(new View.OnTouchListener() {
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

		/**
		 * 校验信息后确认支付
		 */
		btnPayconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot start another check or payment. Every
				// validation failure below re-enables it. The passing path leaves it off until
				// startWronginfoDialog or onResume enables it again.
				btnPayconfirm.setEnabled(false);
				// ok is false once MyCount has run 300000 ms since the last onResume; the else
				// branch then sends the user to the timeout screen.
				if (ok) {
					try {
						// 卡有效期转换
						month = spMonth.getText().toString();
						year = spYear.getText().toString();
						// 证件类型访问接口类型转化
						String _identity_type = spCertificatetype.getText().toString();
						// Maps the spinner's display label to the code sent as identity_type by
						// matching positions in the two arrays. An unmatched label leaves
						// identity_type unchanged from its last value, which starts empty.
						String[] _identity_types = { "身份证", "军官证", "护照" };
						String[] identity_types = { "identity_card",
								"officer_certificate", "passport" };
						for (int i = 0; i < identity_types.length; i++) {
							if (_identity_type.equals(_identity_types[i])) {
								identity_type = identity_types[i];
							}
						}
						// 信息校验
						if ("".equals(creditcardNumber)) {
							Toast.makeText(FirstPay.this, "请先输入银行卡卡号，请进行支付",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if (!Validation.creditcardNumber(creditcardNumber)) {
							Toast.makeText(FirstPay.this, "您输入的银行卡卡号错误，请重新输入",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if (!"1".equals(cardState = valicateCard())){
							if("404".equals(cardState)){
								Toast.makeText(FirstPay.this,
										"当前没有网络连接，请检查网络配置", Toast.LENGTH_SHORT).show();
								btnPayconfirm.setEnabled(true);
							}else{
								Toast.makeText(FirstPay.this,
										"您输入的银行卡卡号与付款银行不符，请重新输入", Toast.LENGTH_SHORT).show();
								btnPayconfirm.setEnabled(true);
							}
						} else if (!Validation.creditcardBin(cvn)) {
							Toast.makeText(FirstPay.this, "您输入的银行卡CVN格式不对，请重新输入",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if("".equals(username)){
							Toast.makeText(FirstPay.this, "请输入您的真实姓名",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if("".equals(certificateNumber)){
							Toast.makeText(FirstPay.this, "请输入您的证件号码",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} 
						else if ((!Validation.IDCardValidate(certificateNumber)) & "identity_card".equals(identity_type)) {
							Toast.makeText(FirstPay.this, "您输入的身份证号码不正确，请重新输入",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if (!Validation.certificateNumber(certificateNumber)
								& ("passport".equals(identity_type) || "officer_certificate"
								.equals(identity_type))) {
							Toast.makeText(FirstPay.this, "您输入的证件号码格式不正确，请重新输入",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if (!Validation.smsCode(smsCode)) {
							Toast.makeText(FirstPay.this, "您输入的短信验证码格式不对，请重新输入",
									Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else if (!cb.isChecked()) {
							Toast.makeText(FirstPay.this, "请同意《国付宝用户许可协议》后再确认支付", Toast.LENGTH_SHORT).show();
							btnPayconfirm.setEnabled(true);
						} else {
							// All checks passed, so AnimationShow starts the payment on a worker
							// thread.
							AnimationShow();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Timed out: the handler stops the timer and any waiting dialog, and this
					// screen is replaced by the timeout screen.
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(FirstPay.this, PayOvertime.class); 
					startActivity(i);
					finish();
				}

			}
		});
		// 确认支付
		btnPayconfirm.setOnTouchListener(new View.OnTouchListener() {
			// Skin swap only; returning false keeps the confirm click working.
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

	private void setCheckBox() {
		// The agreement box starts ticked, so the last confirm check passes unless the user clears
		// it.
		cb.setChecked(true);
	}

	/**
	 * 判断卡号是否正确
	 * 
	 * @throws Exception
	 */
	private String valicateCard() throws Exception {
		// The card number is RSA-encrypted with pubKey before sending. When code is success, the
		// service's result value is returned, and the caller treats only "1" as a pass. Otherwise
		// the code itself is returned, or "404" when there is no network.
		String no;
		if (HttpUtil.isNetConnected(FirstPay.this)) {
			String card_number = RSAEncrypt.encrypt(
					pubKey, creditcardNumber);
			ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
			requestinfo.add(new BasicNameValuePair("service", "card_bin_check"));
			requestinfo.add(new BasicNameValuePair("version", orderInfo
					.getVersion()));
			requestinfo.add(new BasicNameValuePair("charset", "utf8"));
			requestinfo.add(new BasicNameValuePair("mer_id", orderInfo
					.getMer_id()));
			requestinfo.add(new BasicNameValuePair("resp_format", "json"));
			requestinfo.add(new BasicNameValuePair("card_number", card_number));
			requestinfo.add(new BasicNameValuePair("bank_code",
					orderInfo.getBankInfo().getCode()));
			String checkrequest = HttpUtil.PostRequest(requestinfo, FirstPay.this);
			String code = HttpUtil.jsonParse(checkrequest, "code");
			if ("success".equals(code)) {
				no = HttpUtil.jsonParse(checkrequest, "result");
			} else {
				no = code;
			}
		} else {
			// The caller checks for this value to show the no-network message instead of the
			// mismatch message.
			no = "404";
		}
		return no;
	}

	/**
	 * 快捷支付确认接口
	 */
	private void payConfirm() {
		// Runs on the runnable_pay worker after MSG_START has queued the waiting dialog. Every
		// branch that opens another screen posts MSG_STOP first, so the timer and dialog stop
		// before this activity finishes.
		if (HttpUtil.isNetConnected(FirstPay.this)) {
			// The salt is characters 10 to 19 of the public key string, which needs a key of at
			// least 20 characters.
			String salt_code = pubKey.substring(10, 20);
			// Signed fields are joined with "&" in a fixed order, with an empty slot for the bind
			// card id. For the expiry, the third and fourth characters of the year text are
			// followed by the month text, so year "abcd" with month "mm" contributes "cdmm". The
			// signature uses plain values, so it must be computed before cvn is replaced with
			// ciphertext below.
			String sign_value = MD5Encrypt.getMD5(orderInfo.getMer_id()
					+ "&" + orderInfo.getGopay_order_id() + "&"
					+ orderInfo.getMer_order_id()+ "&" + "" + "&"
					+ creditcardNumber + "&" + year.substring(2, 4)
					+ month + "&" + cvn + "&" + salt_code);
			try {
				String gopay_order_id = RSAEncrypt.encrypt(
						pubKey, orderInfo.getGopay_order_id());
				String card_number = RSAEncrypt.encrypt(
						pubKey, creditcardNumber);
				valid_date = RSAEncrypt.encrypt(pubKey,
						year.substring(2, 4) + month);
				// From here on, cvn holds ciphertext. A later edit of any watched field makes the
				// shared TextWatcher restore the plain value.
				cvn = RSAEncrypt.encrypt(pubKey, cvn);

				ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
				requestinfo.add(new BasicNameValuePair("service",
						"mobile_pay_confirm"));
				requestinfo.add(new BasicNameValuePair("version", orderInfo
						.getVersion()));
				requestinfo.add(new BasicNameValuePair("charset", "utf8"));
				requestinfo.add(new BasicNameValuePair("mer_id", orderInfo
						.getMer_id()));
				requestinfo.add(new BasicNameValuePair("resp_format", "json"));
				requestinfo.add(new BasicNameValuePair("mobile_number",
						orderInfo.getPhoneNumber()));
				requestinfo.add(new BasicNameValuePair("city", orderInfo
						.getMobile_location()));
				requestinfo.add(new BasicNameValuePair("gopay_order_id",
						gopay_order_id));
				// Sent empty, matching the empty slot in the signed string.
				requestinfo.add(new BasicNameValuePair("bind_card_id", ""));
				requestinfo.add(new BasicNameValuePair("bank_code", orderInfo
						.getBankInfo().getCode()));
				requestinfo.add(new BasicNameValuePair("card_number",
						card_number));
				requestinfo.add(new BasicNameValuePair("valid_date", valid_date));
				requestinfo.add(new BasicNameValuePair("cvn2", cvn));
				requestinfo.add(new BasicNameValuePair("identity_type",
						identity_type));
				requestinfo.add(new BasicNameValuePair("identity_code",
						certificateNumber));
				requestinfo.add(new BasicNameValuePair("card_holder", username));
				requestinfo.add(new BasicNameValuePair("sms_code", smsCode));
				requestinfo.add(new BasicNameValuePair("sign_value", sign_value));
				String pay_result = HttpUtil.PostRequest(requestinfo,
						FirstPay.this);
				String request_code = HttpUtil.jsonParse(pay_result, "code");
				// A success code means the request was accepted; result then tells what happened
				// to the payment.
				if ("success".equals(request_code)) {
					String request_result = HttpUtil.jsonParse(pay_result,
							"result");
					// Payment accepted, so the order state is polled, blocking this worker thread
					// for at least 5 s per poll.
					if ("success".equals(request_result)) {
						// 继续查询订单状态
						queryOrderState();
					} else if ("vld_cd_wrong".equals(request_result)){
						String err_sms_count = HttpUtil.jsonParse(pay_result,
								"err_sms_count");
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						mHandler.obtainMessage(MSG_WRONG, err_sms_count)
								.sendToTarget();
					} else if ("vld_cd_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFreeze.class);
						Bundle bundle = new Bundle();
						bundle.putString("freezeInfo", "vld_cd_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();
					} else if ("console_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFreeze.class);
						Bundle bundle = new Bundle();
						bundle.putString("freezeInfo", "console_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();
					} else if ("pay_err_lock".equals(request_result)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFreeze.class);
						Bundle bundle = new Bundle();
						bundle.putString("freezeInfo", "pay_err_lock");
						i.putExtras(bundle);
						startActivity(i);
						finish();
					} else if ("other".equals(request_result)){
						String err_msg = null;
						if (null != HttpUtil.jsonParse(pay_result,
								"err_msg")) {
							err_msg = HttpUtil.jsonParse(pay_result,
									"err_msg");
						}
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFail.class);
						Bundle bundle = new Bundle();
						bundle.putString("pay_err_count", null);
						bundle.putString("err_msg", err_msg);
						bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
						i.putExtras(bundle);
						startActivity(i);
						finish();
					} else {
						String errCount = null;
						if (null != HttpUtil.jsonParse(pay_result,
								"pay_err_count")) {
							errCount = HttpUtil.jsonParse(pay_result,
									"pay_err_count");
						}
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFail.class);
						Bundle bundle = new Bundle();
						bundle.putString("pay_err_count", errCount);
						bundle.putString("err_msg", null);
						bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
						i.putExtras(bundle);
						startActivity(i);
						finish();
					}
				} else {
					String errCount = null;
					if (null != HttpUtil.jsonParse(pay_result,
							"pay_err_count")) {
						errCount = HttpUtil.jsonParse(pay_result,
								"pay_err_count");
					}
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(this, PayFail.class);
					Bundle bundle = new Bundle();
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
		} else {
			// Without network, the payment is treated as timed out.
			mHandler.obtainMessage(MSG_STOP).sendToTarget();
			Intent i = new Intent(this, PayOvertime.class); 
			startActivity(i);
			finish();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsCode() {
		// Runs on the runnable_sms worker. The signature covers merchant id, phone number and the
		// same pubKey salt, joined with "&". The response is not read, so the button is re-enabled
		// only when SmsCount finishes.
		String salt_code = pubKey.substring(10, 20);
		String sign_value = MD5Encrypt.getMD5(orderInfo.getMer_id()
				+ "&" + orderInfo.getPhoneNumber() + "&"
				+ salt_code);
		ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
		requestinfo.add(new BasicNameValuePair("service", "send_gopay_sms"));
		requestinfo.add(new BasicNameValuePair("gopay_order_id", orderInfo
				.getGopay_order_id()));
		requestinfo.add(new BasicNameValuePair("version", orderInfo
				.getVersion()));
		requestinfo.add(new BasicNameValuePair("charset", "utf8"));
		requestinfo.add(new BasicNameValuePair("mer_id", orderInfo
				.getMer_id()));
		requestinfo.add(new BasicNameValuePair("resp_format", "json"));
		requestinfo.add(new BasicNameValuePair("mobile_number", orderInfo
				.getPhoneNumber()));
		requestinfo.add(new BasicNameValuePair("city", orderInfo
				.getMobile_location()));
		requestinfo.add(new BasicNameValuePair("sign_value", sign_value));
		HttpUtil.PostRequest(requestinfo, FirstPay.this);
	}

	/**
	 * 支付结果查询
	 */
	private void queryOrderState() {
		// Polls up to three times, waiting 5000 ms before each poll, so a payment that never
		// reports success spends at least 15 s here. Earlier non-success states just trigger the
		// next poll. Only the third poll chooses between the timeout screen and the failure
		// screen.
		try {
			Thread.sleep(5000);
			getOrderState();
			// 无网络时getOrderState已转到超时界面并结束本界面，不再查询
			if (isFinishing()) {
				return;
			}
			if ("success".equals(orderState)) {
				mHandler.obtainMessage(MSG_STOP).sendToTarget();
				Intent i = new Intent(this, PaySucceed.class); 
				startActivity(i);
				finish();
			} else {
				Thread.sleep(5000);
				getOrderState();
				if (isFinishing()) {
					return;
				}
				if ("success".equals(orderState)) {
					mHandler.obtainMessage(MSG_STOP).sendToTarget();
					Intent i = new Intent(this, PaySucceed.class);
					startActivity(i);
					finish();
				} else {
					Thread.sleep(5000);
					getOrderState();
					if (isFinishing()) {
						return;
					}
					if ("success".equals(orderState)) {
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PaySucceed.class); 
						startActivity(i);
						finish();
					} else if("unknown".equals(orderState)){
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayOvertime.class); 
						startActivity(i);
						finish();
					}else{
						mHandler.obtainMessage(MSG_STOP).sendToTarget();
						Intent i = new Intent(this, PayFail.class); 
						Bundle bundle = new Bundle();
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
	 * 获取当前订单情况
	 */
	private void getOrderState() {
		// When code is success, the service's result is stored in orderState; otherwise the code
		// itself is stored. Without network, the activity finishes instead, and queryOrderState
		// detects this through isFinishing.
		if (HttpUtil.isNetConnected(FirstPay.this)) {
			String gopay_order_id = orderInfo.getGopay_order_id();
			ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
			requestinfo.add(new BasicNameValuePair("service", "get_order_state"));
			requestinfo.add(new BasicNameValuePair("version", orderInfo
					.getVersion()));
			requestinfo.add(new BasicNameValuePair("charset", "utf8"));
			requestinfo.add(new BasicNameValuePair("mer_id", orderInfo
					.getMer_id()));
			requestinfo.add(new BasicNameValuePair("resp_format", "json"));
			requestinfo.add(new BasicNameValuePair("gopay_order_id",
					gopay_order_id));
			String state_result = HttpUtil.PostRequest(requestinfo,
					FirstPay.this);
			String request_code = HttpUtil.jsonParse(state_result, "code");
			if ("success".equals(request_code)) {
				String request_result = HttpUtil.jsonParse(state_result,
						"result");
				if ("success".equals(request_result)) {
					orderState = "success";
				} else {
					orderState =request_result;
				}
			} else {
				orderState = request_code;
			}
		}else {
			mHandler.obtainMessage(MSG_STOP).sendToTarget();
			Intent i = new Intent(this, PayOvertime.class); 
			startActivity(i);
			finish();
		}
	}

	/**
	 * Reached only through MSG_START on the main thread. Each call builds a new dialog and
	 * replaces the reference to any earlier one.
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
		// The null guard and the reset after closing make repeated calls, such as MSG_STOP
		// followed by onDestroy, close the dialog once.
		if (waittingDialog != null) {
			waittingDialog.stopShow();
			waittingDialog = null;
		}
	}

	/**
	 * Runs on the main thread through MSG_WRONG, after MSG_STOP has closed the waiting dialog.
	 * Clearing the code field fires the TextWatcher, so smsCode is empty before the next attempt.
	 */
	private void startWronginfoDialog(String count) {
		wronginfoDialog = WrongInfoDialog.createDialog(this);
		wronginfoDialog.setMessage("短信验证码错误", count);
		wronginfoDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		wronginfoDialog.show();
		etSmscode.setText("");
		btnPayconfirm.setEnabled(true);
	}

	private void AnimationShow() {
		// Runs payConfirm on a new thread so the network calls and 5 s polling sleeps stay off the
		// main thread; mThread is simply replaced each time.
		mThread = new Thread(runnable_pay);
		mThread.start();
	}

	Runnable runnable_pay = new Runnable() {
		@Override
		public void run() {
			// MSG_START is queued before payConfirm so the waiting dialog shows while the request
			// runs.
			mHandler.obtainMessage(MSG_START).sendToTarget();
			payConfirm();
		}

	};

	private void sendSms() {
		mThread = new Thread(runnable_sms);
		mThread.start();
	}

	Runnable runnable_sms = new Runnable() {
		@Override
		public void run() {
			// The button is disabled through the handler because this code runs on a worker
			// thread.
			mHandler.obtainMessage(MSG_SMS_FALSE).sendToTarget();
			getSmsCode();
		}

	};

	/**
	 * 获取短信倒计时 时间是从60秒开始计时-->倒计时结束间隔是1秒
	 */
	class SmsCount extends CountDownTimer {
		/**
		 * 在某段时间计时
		 * 
		 * @param millisInFuture
		 *            :多少时间
		 * @param countDownInterval
		 *            :间隔
		 */
		public SmsCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs on the main thread, since the timer was created in a click handler. It restores
			// the label and re-enables the SMS button.
			btnGetsmcode.setText("获取验证码");
			mHandler.obtainMessage(MSG_SMS_TRUE).sendToTarget();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The division truncates, so 59400 ms left shows as 59.
			btnGetsmcode.setText("获取验证码" + millisUntilFinished / 1000 + "(s)");
		}

	}

	private void setMyView(EditText editText) {
		// Points the shared editable at this field so the key handlers below insert into whichever
		// field opened the keypad.
		editable = editText.getEditableText();
		LayoutKeyboard lk = new LayoutKeyboard(FirstPay.this);
		Display display = getWindowManager().getDefaultDisplay();
		View parent = lfp.getMainView();
		int h = display.getHeight();
		// The height is 210 dp, or one sixth of the display height when the display is under 860
		// pixels tall. For example, h = 800 gives 133, which dip2px treats as dp, so at density
		// 1.5 the window is 200 px.
		int height =210;
		if (h<860) {
			height = h / 6;
		}
		// The last argument false makes the popup non-focusable, so the EditText keeps focus and
		// its cursor while keys are pressed.
		popupWindow = new PopupWindow(lk, display.getWidth(),dip2px(this, height), false);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();

		btn0 = lk.getBtn0();
		btn1 = lk.getBtn1();
		btn2 = lk.getBtn2();
		btn3 = lk.getBtn3();
		btn4 = lk.getBtn4();
		btn5 = lk.getBtn5();
		btn6 = lk.getBtn6();
		btn7 = lk.getBtn7();
		btn8 = lk.getBtn8();
		btn9 = lk.getBtn9();
		btn_del = lk.getBtndel();
		btn_conf = lk.getBtnconf();

		// randomNum is a permutation of 0 to 9, so the keys show all ten digits in a new order
		// each time the keypad opens. A press inserts the key's label, not its position.
		int[] randomNum = getRandomNum();
		btn0.setText("" + randomNum[0]);
		btn1.setText("" + randomNum[1]);
		btn2.setText("" + randomNum[2]);
		btn3.setText("" + randomNum[3]);
		btn4.setText("" + randomNum[4]);
		btn5.setText("" + randomNum[5]);
		btn6.setText("" + randomNum[6]);
		btn7.setText("" + randomNum[7]);
		btn8.setText("" + randomNum[8]);
		btn9.setText("" + randomNum[9]);

		// Key skins are reloaded from assets on every keypad open.
		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
				"key_complete_simple.9.png");
		bd_bt_complete_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
				"key_complete_pressed.9.png");
		bd_bt_complete_pressed = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
				"key_delete_simple.9.png");
		bd_bt_delete_simple = new BitmapDrawable(bitmap);
		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
				"key_delete_pressed.9.png");
		bd_bt_delete_pressed = new BitmapDrawable(bitmap);

		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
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
		bitmap = AssetsHelper.getImageFromAssetsFile(FirstPay.this,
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

		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Inserts at the cursor, and when the cursor is at 4, 9, 14, 19 or 24 a space goes
				// in first, so digits appear in groups of four. With "1234" typed the cursor is at
				// 4, so the next key gives "1234 5". The watcher strips these spaces again.
				int index = editText.getSelectionStart();
				String str = btn0.getText().toString();
				  if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		// Skin swap only; returning false lets the click above still fire.
		btn0.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's shuffled label.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn1.getText().toString();
				  if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
						
			}
		});
		// Skin swap for this key; the click still fires.
		btn1.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn2.getText().toString();
				  if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn2.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn3.getText().toString();
				  if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn3.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn4.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn4.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn5.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn5.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn6.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn6.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn7.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn7.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn8.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn8.setOnTouchListener(new View.OnTouchListener() {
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

		// Same grouped insertion as btn0, using this key's label.
		btn9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = editText.getSelectionStart();
				String str = btn9.getText().toString();
				 if(index==4){  
					  editable.insert(index," ");
					  editable.insert(index+1, str); 
				  }else if(index==9){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==14){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==19){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else if(index==24){  
					  editable.insert(index, " ");
					  editable.insert(index+1, str); 
				  }else{
					  editable.insert(index, str); 
				  }
			}
		});
		btn9.setOnTouchListener(new View.OnTouchListener() {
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

		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Deletes the character before the cursor, and a space is removed like a
					// digit. With the cursor at 0 the range starts at -1, so the delete fails and
					// the catch leaves the text unchanged.
					int index = editText.getSelectionStart();
					editable.delete(index - 1, index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A long press clears the whole field. Returning false leaves the event unconsumed, so the
		// regular click may also run and reach the cursor-at-0 case above.
		btn_del.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            	editable.clear();
                return false;
            }
        });
		btn_del.setOnTouchListener(new View.OnTouchListener() {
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
		btn_conf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only closes the keypad; the watcher has already cached the field values.
				popupWindow.dismiss();
			}
		});
		btn_conf.setOnTouchListener(new View.OnTouchListener() {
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

	/**
	 * Builds a random permutation of 0 to 9. Because data starts as all zeros, 0 cannot be tested
	 * by the duplicate scan. The first time 0 is drawn, b3 lets slot i keep its default 0 and ends
	 * the draw, and later zeros are redrawn. Any other digit is kept only if the scan finds it
	 * nowhere in data. Example: draws 3, 0, 3, 7 fill slots 0 to 2 with 3, 0, 7, with the second 3
	 * redrawn.
	 */
	private int[] getRandomNum() {
		Random r = new Random();
		boolean b2 = false;
		
		int[] data = new int[10];
		int x;
		boolean b = true;
		boolean b3 = true;
		for (int i = 0; i < data.length; i++) {
			b = true;
			// 保证键盘0-9都出现一次
			while (b) {
				x = r.nextInt(10);
				if (x == 0 && b3) {
					b = false;
					b3 = false;
				}
				// The scan leaves b2 true only when no element equals x, and it breaks on the
				// first match.
				for (int y : data) {
					if (x != y) {
						b2 = true;
					} else {
						b2 = false;
						break;
					}
				}
				if (b2) {
					data[i] = x;
					break;
				}
			}
		}
		return data;
	}

	/**
	 * Static so other classes can re-tick the agreement box without a reference to this activity.
	 * It acts on the box of the most recently created FirstPay.
	 */
	public static void CheckBox() {
		if (!cb.isChecked()) {
			cb.setChecked(true);
		}
	}

	class MyCount extends CountDownTimer {
		/**
		 * 在某段时间计时
		 * 
		 * @param millisInFuture
		 *            :多少时间
		 * @param countDownInterval
		 *            :间隔
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Ends the payment window; the next confirm tap goes to the timeout screen.
			ok = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// All keys, including Back, get the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}

	// dp to px
	public static int dip2px(Context ctx, float dpValue) {
		// Converts dp to pixels, rounding to the nearest whole pixel. For example, 210 dp at
		// density 2.0 gives 420.5, which the cast truncates to 420.
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any waiting dialog that is still open so its window does not outlive the
		// activity.
		stopProgressDialog();
		// Only the bitmap held last in the shared field is recycled; earlier loads are left to the
		// garbage collector.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}

	/**
	 * 重新计时
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground re-enables confirm and opens a fresh 300000 ms window. Any
		// running timer is cancelled first, so only one timer can clear ok.
		btnPayconfirm.setEnabled(true);
		ok = true;
		if (mc != null) {
			mc.cancel();
		}
		mc = new MyCount(300000, 1000);
		mc.start();
	}
}
