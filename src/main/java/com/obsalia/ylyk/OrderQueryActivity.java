/*
 * Runs an order lookup screen that asks the server for an SMS code, counts down the wait before
 * another code can be requested, then queries orders with that code. Both requests go to the same
 * HTTPS endpoint as a JSON string posted in a "key=" form field, and each reply is handled in an
 * IProcessServiceReturn callback. The countdown runs in a Timer thread that shares mIsWattingCode,
 * mGetCodeSeconds and mTimerTask with the UI thread and reports each tick to mHandler. Query
 * results are parsed into dataList, the list that backs the adapter.
 */
package com.obsalia.ylyk;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.tools.MyOrderListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询
 */
public class OrderQueryActivity extends BaseActivity implements OnClickListener {

    private Button btnQuery;
    private EditText edtByMonth;
    private TextView txtByMonth;
    /**
     * Row data for MyOrderListAdapter; each map holds one order's string fields and the list is
     * refilled in place on every query.
     */
    private List<Map<String, String>> dataList;
    private ListView listOrder;
    private EditText edtCardNo,codeEditText,phoneEditText;
    private MyOrderListAdapter adapter;
    private Map<String, String> map;
    private TextView sendMessageTextView,timeTextView,counts;
    private String getCodeString = "";
    private String phoneString = "";
    private Timer mTimer = null;
    private Handler mHandler = null;
    /**
     * These three fields are volatile because the timer thread reads and writes them while the UI
     * thread resets them.
     */
    private volatile TimerTask mTimerTask = null;
    private volatile boolean mIsWattingCode = false;
    private volatile int mGetCodeSeconds = 60;
    /**
     * Shown when a query returns no orders or a non-zero Result, and hidden when any reply
     * arrives.
     */
    private LinearLayout con;
    String count;
	/**
	 * Header view showing the order count; it is inflated once and is removed and added again on
	 * each query.
	 */
	View v;

	@Override
    public void init() {
       setTitle("订单查询");
       // Marks this screen as tab 0; onKeyDown saves tabId back to AppGlobal.
       setTab(0);

    }

