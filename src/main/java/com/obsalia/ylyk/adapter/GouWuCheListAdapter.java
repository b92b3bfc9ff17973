/*
 * Binds ShoppingCartBean rows to checkable list rows and keeps running money and oil totals in
 * fields that every row's checkbox listener adds to or subtracts from, writing the results into
 * the TextViews the caller passes in. Each row's delete button sends a Remove request through
 * InvokeHttpsService. When that succeeds, it unchecks the shown rows, zeroes the totals and chains
 * a List request. The List reply replaces datas in place, refreshes the global id list and calls
 * setHight to resize the list and its container. Because getView resets every bound row to
 * unchecked, each rebind starts the selection and its sums from nothing.
 */
package com.obsalia.ylyk.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.NewBuyCardActivity;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.ShoppingCartBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.main.ShoppingCartActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GouWuCheListAdapter extends BaseAdapter {
	/**
	 * Fixed amount taken off count when the payment text is written; with count 150 a check shows
	 * "140.0".
	 */
	int ele=10;
	public Handler handler;
	private LinearLayout llShoppingMain;
	/**
	 * Field shared by the listeners of all rows, so the halving in onCheckedChanged runs once per
	 * adapter instance, not once per row.
	 */
	private int ii=0;

	public boolean isOk;
	private ShoppingCartActivity shoppingCartActivity;
	Button btndel;
	/**
	 * Ids of the rows from the last List reply; the same list object is cleared, refilled and
	 * handed to AppGlobal.setsIds on each reload.
	 */
	private ArrayList<Integer>  sIds=new ArrayList<Integer>();
	private ScrollView slShoppingMain;
	private LinearLayout linearLayoutId;
	/**
	 * Holder of the row bound most recently; as a field it is overwritten by every getView call.
	 */
	ViewHolder vHolder = null;
	// 定义线程池子
	private Executor et = Executors.newFixedThreadPool(3);
	private TextView total;// 总计
	private TextView txtTotalOil;
	private TextView realityPay;// 实际支付
	private TextView ElectronicDiscountMoneyId;

	/**
	 * The caller's views and list are kept by reference, so later writes and in-place list changes
	 * show up on the caller's screen and data.
	 */
	private Context context;// 上下文环境
	private List<ShoppingCartBean> datas;
	private ListView lvShoppingView;
	private AppGlobal appGlobal;
	/**
	 * Row count saved just before a reload clears datas; setHight logs it.
	 */
	int cnts;
	/**
	 * Overwritten with the id of each row as it is bound, so it holds the id of the last row
	 * bound.
	 */
	private int id;

	/**
	 * Only stores references; at the log below count is still its default of 0.
	 */
	public GouWuCheListAdapter(Context context, List<ShoppingCartBean> datas,
			TextView total, TextView txtTotalOil,
			TextView ElectronicDiscountMoneyId, TextView realityPay,
			ListView lvShoppingView, ShoppingCartActivity shoppingCartActivity,
			LinearLayout linearLayoutId, LinearLayout llShoppingMain, ScrollView slShoppingMain) {
		this.context = context;
		this.datas = datas;
		this.total = total;
		this.txtTotalOil = txtTotalOil;
		this.realityPay = realityPay;
		this.lvShoppingView = lvShoppingView;
		this.shoppingCartActivity = shoppingCartActivity;
		this.llShoppingMain = llShoppingMain;
		this.slShoppingMain=slShoppingMain;
		this.linearLayoutId = linearLayoutId;
		this.ElectronicDiscountMoneyId = ElectronicDiscountMoneyId;
		Log.e("count", count + "");
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the beans, so they are server ids rather than list positions.
		return datas.get(position).getId();
	}

	/**
	 * count is the sum of getAmount and toOil the sum of parsed getAmountOfOil over rows checked
	 * since the last reset; the listeners of every row share both, and both are zeroed after a
	 * delete and after a reload.
	 */
	private double count;
	private double toOil;
	private double reacount;
	private double  totalaPay;
	private  double totalMoney;
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A holder is created once per inflated view and stored as its tag, so recycled views skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gouwuche_list_info, null);
			vHolder = new ViewHolder();
			vHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBoxId1);
			vHolder.Name = (TextView) convertView.findViewById(R.id.Name);
			vHolder.LimitOfMonth = (TextView) convertView
					.findViewById(R.id.LimitOfMonth);
			vHolder.Period = (TextView) convertView.findViewById(R.id.Period);
			vHolder.AmountOfOil = (TextView) convertView
					.findViewById(R.id.AmountOfOil);
			vHolder.Coupon = (TextView) convertView.findViewById(R.id.Coupon);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.Amount);
			vHolder.Discount = (TextView) convertView
					.findViewById(R.id.Discount);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// The delete button is not in the holder, so it is looked up on every bind.
		btndel = (Button) convertView.findViewById(R.id.btndel);

		Log.i("info", "适配器中==datas==" + datas);
		// On a recycled view the listener from its previous binding is still attached here, so
		// unchecking a checked box fires that listener for its old position and subtracts that row
		// before the new listener is set below.
		vHolder.checkBox.setChecked(false);
		// Every bind clears the bean's checked flag, so notifyDataSetChanged drops the whole
		// selection.
		datas.get(position).setChecked(false);
		vHolder.Name.setText(datas.get(position).getName());
		vHolder.LimitOfMonth.setText(datas.get(position).getLimit() + "L");
		vHolder.Period.setText(datas.get(position).getPeriod() + "");
		vHolder.AmountOfOil.setText(datas.get(position).getAmountOfOil() + "");
		vHolder.Coupon.setText(datas.get(position).getCoupon() + "");
		vHolder.Amount.setText(datas.get(position).getAmount() + "");
		vHolder.Discount.setText(datas.get(position).getDiscount() + "");
		id = datas.get(position).getId();
		
		Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
		Log.i("info", "adapter中==id==" + id);
		Log.e("info", count+ "");
				// The listener captures the final position and reads datas.get(position) when it
				// fires, so it sees whatever bean sits at that index after an in-place reload.
				vHolder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean arg1) {
								// 首次勾选时先将累计金额和油量减半
								if(ii==0)
								{
								// With count 300 and toOil 80, the first toggle turns them into
								// 150 and 40 before this row's amounts are applied.
								count=count/2;
								toOil=toOil/2;
								ii++;
								}
								appGlobal = (AppGlobal) context
										.getApplicationContext();

								// Unchecking subtracts the row's amount and oil; parseDouble
								// throws NumberFormatException on a non-numeric AmountOfOil, and
								// nothing here catches it.
								if (arg1 == false) {
									
									datas.get(position).setChecked(false);
									// 当CheckBox如果是false，说明是取消状态
									Log.i("zjm",
											"s_position:" + position
													+ "   arg:"
													+ arg1);
									Log.e("------", "旧count" + count);
									count -= datas.get(position).getAmount();
									
									// With count 500, toOil 120, amount 200 and oil "50", the
									// texts become "300.0" and "70.0L".
									toOil-=Double.parseDouble(datas.get(position).getAmountOfOil());
									Log.e("------", "新count" + count);
									total.setText(count + "");
									txtTotalOil.setText(toOil + "L");
									// The global oil total is rewritten on every toggle, so it
									// follows toOil.
									appGlobal.setTotalOil(toOil);
									Log.e("------", datas.get(position).getAmount()
										+ "");
									
									// The payment is floored at zero: count 6 with ele 10 gives
									// max(-4, 0), shown as "0.0".
									realityPay.setText(Math.max(count - ele, 0) + "");
								} else {
									
									datas.get(position).setChecked(true);
									// 当CheckBox如果是true，说明是选中状态
									Log.i("zjm",
										"Us_position:" + position
												+ "   arg:"
												+ arg1);
									Log.e("++++++", "旧count" + count);
									// Checking mirrors the unchecked branch with additions; with
									// count 300 the payment shows "290.0".
									count += datas.get(position).getAmount();
									toOil+=Double.parseDouble(datas.get(position).getAmountOfOil());
									Log.e("+++++++", "新count" + count);
									total.setText(count + "");
									txtTotalOil.setText(toOil + "L");
									appGlobal.setTotalOil(toOil);
									Log.e("++++++", datas.get(position).getAmount()
											+ "");
									
									realityPay.setText(count - ele + "");

								}

							}

						});


				// Deleting shows a progress dialog, builds the Remove request from the account id,
				// customer id, row id and token, and sends it as a "key=" parameter.
				btndel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
					Log.i("info", "adapter中==id========================="
							+ datas.get(position).getId());
					for(int i=0;i<position;i++)
					{
					}
					DialogUtils.showProgressDialog(context, "正在删除，请稍候...");
							// 加载获取数据
							Log.i("info", "--------------------------------------马上开始删除啦！!!!");
							appGlobal = (AppGlobal) context
									.getApplicationContext();
							// 拼装查询的数据
							String paramter = "{\"Controller\":\"ShoppingCart\",\"Action\":\"Remove\",\"Account\":\""
									+ appGlobal.getAccountId()
									+ "\",\"CustomerId\":\""
									+ appGlobal.getCustomerId()
									+ "\",\"Id\":\""
									+ datas.get(position).getId()
									+ "\",\"Token\":\""
									+ appGlobal.getToken()
									+ "\"}";
							Log.i("info", "(还未下载)https://shop.example/requesthandler.ashx");
							// The callback gets null when the request fails; otherwise it gets a
							// JSON reply with Action and Result, where Result "0" means success
							// and any other Result shows the server's Message.
							InvokeHttpsService httpsService = new InvokeHttpsService(
									context, "https://shop.example/requesthandler.ashx", "key="
											+ paramter, new IProcessServiceReturn() {
											//上下文, 需要访问的URL, 需要传递的参数
										@Override
										public void process(String s) {
											DialogUtils.closeProgressDialog();// 关闭正在加载的进度条
											if (s == null) {
												Toast.makeText(context, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
														.show();
											} else {
												try {
													JSONObject myObject = new JSONObject(
															s);
													// getString throws JSONException when a key is
													// missing, and the catch below turns that into a
													// parse-failure toast that includes the exception
													// message.
													if (myObject.getString("Action")
															.equals("Remove")) {
														if ("0".equals(myObject
																.getString("Result"))){
														// Totals are cleared because the reload rebinds
														// every row unchecked, so no checked amounts remain
														// to sum.
														// The shown rows are unchecked first, so their
														// listeners subtract before the totals are cleared.
														for (int i = 0; i < lvShoppingView.getChildCount(); i++) {
															Object tag = lvShoppingView.getChildAt(i).getTag();
															if (tag instanceof ViewHolder) {
																((ViewHolder) tag).checkBox.setChecked(false);
															}
														}
														count = 0;
														toOil=0;
														Toast.makeText(context, "商品已经成功删除", Toast.LENGTH_SHORT).show();
														// 加载获取数据
										 				DialogUtils.showProgressDialog(
										 						context, "正在查询数据，请稍候...");
										 				Log.i("info",
										 						"--------------------------------------马上开始请求数据啦！!!!");
										 				// The List request sends getLoginName as Account,
										 				// whereas Remove sends getAccountId.
										 				appGlobal = (AppGlobal) context
										 						.getApplicationContext();
										 				// 拼装查询的数据
										 				String paramter = "{\"Controller\":\"ShoppingCart\",\"Action\":\"List\",\"Account\":\""
										 						+ appGlobal.getLoginName()
										 						+ "\",\"CustomerId\":\""
										 						+ appGlobal.getCustomerId()
										 						+ "\",\"Token\":\""
										 						+ appGlobal.getToken()
										 						+ "\"}";
										 				Log.i("info",
										 						"(还未下载)https://shop.example/requesthandler.ashx");
										 				// Chained inside the Remove success path, so the
										 				// list is fetched again only after the server
										 				// confirms the removal.
										 				InvokeHttpsService httpsService = new InvokeHttpsService(
										 						context,
										 						"https://shop.example/requesthandler.ashx",
										 						"key=" + paramter,
										 						new IProcessServiceReturn() {
										 							@Override
										 							public void process(
										 									String s) {
										 								DialogUtils
										 										.closeProgressDialog();// 关闭正在加载的进度条
										 								if (s == null) {
										 									Toast.makeText(
										 											context,
										 											"请求失败，可尝试重新操作",
										 											Toast.LENGTH_LONG)
										 											.show();
										 								} else {
										 									try {
										 										Log.i("info",
										 												"查询https://shop.example/requesthandler.ashx");
										 										JSONObject myObject = new JSONObject(
										 												s);
										 										if (myObject.getString(
										 												"Action")
										 												.equals("List")) {
										 											if ("0".equals(myObject
										 													.getString("Result"))) {
										 												JSONObject firstJsonObject = myObject
										 														.getJSONObject("Data");
										 												JSONArray ShoppingData = firstJsonObject
										 														.getJSONArray("ShoppingData");
										 												// The value is discarded, but getString still throws
										 												// when IsBuyCard is absent, which sends the whole
										 												// reply to the catch.
										 												firstJsonObject
										 														.getString("IsBuyCard");
										 												// An empty cart hides the main layout, swaps the
										 												// scroll background and offers a dialog: the
										 												// positive button opens NewBuyCardActivity and the
										 												// negative one opens MainActivity. The code below
										 												// still runs and clears datas.
										 												if(ShoppingData.length()==0)
										 												{
										 													llShoppingMain.setVisibility(View.GONE);
										 													slShoppingMain.setBackgroundResource(R.drawable.shopping_trolley2);
										 													//alert
										 													 AlertDialog.Builder
										 												        dialog = new AlertDialog.Builder(context);
										 												        dialog
										 												                .setTitle("温馨提示：")
										 												                .setMessage("您的购物车空空的，先去购物吧")
										 												                .setPositiveButton(
										 												                        "去购物",
										 												                        new DialogInterface.OnClickListener() {
																							
										 												                            @Override
										 												                            public void onClick(
										 												                                    DialogInterface dialog,
										 												                                    int which) {
										 												                            	Intent intent = new Intent(context,NewBuyCardActivity.class);
										 												                            	context.startActivity(intent);
																							}})
										 												                .setNegativeButton(
										 												                        "取消",
										 												                        new DialogInterface.OnClickListener() {
																							
										 												                            @Override
										 												                            public void onClick(
										 												                                    DialogInterface dialog,
										 												                                    int which) {
										 												                            	Intent intent = new Intent(context,MainActivity.class);
										 												                            	context.startActivity(intent);
										 												                            }})
										 												                .show();
										 													
										 												}else{
										 													llShoppingMain.setVisibility(View.VISIBLE);
										 												}
																					
										 												Log.i("info", "array==List==" + ShoppingData);
										 												// fastjson maps each array element onto
										 												// ShoppingCartBean by field name.
										 												List<ShoppingCartBean> list = JSON.parseArray(ShoppingData.toString(), ShoppingCartBean.class);
										 												Log.i("info", "解析后==List==" + list);
										 												cnts=datas.size();
										 												// Clearing and refilling keeps the caller's list
										 												// object, and AppGlobal.setDat receives that same
										 												// object.
										 												datas.clear();
										 												datas.addAll(list);
										 												appGlobal.setDat(datas);
										 												Log.i("info", "解析后==datas==" + String.valueOf(datas));
										 												
										 												// Rebinding unchecks the rows; the totals are zeroed
										 												// after the notify and the texts are set to "0",
										 												// while realityPay is left as it was.
										 												notifyDataSetChanged();
										 												count = 0;
										 												toOil = 0;
										 												sIds.clear();
										 												for (ShoppingCartBean g : list) {
										 													sIds.add(g.getId());
										 												}
										 												appGlobal.setsIds(sIds);
										 												total.setText("0");
										 												txtTotalOil.setText("0");
										 												// The list is resized only after datas holds the new
										 												// rows, because setHight multiplies by the adapter's
										 												// count.
										 												setHight(lvShoppingView,linearLayoutId,shoppingCartActivity);
										 											} else {
										 												// A Message equal to the fixed invalid-token text
										 												// gets a login-timeout toast; any other failure
										 												// shows a generic toast followed by the server's
										 												// Message.
										 												if (myObject
										 														.getString(
										 																"Message")
										 														.equals("无效的Token")) {
										 													Toast.makeText(
										 															context,
										 															"登陆超时，请重新登录！",
										 															Toast.LENGTH_SHORT)
										 															.show();
										 												} else {
										 													Toast.makeText(
										 															context,
										 															"没有查到列表信息",
										 															Toast.LENGTH_SHORT)
										 															.show();
										 													Toast.makeText(
										 															context,
										 															TPublic.getJsonText(
										 																	myObject,
										 																	"Message"),
										 															Toast.LENGTH_SHORT)
										 															.show();
										 												}
										 											}
										 										} else {
										 											Toast.makeText(
										 													context,
										 													"返回数据非法",
										 													Toast.LENGTH_LONG)
										 													.show();
										 										}
										 									} catch (JSONException ex) {
										 										// The raw reply is printed so that unparseable data
										 										// can be seen in the log.
										 										System.out.println(s);
										 										Toast.makeText(context,
										 												"系统异常，请稍后重试",
										 												Toast.LENGTH_LONG)
										 												.show();
										 									}

										 								}
										 							}
										 						});
										 				// Starts the List request; the notify below runs at
										 				// once, before its reply arrives, and rebinds the
										 				// current rows.
										 				httpsService.execute();
														notifyDataSetChanged();
													}else {
														Toast.makeText(
																context,
																TPublic.getJsonText(
																		myObject,
																		"Message"),
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
														Toast.makeText(
																context,
																"返回数据非法",
																Toast.LENGTH_LONG)
																.show();
												}

											} catch (JSONException ex) {
												System.out.println(s);
												Toast.makeText(context,
														"返回数据解析失败" + ex.getMessage(),
														Toast.LENGTH_LONG).show();
											}

										}

									}
								});
						// Starts the Remove request; all later work happens in its callback.
						httpsService.execute();
					}
				});

		return convertView;
	
	}

	/**
	 * Keeps the views looked up for one inflated row so that recycled rows can be bound without
	 * searching the layout again.
	 */
	class ViewHolder {
		TextView OilName;
		TextView Period;
		TextView LimitOfMonth;
		TextView Coupon;
		TextView Discount;
		TextView AmountOfOil;
		TextView Amount;
		TextView Name;
		TextView Id;

		CheckBox checkBox;

	}
	
	/**
	 * Sizes the list and its container from the row count and the height of its first
	 * row. It does nothing when there is no adapter or no row.
	 */
	public void setHight(ListView listView,LinearLayout linearLayoutId,Activity thisActivity){
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			Log.e("isNull?", "ddddddd");
			return;
		}
		// 列表为空时没有可测量的条目
		if (listAdapter.getCount() == 0) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		Log.i("info", "cnts+++++++++++"+cnts);
		// Only the first row is measured; measure(0, 0) passes UNSPECIFIED for both dimensions, so
		// the row reports its natural size, and every row is assumed to be that height.
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0);
		// The new height is the row height times the row count, plus dividers, plus 50 × density.
		// For example, 4 rows of 120 with no dividers give 480 + 50 × density.
		int totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount()
				+ listView.getDividerHeight() * (listAdapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// The cast needs linearLayoutId's parent to be a LinearLayout; otherwise it throws
		// ClassCastException.
		LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) linearLayoutId.getLayoutParams();
		// The list and its container get the same height; with 480 of rows and density 2 both
		// become 580.
		params.height = (int) (totalHeight+50*density); 
		params2.height=(int)(totalHeight+50*density);
		listView.setLayoutParams(params); 
		linearLayoutId.setLayoutParams(params2);
	} 
}
