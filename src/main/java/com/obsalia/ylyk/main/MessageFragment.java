/*
 * Shows a four-page message screen: a ViewPager of four inflated layouts is tied to a RadioGroup
 * of four tab buttons. Checking a button moves the pager; selecting a page checks the matching
 * button, recolours the tab row and reloads that page. Pages 0 to 2 each fetch their list from the
 * same HTTPS handler with a GetMessage request that differs only in MessageType (01, 02, 03) and
 * in the JSON array read back. Every successful reply carries a Token that replaces the one in
 * AppGlobal, so each request sends the token returned by the one before. Page 3 loads nothing.
 */
package com.obsalia.ylyk.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyListAdapter;
import com.obsalia.ylyk.adapter.MyView3ListAdapter;
import com.obsalia.ylyk.adapter.MyViewReceiptListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.MyPagerAdapter;
import com.obsalia.ylyk.global.TPublic;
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

public class MessageFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

	private MyPagerAdapter adapter;
	/**
	 * view is the outer layout holding the tabs and the pager; view1 to view4 become pager pages 0
	 * to 3 in that order.
	 */
	private View view, view1, view2, view3, view4;
	private List<View> lists;
	private RadioGroup radioGroup;
	private RadioButton rbtn1, rbtn2, rbtn3, rbtn4;
	private ViewPager pager;
	private TextView textView1, textView2, textView3, textView4;
	private MyListAdapter listAdapter;
	private ListView listMessageOrder;
	/**
	 * Rows for page 0; initView1 replaces this list with a new one on every run, so reloading
	 * never appends to old rows.
	 */
	private List<Map<String, String>> datalist;
	private List<Map<String, String>> ChangeModeList;
	private ListView listSettlement;
	private List<Map<String, String>> settleList;
	private ListView listChangeMode;
	private ListView listSysInfo;
	private String Amount = "";
	private String OilType = "";
	private String AmountOfOil = "";
	private String tradeNo;
	private String CardNo;
	private String Count = "";
	private MyView3ListAdapter ModeAdapter ;
	private AppGlobal appGlobal;
	private String cardNo = "";
	private MyViewReceiptListAdapter receiptListAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle save) {
		// AppGlobal is read before anything else because every fetch takes its token and account
		// id from it.
		appGlobal = (AppGlobal) getActivity().getApplicationContext();
		// Login is checked first; only the logged-in branch inflates the outer layout and the four
		// pages and wires them up, while the other branch just shows a toast and opens
		// NewLoginActivity.
		if (TPublic.isUnlogined(getActivity())) {
			Toast.makeText(getActivity(), "请登陆后再查看具体信息", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(getActivity(),NewLoginActivity.class));

		}else {
			view = inflater.inflate(R.layout.fragment_message, container, false);
			// The four pages are all inflated up front with the container as layout parent but not
			// attached to it here.
			view1 = inflater.inflate(R.layout.message_view1, container, false);
			view2 = inflater.inflate(R.layout.message_view2, container, false);
			view3 = inflater.inflate(R.layout.message_view3, container, false);
			view4 = inflater.inflate(R.layout.message_view4, container, false);
			initView();
		}
		return view;
	}

	/**
	 * Binds the tab widgets, registers this fragment as both the RadioGroup and the pager
	 * listener, starts the page 0 fetch, then hands the four pages to MyPagerAdapter.
	 */
	public void initView() {
		textView1 = (TextView) view.findViewById(R.id.txt_Message_text1);
		textView2 = (TextView) view.findViewById(R.id.txt_Message_text2);
		textView3 = (TextView) view.findViewById(R.id.txt_Message_text3);
		textView4 = (TextView) view.findViewById(R.id.txt_Message_text4);
		rbtn1 = (RadioButton) view.findViewById(R.id.btn_Message_order);
		rbtn2 = (RadioButton) view.findViewById(R.id.btn_Message_check);
		rbtn3 = (RadioButton) view.findViewById(R.id.btn_Message_change);
		rbtn4 = (RadioButton) view.findViewById(R.id.btn_Message_system);
		radioGroup = (RadioGroup) view.findViewById(R.id.btn_Rg);
		pager = (ViewPager) view.findViewById(R.id.viewpager_Message);
		radioGroup.setOnCheckedChangeListener(this);
		pager.setOnPageChangeListener(this);
		// Page 0 is fetched here because it is the page shown first; the other pages are fetched
		// only when onPageSelected picks them.
		initView1();
		// The order of this list fixes the page indices that onCheckedChanged and onPageSelected
		// use: view1 is 0 and view4 is 3.
		lists = new ArrayList<View>();
		lists.add(view1);
		lists.add(view2);
		lists.add(view3);
		lists.add(view4);
		adapter = new MyPagerAdapter(lists, getActivity());
		pager.setAdapter(adapter);
	}

	/**
	 * Page 3 has nothing to load, so selecting it only changes the tab colours.
	 */
	private void initView4() {

	}

	/**
	 * Loads page 2 from the ChangeList array; each row keeps CardNo, CurrentMode, Mode, Status and
	 * DateTime.
	 */
	private void initView3() {
		listChangeMode = (ListView) view3.findViewById(R.id.lstView);
		// A new list and adapter are made on each call, so going back to page 2 drops the earlier
		// rows and fetches them again.
		ChangeModeList = new ArrayList<Map<String, String>>();
		ModeAdapter = new MyView3ListAdapter(ChangeModeList,
				getActivity());

		DialogUtils.showProgressDialog(getActivity(), "加载中..");
		String action = "GetMessage";
		String token = appGlobal.getToken();
		// With account A and token T the text reads
		// {"Action":"GetMessage","Account":"A","MessageType":"03","Token":"T"} and is sent as the
		// single form field key.
		String param = "{\"Action\":\"" + action + "\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"MessageType\":\"03\",\"Token\":\""
				+ token + "\"}";
		// 启动后台处理服务

		InvokeHttpsService httpsService = new InvokeHttpsService(
				getActivity(),
				"https://wx.fuelservice.example/RequestHandler.ashx",
				"key=" + param, new IProcessServiceReturn() {

					@Override
					public void process(String returnStr) {
						// The dialog is closed before any check so it goes away on every outcome;
						// a null reply stands for a failed request.
						DialogUtils.closeProgressDialog();
						if (returnStr == null) {
							Toast.makeText(getActivity(),
									"提交失败，可尝试重新操作",
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(returnStr);
							// getString throws JSONException for a missing key, so a reply without
							// Action, Result, Token or any row field ends in the catch below.
							if (json.getString("Action").equals(
									"GetMessage")) {
								if ("0".equals(json.getString("Result"))) {
									// The returned token is stored before rows are read, so the
									// next request from any page sends it.
									appGlobal.setToken(json.getString("Token"));
									JSONArray OrderList = json
											.getJSONArray("ChangeList");

									// An empty array still attaches the adapter and shows an empty
									// list.
									for (int i = 0; i < OrderList.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject orderInfo = OrderList
												.getJSONObject(i);

										// These locals shadow same-named fields, which this loop
										// leaves unchanged.
										String CardNo = orderInfo
												.getString("CardNo");
										String CurrentMode = orderInfo
												.getString("CurrentMode");
										String Mode = orderInfo
												.getString("Mode");
										String Status = orderInfo
												.getString("Status");
										String DateTime = orderInfo
												.getString("DateTime");

										map.put("CardNo", CardNo);
										map.put("CurrentMode", CurrentMode);
										map.put("Mode", Mode);
										map.put("Status", Status);
										map.put("DateTime", DateTime);

										ChangeModeList.add(map);
									}
									// The adapter is attached only after the whole array is
									// copied; an exception part way through the loop skips this
									// step.
									listChangeMode
											.setAdapter(ModeAdapter);
									ModeAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(),
											json.getString("Message"),

											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(),
										"返回数据非法", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							System.out.println(returnStr);
							Toast.makeText(getActivity(),
									"返回数据解析失败",

									Toast.LENGTH_LONG).show();
						}

					}
				});
		httpsService.execute();

	}

	/**
	 * Same flow as initView3 but with MessageType 02, reading the SmtList array whose entries
	 * carry Step1 to Step4.
	 */
	private void initView2() {
		listSettlement = (ListView) view2.findViewById(R.id.lstView);
		settleList = new ArrayList<Map<String, String>>();
		receiptListAdapter = new MyViewReceiptListAdapter(settleList, getActivity());
		DialogUtils.showProgressDialog(getActivity(), "加载中..");
		String action = "GetMessage";
		String token = appGlobal.getToken();
		String param = "{\"Action\":\"" + action + "\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"MessageType\":\"02\",\"Token\":\""
				+ token + "\"}";
		String url = "https://wx.fuelservice.example/RequestHandler.ashx";
		Log.e("TAG", "---" + url);
		// 启动后台处理服务

		InvokeHttpsService httpsService = new InvokeHttpsService(
				getActivity(),
				"https://wx.fuelservice.example/RequestHandler.ashx",
				"key=" + param, new IProcessServiceReturn() {

					@Override
					public void process(String returnStr) {
						DialogUtils.closeProgressDialog();
						if (returnStr == null) {
							Toast.makeText(getActivity(),
									"提交失败，可尝试重新操作",
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(returnStr);

							if (json.getString("Action").equals(
									"GetMessage")) {

								if ("0".equals(json.getString("Result"))) {
									appGlobal.setToken(json.getString("Token"));

									JSONArray OrderList = json
											.getJSONArray("SmtList");

									for (int i = 0; i < OrderList.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject orderInfo = OrderList
												.getJSONObject(i);

										String step1 = orderInfo
												.getString("Step1");
										String Step2 = orderInfo
												.getString("Step2");
										String Step3 = orderInfo
												.getString("Step3");
										String Step4 = orderInfo
												.getString("Step4");

										map.put("Step1", step1);
										map.put("Step2", Step2);
										map.put("Step3", Step3);
										map.put("Step4", Step4);
										settleList.add(map);
									}
									// As on page 2, a missing Step key in any entry jumps to the
									// catch before this adapter is attached.
									listSettlement
											.setAdapter(receiptListAdapter);
									receiptListAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(),
											json.getString("Message"),

											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(),
										"返回数据非法", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							System.out.println(returnStr);
							Toast.makeText(getActivity(),
									"返回数据解析失败",

									Toast.LENGTH_LONG).show();
						}

					}
				});
		httpsService.execute();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each tab button to its pager index; the page change that follows reaches
		// onPageSelected, which does the loading.
		switch (checkedId) {
		case R.id.btn_Message_order:
			pager.setCurrentItem(0);
			break;
		case R.id.btn_Message_check:
			pager.setCurrentItem(1);
			break;
		case R.id.btn_Message_change:
			pager.setCurrentItem(2);
			break;
		case R.id.btn_Message_system:
			pager.setCurrentItem(3);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Called for both swipes and tab clicks: all highlights are cleared first so only the
		// chosen tab ends up coloured.
		resetColor();
		switch (arg0) {
		case 0:
			textView1.setBackgroundColor(Color.parseColor("#FFFF4a00"));
			rbtn1.setTextColor(Color.parseColor("#FFFF4a00"));
			// Checking the button keeps the RadioGroup in step with a swipe, so the two listeners
			// always agree on the current tab.
			rbtn1.setChecked(true);
			// Each selection reruns the page's fetch, so every visit shows the progress dialog and
			// rebuilds the list.
			initView1();
			break;
		case 1:
			textView2.setBackgroundColor(Color.parseColor("#FFFF4a00"));
			rbtn2.setTextColor(Color.parseColor("#FFFF4a00"));
			rbtn2.setChecked(true);

			initView2();

			break;
		case 2:
			textView3.setBackgroundColor(Color.parseColor("#FFFF4a00"));
			rbtn3.setTextColor(Color.parseColor("#FFFF4a00"));
			rbtn3.setChecked(true);
			initView3();
			break;
		case 3:
			textView4.setBackgroundColor(Color.parseColor("#FFFF4a00"));
			rbtn4.setTextColor(Color.parseColor("#FFFF4a00"));
			rbtn4.setChecked(true);
			initView4();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets every tab indicator to transparent and every button text to the opaque black given, so
	 * onPageSelected can then mark just one.
	 */
	public void resetColor() {
		textView1.setBackgroundColor(Color.TRANSPARENT);
		textView2.setBackgroundColor(Color.TRANSPARENT);
		textView3.setBackgroundColor(Color.TRANSPARENT);
		textView4.setBackgroundColor(Color.TRANSPARENT);
		rbtn1.setTextColor(Color.parseColor("#FF000000"));
		rbtn2.setTextColor(Color.parseColor("#FF000000"));
		rbtn3.setTextColor(Color.parseColor("#FF000000"));
		rbtn4.setTextColor(Color.parseColor("#FF000000"));
	}

	/**
	 * Loads page 0 from the OrderList array; each row keeps CardNo, TradeNo, Amount and DateTime.
	 * initView calls it at start and onPageSelected calls it again whenever page 0 is chosen.
	 */
	private void initView1() {
		listMessageOrder = (ListView) view1.findViewById(R.id.message1);
		datalist = new ArrayList<Map<String, String>>();
		// Unlike the other pages' adapters, this one is also given AppGlobal.
		listAdapter = new MyListAdapter(getActivity(),datalist,appGlobal);
		DialogUtils.showProgressDialog(getActivity(), "加载中..");
		String action = "GetMessage";
		String token = appGlobal.getToken();
		// Only MessageType 01 sets this request apart from those of pages 1 and 2.
		String param = "{\"Action\":\"" + action + "\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"MessageType\":\"01\",\"Token\":\""
				+ token + "\"}";
		// 启动后台处理服务

		InvokeHttpsService httpsService = new InvokeHttpsService(
				getActivity(),
				"https://wx.fuelservice.example/RequestHandler.ashx",
				"key=" + param, new IProcessServiceReturn() {

					@Override
					public void process(String returnStr) {
						DialogUtils.closeProgressDialog();
						if (returnStr == null) {
							Toast.makeText(getActivity(),
									"提交失败，可尝试重新操作",
									Toast.LENGTH_LONG).show();
							return;
						}
						try {
							JSONObject json = new JSONObject(returnStr);
							if (json.getString("Action").equals(
									"GetMessage")) {
								if ("0".equals(json.getString("Result"))) {
									// The new token is saved first, so it is kept even if a later
									// row fails to parse.
									appGlobal.setToken(json.getString("Token"));
									JSONArray OrderList = json
											.getJSONArray("OrderList");

									for (int i = 0; i < OrderList.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject orderInfo = OrderList
												.getJSONObject(i);

										String CardNo = orderInfo
												.getString("CardNo");
										String TradeNo = orderInfo
												.getString("TradeNo");
										String Amount = orderInfo
												.getString("Amount");
										String DateTime = orderInfo
												.getString("DateTime");

										map.put("CardNo", CardNo);
										map.put("TradeNo", TradeNo);
										map.put("Amount", Amount);
										map.put("DateTime", DateTime);
										datalist.add(map);
									}
									listMessageOrder.setAdapter(listAdapter);
									listAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity().getApplication(),
											json.getString("Message"),

											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(),
										"返回数据非法", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							System.out.println(returnStr);
							Toast.makeText(getActivity(),
									"返回数据解析失败",

									Toast.LENGTH_LONG).show();
						}

					}
				});
		httpsService.execute();
	}
}