    @Override
    public void fillContentView() {

        View layout = getLayoutInflater().inflate(R.layout.activity_order_query, null);
        layContent.addView(layout);
		 con=(LinearLayout) findViewById(R.id.con);
		v=getLayoutInflater().inflate(R.layout.headview_order, null);
		counts=(TextView) v.findViewById(R.id.order_counts);
        listOrder = (ListView) layout.findViewById(R.id.lstsettlement);
        edtByMonth = (EditText) layout.findViewById(R.id.edtMonth);
        txtByMonth = (TextView) layout.findViewById(R.id.txtByMonth);
        btnQuery = (Button) layout.findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(this);
        dataList = new ArrayList<Map<String, String>>();
        // The adapter wraps dataList directly, so changes to dataList show up once updateListView
        // attaches it and calls notifyDataSetChanged.
        adapter = new MyOrderListAdapter(dataList, this);
        sendMessageTextView = (TextView) layout.findViewById(R.id.txtBuyCard_sendMessage);
        sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        codeEditText=(EditText) layout.findViewById(R.id.edtBuyCard_getCode);
        phoneEditText=(EditText) layout.findViewById(R.id.txtBuyCardPhone);
		edtCardNo = (EditText) layout.findViewById(R.id.txtBuyCardOrderId);
        timeTextView=(TextView) layout.findViewById(R.id.timeout);
		// Runs on the UI thread and redraws the countdown each time the timer thread sends a
		// message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// While waiting, the remaining seconds are shown and the send link is not
				// clickable, so no second code is requested.
				if (mIsWattingCode == true) {
					timeTextView.setText(String.valueOf(mGetCodeSeconds));
					codeEditText.setEnabled(true);
					sendMessageTextView.setClickable(false);
				} else {
					// Once the countdown ends, seconds go back to 60 and the send link works
					// again, ready for the next request.
					mGetCodeSeconds = 60;
					timeTextView.setText(String.valueOf(mGetCodeSeconds));
					codeEditText.setEnabled(false);
					sendMessageTextView.setClickable(true);
					sendMessageTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					mTimer.cancel();
				}
			}
		};
		sendMessageTextView.setOnClickListener(new OnClickListener() {  //发送验证码
			@Override
			public void onClick(View v) {
			phoneString = phoneEditText.getText().toString();
			// A request is sent only if the phone is not empty and passes TPublic.isPhoneNumber;
			// otherwise a prompt asks for the phone number.
			if(!phoneString.equals("") && TPublic
					.isPhoneNumber(phoneString)){
				DialogUtils.showProgressDialog(OrderQueryActivity.this, "正在请求验证码...");
				String sType="03";
				// Type "03" is sent with an empty OpenId and CardNo; only the phone number comes
				// from user input.
				String paramter = "{\"Action\":\"SendSms\",\"OpenId\":\"" + ""
						+ "\",\"CardNo\":\"" + "" + "\",\"CellPhoneNumber\":\""
						+ phoneEditText.getText().toString() + "\",\"Type\":\""
						+ sType + "\"}";

				String ur = "https://api.fuelcard.example/RequestHandler.ashx"+paramter;

				InvokeHttpsService httpsService = new InvokeHttpsService(
						OrderQueryActivity.this,
						"https://api.fuelcard.example/RequestHandler.ashx", "key=" + paramter,
						new IProcessServiceReturn() {
							@Override
							public void process(String result) {
								DialogUtils.closeProgressDialog();
								// A null result means the request failed, so only an error toast
								// is shown.
								if (result == null) {
									Toast.makeText(OrderQueryActivity.this, "请求失败，可尝试重新操作",
											Toast.LENGTH_LONG).show();
								} else {
									try {
										JSONObject object = new JSONObject(result);
										if (object.getString("Action").equals(
												"SendSms")) {
											if ("0".equals(object
													.getString("Result"))) {
												// Order matters: stopTimer ends any countdown still
												// running, seconds are reset, and the flag is set
												// before startTimer so the new task's loop starts at
												// once.
												stopTimer();
												mGetCodeSeconds = 60;
												codeEditText.setEnabled(true);
												mIsWattingCode = true;
												startTimer();
												ToastUtils.ToastSuccess(OrderQueryActivity.this,"验证码已发送，请注意查收短信");
											} else {
												Toast.makeText(OrderQueryActivity.this,
														object.getString("Message"),
														Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(
													OrderQueryActivity.this,
													"返回数据非法", Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										System.out.println(result);
										Toast.makeText(
												OrderQueryActivity.this,
												"返回数据解析失败" + e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						});
				httpsService.execute();
			}else{
				Toast.makeText(OrderQueryActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			}
		});

	}

    @Override
    public void doOnCreate() {

    }



    // 查询订单
    @Override
    public void onClick(View v) {
        // Clearing rows and the header first means a failed or empty query leaves no old results
        // behind.
        dataList.clear();
		listOrder.removeHeaderView(this.v);
        String byDay = edtByMonth.getText().toString();
        // Nothing is sent without a verification code; order number and start date may be empty.
        if (codeEditText.getText().toString().equals("")) {
            ToastUtils.ToastFailed(OrderQueryActivity.this, "请输入验证码");
        }else{
			DialogUtils.showProgressDialog(this, "正在请求数据...");

			String param = "{\"Action\":\"GetOrder\",\"OrderNo\":\""+edtCardNo.getText().toString()+"\",\"CellPhoneNumber\":\""+
					phoneEditText.getText().toString()+"\",\"ValidationCode\":\""+
					codeEditText.getText().toString()+"\",\"BeginTime\":\""+edtByMonth.getText().toString()+"\"}";

			InvokeHttpsService httpsService = new InvokeHttpsService(this,"https://api.fuelcard.example/RequestHandler.ashx",
					"key="+param, new IProcessServiceReturn() {
				@Override
				public void process(String str) {
					// The placeholder is hidden on every reply and shown again only for an empty
					// list or a non-zero Result.
					con.setVisibility(View.GONE);
					DialogUtils.closeProgressDialog();
					if(str==null){
						Toast.makeText(OrderQueryActivity.this,"请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
					}else{
						try {
							JSONObject jsonObject=new JSONObject(str);
							if(jsonObject.getString("Action").equals("GetOrder")){
								if("0".equals(jsonObject.getString("Result"))){
									JSONArray array=jsonObject.getJSONArray("List");
									// The count text is set before the rows are built, for example
									// a three-item List gives "3条订单消息".
									count=array.length()+"条订单消息";
									counts.setText(count);
									// An empty List adds no rows and never calls updateListView,
									// so the header stays removed.
									if(array.length()!=0){
										for (int i = 0; i < array.length(); i++) {
											map=new HashMap<String,String>();
											JSONObject object=array.getJSONObject(i);
											map.put("CardNo",object.getString("CardNo"));
											map.put("Date",object.getString("Date"));
											map.put("Status",object.getString("Status"));
											map.put("Loaction",object.getString("Loaction"));
											map.put("NumberOfCard",object.getString("NumberOfCard"));
											map.put("Period",object.getString("Period"));
											map.put("OilType",object.getString("OilType"));
											map.put("Amount",object.getString("Amount"));
											map.put("Price",object.getString("Price"));
											map.put("AccountPayable",object.getString("AccountPayable"));
											map.put("TradeNo",object.getString("TradeNo"));
											dataList.add(map);
										}
										updateListView();
									}else{
										Toast.makeText(OrderQueryActivity.this,"没有订单消息",Toast.LENGTH_LONG).show();
										con.setVisibility(View.VISIBLE);

									}

								}else{
									Toast.makeText(OrderQueryActivity.this,jsonObject.getString("Message"),
											Toast.LENGTH_LONG).show();
									count="0 条订单消息";
									counts.setText(count);
									con.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							// If a field is missing, the JSON error is only logged; rows added
							// before the failure stay in dataList but are not shown.
							e.printStackTrace();
						}
					}

				}
			});
			httpsService.execute();

        }


    }

    public void updateListView() {
		// The adapter is detached before the header is added, since older ListView code accepts a
		// header only while no adapter is set.
		listOrder.setAdapter(null);
		listOrder.addHeaderView(v);
        listOrder.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
	/**
	 * Schedules the task once, one second after the call; the task then loops by itself, posting a
	 * tick and sleeping one second until the seconds reach zero.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The loop ends once the flag clears or stopTimer replaces mTimerTask, so an
					// old task never keeps counting beside a new one.
					while (mIsWattingCode == true && mTimerTask == this) {
						mHandler.sendEmptyMessage(0);
						if (mGetCodeSeconds > 0) {
							mGetCodeSeconds--;
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						} else {
							// At zero the flag is cleared and one last message is sent, so the
							// handler resets the countdown and the send link.
							mIsWattingCode = false;
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, 1000);
		}
	}
	/**
	 * Clears both fields, so the next startTimer builds a new Timer and TimerTask, because a
	 * cancelled Timer cannot schedule again.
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
        // Stops the countdown and drops pending ticks so the handler does not touch views after
        // the activity is destroyed.
        stopTimer();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        // Only the back key is handled; it saves the tab id and finishes, and every other key
        // returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((AppGlobal) getApplicationContext()).setTabId(tabId);
            finish();
            result=super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
