/*
 * Builds the traffic-violation query screen. fillContentView finds the views and calls
 * getProvinceAndCitys, which fetches the province and city list, sorts the provinces by
 * province_code, rebuilds mCarProvincePrefix from them and fills the province spinner. Picking a
 * province refills the city spinner from the same sorted provinces list and prefills the plate
 * field with its abbreviation; picking a city stores its code in mSelectedCode. The query button
 * sends that code with the encoded plate and engine number, and a reply whose resultcode is "200"
 * goes as raw JSON to ViolationRecordsActivity.
 */
package com.obsalia.ylyk.tools;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolationActivity extends BaseActivity {

	private Spinner spnProvince;
	private Spinner spnCity;
	private EditText edtCarNumber;
	private EditText edtEngineNumber;
	private Button btnQueryViolation;
	/**
	 * Province objects from the city-list reply, sorted by province_code; index i matches row i of
	 * mCarProvincePrefix and position i of the province spinner, and the province listener reads
	 * cities by that position.
	 */
	private List<JSONObject> provinces;
	/**
	 * Filled in step with cityName, which backs the city spinner, so a city spinner position looks
	 * up the matching code here.
	 */
	private List<String> cityCode;
	private List<String> cityName;
	/**
	 * Stays empty until a city is picked, and is then sent as the city parameter as is.
	 */
	private String mSelectedCode = "";

	/**
	 * Base address for both the /citys and /query requests; each logged URL shows the key as
	 * "***".
	 */
	private static final String JHSJ_VIOLATION_URL = "https://v.juhe.cn/wz";
	private static final String JHSJ_VIOLATION_KEY = "YOUR_JUHE_API_KEY";

	/**
	 * Rows of province name, plate abbreviation and a short letter code. Once the city list loads,
	 * this table is replaced by one sized to the fetched provinces, with only the name and
	 * abbreviation columns filled.
	 */
	private String[][] mCarProvincePrefix = { { "北京", "京", "BJ" },
			{ "天津", "津", "TJ" }, { "上海", "沪", "SH" }, { "重庆", "渝", "CQ" },
			{ "河北", "冀", "HB" }, { "河南", "豫", "HN" }, { "云南", "云", "YN" },
			{ "辽宁", "辽", "LN" }, { "黑龙江", "黑", "HLJ" }, { "湖南", "湘", "HUN" },
			{ "安徽", "皖", "AH" }, { "山东", "鲁", "SD" }, { "新疆", "新", "XJ" },
			{ "江苏", "苏", "JS" }, { "浙江", "浙", "ZJ" }, { "江西", "赣", "JX" },
			{ "湖北", "鄂", "FB" }, { "广西", "桂", "GX" }, { "甘肃", "甘", "GS" },
			{ "山西", "晋", "XS" }, { "内蒙", "蒙", "NMG" }, { "陕西", "陕", "SX" },
			{ "吉林", "吉", "JN" }, { "福建", "闽", "FJ" }, { "贵州", "贵", "GZ" },
			{ "广东", "粤", "GD" }, { "青海", "青", "QH" }, { "西藏", "藏", "XZ" },
			{ "四川", "川", "SC" }, { "宁夏", "宁", "NX" }, { "海南", "琼", "HAN" } };

	@Override
	public void init() {
		setTitle("违章查询");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.activity_violation, null);
		layContent.addView(layout);

		// Created before getProvinceAndCitys starts, because its reply callback appends to
		// provinces and the spinner listeners fill the city lists.
		cityCode = new ArrayList<String>();
		cityName = new ArrayList<String>();
		provinces = new ArrayList<JSONObject>();

		spnProvince = (Spinner) layout.findViewById(R.id.spnProvince);
		spnCity = (Spinner) layout.findViewById(R.id.spnCity);
		edtCarNumber = (EditText) layout.findViewById(R.id.edtCarNumber);
		edtEngineNumber = (EditText) layout.findViewById(R.id.edtEngineNumber);
		btnQueryViolation = (Button) layout
				.findViewById(R.id.btnQueryViolation);
		getProvinceAndCitys();

		// 查看违章记录
		btnQueryViolation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length counts the prefilled abbreviation, so one abbreviation character plus
				// six more gives the required 7.
				if (edtCarNumber.length() != 7) {
					Toast.makeText(ViolationActivity.this, "请输入7位完整车牌号码",
							Toast.LENGTH_SHORT).show();
					edtCarNumber.setFocusable(true);
					return;
				} else if (edtEngineNumber.getText().toString().isEmpty()) {
					Toast.makeText(ViolationActivity.this, "请输入发动机编号",
							Toast.LENGTH_SHORT).show();
					edtEngineNumber.setFocusable(true);
					return;
				}
				DialogUtils.showProgressDialog(ViolationActivity.this,
						"正在查询违章记录，请稍候...");
				try {
					// UTF-8 encoding percent-escapes the non-ASCII abbreviation character so the
					// plate fits in the query string; encode's checked exception is what the outer
					// catch handles.
					final String CarNumber = URLEncoder.encode(
							edtCarNumber.getText().toString(), "utf-8");
					final String EngineNumber = URLEncoder.encode(edtEngineNumber
							.getText().toString(), "utf-8");
					final String url = JHSJ_VIOLATION_URL + "/query?city="
							+ mSelectedCode + "&hphm=" + CarNumber
							+ "&engineno=" + EngineNumber
							+ "&key=" + JHSJ_VIOLATION_KEY;
					Log.e("weizhang-", url.replace(JHSJ_VIOLATION_KEY, "***"));

					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.GET, url,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error,
										String msg) {
									DialogUtils.closeProgressDialog();
									// 登录失败
									Toast.makeText(ViolationActivity.this,
											"登录失败，可尝试重新操作",
											Toast.LENGTH_LONG).show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									DialogUtils.closeProgressDialog();
									Log.e("JHSJ_VIOLATION_URL", url.replace(JHSJ_VIOLATION_KEY, "***"));
									Log.d("ViolationActivity-1",
											responseInfo.result);
									if (responseInfo.result != null) {
										try {
											JSONObject json = new JSONObject(
													responseInfo.result);
											// resultcode is compared as a string; any other value
											// shows the service's reason text, and a missing key
											// ends in the parse-failure toast.
											if (json.getString("resultcode")
													.equals("200")) {
												Intent intent = new Intent();
												intent.setClass(
														ViolationActivity.this,
														ViolationRecordsActivity.class);
												intent.putExtra("json",
														responseInfo.result);
												startActivity(intent);
											} else {
												Toast.makeText(
														ViolationActivity.this,
														json.getString("reason"),
														Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											System.out
													.println(responseInfo.result);
											Toast.makeText(
													ViolationActivity.this,
													"返回数据解析失败",
													Toast.LENGTH_LONG).show();
										}
									}
								}
							});
				} catch (UnsupportedEncodingException ex) {
					Toast.makeText(ViolationActivity.this, "输入数据转换失败，请检查输入是否合法",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void doOnCreate() {

	}

	/**
	 * Requests the supported provinces and cities under a progress dialog; on a "200" reply it
	 * keeps every province object, sorts them, rebuilds mCarProvincePrefix and builds the province
	 * spinner. Other outcomes show a toast and leave the spinners empty.
	 */
	private void getProvinceAndCitys() {
		DialogUtils.showProgressDialog(this, "正在从违章数据平台获取省市列表...");

		String url = JHSJ_VIOLATION_URL + "/citys?key=" + JHSJ_VIOLATION_KEY;
		Log.e("shengshi", url.replace(JHSJ_VIOLATION_KEY, "***"));
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.closeProgressDialog();
						// 登录失败
						Toast.makeText(ViolationActivity.this, "登录失败，可尝试重新操作",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogUtils.closeProgressDialog();
						try {
							if (responseInfo.result == null) {
								// 登录失败
								Toast.makeText(ViolationActivity.this,
										"登录失败，可尝试重新操作",
										Toast.LENGTH_LONG).show();
							} else {
								JSONObject json = new JSONObject(
										responseInfo.result);
								if (json.getString("resultcode")
										.equals("200")) {
									JSONObject result = json
											.getJSONObject("result");
									// One row per province key, so rows line up index for index
									// with the sorted provinces list.
									mCarProvincePrefix = new String[result
											.length()][3];
									// Keys of result are province codes, and JSONObject gives them
									// no order, hence the sort below.
									Iterator<?> it = result.keys();
									while (it.hasNext()) {
										String sProvinceCode = it.next()
												.toString();
										JSONObject jsonProvince = result
												.getJSONObject(sProvinceCode);
										provinces.add(jsonProvince);
									}
									sort(provinces);

									for (int i = 0; i < provinces.size(); i++) {
										JSONObject jsonProvince = provinces
												.get(i);
										String sProvinceName = jsonProvince
												.getString("province");
										JSONArray citys = jsonProvince
												.getJSONArray("citys");
										// sAbbr ends as the abbr of the last city, e.g. cities
										// with abbr "x" then "y" give "y"; a province with no
										// cities keeps "".
										String sAbbr = "";
										for (int j = 0; j < citys.length(); j++) {
											sAbbr = citys.getJSONObject(j)
													.getString("abbr");
										}
										mCarProvincePrefix[i][0] = sProvinceName;
										mCarProvincePrefix[i][1] = sAbbr;
									}
									initSpnProvince();
								} else {
									Toast.makeText(ViolationActivity.this,
											"获取可用省市列表失败",
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							System.out.println(responseInfo.result);
							Toast.makeText(ViolationActivity.this,
									"返回数据解析失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	/**
	 * Shows column 0 of mCarProvincePrefix in the province spinner and installs the listener tying
	 * each choice to its cities and plate prefix.
	 */
	private void initSpnProvince() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mCarProvincePrefix.length; i++) {
			list.add(mCarProvincePrefix[i][0]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnProvince.setAdapter(adapter);

		spnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Matches by name; on duplicate names the first row wins, and no match leaves the
				// prefix empty.
				String cProvince = spnProvince.getSelectedItem().toString();
				String cPrefix = "";
				for (int i = 0; i < mCarProvincePrefix.length; i++) {
					if (cProvince.equals(mCarProvincePrefix[i][0])) {
						cPrefix = mCarProvincePrefix[i][1];
						break;
					}
				}
				cityName.clear();
				cityCode.clear();
				// Replaces any typed plate with the prefix and puts the cursor after it so typing
				// continues from there.
				edtCarNumber.setText(cPrefix);
				edtCarNumber.setSelection(edtCarNumber.getText().length());
				// 城市下拉
				try {
					// Indexes provinces by spinner position, which holds because both follow the
					// same sorted order.
					JSONArray citys = provinces.get(position).getJSONArray(
							"citys");
					for (int i = 0; i < citys.length(); i++) {
						JSONObject city = citys.getJSONObject(i);
						String city_Code = city.getString("city_code");
						String city_Name = city.getString("city_name");
						cityName.add(city_Name);
						cityCode.add(city_Code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ViolationActivity.this,
						android.R.layout.simple_spinner_item, cityName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnCity.setAdapter(adapter);

				spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes cityCode because it was filled in step with cityName,
						// the adapter's list.
						mSelectedCode = cityCode.get(position);
						Log.e("code", mSelectedCode);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sorts in place by province_code strings compared character by character, so "10" comes
	 * before "9"; a JSONException makes that pair compare as equal.
	 */
	private static void sort(List<JSONObject> data) {
		Collections.sort(data, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				int i = 0;
				try {
					String province_code1 = lhs.getString("province_code");
					String province_code2 = rhs.getString("province_code");
					i = province_code1.compareTo(province_code2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return i;
			}
		});
	}

}
