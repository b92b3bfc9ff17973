/*
 * Shows fuel prices per province. The province spinner is filled from the "Provinces" list in the
 * cached base JSON held by AppGlobal. Each selection sends a GetOilPrice request with that
 * province's id. The reply is turned into rows in PriceAndTypeList, with each oil type id swapped
 * for its display name from the base JSON's "Oils" list. The inner MybaseAdapter reads
 * PriceAndTypeList directly, so every write to that list is followed by notifyDataSetChanged.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TNetworkState;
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

public class OilPriceActivity extends BaseActivity {
	/**
	 * Rows of the price list; each map holds "OilType" (display name) and "Price", is emptied on
	 * every province selection and is refilled only by the service callback in GetPriceList.
	 */
	private List<Map<String, String>> PriceAndTypeList = new ArrayList<Map<String, String>>();
	private Spinner spinner;
	private ListView listViewPrice;
	private MybaseAdapter adapter;
	private List<Map<String, String>> list2;
	private AppGlobal appGlobal;
	private String OilType;
	/**
	 * codeList and nameList are filled in the same loop, so spinner position i shows nameList[i]
	 * and stands for province id codeList[i].
	 */
	private List<String> codeList;
	private List<String> nameList;
	private String pid;
	private String nameString = "";
	/**
	 * Cache of oil id to oil name that getName fills; entries pile up across calls and a repeated
	 * id overwrites its earlier name.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String jsonNameById;

	@Override
	public void init() {
		this.setTitle("油价查询");
		this.setTab(0);
	}

	@Override
	public void fillContentView() {
		LayoutInflater inflater = this.getLayoutInflater();
		// Must be assigned before getProvince runs, because getProvince reads the base JSON
		// through it.
		appGlobal = ((AppGlobal) getApplicationContext());
		View layout = inflater.inflate(R.layout.ui_activity_oil_price_content,
				null);
		layContent.addView(layout);

		spinner = (Spinner) layout.findViewById(R.id.spinner_QueryPrice);
		listViewPrice = (ListView) layout.findViewById(R.id.listViewPrice);

		list2 = new ArrayList<Map<String, String>>();
		list2.clear();
		// Created before getProvince so the selection listener and service callback can notify it;
		// it is only bound to listViewPrice on the first spinner selection.
		adapter = new MybaseAdapter();
		// 获取省油价

		if (TNetworkState.isNetworkConnected(OilPriceActivity.this)) {
			try {
				this.getProvince();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(OilPriceActivity.this, "当前无网络连接，请连接后重试",
					Toast.LENGTH_SHORT).show();
		}
		Button btnButton = (Button) findViewById(R.id.btnQuery);
		// The layout is shared with NewOilPriceActivity, which shows btnQuery1 instead.
		btnButton.setVisibility(View.VISIBLE);
		findViewById(R.id.btnQuery1).setVisibility(View.GONE);
		btnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only redraws the list from the data already held; it sends no new request.
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void doOnCreate() {

	}

	// 获取省的名称
	public void getProvince() {
		codeList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		codeList.clear();
		nameList.clear();
		try {
			// Expects {"Provinces":{"List":[{"Name":..,"Id":..}]}}; a missing key throws
			// JSONException, which is caught below, and then the spinner is left without an
			// adapter.
			JSONObject myJsonObject = new JSONObject(appGlobal.getBaseJson());
			JSONObject ProjArray = myJsonObject.getJSONObject("Provinces");
			JSONArray itemsObjects = ProjArray.getJSONArray("List");
			for (int i = 0; i < itemsObjects.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();

				JSONObject itemsItem = itemsObjects.getJSONObject(i);
				String Pname = itemsItem.getString("Name");
				String Pid = itemsItem.getString("Id");
				nameList.add(Pname);
				codeList.add(Pid);
				map.put("name", Pname);
				map.put("id", Pid);
				list2.add(map);
			}
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, nameList);
			spinner.setAdapter(adapter1);

			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			adapter.notifyDataSetChanged();

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Old prices are cleared and redrawn first, so the previous province's rows
					// disappear while the new request is in flight.
					PriceAndTypeList.clear();
					adapter.notifyDataSetChanged();
					pid = (String) codeList.get(position);
					GetPriceList(OilPriceActivity.this, pid);
					// The list view stays empty until this first selection binds the adapter;
					// later selections bind the same adapter again.
					listViewPrice.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 油名称的适配器,listview的获取
	public class MybaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows PriceAndTypeList, so any change to that list shows only after
			// notifyDataSetChanged.
			return PriceAndTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return PriceAndTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			convertView = LayoutInflater.from(OilPriceActivity.this).inflate(
					R.layout.listitem_queryprice, null);
			TextView textViewType = (TextView) convertView
					.findViewById(R.id.query_oilType);
			TextView textViewPrice = (TextView) convertView
					.findViewById(R.id.query_oilPrice);
			textViewType.setText(PriceAndTypeList.get(position)
					.get("OilType"));
			textViewPrice.setText(PriceAndTypeList.get(position)
					.get("Price"));
			return convertView;
		}
	}

	// 获取油品单价（将果省ID传入后台得到油品种类和单价的json）
	public void GetPriceList(Context context, String pid) {

		// The request body is built by string concatenation, so pid "11" gives
		// {"Action":"GetOilPrice","ProvinceId":"11"}; it is sent as the form value key=... .
		String mActionParam = "{\"Action\":\"GetOilPrice\",\"ProvinceId\":\""
				+ pid + "\"}";
		Log.e("url", "单价查询" + mActionParam);
		DialogUtils.showProgressDialog(context, "正在查询单价...");
		InvokeHttpsService osInvokeHttpsService = new InvokeHttpsService(this,
				"https://service.example/RequestHandler.ashx", "key="
						+ mActionParam, new IProcessServiceReturn() {

					@Override
					public void process(String result) {
						// A null result only raises a toast, and the list stays as it was cleared
						// on selection.
						if (result == null) {
							Toast.makeText(context, "总价查询中。。", Toast.LENGTH_LONG)
									.show();
						} else {
							try {
								JSONObject myJsonObject = new JSONObject(result);

								String Action = myJsonObject.getString("Action");
								// Rows are replaced only when the reply echoes Action
								// "GetOilPrice" and Result is "0"; any other reply leaves the list
								// unchanged.
								if (Action.equals("GetOilPrice")) {
									String ErrMsg = myJsonObject.getString("Result");
									if ("0".equals(ErrMsg)) {
										DialogUtils.closeProgressDialog();
										JSONArray itemsObjects = myJsonObject.getJSONArray("List");
										// Cleared again here so that two replies for the same
										// selection do not append their rows twice.
										PriceAndTypeList.clear();

										for (int i = 0; i < itemsObjects.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject itemsItem = itemsObjects.getJSONObject(i);
											OilType = itemsItem.getString("OilType");
											String Price = itemsItem.getString("Price");
											// The OilType column gets the name mapped to this id,
											// or null if the id is missing from the "Oils" list;
											// the base JSON is parsed again for each row.
											map.put("OilType", getName(appGlobal.getBaseJson(), OilType));// 匹配OilType

											map.put("Price", Price);
											PriceAndTypeList.add(map);// 底部listview布局
										}
										adapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

		// The network is checked again here because this runs later, on each spinner selection.
		if (TNetworkState.isNetworkConnected(OilPriceActivity.this)) {
			osInvokeHttpsService.execute();
		} else {
			DialogUtils.closeProgressDialog();
			Toast.makeText(OilPriceActivity.this, "当前无网络连接，请连接后重试",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Parses "Oils.List" from s into map as Id to Name and returns the name for id; if parsing
	 * fails, the result comes from entries cached by earlier calls, or is null.
	 */
	public String getName(String s, String id) {
		String oType;
		String oname;

		try {
			JSONObject jo = new JSONObject(s);
			JSONObject ob = jo.getJSONObject("Oils");
			JSONArray listOils = ob.getJSONArray("List");
			for (int i = 0; i < listOils.length(); i++) {

				JSONObject itemOil = listOils.getJSONObject(i);
				oType = itemOil.getString("Id");
				oname = itemOil.getString("Name");
				map.put(oType, oname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map.get(id);
	}
}
