/*
 * Collects a phone number for a pending order through a shuffled on-screen digit pad, asks the
 * server whether a card is bound to that number and bank, and moves to the matching payment
 * screen. onCreate takes the shared OrderInfo from AppManager, fills the order summary and wires
 * the views. Touching the phone field opens a PopupWindow keypad whose keys edit the field's
 * Editable, and a TextWatcher copies the text into phonenumber. The next button checks the timeout
 * flag, the number and the network, then starts getCardBind on a new thread; that method signs the
 * request with MD5 over the order fields plus a slice of the key string, checks the reply's
 * signature and picks FirstPay, AgainPay or PayFail. A five-minute CountDownTimer restarted in
 * each onResume clears ok when it ends, and after that the next click goes to PayOvertime.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutKeyboard;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.HttpUtil;
import com.talrirel.mobilepay.util.MD5Encrypt;
import com.talrirel.mobilepay.util.RSAEncrypt;
import com.talrirel.mobilepay.util.Validation;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 输入手机号并查询绑定卡信息界面
 * */
public class InputPhoneNum extends Activity {
	
	/**
	 * bitmap and bitmapdrawable are scratch fields reused by every background load, including the
	 * touch listeners, so bitmap holds whichever image was loaded last; that is the one onStop
	 * recycles.
	 */
	private Bitmap bitmap;
	private BitmapDrawable bitmapdrawable;
	LinearLayout orderDetail;
	private TextView tv_goodsname;
	private TextView tv_amount;
	private TextView tv_merdatetime;
	private TextView tv_bankname;

	/**
	 * Keys of the popup keypad; setMyView reassigns them each time it builds a new LayoutKeyboard,
	 * so they always refer to the most recent popup.
	 */
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	private Button btn_del, btn_conf;
	private Button btn_next, btn_inputphonenumber_exit;
	private EditText etPhoneNumber;
	RelativeLayout goodsname, amount, mer_datetime, dialog_title;
	private PopupWindow popupWindow;
	LayoutInputNumber lin;
	private TextView tv_title;
	/**
	 * Shared order state taken from AppManager; getCardBind writes the phone number into it and,
	 * for a bound card, also card_id and card_number, then stores it back in AppManager before
	 * leaving.
	 */
	private OrderInfo orderInfo;
	/**
	 * Payment timer; onResume replaces it, and every path that leaves this screen cancels it
	 * first.
	 */
	private MyCount mc;
	/**
	 * Only characters 10 through 19 of this string are used, as the salt at the end of both
	 * signature strings, so it must hold at least 20 characters or substring throws.
	 */
	private String pubKey;
	
	private String card_id;
	private String card_number;
	/**
	 * Latest text of the phone field, kept current by the TextWatcher; it stays null until the
	 * field first changes, which the next button reports as no number entered.
	 */
	private String phonenumber;
	
