/*
 * Shows a paged list of fuel-card products with three filter spinners: province, oil and card
 * period. doOnCreate first sends a common-data request, whose reply builds the spinners and stores
 * resource URLs on AppGlobal. It then calls initialize(1) to load the unfiltered first page.
 * Spinner selections write provinceId, oilId and periodId, which GoToSearch sends with a page
 * number when SearchOil runs. tags records which request loaded the current page, so gotoNext and
 * gotoLast repeat the same kind of request. setHight then sizes the ListView to the total height
 * of its rows.
 */
package com.obsalia.ylyk.buycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.NewBuyCardListBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.main.BuyCardItemInfoActivity;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.tools.BuyCardListAdapter;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBuyCardActivity extends BaseActivity{

	/**
	 * Period labels built from the server's "Periods" array, with "全部" at index 0; static and null
	 * until the common-data reply arrives.
	 */
	private static String[] mCountries = null;
	private static final String[] mOilType = { "93号汽油", "95号汽油" };
	private Spinner spnProvince2;
	private Spinner spnoil;
	ArrayAdapter<String> adapter11, adapter12;
	private ArrayAdapter<String> aspnCountries;
	private Spinner spnMonth;
	/**
	 * Id of the selected oil from spnoil; -1 means "全部" or no selection yet, and it is sent
	 * unquoted as "Oil".
	 */
	private int oilId = -1;
	/**
	 * Month count picked in the period spinner: 1 to 12 for "N个月", 0 for "12个月以上", -1 for "全部";
	 * sent unquoted as "Period".
	 */
	private int periodId = -1;
	private AppGlobal appGlobal;
	private List<String> allcountries;
	private static HashMap<String, String> mDiQuMap;
	private ListView lvDataId;
	private BuyCardListAdapter adapter2;
	private List<NewBuyCardListBean> datas = new ArrayList<NewBuyCardListBean>();
	private Button gotoNextId;
	private Button gotoLastId;
	private int totalPage;
	/**
	 * Id string of the selected province; "" means "全部". It is sent quoted as "Province" and also
	 * passed to the detail screen.
	 */
	private String provinceId = "";
	/**
	 * Id of the last product on the most recently loaded page; each new BuyCardListAdapter is
	 * built with it and it starts at 1001.
	 */
	private int listItemId = 1001;
	/**
	 * Page currently shown; only a successful list response updates it, so paging after a failed
	 * request steps from the last page that loaded.
	 */
	private int pageNumber = 1;
	private ArrayList<OilBean> listOil;
	private List<String> allOil, allProvince;
	private TextView txtOver;
	/**
	 * 1 when the shown page came from initialize (no filters), 0 when it came from GoToSearch;
	 * gotoNext and gotoLast use it to choose which request to repeat.
	 */
	private int tags;
	//page是幾页
	private int pageId;
	@Override
	public void init() {
		setTitle("新卡购买");
		setTab(0);
	}
	
	@Override
	public void fillContentView() {
		// The content layout must be added to layContent before the findViewById lookups below, or
		// they would not find these views.
		View view = getLayoutInflater().inflate(R.layout.ui_activity_new_buy_card_content, null);
		layContent.addView(view);
		appGlobal = (AppGlobal) getApplicationContext();
		lvDataId = (ListView) findViewById(R.id.lvDataId1);
		gotoLastId = (Button) findViewById(R.id.gotoLastId);
		gotoNextId = (Button) findViewById(R.id.gotoNextId);
		txtOver = (TextView) findViewById(R.id.txtOver);
		listOil = new ArrayList<OilBean>();
		lvDataId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// For a product with Id 42 this builds
				// {"Controller":"Product","Action":"Details","Id":"42","LimitOfMonth":""}, which
				// is handed to BuyCardItemInfoActivity as the "info" extra.
				String paramter = "{\"Controller\":\"Product\",\"Action\":\"Details\",\"Id\":\"" +
						datas.get(position).getId()	+ "\",\"LimitOfMonth\":\"" + "\"}";
				int iid = datas.get(position).getId();
				Log.i("info", "详情接口"+paramter);
				Intent intent = new Intent(NewBuyCardActivity.this,BuyCardItemInfoActivity.class);
				intent.putExtra("info", paramter);
				intent.putExtra("iid",iid);
				intent.putExtra("provinceId",provinceId);
				Log.i("info", "provinceId++++列表++++"+provinceId);
				startActivity(intent);
			};
		});
	}
	/**
	 * mList/CodeList hold the oil spinner's labels and Ids at matching positions, and
	 * mList2/CodeList2 do the same for provinces; index 0 is always the "全部" entry.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>();
	private List<String> mList2 = new ArrayList<String>();
	private List<String> CodeList2 = new ArrayList<String>();
	/**
	 * Depends on mCountries having been built, so it is called only from the success path of the
	 * common-data reply.
	 */
	private void find_and_modify_view() {
		spnMonth = (Spinner) findViewById(R.id.spnMonth);
		SpnAll(allcountries, mCountries, spnMonth);
	}
	
	/**
	 * Copies the period labels into a fresh list for the spinner; the selection listener reads the
	 * same array to turn the chosen label back into periodId.
	 */
	private void SpnAll(List<String> allcountries, final String[] mCountries,
			Spinner spnMonth) {
		List<String> allcountries1 = new ArrayList<String>();
		for (int i = 0; i < mCountries.length; i++) {
			allcountries1.add(mCountries[i]);
		}
		aspnCountries = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, allcountries1);
		aspnCountries
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnMonth.setAdapter(aspnCountries);
		spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					                   int position, long id) {
				for (int i = 0; i < mCountries.length; i++) {
					Log.i("info", mCountries[i].toString());
				}
				Log.i("info", "mCountries[position]" + mCountries[position]);
				Log.i("info", "mCountries[position].toString()"+ mCountries[position].toString());

				// Example: with Periods [1,3,0] the labels are ["全部","1个月","3个月","12个月以上"];
				// position 2 gives periodId 3 and position 3 gives 0.
				if (mCountries[position].toString().equals("1个月")) {
					periodId = 1;
				} else if (mCountries[position].toString().equals("2个月")) {
					periodId = 2;
				} else if (mCountries[position].toString().equals("3个月")) {
					periodId = 3;
				} else if (mCountries[position].toString().equals("4个月")) {
					periodId = 4;
				} else if (mCountries[position].toString().equals("5个月")) {
					periodId = 5;
				} else if (mCountries[position].toString().equals("6个月")) {
					periodId = 6;
				} else if (mCountries[position].toString().equals("7个月")) {
					periodId = 7;
				} else if (mCountries[position].toString().equals("8个月")) {
					periodId = 8;
				} else if (mCountries[position].toString().equals("9个月")) {
					periodId = 9;
				} else if (mCountries[position].toString().equals("10个月")) {
					periodId = 10;
				} else if (mCountries[position].toString().equals("11个月")) {
					periodId = 11;
				} else if (mCountries[position].toString().equals("12个月")) {
					periodId = 12;
				}else if (mCountries[position].toString().equals("12个月以上")) {
					periodId = 0;
				} else {//mCountries[0].toString().equals("全部")
					periodId = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void doOnCreate() {
		// The dialog stays open until initialize's callback closes it; the common-data callback
		// below never closes it.
		DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// Common-data request (Type "00"), whose reply carries periods, provinces, oils and
		// resource URLs; the body is sent as "key=" followed by the JSON text.
		String paramter1 = "{\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}";
		Log.i("info", "省份(还未下载)https://app.fuelcard.example/requesthandler.ashx?key="
				+ paramter1);
		InvokeHttpsService httpsService = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.fuelcard.example/requesthandler.ashx", "key=" + paramter1,
				new IProcessServiceReturn() {

					@Override
					public void process(String jsonData) {
						// A null reply is treated as a failed request; nothing is parsed and the
						// spinners stay unset.
						if (jsonData == null) {
							Toast.makeText(NewBuyCardActivity.this, "请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
						} else {
							JSONObject jsonObject;
							try {
								Log.i("info","省份https://app.fuelcard.example/requesthandler.ashx?key="
										+ paramter1);
								jsonObject = new JSONObject(jsonData);
								if (jsonObject.getString("Action").equals(
										"GetData")) {
									// A reply counts as a success only when Action echoes
									// "GetData" and Result is the string "0"; otherwise Message is
									// shown.
									if ("0".equals(jsonObject
											.getString("Result"))) {
										JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
										JSONArray array = jsonObject1.getJSONArray("Periods");
										JSONObject jsonObject3 = jsonObject1.getJSONObject("Resources");
										String WxHost = jsonObject3.getString("WxHost");
										String ECardUrl = jsonObject3.getString("ECardUrl");
										String RulesUrl = jsonObject3.getString("RulesUrl");
										String ManualUrl = jsonObject3.getString("ManualUrl");
										String AboutUrl = jsonObject3.getString("AboutUrl");
										String RegulationUrl = jsonObject3.getString("RegulationUrl");
										String ContactUrl = jsonObject3.getString("ContactUrl");
										String NoticeUrl = jsonObject3.getString("NoticeUrl");
										String FAQUrl = jsonObject3.getString("FAQUrl");
										
										appGlobal.setWxHost(WxHost);
										appGlobal.seteCardUrl(ECardUrl);
										appGlobal.setRulesUrl(RulesUrl);
										appGlobal.setManualUrl(ManualUrl);
										appGlobal.setAboutUrl(AboutUrl);
										appGlobal.setRegulationUrl(RegulationUrl);
										appGlobal.setContactUrl(ContactUrl);
										appGlobal.setNoticeUrl(NoticeUrl);
										appGlobal.setfAQUrl(FAQUrl);
										
										Log.i("info", "array====" + array);
										// The array has one more slot than Periods, because slot 0
										// is "全部" and Periods[i-1] fills slot i; the value 0
										// becomes "12个月以上".
										mCountries = new String[array.length() + 1];
										for (int i = 0; i < array.length()+1; i++) {
											if (i == 0) {
												mCountries[i] = "全部";
											} else if(array.getInt(i-1) == 0){
												mCountries[i] =  "12个月以上";
											}else{
												mCountries[i] = array.getInt(i-1) + "个月";
											}
											Log.i("info", "周期+++++++++++++++++++++"+	mCountries[i]);
										}
										Log.i("info", "ss====" + mCountries.toString());
										for (int i = 0; i < mCountries.length; i++) {
											Log.i("info", "ss====" + mCountries[i]);
										}
										// Provinces feed SpnData on spnProvince2 and Oils feed
										// SpnData2 on spnoil; periods are set up last through
										// find_and_modify_view.
										JSONArray array2 = jsonObject1.getJSONArray("Provinces");
										JSONArray array3 = jsonObject1.getJSONArray("Oils");
										spnProvince2 = (Spinner) findViewById(R.id.spnProvince2);
										spnoil = (Spinner) findViewById(R.id.spnoil);
										SpnData(spnProvince2, array2);
										SpnData2(spnoil, array3);
										find_and_modify_view();
									} else {
										// For an invalid token the stored token is cleared and the
										// login screen is opened; the Message toast below is still
										// shown afterwards.
										if(jsonObject.getString("Message").equals("无效的Token")){
											Toast.makeText(NewBuyCardActivity.this, "登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewBuyCardActivity.this,NewLoginActivity.class);
											startActivity(intent);
										}
										Toast.makeText(NewBuyCardActivity.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(NewBuyCardActivity.this, "返回数据非法",Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								System.out.println(jsonData);
								Toast.makeText(NewBuyCardActivity.this, "系统异常，请重试",Toast.LENGTH_LONG).show();
							}
						}

					}

					// Fills the oil spinner from Oils, each with Id and Name, after a leading
					// "全部"/"-1" pair; CodeList and mList grow together so a spinner position
					// indexes both.
					private void SpnData2(Spinner spnProvince2,JSONArray array2) throws JSONException {
						CodeList.add("-1");
						mList.add("全部");

						for (int i = 0; i < array2.length(); i++) {
							JSONObject object2 = array2.getJSONObject(i);
							CodeList.add(object2.getString("Id"));
							mList.add(object2.getString("Name"));
							adapter11 = new ArrayAdapter<String>(NewBuyCardActivity.this,android.R.layout.simple_spinner_item, mList);
							adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnProvince2.setAdapter(adapter11);
							adapter11.notifyDataSetChanged();
							Log.e("2size=", mList.size()+"");
						}
						Log.i("info", "array2====" + array2);
						spnProvince2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
													   View view, int position, long id) {
								// Position 0 parses "-1", so choosing "全部" resets oilId; the Ids
								// must be integer strings or parseInt throws.
								oilId = Integer.parseInt(CodeList.get(position));
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {
							}
						});
						
					}

					// Fills the province spinner the same way from Provinces, but keeps Ids as
					// strings and uses "" for the "全部" entry.
					private void SpnData(Spinner spnProvince2,JSONArray array2) throws JSONException {
						List<Map<String, String>> provices_list = new ArrayList<Map<String, String>>();
						CodeList2.add("");
						mList2.add("全部");

						for (int i = 0; i < array2.length(); i++) {
							JSONObject object2 = array2.getJSONObject(i);
							CodeList2.add(object2.getString("Id"));
							mList2.add(object2.getString("Name"));
							adapter12 = new ArrayAdapter<String>(NewBuyCardActivity.this,android.R.layout.simple_spinner_item, mList2);
							adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnProvince2.setAdapter(adapter12);
							adapter12.notifyDataSetChanged();
							Log.e("2size=", mList2.size()+"");
						}
						Log.i("info", "array2====" + array2);
						Log.i("info", "provinces_list====" + provices_list);
						spnProvince2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									                   View view, int position, long id) {
								// Position 0 gives "", which GoToSearch sends as an empty
								// Province.
								provinceId = CodeList2.get(position);
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}

				});
		httpsService.execute();
		// Called right after execute rather than from the callback, so loading the list does not
		// wait for the filter data.
		initialize(pageNumber);
	}
	
	/**
	 * Loads one page of the product list with no filters and marks the result with tags = 1.
	 */
	private void initialize(int pageNumber) {
		// The adapter is created before the request, so it gets the listItemId left by the
		// previous load, not this page's.
		adapter2 = new BuyCardListAdapter(NewBuyCardActivity.this,datas, listItemId);
		lvDataId.setAdapter(adapter2);// 把数据加到adapter中

		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");

		appGlobal = (AppGlobal) getApplicationContext();
		// Only Page is sent; for page 1 the JSON is
		// {"Controller":"Product","Action":"GetList","Page":"1"}.
		String paramter = "{\"Controller\":\"Product\",\"Action\":\"GetList\",\"Page\":\"" + pageNumber + "\"}";
		Log.i("info", "(还未下载+++++++初始化产品列表+++++)https://app.fuelcard.example/requesthandler.ashx?key="+paramter);
		InvokeHttpsService httpsService2 = new InvokeHttpsService(
				getApplicationContext(),"https://app.fuelcard.example/requesthandler.ashx","key="+paramter,
				new IProcessServiceReturn() {
					public void process(String jsonData) {
						DialogUtils.closeProgressDialog();
						if (jsonData == null) {
							Toast.makeText(NewBuyCardActivity.this, "请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
						} else {
							JSONObject jsonObject;
							try {
								Log.i("info","查询https://app.fuelcard.example/requesthandler.ashx?key="+paramter);
								jsonObject = new JSONObject(jsonData);
								
								if (jsonObject.getString("Action").equals(
										"GetList")) {
									if ("0".equals(jsonObject
											.getString("Result"))) {
										JSONObject jsonObject1;
										jsonObject1 = jsonObject.getJSONObject("Data");
										// totalPage is stored from every successful reply and is
										// the upper limit gotoNext checks.
										totalPage = jsonObject1.getInt("TotalPage");
										JSONArray array = jsonObject1.getJSONArray("List");
										if (array.length() == 0) {
											ToastUtils.ToastFailed(NewBuyCardActivity.this,"没有查询到列表信息");
											gotoLastId.setVisibility(View.GONE);
										    gotoNextId.setVisibility(View.GONE);
										} else {
											gotoLastId.setVisibility(View.VISIBLE);
											gotoNextId.setVisibility(View.VISIBLE);
										}
										Log.i("info", "array==List==" + array);
										
										List<NewBuyCardListBean> list = JSON.parseArray(
												array.toString(),NewBuyCardListBean.class);
										Log.i("info", "解析后==List==" + list);
										// datas is refilled in place, not reassigned, so it stays
										// the same list object that was given to
										// BuyCardListAdapter.
										datas.clear();
										datas.addAll(list);
										//获取ListView里显示的最后一个的id
										for (int i = 0; i < datas.size(); i++) {
											// When the loop ends, listItemId holds the last item's
											// id: ids 5, 8, 12 give 12. An empty page leaves the
											// previous value in place.
											listItemId = datas.get(i).getId();
											Log.i("info", "a========" + listItemId);
										}
										Log.i("info", "解析后==datas==" + datas);
										adapter2.notifyDataSetChanged();

										Log.i("info", "==listItemId============"+ listItemId);
										tags = 1;
										// Here pageNumber is the method parameter, which hides the
										// field; copying it to the field makes the field record
										// the page that actually loaded.
										NewBuyCardActivity.this.pageNumber = pageNumber;
								// Runs after notifyDataSetChanged so the heights are measured from
								// the new rows.
								setHight(lvDataId,NewBuyCardActivity.this);
									} else {
										if(jsonObject.getString("Message").equals("无效的Token")){
											Toast.makeText(NewBuyCardActivity.this, "登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewBuyCardActivity.this,NewLoginActivity.class);
											startActivity(intent);
										}
									Toast.makeText(NewBuyCardActivity.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
										}
								} else {
									Toast.makeText(NewBuyCardActivity.this, "返回数据非法",Toast.LENGTH_LONG).show();
									}
							} catch (JSONException e) {
								Toast.makeText(NewBuyCardActivity.this, "系统异常，请重试！",Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		httpsService2.execute();
	}
	
	// 加载油种类型数据
	public void addOilTypeData() {
		// Rebuilds listOil from the "Oils"."List" entries in AppGlobal's base JSON, storing each
		// Id as OType; on a JSON error listOil keeps whatever was added before the failure.
		try {
			JSONObject jsonObject = new JSONObject(appGlobal.getBaseJson());
			JSONObject jsonObject2 = jsonObject.getJSONObject("Oils");
			JSONArray jsonArray = jsonObject2.getJSONArray("List");
			listOil.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				OilBean oilBean = new OilBean();
				JSONObject item = jsonArray.getJSONObject(i);
				String Oname = item.getString("Name");
				String OType = item.getString("Id");
				oilBean.setOType(OType);
				oilBean.setName(Oname);
				listOil.add(oilBean);
			}

			List<String> listName = new ArrayList<String>();
			listName.clear();
			for (int i = 0; i < listOil.size(); i++) {
				String name = listOil.get(i).getName();
				listName.add(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a View, as a click handler does, and always restarts the search at page 1 with the
	 * current filter values.
	 */
	public void SearchOil(View view) {
		pageNumber = 1;
		GoToSearch(pageNumber);
	}

	/**
	 * Loads one page filtered by provinceId, oilId and periodId, marks the result with tags = 0
	 * and updates txtOver with the list status.
	 */
	private void GoToSearch(int pageNumber) {
		adapter2 = new BuyCardListAdapter(NewBuyCardActivity.this,datas, listItemId);
		lvDataId.setAdapter(adapter2);
		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");

		Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// Example: page 2, province "11", oil -1, period 3 gives
		// {"Controller":"Product","Action":"GetList","Page":"2","Province":"11","Oil":-1,"Period":3}.
		String paramter = "{\"Controller\":\"Product\",\"Action\":\"GetList\",\"Page\":\"" + pageNumber + "\",\"Province\":\""
				+ provinceId + "\",\"Oil\":" + oilId + ",\"Period\":" + periodId + "}";
		// 加载数据
		Log.i("info", "(还未下载)https://app.fuelcard.example/requesthandler.ashx?key="+ paramter);

		InvokeHttpsService httpsService = new InvokeHttpsService(getApplicationContext(),
				"https://app.fuelcard.example/requesthandler.ashx", "key=" + paramter,
				new IProcessServiceReturn() {

					@Override
					public void process(String jsonData) {
						DialogUtils.closeProgressDialog();
						if (jsonData == null) {
							Toast.makeText(NewBuyCardActivity.this, "请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
						} else {
							JSONObject jsonObject;
							try {
								Log.i("info","查询https://app.fuelcard.example/requesthandler.ashx?key="+paramter);
								jsonObject = new JSONObject(jsonData);
								if (jsonObject.getString("Action").equals(
										"GetList")) {
									if ("0".equals(jsonObject.getString("Result"))) {
										JSONObject jsonObject1;
										jsonObject1 = jsonObject.getJSONObject("Data");
										totalPage = jsonObject1.getInt("TotalPage");
										JSONArray array = jsonObject1.getJSONArray("List");
										if (array.length() == 0) {
											ToastUtils.ToastFailed(NewBuyCardActivity.this,"没有查询到列表信息");
											gotoLastId.setVisibility(View.GONE);
										    gotoNextId.setVisibility(View.GONE);
										    txtOver.setVisibility(View.VISIBLE);
										    txtOver.setText("没有数据，请更换查询条件");
										} else {
											gotoLastId.setVisibility(View.VISIBLE);
											gotoNextId.setVisibility(View.VISIBLE);
										}
										Log.i("info", "array==List==" + array);
										List<NewBuyCardListBean> list = JSON.parseArray(
												array.toString(),NewBuyCardListBean.class);
										Log.i("info", "解析后==List==" + list);
										datas.clear();
										datas.addAll(list);

										// 获取ListView里显示的最后一个的id
										for (int i = 0; i < datas.size(); i++) {
											listItemId = datas.get(i).getId();
											Log.i("info", "a========" + listItemId);
										}
										// A page of 1 to 9 items is taken as the last one: the
										// paging buttons are hidden and "数据加载完毕！" is shown. A page
										// of 10 or more keeps the buttons.
										if(datas.size() < 10 && datas.size() != 0){
											gotoLastId.setVisibility(View.GONE);
											gotoNextId.setVisibility(View.GONE);
											txtOver.setVisibility(View.VISIBLE);
											txtOver.setText("数据加载完毕！");
										}else{
											txtOver.setVisibility(View.GONE);
										}
										// For an empty page the first branch set one message, then
										// the else above hid txtOver, and this block shows it
										// again with "没有查询到数据！", so that text is what remains.
										if(datas.size()==0){
											txtOver.setVisibility(View.VISIBLE);
											txtOver.setText("没有查询到数据！");
										}

										Log.i("info", "解析后==datas==" + datas);
										adapter2.notifyDataSetChanged();

										Log.i("info", "==listItemId============"+ listItemId);
										tags = 0;
										NewBuyCardActivity.this.pageNumber = pageNumber;
										setHight(lvDataId,NewBuyCardActivity.this);
									} else {
										if(jsonObject.getString("Message").equals("无效的Token")){
											Toast.makeText(NewBuyCardActivity.this, "登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewBuyCardActivity.this,NewLoginActivity.class);
											startActivity(intent);
										}
										Toast.makeText(NewBuyCardActivity.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
										}
								} else {
									Toast.makeText(NewBuyCardActivity.this, "返回数据非法",Toast.LENGTH_LONG).show();
									}
							} catch (JSONException e) {
								System.out.println(jsonData);
								Toast.makeText(NewBuyCardActivity.this, "系统异常，请重试",Toast.LENGTH_LONG).show();
								}
							}
					}
				});
		httpsService.execute();
	}
	
	public void gotoNext(View view) {
		// Example: pageNumber 3, totalPage 5, tags 0 calls GoToSearch(4); pageNumber only changes
		// once that reply succeeds.
		if (pageNumber == totalPage) {
			Toast.makeText(NewBuyCardActivity.this, "已经到最后一页了哦！", Toast.LENGTH_SHORT).show();
		} else if(tags==1){
			initialize(pageNumber + 1);
		} else {
			GoToSearch(pageNumber + 1);
		}
	}

	public void gotoLast(View view) {
		// Mirrors gotoNext: page 1 only shows a toast, and any other page reloads the page before
		// it with the same request kind.
		if (pageNumber == 1) {
			Toast.makeText(NewBuyCardActivity.this, "已经是第一页了哦！", Toast.LENGTH_SHORT).show();
		} else if(tags==1){
			initialize(pageNumber - 1);
		} else{ 
			GoToSearch(pageNumber - 1);
		}
	}
	/**
	 * Sets the ListView height to the sum of its row heights plus 50dp, so every row is laid out
	 * at once; it returns with no change if no adapter is set.
	 */
	public static void setHight(ListView listView,Activity thisActivity) {
		// 查询lisView适配器，如果没有设置适配器直接退出
		ListAdapter  listAdapter = listView.getAdapter();
		if(listAdapter == null) {
			return; 
		}
		// 获取屏幕的宽度、高度、缩放
		DisplayMetrics dm = new DisplayMetrics();  
		thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取屏幕
		float density = dm.density;  //屏幕密度（0.75, 1, 1.5）
		int totalHeight = 0;
		int len = listAdapter.getCount();
		//迭代加载视图并计算高度
		for(int i =0; i<len; i++) {
			// A new view is created for each row (null convertView) and measured with unspecified
			// width and height (0, 0), which gives its natural size.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽、高
			listItem.measure(0, 0);
			//计算所有子项总和高度
			totalHeight +=  listItem.getMeasuredHeight(); 
		}
		ViewGroup.LayoutParams  params = listView.getLayoutParams();
		// Example: 4 rows of 120px at density 2 give 480 + 100 = 580px.
		params.height = (int) (totalHeight + 50*density);
		listView.setLayoutParams(params);
	}
	
	 /**
	  * Adapter over a list of maps that shows each map's "Name" value in a new TextView; the list
	  * starts null until setList is called.
	  */
	 class MyAdapter extends BaseAdapter {
            private Context context;
            private List<Map<String, String>> list;

            public MyAdapter(Context context) {
            this.context = context;
           }

              public List<Map<String, String>> getList() {
                  return list;
              }

              public void setList(List<Map<String, String>> list) {
             this.list = list;
                  }

            @Override
            public int getCount() {
                 // A null list reports 0 rows, so getView is not asked for any position before
                 // setList.
                 return list != null ? list.size() : 0;
               }

            @Override
            public Object getItem(int position) {
                // Returns null both when the list is null and when it is empty; otherwise it
                // returns the entry at that position.
                return (list != null && list.size() > 0) ? list.get(position): null;
           }

            @Override
            public long getItemId(int position) {
                  return position;
             }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // No view is reused: a fresh TextView is created on every call and convertView is
                // ignored.
                TextView tv = new TextView(context);
                tv.setText(list.get(position).get("Name"));

                return tv;
           }

    }
}
