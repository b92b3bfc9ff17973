/*
 * Lists fuel-storage products page by page and lets the user filter them by region, oil type and
 * storage period. doOnCreate sends a GetData request whose reply fills the region and oil
 * spinners, copies resource URLs into AppGlobal and builds the period choices; it also starts the
 * unfiltered GetList load through initialize. Spinner listeners write provinceId, oilId and
 * periodId, which GoToSearch reads when SearchOil runs. Both loaders refill the shared datas list
 * and set tags to record which mode produced the page, so gotoNext and gotoLast repeat that mode
 * for the neighbouring page. Tapping a row opens the detail screen with a Details request built
 * from that row's Id.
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

/**
 * 在线储油
 *
 */
public class NewBuyCardActivity2 extends BaseActivity {
	//全局背景数据
	private AppGlobal appGlobal;
	/**
	 * Period labels built from the server's Periods array, with "全部" always at index 0; null until
	 * the GetData reply arrives, so find_and_modify_view must only run after that reply fills it.
	 */
	private static String[] mCountries=null;
	private final static String[] mOilType= { "93号汽油", "95号汽油"};
	private static HashMap<String, String> mDiQuMap;//地区键值对
	private ArrayAdapter<String> aspnCountries;//产品周期
	private List<String> allcountries;
	private List<String> allProvince;
	private List<String> allOil;

	private  ListView  lvDataId;//数据列表布局
	//声明获取到的列表内容
	private ArrayList<OilBean> listOil;//查询返回油品类型
	private Button gotoNextId;
	private Button gotoLastId;
	private TextView txtOver;
	private BuyCardListAdapter  adapter2;
	private int tags;//1为首页推荐加载标志，0为搜索条件加载标志
	ArrayAdapter<String> adapter11;
	ArrayAdapter<String> adapter12;
	/**
	 * The one list shared with BuyCardListAdapter and the row-click listener; loaders clear and
	 * refill it in place rather than replacing it, so the adapter and position lookups stay on the
	 * same object.
	 */
	private List<NewBuyCardListBean>datas=new ArrayList<NewBuyCardListBean>();

	//标志各级内容  -1为默认值，混合是0
	private int oilId=-1;
	/**
	 * -1 means no period filter (the "全部" entry or an unrecognised label), 0 means "12个月以上", 1 to
	 * 12 are month counts; set by the listener in SpnAll and sent unquoted in the search JSON.
	 */
	private int periodId = -1;
	private Spinner spnoil;//油品
	private Spinner spnMonth;
	private Spinner spnProvince2;//地区
	/**
	 * Empty string means all regions, matching CodeList2 index 0; sent quoted in the search JSON
	 * and passed to the detail screen.
	 */
	private String provinceId="";
	/**
	 * Passed to each new BuyCardListAdapter; after a load it holds the Id of the last row in
	 * datas, or keeps its previous value when the page is empty.
	 */
	private int listItemId=1001;//设置默认列表Item Id
	/**
	 * Page currently shown; the loaders write it only after a successful reply, and the paging
	 * methods compute the next request from it.
	 */
	private int pageNumber=1;//设置默认跳转页码
	/**
	 * Taken from TotalPage in each successful GetList reply; gotoNext stops when pageNumber equals
	 * it.
	 */
	private int totalPage;//总页数
	private int pageId;
	@Override
	public void init() {
		setTitle("在线储油");
		setTab(0);
	}


