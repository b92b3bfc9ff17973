/*
 * Queries settlement records for a month typed by the user and shows them in a list. A button
 * click builds a JSON request from that month plus the account, customer id and token held by the
 * application object, and sends it through InvokeHttpsService. The callback turns each returned
 * entry into a string map and passes the list to MyReceiptListAdapter through updateListView. A
 * successful reply also carries a token that replaces the stored one. The views and the list are
 * created in fillContentView, and onClick and the callback rely on them existing.
 */
package com.obsalia.ylyk.normalbusiness;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyReceiptListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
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

/**
 * 结算Activity
 */
public class ReceiptListActivity extends BaseActivity implements View.OnClickListener{
	private ListView listView;
    private List<Map<String, String>> dataList;
    /**
     * Scratch slot for the row being built; each loop pass assigns a fresh HashMap, so rows never
     * share one map.
     */
    private Map<String, String> map;
    private AppGlobal appGlobal;
    private EditText edtMonth;
    private Button btnQuery;
    private MyReceiptListAdapter adapter;
	@Override
	public void init() {
		this.setTitle("结算查询");
		this.setTab(0);
	}

	@Override
	public void doOnCreate() {

	}

	@Override
	public void fillContentView() {
		View v = this.getLayoutInflater().inflate(R.layout.ui_activity_business_records_content, null);
		layContent.addView(v);
		
		edtMonth = (EditText) v.findViewById(R.id.edtMonth);
		btnQuery = (Button) v.findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(this);
		listView = (ListView) v.findViewById(R.id.lstsettlement);
		listView.setCacheColorHint(0);

		// Created once and reused; a successful reply clears it first, so a new query replaces the
		// old rows instead of appending.
		dataList = new ArrayList<Map<String, String>>();
	}

	@Override
	public void onClick(View v) {
		String month = edtMonth.getText().toString();
		appGlobal = (AppGlobal)this.getApplicationContext();
		DialogUtils.showProgressDialog(this, "正在请求数据...");
		// The month goes out exactly as typed, since this screen does no checks; the JSON text is
		// sent as the form value "key".
		String param = "{\"Controller\":\"Business\",\"Action\":\"Invoice\",\"Account\":\""+appGlobal.getAccountId()+"\",\"CustomerId\":\""+appGlobal.getCustomerId()+"\",\"Month\":\""+month+"\",\"Token\":\""+appGlobal.getToken()+"\"}";

		InvokeHttpsService httpsService = new InvokeHttpsService(this,
				"https://service.oilcard.example/requesthandler.ashx", "key="+param,
				new IProcessServiceReturn() {


					@Override
					public void process(String paramString) {
						DialogUtils.closeProgressDialog();
						if (paramString == null) {
							Toast.makeText(ReceiptListActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject root = new JSONObject(paramString);
								// A reply whose Action is not "Invoice" is dropped with no
								// message.
								if(root.getString("Action").equals("Invoice")){
									String rs = root.getString("Result");
									if("0".equals(rs)){
										dataList.clear();
										// The next request uses the token returned here.
										appGlobal.setToken(root.getString("Token"));
										JSONArray lst = root.getJSONArray("Data");
										
										for(int i=0;i<lst.length();i++){
											map = new HashMap<String, String>();
											JSONObject obj = lst.getJSONObject(i);
											String OilName = obj.getString("OilName");
											String Price = obj.getString("Price");
											String AmountOfOil = obj.getString("AmountOfOil");
											String Amount = obj.getString("Amount");
											
											JSONArray lst2 = obj.getJSONArray("Nodes");
											for(int j=0;j<lst2.length();j++){
												JSONObject node = lst2.getJSONObject(j);
												// Keys are numbered from 1, so two nodes give Step1
												// and Step2. Each value joins Url, Name, a colour
												// and DateTime with "|". The colour is chosen by
												// whether DateTime is empty, which optString also
												// returns when the key is absent.
												map.put("Step" + (j + 1), node.getString("Url") + "|" + node.getString("Name") + "|" + (node.optString("DateTime").isEmpty() ? "#999999" : "#2E8B57") + "|" + node.optString("DateTime"));
											}
											map.put("OilType", OilName);
											map.put("Price", Price);
											// The oil quantity is stored under "Amount", and the
											// money amount goes under "SettlementAmount" below.
											map.put("Amount", AmountOfOil);
											map.put("SettlementAmount",Amount);
											map.put("Balance", obj.optString("Balance"));
											// The queried month, not a field from the reply.
											map.put("settlement_date", month);
											dataList.add(map);
										}
										
										updateListView(); 
									}else{
										// On a non-zero Result the list is neither cleared nor
										// redrawn, so earlier rows stay on screen.
										Toast.makeText(ReceiptListActivity.this, root.getString("Message"), Toast.LENGTH_LONG).show();
									}
									
								}
								
								
							
								}catch(JSONException e){
									// A parse error part-way leaves the rows built so far in
									// dataList without redrawing the list.
									e.printStackTrace();
									Toast.makeText(ReceiptListActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
								}

							}



					}
				});
		// No arguments are passed because the URL and body were given to the constructor.
		httpsService.execute(new String[0]);
	}
	protected void updateListView() {
		adapter = new MyReceiptListAdapter(dataList, this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}  

}