	private TextView tv_mer_name;
	RelativeLayout mer_name;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 把Activity添加到AppManager的Activity栈里(这样才可以在程序内退出)
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		lin = new LayoutInputNumber(this);
		setContentView(lin);
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "activity_normal.jpg");
		bitmapdrawable = new BitmapDrawable(bitmap);
		lin.setBackgroundDrawable(bitmapdrawable);
		
		// An earlier screen must already have stored the order in AppManager, because setText and
		// setButton read it directly.
		orderInfo = AppManager.getInstance().getOrderInfo();	
		pubKey = RSAEncrypt.getString();	//得到公钥

		// Every child view must be fetched here before setBackground, setText, setEditText and
		// setButton run, since those methods work only through these fields.
		tv_goodsname = lin.getGoodsname();
		tv_amount = lin.getAmount();
		tv_merdatetime = lin.getMerdatetime();
		tv_mer_name = lin.getMername();
		tv_bankname = lin.getBankname();
		
		etPhoneNumber = lin.getPhonenumber();
		btn_next = lin.getNext();
		btn_inputphonenumber_exit = lin.getExit();
		tv_title = lin.getDialogTitle();
		goodsname = lin.getLayoutGoodsname();
		amount = lin.getLayoutAmount();
		mer_datetime = lin.getLayoutMerdatetime();
		mer_name = lin.getLayoutMername();
		orderDetail = lin.getLayoutOrderDetail();
		
		
		setBackground();
		setText();	
		setEditText();
		setButton();
	}
	
	/**
	 *  函数功能：设置背景图.
	 *  函数名称：setBackground
	 *  入口参数：无
	 *  出口参数：无
	 */
	private void setBackground() {
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "btn_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		btn_next.setBackgroundDrawable(bitmapdrawable);
		btn_inputphonenumber_exit.setBackgroundDrawable(bitmapdrawable);
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "dialog_bg.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		orderDetail.setBackgroundDrawable(bitmapdrawable);
			
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "dialog_title.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		tv_title.setBackgroundDrawable(bitmapdrawable);
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "banklist_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		goodsname.setBackgroundDrawable(bitmapdrawable);
		amount.setBackgroundDrawable(bitmapdrawable);
		mer_datetime.setBackgroundDrawable(bitmapdrawable);
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "edittext.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		etPhoneNumber.setBackgroundDrawable(bitmapdrawable);	
	}
	
	/**
	 *  函数功能：设置显示的内容.
	 *  函数名称：setText
	 *  入口参数：无
	 *  出口参数：无
	 */
	private void setText(){
		tv_goodsname.setText(orderInfo.getGoods_name());
		String money = orderInfo.getAmount();
		// setScale(2) with no rounding mode only pads the scale, e.g. "12.5" shows as "12.50元"; an
		// amount that would need rounding, such as "1.005", makes BigDecimal throw
		// ArithmeticException, so the amount must carry at most two decimal places.
		BigDecimal bd = new BigDecimal(money);
		tv_amount.setText(bd.setScale(2)+"元");
		// mer_datetime is read as a digit string of at least 12 characters in yyyyMMddHHmm order;
		// characters 0-3, 4-5, 6-7, 8-9 and 10-11 are joined as yyyy.MM.dd HH:mm, anything after
		// character 11 is dropped, and a shorter string makes substring throw.
		String DataTime = orderInfo.getMer_datetime().substring(0, 4) + "." 
				+ orderInfo.getMer_datetime().substring(4, 6) + "."
				+ orderInfo.getMer_datetime().substring(6, 8) + " " 
				+ orderInfo.getMer_datetime().substring(8, 10) + ":" 
				+ orderInfo.getMer_datetime().substring(10, 12);
		tv_merdatetime.setText(DataTime);
		tv_mer_name.setText(orderInfo.getMer_name());
		tv_bankname.setText(orderInfo.getBankInfo().getName());
	}
	
	/**
	 *  函数功能：文本编辑监听器.
	 *  函数名称：setEditText
	 *  入口参数：无
	 *  出口参数：无
	 */
	private void setEditText() {
		
		// Only afterTextChanged does work: it re-reads the whole field, so keypad inserts, single
		// deletes and clears all refresh phonenumber the same way.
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
				phonenumber = etPhoneNumber.getText().toString();
			}
		};

		etPhoneNumber.addTextChangedListener(tw);
		
		// Each branch stops the system soft keyboard from showing, so the popup keypad is the only
		// input: TYPE_NULL below API 11 and above 15, and for 11 through 15 the window's soft
		// input is hidden and show-on-focus is switched off by reflection.
		if (Build.VERSION.SDK_INT < 11) {// 如果版本号小于11，即：使用辅助键盘
			etPhoneNumber.setInputType(android.text.InputType.TYPE_NULL);
	    } else if (Build.VERSION.SDK_INT > 15) {// 说明版本号大于15
	    	etPhoneNumber.setInputType(android.text.InputType.TYPE_NULL);
        } else {// 只是针对版本号在11到15之间的情况
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // If the reflected method is missing or the call fails, the exception is swallowed and
            // only the window-level hiding set just above stays in effect.
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus",       boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(etPhoneNumber, false);
            } catch (Exception e1) {
            }
        }	

		// Each press dismisses any keypad already showing before setMyView builds a new one, so
		// only one is on screen; returning false lets the EditText still take the touch and place
		// its cursor, which the keys later use as the insert point.
		etPhoneNumber.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
					if ((popupWindow != null && popupWindow.isShowing())) {
						popupWindow.dismiss();
					}					

					setMyView(etPhoneNumber);

				}
				return false;
			}
		});
	}
	
	/**
	 *  函数功能：按钮监听器.
	 *  函数名称：setButton
	 *  入口参数：无
	 *  出口参数：无
	 */
	private void setButton() {
		// isAllow controls both whether the exit button shows here and whether back asks for
		// confirmation in onKeyDown.
		if (orderInfo.isAllow()) {
			btn_inputphonenumber_exit.setVisibility(View.VISIBLE);
        }
        else {
        	btn_inputphonenumber_exit.setVisibility(View.INVISIBLE);	//不允许返回不显示退出按钮
        }
		
		btn_inputphonenumber_exit.setOnTouchListener(new ButtonTouchListener());
		btn_inputphonenumber_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出确认
				ConfirmExit();
			}
		});
		
		btn_next.setOnTouchListener(new ButtonTouchListener());
		btn_next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

			    // The button is disabled first so repeated taps cannot start more request threads;
			    // each rejected path below turns it on again, while the request path leaves it off
			    // until onResume enables it.
			    btn_next.setEnabled(false);
				// ok is false once MyCount has run out, and the click then goes to PayOvertime
				// without checking the number.
				if(ok){
					if(phonenumber != null){
						if(Validation.phoneNumber(phonenumber)){
							if(HttpUtil.isNetConnected(InputPhoneNum.this)){
								sendRequest();
							}else{
								Toast.makeText(InputPhoneNum.this, "当前网络无连接，请检查网络配置", Toast.LENGTH_SHORT).show();
								btn_next.setEnabled(true);
							}
						}else{
							Toast.makeText(InputPhoneNum.this, "手机号输入错误，请重新输入", Toast.LENGTH_SHORT).show();
							btn_next.setEnabled(true);
						}
					}else{
						Toast.makeText(InputPhoneNum.this, "请输入手机号", Toast.LENGTH_SHORT).show();
						btn_next.setEnabled(true);
					}
				}else{
					mc.cancel();
					//跳转到支付超时页面
					Intent i = new Intent(InputPhoneNum.this, PayOvertime.class);
				    // SINGLE_TOP reuses PayOvertime if it is already at the top of the task rather
				    // than stacking a second copy.
				    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    startActivity(i); 
				    finish();
				}
			}
		});
	}
	
	/**
	 *  函数功能：获取绑定卡信息.
	 *  函数名称：getCardBind
	 *  入口参数：无
	 *  出口参数：无
	 */
	private void getCardBind(){
		// Runs on the thread started by sendRequest, so the blocking PostRequest keeps the UI
		// thread free; the number is saved into the order and AppManager before the request, so
		// later screens see it whatever the reply is.
		orderInfo.setPhoneNumber(phonenumber);
		AppManager.getInstance().setOrderInfo(orderInfo);
		// The signed string is mer_id&phone&bank_code&&&salt; the two empty fields between the
		// last three & signs are the places where the reply check below puts card_id and
		// card_number.
		String salt_code = pubKey.substring(10, 20);
		String beforSign = orderInfo.getMer_id()+ "&" +
				   phonenumber + "&" +
				   orderInfo.getBankInfo().getCode() + "&&&" + salt_code;
		String sign_value = MD5Encrypt.getMD5(beforSign);
		
		ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
		requestinfo.add(new BasicNameValuePair("service", "get_bankcard_bind"));
		requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
		requestinfo.add(new BasicNameValuePair("charset", "utf8"));
		requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
		requestinfo.add(new BasicNameValuePair("resp_format", "json"));
		requestinfo.add(new BasicNameValuePair("mobile_number", phonenumber));
		requestinfo.add(new BasicNameValuePair("bank_code", orderInfo.getBankInfo().getCode()));
		requestinfo.add(new BasicNameValuePair("sign_value", sign_value));
		
		//向服务器发送请求
		String card_bind_result = HttpUtil.PostRequest(requestinfo, InputPhoneNum.this);
		//请求失败时已转到超时界面并结束本界面
		if(isFinishing()){
			return;
		}
		// Only a code equal to "success" goes on; any other value goes to PayFail in the else
		// branch.
		String request_code = HttpUtil.jsonParse(card_bind_result, "code");
		
		if("success".equals(request_code)){
			//0首次支付 1绑定支付
			String request_result = HttpUtil.jsonParse(card_bind_result, "result");
			
			// result "0" goes to FirstPay and "1" to the signature check; any other result value
			// matches neither branch, and no screen change happens.
			if("0".equals(request_result)){
				//跳转到首次支付输入银行卡界面
				mc.cancel();
				Intent i = new Intent(InputPhoneNum.this, FirstPay.class);
				startActivity(i);
				finish();
			}else if("1".equals(request_result)){

				
				// The reply is accepted only when its sign_value equals an MD5 computed here over
				// mer_id, phone, bank code, card_id, card_number and the salt; card details are
				// copied into the order only after that match, and a mismatch ends in PayFail.
				String back_sign_value = HttpUtil.jsonParse(card_bind_result, "sign_value");
				card_id = HttpUtil.jsonParse(card_bind_result, "card_id");
				card_number = HttpUtil.jsonParse(card_bind_result, "card_number");
				
				//生成本地MD5签名
				beforSign = orderInfo.getMer_id()+ "&" +
						   phonenumber + "&" +
						   orderInfo.getBankInfo().getCode() + "&" +
						   card_id + "&" +
						   card_number + "&" +
						   pubKey.substring(10, 20);
				
				String local_sign_value = MD5Encrypt.getMD5(beforSign);
				
				if(local_sign_value.equals(back_sign_value)){
					//跳转到再次支付输密码界面
					mc.cancel();
					orderInfo.setCard_id(card_id);
					orderInfo.setCard_number(card_number);
					AppManager.getInstance().setOrderInfo(orderInfo);
					Intent i = new Intent(InputPhoneNum.this, AgainPay.class);
					startActivity(i);
					finish();
				}else{
					//签名不正确，跳转到支付失败界面
					mc.cancel();
					Intent i = new Intent(InputPhoneNum.this, PayFail.class);
				    Bundle bundle = new Bundle();
				    // pay_err_count and err_msg are passed as null; only notify_classname carries
				    // a value, read back from AppManager.
				    bundle.putString("pay_err_count", null);
				    bundle.putString("err_msg", null);
				    bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
				    i.putExtras(bundle);
				    startActivity(i);
					finish();
				}
				
			}
		}else{
			//获取绑定卡信息失败，跳转到支付失败页面
		 	mc.cancel();
			Intent i = new Intent(InputPhoneNum.this, PayFail.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("pay_err_count", null);
		    bundle.putString("err_msg", null);
		    bundle.putString("notify_classname", AppManager.getInstance().getOrderInfo().getNotify_classname());
		    i.putExtras(bundle);
		    startActivity(i);
			finish();
		}
	}
	
	/**
	 * The runnable is shared and mThread holds only the latest worker; each tap that passes the
	 * checks starts a new thread running getCardBind.
	 */
	private Thread mThread;
	
	Runnable runnable = new Runnable() { 
		@Override 
		public void run() {
			getCardBind();
		}
    };
    
    private void sendRequest() {
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/**
	 *  函数功能：调用键盘.
	 *  函数名称：setMyView
	 *  入口参数：editText 输入框
	 *  出口参数：无
	 */
	private void setMyView(final EditText editText) {
		// A new LayoutKeyboard and PopupWindow are built on every call; the popup is created not
		// focusable so the EditText keeps focus and its cursor while keys are pressed.
		LayoutKeyboard lk = new LayoutKeyboard(this);

		Display display = getWindowManager().getDefaultDisplay();
		View parent = lin.getMainView();
        int h = display.getHeight();
        int height;

        // The keypad height in dp is a sixth of the display height in pixels below 860, else 210;
        // e.g. h = 800 gives 133 dp, which dip2px turns into 200 px at density 1.5.
        if (h < 860)
            height = h / 6;
        else
            height = 210;

		popupWindow = new PopupWindow(lk, display.getWidth(), dip2px(this, height), false);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.update();

		// editable is the field's live text buffer, so the key handlers change the EditText
		// directly and the TextWatcher then updates phonenumber.
		editable = editText.getEditableText();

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

		// Each key gets one digit of a fresh shuffle, so the digit under a given key changes every
		// time the pad opens; the handlers insert the button's label, not its position.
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

		bitmap = AssetsHelper.getImageFromAssetsFile(this, "key_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap); 
		btn0.setBackgroundDrawable(bitmapdrawable); 
		btn1.setBackgroundDrawable(bitmapdrawable); 
		btn2.setBackgroundDrawable(bitmapdrawable); 
		btn3.setBackgroundDrawable(bitmapdrawable); 
		btn4.setBackgroundDrawable(bitmapdrawable); 
		btn5.setBackgroundDrawable(bitmapdrawable); 
		btn6.setBackgroundDrawable(bitmapdrawable); 
		btn7.setBackgroundDrawable(bitmapdrawable); 
		btn8.setBackgroundDrawable(bitmapdrawable); 
		btn9.setBackgroundDrawable(bitmapdrawable);
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "key_complete_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap); 
		btn_conf.setBackgroundDrawable(bitmapdrawable);

		bitmap = AssetsHelper.getImageFromAssetsFile(this, "key_delete_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap); 
		btn_del.setBackgroundDrawable(bitmapdrawable);
		

		// Each digit handler inserts its label at the selection start; with text selected only the
		// start is used, so the selected text stays in place.
		btn0.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn0.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字	
			}
		});

		btn0.setOnTouchListener(new KeyTouchListener());

		btn1.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn1.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字
			}

		});

		btn1.setOnTouchListener(new KeyTouchListener());

		btn2.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn2.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字
			}

		});

		btn2.setOnTouchListener(new KeyTouchListener());

		btn3.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn3.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字			
			}

		});

		btn3.setOnTouchListener(new KeyTouchListener());

		btn4.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn4.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字
			}

		});

		btn4.setOnTouchListener(new KeyTouchListener());

		btn5.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn5.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字
			}

		});

		btn5.setOnTouchListener(new KeyTouchListener());

		btn6.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn6.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字
			}

		});

		btn6.setOnTouchListener(new KeyTouchListener());

		btn7.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn7.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字

			}

		});

		btn7.setOnTouchListener(new KeyTouchListener());

		btn8.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn8.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字

			}

		});

		btn8.setOnTouchListener(new KeyTouchListener());

		btn9.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int index = editText.getSelectionStart(); // 获取光标所在位置
				String str = btn9.getText().toString();
				editable.insert(index, str); // 光标所在位置插入数字

			}

		});

		btn9.setOnTouchListener(new KeyTouchListener());

		// Clears the whole field; returning false leaves the long press unconsumed, so the normal
		// click also fires on release and meets the cursor-0 case of the delete handler on the
		// emptied text.
		btn_del.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {

				editable.clear();
			
				// 长按，删除全部
				return false;
			}

		});

		btn_del.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				try {
					// Removes the one character before the cursor, e.g. cursor 5 deletes range 4
					// to 5; at cursor 0 the range would start at -1, and the catch keeps that
					// failure inside the handler with the text unchanged.
					int index = editText.getSelectionStart();
					editable.delete(index - 1, index);
				} catch (Exception e) {
					e.printStackTrace();  
				}

			}

		});

		btn_del.setOnTouchListener(new DelTouchListener());

		btn_conf.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Confirm only closes the pad; the number is checked later by the next button.
				popupWindow.dismiss();
			}

		});

		btn_conf.setOnTouchListener(new ConfTouchListener());
	}

	/**
	 *  函数功能：随机数字.
	 *  函数名称：getRandomNum
	 *  入口参数：无
	 *  出口参数：0到9随机排列的数组
	 */
	private int[] getRandomNum() {
		// Builds a random order of the digits 0 to 9, each appearing once, by drawing digits and
		// keeping only unused ones.
		Random random = new Random();
		int[] data = new int[10];
		boolean b = true;
		boolean b2 = false;
		boolean b3 = true;
		// data starts as ten zeros, so 0 is placed by leaving a slot untouched: the first draw of
		// 0 clears b3 and b, the scan finds a zero so b2 is false, and the loop ends with that
		// slot still 0; later draws of 0 match and are retried. E.g. draws 3, 0, 3, 7 give data[0]
		// = 3, data[1] = 0, a retry, then data[2] = 7.
		for (int i = 0; i < 10; i++) {
			b = true;
			while (b) {
				int x = random.nextInt(10);
				if (x == 0 && b3) {
					b3 = false;
					b = false;
				}
				for (int y : data) {
					if (x == y) {
						b2 = false;
						break;
					} else {
						b2 = true;
					}
				}

				if (b2 == true) {
					data[i] = x;
					break;
				}
			}
		}
		return data;
	}
	
	/**
	 *  函数功能：删除键按下与抬起时切换背景图.
	 *  类名称：DelTouchListener
	 */
	class DelTouchListener implements OnTouchListener {
		/**
		 * A press loads the pressed image and a release the normal one through the shared bitmap
		 * fields; false is returned so the click and long-click listeners still receive the
		 * events.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_delete_pressed.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable); 
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_delete_simple.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable);
			
			}
			return false;

		}
	}

	/**
	 * Same pressed and normal swap as DelTouchListener, using the confirm key's images.
	 */
	class ConfTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_complete_pressed.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable); 
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_complete_simple.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable);
			}
			return false;

		}
	}

	/**
	 * Same swap for the ten digit keys, which all share this pair of images.
	 */
	class KeyTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_pressed.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable); 
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "key_simple.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable);
			}
			return false;

		}
	}
	
	/**
	 * Same swap for the next and exit buttons on the main screen.
	 */
	class ButtonTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "btn_pressed.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable); 
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				bitmap = AssetsHelper.getImageFromAssetsFile(InputPhoneNum.this, "btn_simple.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap); 
				v.setBackgroundDrawable(bitmapdrawable);
			}
			return false;

		}
	}
	
	/**
	 *  函数功能：捕获回退按钮.
	 *  函数名称：onKeyDown
	 *  入口参数：keyCode 按键码, event 按键事件
	 *  出口参数：是否已处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when isAllow is true and then opens the same confirmation as
		// the exit button; otherwise the key goes to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (orderInfo.isAllow()) {
				// 退出确认
				ConfirmExit();
				return true;
	        }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Editable editable;

	/**
	 *  函数功能：退出确认.
	 *  函数名称：ConfirmExit
	 *  入口参数：无
	 *  出口参数：无
	 */
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
	    ad.setTitle("确认退出支付");
	    ad.setPositiveButton("确认", 
	    new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int i) {
	    		// The timer is cancelled before AppManager.exit, which gets the notify class name
	    		// stored with the order.
	    		mc.cancel();
	    		AppManager.getInstance().exit(InputPhoneNum.this, AppManager.getInstance().getOrderInfo().getNotify_classname());
	    	}
	    });
	    // The empty listener lets the dialog close and leaves the payment running.
	    ad.setNegativeButton("取消", 
	    new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int i) {
	    		
	    	}
	    });
	    ad.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed reach here; down, up and cancel each dismiss the
		// keypad, so a tap outside the inputs closes it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下处理
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case MotionEvent.ACTION_UP:// 抬起处理
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		case MotionEvent.ACTION_CANCEL:// 取消处理
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen resets the flow: next is enabled, ok is set, and any old timer
		// is cancelled before a new 300000 ms, that is five-minute, timer with one-second ticks
		// starts.
		btn_next.setEnabled(true);
		ok = true;
		if (mc != null) {
			mc.cancel();
		}
		mc = new MyCount(300000, 1000);
		mc.start();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop may have recycled a bitmap used by these backgrounds, so they are loaded from
		// assets again before the screen shows.
		setBackground();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The popup is dismissed and dropped when the screen stops; the next touch on the field
		// builds a new one.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// Only the image the bitmap field holds, the last one loaded, is recycled here.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();	
	}
	
	/**
	 * Cleared by MyCount.onFinish and set again in onResume; false means the payment time has run
	 * out.
	 */
	private boolean ok;
	
	/**
	 * onTick does nothing; the end of the count only clears ok, so the timeout takes effect at the
	 * next tap of the next button.
	 */
	class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);     
        }
        @Override
        public void onFinish() {
        	ok = false;
        }
        @Override
        public void onTick(long millisUntilFinished) {
        	
        }
    }

	private static final int MSG_TRUE = 0;

	/**
	 * Converts dp to pixels by the display density, rounding half up by adding 0.5 before the int
	 * cast, e.g. 10 dp at density 1.5 gives 15.5, cast to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