	@Override
	public void fillContentView() {
		// The views looked up here are the ones the GetList callbacks later show, hide and resize,
		// so they must exist before any list reply is handled.
		View layout=this.getLayoutInflater().inflate(R.layout.ui_activity_new_buy_card_content, null);
		this.layContent.addView(layout);
		appGlobal = (AppGlobal) getApplicationContext();
		lvDataId=(ListView) findViewById(R.id.lvDataId1);
		gotoLastId=(Button) findViewById(R.id.gotoLastId);
		gotoNextId=(Button) findViewById(R.id.gotoNextId);
		txtOver=(TextView) findViewById(R.id.txtOver);
		listOil=new ArrayList<>();
		/*获取列表Item单击事件*/
		lvDataId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long ID) {
						//定义传递的值
						String paramter = "{\"Controller\":\"Product\",\"Action\":\"Details\",\"Id\":\""+datas.get(position).getId()+"\",\"LimitOfMonth\":\"\"}";
						// The row Id appears both inside the Details request string and as the iid
						// extra; position indexes datas directly, which works because the adapter
						// displays that same list in order.
						int iid = datas.get(position).getId();
						Log.i("info", "详情接口"+paramter);
						//跳转详情页
						Intent intent=new Intent(NewBuyCardActivity2.this,BuyCardItemInfoActivity.class);
						intent.putExtra("info", paramter);//列表信息
						intent.putExtra("iid", iid);//列表Id
						intent.putExtra("provinceId", provinceId);//地区Id
						Log.i("info", "provinceId++++列表++++"+provinceId);
						startActivity(intent);
					}
				});
	}
	/**
	 * Binds the month spinner to mCountries; it is called from the GetData callback once that
	 * array is built, because SpnAll loops over the array and would fail on null.
	 */
	private void find_and_modify_view() {
		spnMonth = (Spinner) findViewById(R.id.spnMonth);
		SpnAll(allcountries, mCountries, spnMonth);// 产品周期加载
	}

	/*  产品周期方法---start  */
	//显示产品周期
	private void SpnAll(List<String> list, String[] countries, Spinner spn){
		// The spinner entries come only from the countries array, copied into a new list that the
		// adapter holds.
		List<String> allcountries = new ArrayList<String>();
		for (int i = 0; i < countries.length; i++) {
			allcountries.add(countries[i]);
		}

		aspnCountries = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, allcountries);

		aspnCountries
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spn.setAdapter(aspnCountries);

		// Turns the selected label back into periodId by text. For example, "3个月" gives 3,
		// "12个月以上" gives 0, and "全部" matches no branch and gives -1. This works because the labels
		// are produced in doOnCreate's loop in exactly these forms; a label such as "13个月" would
		// fall through to -1.
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				//选择周期月份的
				for (int i = 0; i < countries.length; i++) {
					Log.i("info",countries[i].toString());
				}
			Log.i("info", "mCountries[position]"+countries[position]);
				Log.i("info", "mCountries[position].toString()"+countries[position].toString());
				if (countries[position].toString().equals("1个月")) {
					periodId = 1;
				}else if(countries[position].toString().equals("2个月")){
					periodId = 2;
				}else if(countries[position].toString().equals("3个月")){
					periodId = 3;
				}else if(countries[position].toString().equals("4个月")){
					periodId = 4;
				}else if(countries[position].toString().equals("5个月")){
					periodId = 5;
				}else if(countries[position].toString().equals("6个月")){
					periodId = 6;
				}else if(countries[position].toString().equals("7个月")){
					periodId = 7;
				}else if(countries[position].toString().equals("8个月")){
					periodId = 8;
				}else if(countries[position].toString().equals("9个月")){
					periodId = 9;
				}else if(countries[position].toString().equals("10个月")){
					periodId = 10;
				}else if(countries[position].toString().equals("11个月")){
					periodId = 11;
				}else if(countries[position].toString().equals("12个月")){
					periodId = 12;
				}else if(countries[position].toString().equals("12个月以上")){
					periodId = 0;
				}else{
					periodId = -1;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/*  产品周期方法---end  */
	/* 在线储油主要方法---start */
	@Override
	public void doOnCreate() {
		// This dialog is closed by the GetList callback in initialize; the GetData callback never
		// closes it.
		DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// GetData with Type "00" is expected to return Periods, Provinces, Oils and Resources
		// under Data; a missing key throws JSONException, which the catch block turns into a
		// toast.
		String paramter = "{\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}";
		Log.i("info","省份(还未下载)https://app.oilcard.example/requesthandler.ashx?key="+paramter);
		InvokeHttpsService httpsService = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.oilcard.example/requesthandler.ashx", "key="+paramter,
				new IProcessServiceReturn() {
					// A null result stands for a connection failure; only a non-null reply is
					// parsed.
					public void process(String result) {
						// 连接失败
						if (result == null) {
							Toast.makeText(NewBuyCardActivity2.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
							.show();
						} else {
							try {
								Log.i("info", "省份https://app.oilcard.example/requesthandler.ashx?key="+paramter);
								JSONObject json = new JSONObject(result);
								// The reply must echo Action GetData and carry Result "0".
								// Otherwise its Message is shown, and the message "无效的Token" also
								// clears the stored token and opens the login screen before that
								// toast.
								if (json.getString("Action").equals("GetData")) {
									if ("0".equals(json.getString("Result"))) {
										JSONObject obj1 = json.getJSONObject("Data");
										JSONArray array = obj1.getJSONArray("Periods");
										//获取全局网页地址
										JSONObject obj2 = obj1.getJSONObject("Resources");
										// Nine resource URLs are copied into AppGlobal so other
										// screens can read them without repeating this request.
										String WxHost = obj2.getString("WxHost");
										String ECardUrl = obj2.getString("ECardUrl");
										String RulesUrl = obj2.getString("RulesUrl");
										String ManualUrl = obj2.getString("ManualUrl");
										String AboutUrl = obj2.getString("AboutUrl");
										String RegulationUrl = obj2.getString("RegulationUrl");
										String ContactUrl = obj2.getString("ContactUrl");
										String NoticeUrl = obj2.getString("NoticeUrl");
										String FAQUrl = obj2.getString("FAQUrl");
										appGlobal.setWxHost(WxHost);
										appGlobal.seteCardUrl(ECardUrl);
										appGlobal.setRulesUrl(RulesUrl);
										appGlobal.setManualUrl(ManualUrl);
										appGlobal.setAboutUrl(AboutUrl);
										appGlobal.setRegulationUrl(RegulationUrl);
										appGlobal.setContactUrl(ContactUrl);
										appGlobal.setNoticeUrl(NoticeUrl);
										appGlobal.setfAQUrl(FAQUrl);
										Log.i("info","array===="+array);
										// One slot more than Periods, for "全部". Example: Periods
										// [1,3,0] gives ["全部","1个月","3个月","12个月以上"]; the 0 becomes
										// "12个月以上", which SpnAll's listener maps back to periodId
										// 0.
										mCountries = new String[array.length()+1];
										for(int i=0;i<array.length()+1;i++ ) {
											if(i==0){
												mCountries[i] = "全部";//添加“全部”，默认选择
											}else {
												if(array.getInt(i-1)==0){
													mCountries[i] = "12个月以上";
												}else {
													mCountries[i] = array.getInt(i-1)+"个月";
												}
											}
											Log.i("info", "周期+++++++++++++++++++++"+mCountries[i]);
										}
										Log.i("info", "ss===="+mCountries.toString());
										for (int i = 0; i < mCountries.length; i++) {
											Log.i("info","ss===="+mCountries[i]);
										}
										JSONArray array2 = obj1.getJSONArray("Provinces");
										JSONArray array3 = obj1.getJSONArray("Oils");
										// The spinners are looked up and filled here;
										// find_and_modify_view comes last because it needs
										// mCountries, which was just filled.
										spnProvince2=(Spinner) findViewById(R.id.spnProvince2);//地区
										spnoil=(Spinner) findViewById(R.id.spnoil);//油品
										SpnData(spnProvince2, array2);//地区
										SpnData2(spnoil, array3);//油品
										find_and_modify_view();
									}else {
										if(json.getString("Message").equals("无效的Token")){
											Toast.makeText(NewBuyCardActivity2.this,"登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewBuyCardActivity2.this,NewLoginActivity.class);
											startActivity(intent);
										}
										Toast.makeText(NewBuyCardActivity2.this, json.getString("Message"), Toast.LENGTH_SHORT)
										.show();
									}

								} else {
									Toast.makeText(NewBuyCardActivity2.this, "返回数据非法", Toast.LENGTH_LONG)
									.show();
								}
							} catch (JSONException e) {
								System.out.println(result);
								Toast.makeText(NewBuyCardActivity2.this, "系统异常，请重试", Toast.LENGTH_LONG)
								.show();
							}

						}
					}

					//地区
					private void SpnData(Spinner spn, JSONArray array2) throws JSONException {
						// Index 0 pairs "" with "全部", so spinner position i always maps to
						// CodeList2.get(i). The adapter is rebuilt on each iteration, and the last
						// one holds every name. Both lists are fields that are appended to, not
						// cleared, so their indexes stay aligned only because each step adds to
						// both.
						List<Map<String, String>> provinces_list = new ArrayList<Map<String, String>>();
						CodeList2.add("");
						mList2.add("全部");
						for(int j=0; j<array2.length(); j++){
							JSONObject jsonObject2 = array2.getJSONObject(j);
							CodeList2.add(jsonObject2.getString("Id"));//获取字段Id
							mList2.add(jsonObject2.getString("Name"));//获取字段Name
							adapter12 = new ArrayAdapter<String>(NewBuyCardActivity2.this,
									android.R.layout.simple_spinner_item, mList2);
							adapter12.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spn.setAdapter(adapter12);
							adapter12.notifyDataSetChanged();
							Log.e("2size=", mList2.size()+"");
						}
						Log.i("info","array2===="+array2);
						Log.i("info","provinces_list===="+provinces_list);
						spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// Stored for GoToSearch and for the detail Intent; no request is
								// sent on selection.
								provinceId = CodeList2.get(position);
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}

					//油品
					private void SpnData2(Spinner spn, JSONArray array2) throws JSONException {
						// Oil codes start with "-1" for "全部", so Integer.parseInt yields -1 at
						// position 0; server Ids must be integer strings for the listener's parse
						// to succeed.
						CodeList.add("-1");
						mList.add("全部");
						for(int j=0; j<array2.length(); j++){
							JSONObject jsonObject2 = array2.getJSONObject(j);
							CodeList.add(jsonObject2.getString("Id"));//获取字段Id
							mList.add(jsonObject2.getString("Name"));//获取字段Name
							adapter11 = new ArrayAdapter<String>(NewBuyCardActivity2.this,
									android.R.layout.simple_spinner_item, mList);
							adapter11.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spn.setAdapter(adapter11);
							adapter11.notifyDataSetChanged();
							Log.e("2size=", mList.size()+"");
						}
						Log.i("info","array2===="+array2);
						spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								oilId =Integer.parseInt( CodeList.get(position));
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
				});
		// The default list request below depends on nothing this callback sets; it asks for page 1
		// with no filters.
		httpsService.execute();

		//初始化默认列表方法
		initialize(pageNumber);
	}
	/**
	 * Parallel lists: mList and CodeList hold oil names and Ids, mList2 and CodeList2 hold region
	 * names and Ids, each pair indexed by spinner position.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> CodeList = new ArrayList<String>();
	private List<String> mList2 = new ArrayList<String>();
	private List<String> CodeList2 = new ArrayList<String>();
	/* 在线储油主要方法---end */

// 初始化默认列表--start
private void initialize(int pageNumber){
		//给列表加适配器
		adapter2 = new BuyCardListAdapter(NewBuyCardActivity2.this, datas, listItemId);
		// A new adapter is created over the same datas on every call, taking listItemId as it
		// stands at that moment.
		lvDataId.setAdapter(adapter2);
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// The default GetList request carries only Page, so province, oil and period filters are
		// never applied here.
		String paramter2 = "{\"Controller\":\"Product\",\"Action\":\"GetList\",\"Page\":\""+pageNumber+"\"}";
		Log.i("info","(还未下载+++++++初始化产品列表+++++)https://app.oilcard.example/requesthandler.ashx?key="+paramter2);
		InvokeHttpsService httpsService2 = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.oilcard.example/requesthandler.ashx", "key="+paramter2,
				new IProcessServiceReturn() {
					// Closes the progress dialog before checking the result, so it disappears on
					// failure too.
					public void process(String result) {
						//关闭进度框
						DialogUtils.closeProgressDialog();
						// 连接失败
						if (result == null) {
							Toast.makeText(NewBuyCardActivity2.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
									.show();
						} else {

							try {
								Log.i("info", "查询https://app.oilcard.example/requesthandler.ashx?key="+paramter2);
								JSONObject json = new JSONObject(result);
								if (json.getString("Action").equals("GetList")) {
									if ("0".equals(json.getString("Result"))) {
										JSONObject obj1 = json.getJSONObject("Data");
										totalPage = obj1.getInt("TotalPage");
										JSONArray array = obj1.getJSONArray("List");
										// An empty page hides both paging buttons; any rows make
										// them visible again.
										if((array.length())==0){
											ToastUtils.ToastFailed(NewBuyCardActivity2.this, "没有查询到列表信息");
											gotoLastId.setVisibility(View.GONE);
											gotoNextId.setVisibility(View.GONE);
										}else{
											gotoLastId.setVisibility(View.VISIBLE);
											gotoNextId.setVisibility(View.VISIBLE);
										}
										Log.i("info", "array=="+"List"+"=="+array);
										List<NewBuyCardListBean> List = JSON.parseArray(array.toString(),NewBuyCardListBean.class);
										Log.i("info", "解析后=="+"List"+"=="+List);
												// Clearing and adding, instead of assigning a new
												// list, keeps the object adapter2 was built with.
												datas.clear();//在复写所有数据前，把集合先清空
												  datas.addAll(List);//Item Id用来取列表信息Details
												// Only the last assignment survives, leaving
												// listItemId equal to the final row's Id.
												for(int i=0;i<datas.size();i++){
													listItemId=datas.get(i).getId();
													Log.i("info", "a========"+listItemId);
												}
												Log.i("info", "解析后=="+"datas"+"=="+datas);
												adapter2.notifyDataSetChanged();
												Log.i("info", "==listItemId============"+listItemId);
										//定义tags为1表示首页推荐加载完毕，为0表示搜索加载完毕
										tags=1;
										// Committed together with tags=1 only on success, so a
										// failed request keeps the previous page number and mode.
										NewBuyCardActivity2.this.pageNumber=pageNumber;
										//调用自适应方法适应手机
										setHight(lvDataId, NewBuyCardActivity2.this);
										}else {
									if(json.getString("Message").equals("无效的Token")){
										Toast.makeText(NewBuyCardActivity2.this,"登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
										appGlobal.setToken("");
										Intent intent = new Intent(NewBuyCardActivity2.this,NewLoginActivity.class);
										startActivity(intent);
									}
									Toast.makeText(NewBuyCardActivity2.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(NewBuyCardActivity2.this, "返回数据非法", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {

							Toast.makeText(NewBuyCardActivity2.this, "系统异常，请重试！", Toast.LENGTH_LONG)
									.show();
						}

					}
				}
		});
		httpsService2.execute();
	}

	/**
	 * Rebuilds listOil from the Oils.List array in AppGlobal's base JSON, one OilBean per entry
	 * with Id as OType; a JSONException stops the fill partway and is printed.
	 */
	public void addOilTypeData(){
		try {
			JSONObject object = new JSONObject(appGlobal.getBaseJson());
			JSONArray oilArray = object.getJSONObject("Oils").getJSONArray("List");
			listOil.clear();
			for (int i = 0; i < oilArray.length(); i++) {
				OilBean  oilBean = new OilBean();
				JSONObject oilObject = oilArray.getJSONObject(i);
				String Oname = oilObject.getString("Name");
				String OType = oilObject.getString("Id");
				oilBean.setOType(OType);
				oilBean.setName(Oname);
				listOil.add(oilBean);
			}

			List<String> listName = new ArrayList<String>();
			listName.clear();
			for (int j = 0; j < listOil.size(); j++) {
				String name = listOil.get(j).getName();
				listName.add(name);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	//初始化默认列表--end

	/**根据条件进行查询-列表--start*/
	//点击搜索按钮方法
	public void SearchOil(View target){
		// A search always restarts at page 1 with the spinner selections current at the time of
		// the tap.
		pageNumber=1;
		GoToSearch(pageNumber);
	}
	//根据条件跳转页面方法
private void GoToSearch(int pageNumber){
		//给列表加适配器
		adapter2 = new BuyCardListAdapter(NewBuyCardActivity2.this, datas, listItemId);
		lvDataId.setAdapter(adapter2);
	DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		Log.i("info","--------------------------------------马上开始请求数据啦！!!");
		appGlobal = (AppGlobal) getApplicationContext();
		// Province is quoted while Oil and Period are bare numbers. Example: provinceId "", oilId
		// -1, periodId 3, page 1 gives Page "1", Province "", Oil -1, Period 3.
		String paramter = "{\"Controller\":\"Product\",\"Action\":\"GetList\",\"Page\":\""+pageNumber+"\",\"Province\":\""+provinceId+"\",\"Oil\":"+oilId+",\"Period\":"+periodId+"}";
		Log.i("info","(还未下载)https://app.oilcard.example/requesthandler.ashx?key="+paramter);
		InvokeHttpsService httpsService = new InvokeHttpsService(
				getApplicationContext(),
				"https://app.oilcard.example/requesthandler.ashx", "key="+paramter,
				new IProcessServiceReturn() {
					public void process(String result) {
						//关闭进度框
						DialogUtils.closeProgressDialog();
						// 连接失败
						if (result == null) {
							Toast.makeText(NewBuyCardActivity2.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
							.show();
						} else {
							try {
								Log.i("info", "查询https://app.oilcard.example/requesthandler.ashx?key="+paramter);
								JSONObject json = new JSONObject(result);
								if (json.getString("Action").equals("GetList")) {
									if ("0".equals(json.getString("Result"))) {
										JSONObject obj1 = json.getJSONObject("Data");
										totalPage = obj1.getInt("TotalPage");
										JSONArray  array = obj1.getJSONArray("List");
										// An empty reply first sets txtOver to a change-conditions
										// message; the size check further down overwrites it with
										// "没有查询到数据！".
										if((array.length())==0){
											ToastUtils.ToastFailed(NewBuyCardActivity2.this, "没有查询到列表信息");
											gotoLastId.setVisibility(View.GONE);
											gotoNextId.setVisibility(View.GONE);
											txtOver.setVisibility(View.VISIBLE);
											txtOver.setText("没有数据，请更换查询条件");
										}else {
											gotoLastId.setVisibility(View.VISIBLE);
											gotoNextId.setVisibility(View.VISIBLE);
										}
										Log.i("info", "array=="+"List"+"=="+array);
										List<NewBuyCardListBean> List = JSON.parseArray(array.toString(),NewBuyCardListBean.class);
										Log.i("info", "解析后=="+"List"+"=="+List);
										datas.clear();//在复写所有数据前，把集合先清空
										datas.addAll(List);//Item Id用来取列表信息Details
										for(int i=0;i<datas.size();i++){
											listItemId=datas.get(i).getId();
											Log.i("info", "a========"+listItemId);
										}
										// A page of 1 to 9 rows is treated as the last one: paging
										// buttons hidden and "数据加载完毕！" shown. For example, 7 rows
										// hides both buttons, while 10 or more hides txtOver
										// instead.
										if((datas.size()<10)&&(datas.size()!=0)){
											gotoLastId.setVisibility(View.GONE);
											gotoNextId.setVisibility(View.GONE);
											txtOver.setVisibility(View.VISIBLE);
											txtOver.setText("数据加载完毕！");
										} else {
											txtOver.setVisibility(View.GONE);
										}
										if((datas.size()==0)){
											txtOver.setVisibility(View.VISIBLE);
											txtOver.setText("没有查询到数据！");
										}
										Log.i("info", "解析后=="+"datas"+"=="+datas);
										adapter2.notifyDataSetChanged();
										Log.i("info", "==listItemId============"+listItemId);
										//定义tags为1表示首页推荐加载完毕，为0表示搜索加载完毕
										tags=0;
										// tags=0 makes paging call GoToSearch, which reads the
										// spinner fields again, so changing a spinner without
										// searching alters the filters for the next page.
										NewBuyCardActivity2.this.pageNumber=pageNumber;
										//调用自适应方法适应手机
										setHight(lvDataId, NewBuyCardActivity2.this);
									}else {
										if(json.getString("Message").equals("无效的Token")){
											Toast.makeText(NewBuyCardActivity2.this,"登陆超时，请重新登录！",Toast.LENGTH_SHORT).show();
											appGlobal.setToken("");
											Intent intent = new Intent(NewBuyCardActivity2.this,NewLoginActivity.class);
											startActivity(intent);
										}
										Toast.makeText(NewBuyCardActivity2.this, json.getString("Message"), Toast.LENGTH_SHORT)
										.show();
									}
								} else {
									Toast.makeText(NewBuyCardActivity2.this, "返回数据非法", Toast.LENGTH_LONG)
									.show();
								}
							} catch (JSONException e) {
								System.out.println(result);
								Toast.makeText(NewBuyCardActivity2.this, "系统异常，请重试", Toast.LENGTH_LONG)
								.show();
							}
						}
					}
				});
		httpsService.execute();
	}
	/**根据条件进行查询-列表--end*/

/**
 * 下一页方法
 */
	public  void  gotoNext(View target){
		// pageNumber is advanced only when the requested page loads, so a failed request leaves
		// it on the page still shown.
		if(pageNumber==totalPage){
			Toast.makeText(this, "已经到最后一页了哦！", Toast.LENGTH_SHORT).show();
		}else{
			//判断是否根据搜索条件进入gotoNext方法
			if(tags==1){
				//如果等于1页码加1相当于pagenumber++
				initialize(pageNumber+1);
			}else{
				//如果等于0的话就是根据搜索条件进入制定跳转页面的方法
				GoToSearch(pageNumber+1);
			}
		}
	}

	/**
	 * 上一页方法
	 */
public void  gotoLast(View target){
	// Mirrors gotoNext: page 1 is the lower bound, and tags chooses between the default loader and
	// the filtered one.
	if(pageNumber==1){
		Toast.makeText(this, "已经是第一页了哦！", Toast.LENGTH_SHORT).show();
	}else{
		if(tags==1){
			//如果等于1的话就是首页推荐列表跳转上一页
			initialize(pageNumber-1);
		}else{
			//如果等于0的话就是根据搜索条件进入跳转上一页的方法
			GoToSearch(pageNumber-1);
		}
	}
}

	//手机适配方法
	public static void setHight(ListView listView,Activity thisActivity){
		// Sizes the ListView to show every row at once: each row view is measured with unspecified
		// constraints, the heights are summed and 50dp is added. Example: 3 rows of 120px at
		// density 2.0 give 360 + 100 = 460px. It returns early when no adapter is set.
		ListAdapter listAdapter=listView.getAdapter();
		if(listAdapter==null){
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;// 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int totalHeight=0;
		int len=listAdapter.getCount();
		for(int i=0;i<len;i++){
			View listItem=listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight+=listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		params.height=(int) (totalHeight+50*density);
		listView.setLayoutParams(params);
	}

	/**
	 * Shows the "Name" value of each map in a new TextView; getCount reports 0 while no list is
	 * set, and getView builds a fresh view every time instead of reusing convertView.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private Context context;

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
			return (list != null) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (list != null && list.size() > 0) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(context);
			tv.setText(list.get(position).get("Name"));
			return tv;
		}
	}
}
