/*
 * Lets the user filter purchasable card products by province, oil type and period, then list the
 * matches and open one for details. When the activity is created it posts a Common/GetData
 * request; the response fills parallel period arrays and three spinners, whose selection listeners
 * store provinceId, oilId and periodId. SearchOil reads those three ids to post a Product/GetList
 * request, refills the shared datas list and refreshes the list adapter. Tapping a row reads the
 * same datas list and passes that row's Id and the current provinceId to the details activity. Any
 * id not yet selected is sent as 0, the int default.
 */
package com.obsalia.ylyk.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.NewBuyCardListBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.ProvinceAndCity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.tools.BuyCardListAdapter;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBuyOilActivity extends BaseActivity {
	private AppGlobal appGlobal;
	private ArrayList<OilBean> listOil;
	private TextView mLimitation;
	private Button btnProvice;
	private Button btnCity;
	private EditText mRecommended;
	private Spinner spnAmount;
	private Spinner spnMode;
	private Spinner spnMonth;
	private Spinner spnoil;
	private ProvinceAndCity mProvinces;
	private List<String> allProvince;
	private MyCustomSpinnerAdapter adapter1;

	private Button btnIncCardCount;
	private Button btnDecCardCount;
	private EditText edtCardCount;
	private Button btnBuy;
	private List<String> allcountries;
	/**
	 * Display labels for the period spinner, index-aligned with mPeriods and rebuilt on each
	 * GetData response; it stays null until that response has been parsed.
	 */
	private static String[] mCountries = null;
	/**
	 * Raw period values from the response's Periods array; the period spinner's position indexes
	 * straight into it.
	 */
	private int[] mPeriods = null;
	private List<String> allOil;
	private Spinner spnProvince2;
	private static final String[] mOilType = { "93号汽油", "95号汽油" };
	private int mMonth;
	private static HashMap<String, String> mDiQuMap;
	private ProvinceAndCity.Province mSelectedProvince = null;
	private BasicNameValuePair mSelectedCity = null;
	private List<Map<String, String>> dataList;
	private List<Map<String, String>> dataListPrice;

	private int limit;
	private int mAmount;
	private String TN = "";
	private boolean IsDone = false;
	private String TradeNo;
	private ArrayAdapter<String> aspnCountries;

	/**
	 * One list instance shared by adapter2 and the row click handler; SearchOil changes it in
	 * place instead of replacing it, so both keep seeing the current rows.
	 */
	private List<NewBuyCardListBean> datas = new ArrayList<NewBuyCardListBean>();
	private BuyCardListAdapter adapter2;
	private ListView lvDataId;
	/**
	 * Handed to BuyCardListAdapter when SearchOil builds it. After each successful search it holds
	 * the Id of the last row, e.g. rows with Ids 5 and 9 leave 9, and that value goes to the next
	 * adapter.
	 */
	private int listItemId = 1001;
	private int pageId;
	/**
	 * These three ids are set only by the spinner listeners and read by SearchOil and the row
	 * click; each is 0 until its spinner reports a selection.
	 */
	private int periodId;
	private int provinceId;
	private int oilId;

	@Override
	public void init() {
		setTitle("新卡购买");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View layContact = getLayoutInflater().inflate(
				R.layout.ui_activity_new_buy_card_content, null);
		// Inflates the purchase form into the base activity's content container; the spinners that
		// doOnCreate later looks up by id live in this layout.
		layContent.addView(layContact);
		appGlobal = (AppGlobal) getApplicationContext();

		lvDataId = (ListView) findViewById(R.id.lvDataId1);
		listOil = new ArrayList<OilBean>();
		lvDataId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id,
					long oid) {

				// Builds a Product/Details request string for the tapped row with an empty
				// LimitOfMonth and sends it as the "info" extra; the row's Id also goes separately
				// as "iid".
				String paramter = "{\"Controller\":\"Product\",\"Action\":\"Details\",\"Id\":\""
						+ datas.get(id).getId() + "\",\"LimitOfMonth\":\"\"}";
				int iid = datas.get(id).getId();

				Toast.makeText(getApplicationContext(), "详情接口" + paramter,
						Toast.LENGTH_SHORT).show();
				Log.i("info", "详情接口" + paramter);

				Intent intent = new Intent(NewBuyOilActivity.this,
						BuyCardItemInfoActivity.class);

				intent.putExtra("info", paramter);
				intent.putExtra("iid", iid);
				// Passes the province currently chosen in the province spinner, not one stored
				// with the row.
				intent.putExtra("provinceId", provinceId);
				startActivity(intent);
			}
		});
	}

	private void find_and_modify_view() {

		spnMonth = (Spinner) findViewById(R.id.spnMonth);

		// Only called after a successful GetData parse, so mCountries and mPeriods are filled by
		// the time the period spinner is built.
		SpnAll(allcountries, mCountries, spnMonth);
	}

	private void SpnAll(List<String> all, String[] mCountries2, Spinner spn) {

		// The spinner labels come from the static mCountries array; each call builds a new adapter
		// and listener, replacing any set earlier on the same spinner.
		List<String> allcountries1 = new ArrayList<String>();
		for (int i = 0; i < mCountries.length; i++) {
			allcountries1.add(mCountries[i]);
		}
		aspnCountries = new ArrayAdapter<String>(NewBuyOilActivity.this,
				android.R.layout.simple_spinner_item, allcountries1);
		aspnCountries
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(aspnCountries);
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				Toast.makeText(getApplicationContext(), "月份Id=" + position,
						Toast.LENGTH_SHORT).show();
				// Period is the Periods value behind the chosen label; 0 means beyond 12 months.
				periodId = mPeriods[position];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void doOnCreate() {
		// The first thing the response callback does is close this dialog, so it closes on
		// failure, error and success alike.
		DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
		Log.i("info",
				"--------------------------------------马上开始请求数据啦！!!!");
		appGlobal = (AppGlobal) getApplicationContext();
		Log.i("info",
				"省份(还未下载)https://app.oilcard.example/requesthandler.ashx?key={\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}");
		InvokeHttpsService httpsService = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.oilcard.example/requesthandler.ashx",
				"key={\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}",

				new IProcessServiceReturn() {

					@Override
					public void process(String result) {
						DialogUtils.closeProgressDialog();
						// A null result is treated as a failed request; nothing is parsed and the
						// spinners stay unfilled.
						if (result == null) {
							Toast.makeText(NewBuyOilActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								Log.i("info",
										"省份https://app.oilcard.example/requesthandler.ashx?key={\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}");
								JSONObject json = new JSONObject(result);
								// getString throws JSONException when Action or Result is absent,
								// which lands in the catch below and shows the parse-failure
								// toast.
								if (json.getString("Action").equals("GetData")) {
									// "0" marks success; any other Result shows a fixed toast
									// followed by the server's Message text.
									if ("0".equals(json.getString("Result"))) {
										JSONObject data = json
												.getJSONObject("Data");

										JSONArray array = data
												.getJSONArray("Periods");
										Log.i("info", "array====" + array);

										// Each period becomes one label and one value at the same
										// index. For Periods [3, 6, 0] the labels are "3个月", "6个月"
										// and "12个月以上哦！" and mPeriods is {3, 6, 0}.
										mCountries = new String[array.length()];
										mPeriods = new int[array.length()];
										for (int i = 0; i < array.length(); i++) {
											mPeriods[i] = array.getInt(i);
											if (array.getInt(i) == 0) {
												mCountries[i] = "12个月以上哦！";
											} else {
												mCountries[i] = array
														.getInt(i) + "个月";
											}
										}

										Log.i("info", "ss====" + mCountries.toString());
										for (int j = 0; j < mCountries.length; j++) {
											Log.i("info", "ss====" + mCountries[j]);
										}

										JSONArray array2 = data
												.getJSONArray("Provinces");
										JSONArray array3 = data
												.getJSONArray("Oils");
										// These spinners are looked up only once the response
										// arrives, which relies on fillContentView having already
										// inflated the layout.
										spnProvince2 = (Spinner) findViewById(R.id.spnProvince2);
										spnoil = (Spinner) findViewById(R.id.spnoil);
										/**
										 * 添加省份的内容
										 */
										SpnData(spnProvince2, array2);
										/**
										 * 添加油品的内容
										 */
										SpnData2(spnoil, array3);

										find_and_modify_view();
									} else {
										Toast.makeText(NewBuyOilActivity.this,
												"没有查到省份信息",
												Toast.LENGTH_SHORT).show();
										Toast.makeText(
												NewBuyOilActivity.this,
												TPublic.getJsonText(json,
														"Message"),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(NewBuyOilActivity.this,
											"返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								System.out.println(result);
								Toast.makeText(NewBuyOilActivity.this,
										"返回数据解析失败" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}

					// Copies each province's Id and Name as strings into a map, so the adapter and
					// the listener work on maps rather than JSON objects.
					private void SpnData(Spinner spnProvince2,
							JSONArray array2) throws JSONException {

						List<Map<String, String>> provinces_list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < array2.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();

							JSONObject jsonObject2 = array2.getJSONObject(i);

							map.put("Id", jsonObject2.getString("Id"));
							map.put("Name", jsonObject2.getString("Name"));
							provinces_list.add(map);
						}
						Log.i("info", "array2====" + array2);
						Log.i("info", "provinces_list====" + provinces_list);
						MyAdapter adapter11 = new MyAdapter(
								getApplicationContext());
						spnProvince2.setAdapter(adapter11);
						adapter11.setList(provinces_list);
						adapter11.notifyDataSetChanged();
						// A Spinner reports its initial selection once laid out, so provinceId
						// takes the first province's Id even if the user never touches it.
						spnProvince2
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										@SuppressWarnings("unchecked")
										Map<String, String> map = (Map<String, String>) parent
												.getItemAtPosition(position);

										Toast.makeText(
												getApplicationContext(),
												"Name:" + map.get("Name")
														+ "Id:" + map.get("Id"),
												Toast.LENGTH_SHORT).show();
									
										// The Id string is converted to an int here; SearchOil
										// then writes it back into the request as a quoted string.
										provinceId = Integer.parseInt(map
												.get("Id"));

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}

					// Same map-building as SpnData, but the listener stores the chosen Id in oilId
					// instead of provinceId.
					private void SpnData2(Spinner spnProvince2, JSONArray array2)
							throws JSONException {

						List<Map<String, String>> provinces_list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < array2.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();

							JSONObject jsonObject2 = array2.getJSONObject(i);

							map.put("Id", jsonObject2.getString("Id"));
							map.put("Name", jsonObject2.getString("Name"));
							provinces_list.add(map);
						}
						Log.i("info", "array2====" + array2);
						Log.i("info", "provinces_list====" + provinces_list);
						MyAdapter adapter11 = new MyAdapter(
								getApplicationContext());
						spnProvince2.setAdapter(adapter11);
						adapter11.setList(provinces_list);
						adapter11.notifyDataSetChanged();
						spnProvince2
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										@SuppressWarnings("unchecked")
										Map<String, String> map = (Map<String, String>) parent
												.getItemAtPosition(position);

										Toast.makeText(
												getApplicationContext(),
												"Name:" + map.get("Name")
														+ "Id:" + map.get("Id"),
												Toast.LENGTH_SHORT).show();
									
										// oilId is sent as a bare number in the GetList request.
										oilId = Integer.parseInt(map
												.get("Id"));

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {

									}
								});
					}
				});
		httpsService.execute();
	}

	/**
	 * Rebuilds listOil from the Oils.List array in the application's base JSON, taking Name and Id
	 * from each entry. A JSONException stops the loop, and any entries already added stay in
	 * listOil.
	 */
	public void addOilTypeData() {
		try {
			JSONObject obj = new JSONObject(appGlobal.getBaseJson());
			JSONObject jsonObject = obj.getJSONObject("Oils");
			JSONArray listOils = jsonObject.getJSONArray("List");
			listOil.clear();

			for (int i = 0; i < listOils.length(); i++) {
				OilBean oil = new OilBean();

				JSONObject itemOil = listOils.getJSONObject(i);
				String Oname = itemOil.getString("Name");
				String OType = itemOil.getString("Id");
				oil.setOType(OType);
				oil.setName(Oname);
				listOil.add(oil);

			}

			List<String> listName = new ArrayList<String>();
			listName.clear();

			for (int m = 0; m < listOil.size(); m++) {
				String name = listOil.get(m).getName();

				listName.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询的按钮
	 */
	public void SearchOil(View v) {

		// A new adapter is built on every search, but it wraps the same datas list, so rows from
		// the previous search show until the response replaces them.
		adapter2 = new BuyCardListAdapter(this, datas, listItemId);
		lvDataId.setAdapter(adapter2);

		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		Log.i("info",
				"--------------------------------------马上开始请求数据啦！!!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// Page is always 1, and Province is quoted while Oil and Period are not. For provinceId
		// 11, oilId 2 and periodId 0 it yields
		// {"Controller":"Product","Action":"GetList","Page":"1","Province":"11","Oil":2,"Period":0}.
		String paramter = "{\"Controller\":\"Product\",\"Action\":\"GetList\",\"Page\":\"1\",\"Province\":\""
				+ provinceId + "\",\"Oil\":" + oilId + ",\"Period\":" + periodId + "}";
		Log.i("info", "(还未下载)https://app.oilcard.example/requesthandler.ashx?key=" + paramter);
		InvokeHttpsService httpsService = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.oilcard.example/requesthandler.ashx",
				"key=" + paramter,

				new IProcessServiceReturn() {

					@Override
					public void process(String result) {
						DialogUtils.closeProgressDialog();
						if (result == null) {
							Toast.makeText(NewBuyOilActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								Log.i("info",
										"查询https://app.oilcard.example/requesthandler.ashx?key=" + paramter);
								JSONObject json = new JSONObject(result);
								if (json.getString("Action").equals("GetList")) {
									if ("0".equals(json.getString("Result"))) {
										JSONArray array = json.getJSONObject(
												"Data").getJSONArray("List");
										Log.i("info", "array==List==" + array);
										// fastjson maps each object in Data.List onto a
										// NewBuyCardListBean by matching property names.
										List<NewBuyCardListBean> list = JSON.parseArray(array.toString(),
												NewBuyCardListBean.class);

										Log.i("info", "解析后==List==" + list);
										// Clearing and refilling in place keeps adapter2's
										// reference valid, and notifyDataSetChanged below then
										// redraws the rows.
										datas.clear();
										datas.addAll(list);
										// This loop only leaves the last row's Id in listItemId;
										// an empty result leaves its previous value.
										for (int i = 0; i < datas.size(); i++) {
											listItemId = datas.get(i).getId();
											Log.i("info", "a========" + listItemId);

										}
										Log.i("info",
												"解析后==datas==" + String.valueOf(datas));
										adapter2.notifyDataSetChanged();
										Log.i("info", "==listItemId============" + listItemId);
										
									} else {
										Toast.makeText(NewBuyOilActivity.this,
												"没有查到列表信息",
												Toast.LENGTH_SHORT).show();
										Toast.makeText(
												NewBuyOilActivity.this,
												TPublic.getJsonText(json,
														"Message"),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(NewBuyOilActivity.this,
											"返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								System.out.println(result);
								Toast.makeText(NewBuyOilActivity.this,
										"返回数据解析失败" + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					}

				});
		httpsService.execute();

	}

	/**
	 * Spinner adapter whose items are the Id/Name maps; getItem hands back the map itself, which
	 * is why both selection listeners cast to Map.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context;

		public MyAdapter(Context ctx) {
			this.context = ctx;
		}

		public List<Map<String, String>> getList() {
			return list;
		}

		public void setList(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Before setList is called the list is null and the spinner shows no entries.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null both when the list is unset and when it is empty, rather than letting
			// list.get throw.
			return list != null && list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh TextView showing only Name is built on every call without reusing
			// convertView. BaseAdapter's drop-down view falls back to getView, so the closed
			// spinner and its open list look the same.
			TextView tv = new TextView(context);
			tv.setText(list.get(position).get("Name"));

			return tv;
		}
	}

}
