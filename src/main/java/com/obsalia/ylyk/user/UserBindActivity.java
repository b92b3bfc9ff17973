/*
 * Binds a phone number to a card in two server calls: the user first requests an SMS code for the
 * typed number, then submits that code together with the card number and password taken from the
 * intent extras. A successful code request starts a countdown. The countdown runs on a Timer
 * thread and posts empty messages to a Handler, which redraws the countdown views from the shared
 * fields mIsWattingCode and mGetCodeSeconds. A successful bind stores the returned token and tab,
 * sets RESULT_OK and closes the screen.
 */
package com.obsalia.ylyk.user;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBindActivity extends BaseActivity {

	public static final int ActivityID = 1001;
	private String TAG = "UserBindActivity";
	private String mPhoneNumber = "";
	private String mCardNo = "";
	private String mPassword = "";
	private EditText edtPhoneNumber, edtCode;
	private Button btnSubmit;
	private TextView txtGetCode;
	private TextView txtTime;
	private Timer mTimer = null;
	private Handler mHandler = null;
	/**
	 * Volatile because the timer thread compares itself with this field on every loop pass, so
	 * replacing or clearing it from the main thread ends the old task's loop.
	 */
	private volatile TimerTask mTimerTask = null;
	/**
	 * True while a countdown is running. It is written by both the main thread and the timer
	 * thread, and the Handler reads it to pick which state to draw.
	 */
	private volatile boolean mIsWattingCode = false;
	/**
	 * Decremented only on the timer thread and read by the Handler for display, so the shown
	 * number can already be one lower than when the message was sent.
	 */
	private int mGetCodeSeconds = 60; //等待验证码时间
	private RelativeLayout layTime;
	private AppGlobal appGlobal;
	@Override
	public void init() {
		setTitle("绑定手机号");
		setTab(1);
		// The message content is ignored; each message simply redraws from the current flag and
		// seconds.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (mIsWattingCode) {
					layTime.setVisibility(View.VISIBLE);
					txtTime.setText(String.valueOf(mGetCodeSeconds));
					txtGetCode.setClickable(false);
					edtCode.setEnabled(true);
				}
				else {
					// Resetting here makes the idle display and the next countdown start from 60.
					mGetCodeSeconds = 60;

					layTime.setVisibility(View.INVISIBLE);
					txtTime.setText(String.valueOf(mGetCodeSeconds));
					edtCode.setEnabled(false);
					txtGetCode.setClickable(true);
					// This leaves a cancelled Timer in mTimer; a cancelled Timer cannot schedule
					// again, which is why the success path calls stopTimer before startTimer.
					mTimer.cancel();
				}
			}
		};
	}

	@Override
	public void fillContentView() {
		View view = this.getLayoutInflater().inflate(
				R.layout.ui_activity_user_bind_content, null);
		layContent.addView(view);
		edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
		txtGetCode = (TextView) view.findViewById(R.id.txtGetCode);
		txtGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		edtCode = (EditText) view.findViewById(R.id.edtCode);
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		layTime = (RelativeLayout) view.findViewById(R.id.layTime);
		layTime.setVisibility(View.INVISIBLE);
		edtCode.setEnabled(false);
		// Missing extras become empty strings so the bind request concatenation never inserts
		// "null".
		mCardNo = getIntent().getStringExtra("cardno");
		appGlobal = (AppGlobal) getApplicationContext();
		if (mCardNo == null) {
			mCardNo = "";
		}
		mPassword = getIntent().getStringExtra("password");
		if (mPassword == null) {
			mPassword = "";
		}
		txtGetCode.setOnClickListener(new View.OnClickListener() {

			/**
			 * 请求验证码
			 */
			@Override
			public void onClick(View v) {

				// The number is captured only here. Submit validates and sends this captured
				// value, so edits to the field after the code request are not bound.
				mPhoneNumber = edtPhoneNumber.getText().toString();
				DialogUtils.showProgressDialog(UserBindActivity.this,
						"正在请求验证码...");

				String sType = "03";
				// Only the phone number goes through JSONObject.quote, which adds the surrounding
				// quotes and escapes special characters; the other values are literal.
				String paramter = "{\"Action\":\"SendSms\",\"OpenId\":\""
						+ "" + "\",\"CardNo\":\"" + ""
						+ "\",\"CellPhoneNumber\":" + JSONObject.quote(mPhoneNumber)
						+ ",\"Type\":\"" + sType + "\"}";
				String s = "https://wx.fuelcard.example/RequestHandler.ashx" + paramter;
				// The body is "key=" followed by the JSON text. The callback treats a null
				// response as a failed request.
				InvokeHttpsService httpsService = new InvokeHttpsService(
						UserBindActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx",
						"key=" + paramter, new IProcessServiceReturn() {

							@Override
							public void process(String response) {

								DialogUtils.closeProgressDialog();
								if (response == null) {
									ToastUtils.ToastFailed(
											UserBindActivity.this, "请求失败，请稍候重试");
									return;
								}

								JSONObject json;
								try {
									json = new JSONObject(response);
									// getString throws JSONException when a key is absent, which
									// lands in the catch below rather than crashing.
									if (json.getString("Action").equals(
											"SendSms")) {
										if ("0"
												.equals(json
														.getString("Result"))) {

											ToastUtils.ToastSuccess(
													UserBindActivity.this,
													"验证码已发送，请注意查收短信");

											// Order matters here. Stopping first makes any old
											// task's loop exit, because mTimerTask no longer
											// equals it, and it replaces a possibly cancelled
											// Timer. The flag must be true before startTimer, or
											// the new loop ends at once.
											stopTimer();
											mGetCodeSeconds = 60;
											layTime.setVisibility(View.VISIBLE);
											edtCode.setEnabled(true);
											mIsWattingCode = true;
											startTimer();
										}
										else {
											ToastUtils.ToastFailed(
													UserBindActivity.this,
													json.getString("Message"));
										}
									}
									else {
										ToastUtils.ToastFailed(
												UserBindActivity.this, "返回数据非法");
									}

								}
								catch (JSONException e) {
									System.out.println(response);
									ToastUtils.ToastFailed(UserBindActivity.this,
											"解析失败" + e.getMessage());
								}

							}
						});
				httpsService.execute();

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check covers the number from the last code request and a non-empty code
				// field.
				if (!isValidInput()) {
					return;
				}
				DialogUtils.showProgressDialog(UserBindActivity.this,
						"正在绑定，请稍候...");
				String paramter = "{\"Action\":\"BindAccountCard\",\"Account\":"
						+ JSONObject.quote(mPhoneNumber)
						+ ",\"CardNo\":\""
						+ mCardNo
						+ "\",\"Password\":"
						+ JSONObject.quote(mPassword)
						+ ",\"ValidationCode\":"
						+ JSONObject.quote(edtCode.getText().toString()) + "}";
				InvokeHttpsService httpsService = new InvokeHttpsService(
						UserBindActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx",
						"key=" + paramter, new IProcessServiceReturn() {

							@Override
							public void process(String response) {
								DialogUtils.closeProgressDialog();
								if (response == null) {
									ToastUtils.ToastFailed(
											UserBindActivity.this, "请求失败，请稍候重试");
									return;
								}
								JSONObject json;
								try {
									json = new JSONObject(response);
									if (json.getString("Action").equals(
											"BindAccountCard")) {
										if ("0".equals(json
												.getString("Result"))) {
											// The token and tab id are stored before finish() so
											// the screen that receives RESULT_OK can read them.
											appGlobal.setToken(json.getString("Token"));
											Toast.makeText(UserBindActivity.this,
													"绑定成功", Toast.LENGTH_LONG).show();
											appGlobal.setTabId(tabId);
											UserBindActivity.this.setResult(Activity.RESULT_OK);
											UserBindActivity.this.finish();

										} else {
											Toast.makeText(
													UserBindActivity.this,
													json.getString("Message"),
													Toast.LENGTH_LONG).show();
										}
									} else {
										ToastUtils.ToastFailed(
												UserBindActivity.this, "返回数据非法");
									}

								} catch (JSONException e) {
									System.out.println(response);
									ToastUtils.ToastFailed(UserBindActivity.this,
											"返回数据解析失败"+ e.getMessage());
								}

							}
						});
				httpsService.execute();
			}
		});
	}

	@Override
	public void doOnCreate() {
	}

	private boolean isValidInput() {
		if (!TPublic.isPhoneNumber(mPhoneNumber)) {

			ToastUtils.ToastFailed(UserBindActivity.this, "请输入合法手机号");
			return false;
		}

		if (edtCode.getText().toString().isEmpty()) {

			ToastUtils.ToastFailed(UserBindActivity.this, "请输入验证码");
			return false;
		}

		return true;
	}

	/**
	 * 启动计时器
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// The schedule delay is 1 s. After that, each pass posts a redraw, then
					// decrements and sleeps 1 s. Starting at 60, the loop takes about 60 passes to
					// reach 0, then clears the flag and posts a final message so the Handler
					// resets the views and cancels the Timer.
					while (mIsWattingCode && mTimerTask == this) {
						mHandler.sendEmptyMessage(0x000);
						if (mGetCodeSeconds > 0) {
							mGetCodeSeconds--;
							try {
								Thread.sleep(1000);
							}
							catch (InterruptedException e) {
							}
							continue;
						}
						mIsWattingCode = false;
						mHandler.sendEmptyMessage(0x000);
					}
				}
			};
		}
		// This is a one-shot schedule; the repetition comes from the loop inside the task, not
		// from the Timer.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 1000);
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// Both fields are nulled so the next startTimer builds a fresh Timer and task.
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
		// Clearing the flag ends the timer loop. Removing queued messages stops the Handler from
		// touching views after the activity is destroyed.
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
		// Back makes its own tab the current one before closing. Other keys return false without
		// reaching the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((AppGlobal)getApplicationContext()).setTabId(tabId);
			  finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
