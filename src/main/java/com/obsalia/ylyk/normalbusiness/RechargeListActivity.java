/*
 * Queries oil storage records for a month typed as six digits (year, then month) and lists them
 * under a header that shows the record count. onClick checks the month, builds a JSON request from
 * it and the session data held by the application object, and sends it through InvokeHttpsService.
 * The callback fills dataList and calls updateListView, which attaches the header view and a new
 * adapter. The header is removed at the start of each click and added back after the reply, so
 * repeated queries do not stack copies. A reply saying the token is invalid clears the stored
 * token and opens NewLoginActivity.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyRechargelistAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeListActivity extends BaseActivity implements View.OnClickListener{
	private TextView txtByMoney;
	private EditText edtMonth;
	private Button btnQuery;
	private ListView listView;
    private List<Map<String, String>> dataList;
    private Map<String, String> map;
    /**
     * Header view inflated once and reused. The onClick parameter shadows it, so it is reached as
     * this.v.
     */
    private View v;
    private TextView counts;
    private MyRechargelistAdapter adapter;
    private AppGlobal appGlobal;
	@Override
	public void init() {
		this.setTitle("储油查询");
		  
		this.setTab(0);
	}

	@Override
	public void doOnCreate() {
	}

	@Override
	public void fillContentView() {
		View layout = this.getLayoutInflater().inflate(R.layout.ui_activity_business_records_content, null);
		layContent.addView(layout);
		// Only inflated here; it joins the list in updateListView.
		v = this.getLayoutInflater().inflate(R.layout.headview_order, null);
		counts = (TextView) v.findViewById(R.id.order_counts);
		txtByMoney = (TextView) layout.findViewById(R.id.txtByMonth);
		txtByMoney.setText("储油月份：");
		btnQuery = (Button) layout.findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(this);
		
		dataList = new ArrayList<Map<String, String>>();
		listView = (ListView) layout.findViewById(R.id.lstsettlement);
		listView.setCacheColorHint(0);
		edtMonth = (EditText) layout.findViewById(R.id.edtMonth);
	}

	@Override
	public void onClick(View v) {
		// These run before the month check, so even rejected input drops the previous rows and the
		// header.
		dataList.clear();		   
		listView.removeHeaderView(this.v);
		String monthstr = edtMonth.getText().toString();
		// Needs exactly six characters whose last two form a month from 1 to 12. For example,
		// "201413" fails because 13 > 12, and "202405" passes.
		if(monthstr.length() != 6 || Integer.parseInt(monthstr.substring(4, 6)) > 12 || Integer.parseInt(monthstr.substring(4, 6)) < 1){
			Toast.makeText(this, "请输入有效日期", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The first four characters are the year; "201312" is rejected because 2013 < 2014.
		if(Integer.parseInt(monthstr.substring(0, 4)) < 2014){
			Toast.makeText(this, "您穿越拉！", Toast.LENGTH_SHORT).show();
			return;
		}
			
		appGlobal = (AppGlobal)this.getApplicationContext();
   
		DialogUtils.showProgressDialog(this, "正在请求数据...");
		String param = "{\"Controller\":\"Business\",\"Action\":\"Oil\",\"Account\":\""+appGlobal.getAccountId()+"\",\"CustomerId\":\""+appGlobal.getCustomerId()+"\",\"Month\":\""+edtMonth.getText().toString()+"\",\"Token\":\""+appGlobal.getToken()+"\"}";
		// the request parameters carry the session token, so only the endpoint is logged
		String url = "https://service.oilcard.example/requesthandler.ashx";
		Log.v("TAG", "url_orderlist--"+url);
		InvokeHttpsService httpsService = new InvokeHttpsService(this,
				"https://service.oilcard.example/requesthandler.ashx", "key="+param,
				new IProcessServiceReturn() {

					@Override
					public void process(String paramString) {
						DialogUtils.closeProgressDialog();
						if (paramString == null) {
							Toast.makeText(RechargeListActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject root = new JSONObject(paramString);
								if(root.getString("Action").equals("Oil")){
									String rs = root.getString("Result");
									if ("0".equals(rs)) {
										JSONArray lst = root.getJSONArray("Data");
										// Three entries give "3条储油信息".
										String counts1 = lst.length() +"条储油信息";
										
										counts.setText(counts1);
										// A fresh map is built for each entry so every row keeps
										// its own values.
										for(int i=0;i<lst.length();i++){
											map = new HashMap<String, String>();
											JSONObject obj = lst.getJSONObject(i);
											map.put("DateTime", obj.getString("DateTime"));
											map.put("OilName", obj.getString("OilName"));
											map.put("AmountOfOil", obj.getString("AmountOfOil"));
											map.put("Amount",obj.getString("Amount"));
											map.put("Province", obj.getString("Province"));
											dataList.add(map);
										}
										updateListView(); 
									} else {
										String counts1 = "0 条储油信息";
										counts.setText(counts1);
										// Exact text match on the server message decides whether
										// the user is sent back to login.
										if(root.getString("Message").equals("无效的Token")){
											Toast.makeText(RechargeListActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
											// clear the expired token and send the user back to login
											appGlobal.setToken("");
											Intent intent = new Intent(RechargeListActivity.this, NewLoginActivity.class);
 											startActivity(intent);
										}else{
											Toast.makeText(RechargeListActivity.this, root.getString("Message"), Toast.LENGTH_LONG).show();
										}
										// Runs on failure too, so the header shows "0 条储油信息" above
										// whatever dataList holds.
										updateListView();
									}
								} else {
									// Any Action other than "Oil" is treated as a bad reply.
									Toast.makeText(RechargeListActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								// Any missing key or malformed JSON ends here, after rows already
								// added stay in dataList.
								Toast.makeText(RechargeListActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
								
							}
						}
					} 
				});
		httpsService.execute(new String[0]);
	}
	
	public void updateListView() {
		// A new adapter is built on each refresh over the shared dataList.
		adapter = new MyRechargelistAdapter(dataList, this);
		// The old adapter is detached so the header is added while no adapter is set, then the new
		// adapter is attached and shows it.
		listView.setAdapter(null);
		listView.addHeaderView(v);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

}
