/*
 * Shows OrderListBean1 orders with number, type, payment state, amounts and time, and gives each
 * row a detail button and a pay button. The detail button builds an OrderDetails request string
 * and hands it, along with the order id, to MyOrderInfoActivity. For an unpaid order, the pay
 * button posts a WxPay request through InvokeHttpsService. On success it stores the card kind and
 * the oil total in AppGlobal, then opens ShoppingPayActivity with the trade number and amount. The
 * application object must be an AppGlobal.
 */
package com.obsalia.ylyk.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.OrderListBean1;
import com.obsalia.ylyk.main.MyOrderInfoActivity;
import com.obsalia.ylyk.main.ShoppingPayActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListAdapter extends BaseAdapter {
	private List<OrderListBean1> datas;
	private Context context;
	private AppGlobal appGlobal;
	private Executor et;
	/**
	 * This field is overwritten with the id of each row as it is bound. The click handlers do not
	 * use it; they read the id from datas by position.
	 */
	private int id;
	private Button btnDetail;
	private Button btngoPay;
	private String BuyCardState;

	public MyOrderListAdapter(Context context, List<OrderListBean1> data, int listItemId) {
		super();
		et = Executors.newFixedThreadPool(3);
		this.context = context;
		this.datas = data;
		this.id = listItemId;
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
		// Item ids are the order ids from the bean, not list positions.
		return datas.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast throws ClassCastException unless the app's Application class is AppGlobal.
		appGlobal = (AppGlobal) context.getApplicationContext();

		ViewHolder vHolder;

		if (convertView == null) {
			// Inflating with a null parent means the layout_* attributes on the XML root are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_orderquery, null);
			vHolder = new ViewHolder();
			vHolder.OrderNo = (TextView) convertView.findViewById(R.id.txt_OrderNo);
			vHolder.OrderType = (TextView) convertView.findViewById(R.id.txt_OrderType);
			vHolder.State = (TextView) convertView.findViewById(R.id.txt_State);
			vHolder.Amount = (TextView) convertView.findViewById(R.id.txt_Amount);
			vHolder.Discount = (TextView) convertView.findViewById(R.id.txt_Discount);
			vHolder.Coupon = (TextView) convertView.findViewById(R.id.txt_Coupon);
			vHolder.DateTime = (TextView) convertView.findViewById(R.id.txt_DateTime);
			vHolder.btngotoPay = (Button)convertView.findViewById(R.id.btngotoPay);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		//点击后的详情按钮
		btnDetail = (Button) convertView.findViewById(R.id.btnDetail);
		btngoPay = (Button)convertView.findViewById(R.id.btngotoPay);

		Log.i("info", "适配器中==datas==" + datas);
		//设置订单类型等
		vHolder.OrderNo.setText(datas.get(position).getOrderNo() + "");
		vHolder.OrderType.setText(datas.get(position).getOrderType() + "");
		
		//判断是否支付
		if((datas.get(position).getState()+"").equals("00")){
			
			vHolder.State.setText("未支付");
			vHolder.btngotoPay.setText("去支付");
		}else {
			vHolder.State.setText("已支付");
				
			vHolder.btngotoPay.setText("已支付");
		}
				
		vHolder.Amount.setText(datas.get(position).getAmount() + "元");
		// A null discount shows as "0元". The coupon has no such guard, so a null coupon shows as
		// "null元".
		if(datas.get(position).getDiscount()!=null){
		vHolder.Discount.setText(datas.get(position).getDiscount() + "元");
		}else {
		vHolder.Discount.setText(  "0"+ "元");
		}
		vHolder.Coupon.setText(datas.get(position).getCoupon() + "元");
		vHolder.DateTime.setText(datas.get(position).getDateTime() + "");
		
		//获取订单id，用来做详情的依据
		Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
		id = datas.get(position).getId();
		Log.i("info", "adapter中==id==" + id);

		// 点击了详情
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String mPara;
				Log.i("info", "adapter中==id=========================" + datas.get(position).getId());
				System.out.println(datas.get(position).getId());
			
				// This request body carries the account, customer id, order id and token. It is
				// not sent from here; it is passed to MyOrderInfoActivity as the "info" extra,
				// with the numeric id as "iid".
				mPara = "{\"Controller\":\"Business\",\"Action\":\"OrderDetails\"," + "\"Account\":\""
						+ ((AppGlobal) context.getApplicationContext()).getAccountId()+"\","
						+ "\"CustomerId\":\"" + ((AppGlobal) context.getApplicationContext()).getCustomerId()+"\","
						+ "\"Id\":\"" + datas.get(position).getId() +"\","
						+ "\"Token\":\"" + ((AppGlobal) context.getApplicationContext()).getToken() + "\"}";
				

				//把id和info传给下一个界面
				int iid = datas.get(position).getId();
				Log.i("info", "详情接口"+ mPara);
				Intent intent = new Intent(context, MyOrderInfoActivity.class);
				intent.putExtra("info", mPara);
				intent.putExtra("iid", iid);
				context.startActivity(intent);
			}
		});
		
		
		
		btngoPay.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View view) {
				
				// The paid check reads the button's own label, which binding sets to 已支付 for any
				// state other than "00". The label text and the state test must therefore stay in
				// step.
				if((((Button) view).getText()).equals("已支付")){
					Toast.makeText(context, "不能重复支付", Toast.LENGTH_SHORT).show();
					
				}else {
					//提交订单后跳转到支付界面
					DialogUtils.showProgressDialog(context, "正在进行提交...");
					String param = "{\"Controller\":\"Buying\",\"Action\":\"WxPay\",\"Account\":\""
							+ appGlobal.getAccountId()
							+ "\",\"TradeNo\":\""
							+ datas.get(position).getOrderNo()
									.toString() + "\",\"CustomerId\":\""
							+ appGlobal.getCustomerId() + "\",\""
							+ "Token\":\"" + appGlobal.getToken() + "\"}";
					// The body is sent as a single form field named key that carries the whole
					// JSON string.
					InvokeHttpsService httpsService = new InvokeHttpsService(context,
							"https://api.service.example/requesthandler.ashx", "key=" + param,
							new IProcessServiceReturn() {
								@Override
								public void process(String result) {
									DialogUtils.closeProgressDialog();
									// A null result is treated as a failed request, and the user
									// is asked to retry.
									if (result == null) {
										Toast.makeText(context, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
												.show();
									} else {
										try {
											JSONObject json = new JSONObject(result);
											String sAction = json.getString("Action");
											// "Data" is read before "Result" is checked, so a
											// response without "Data" goes to the JSONException
											// handler even when the server reports an error.
											JSONObject sData = json.getJSONObject("Data");
											if (sAction.equals("WxPay")) {
												// Result "0" means success. Any other value shows
												// the server's Message in a toast.
												if ("0".equals(json.getString(("Result")))) {
													
													// 拿到订单号和支付金额
													String TradeNo = datas.get(position).getOrderNo()
															.toString();
													String Amount = sData
															.getString("Amount");
													
													String AmountOfOil = sData.getString("AmountOfOil");
														
														BuyCardState = sData.getString("BuyCardState");
														Log.i("info", "BuyCardState++++++++++"+BuyCardState);
														// 判断是虚拟卡还是实体卡
														if(BuyCardState.equals("02")){//02代表的是实体卡
															appGlobal.setIsPhysical("01");
														}else {
															appGlobal.setIsPhysical("00");
														}
													// If AmountOfOil is not numeric, parseDouble throws
													// NumberFormatException. That exception is not a
													// JSONException, so the handler below does not catch
													// it.
													appGlobal.setTotalOil(Double.parseDouble(AmountOfOil));
													Intent intent = new Intent(
															context,
															ShoppingPayActivity.class);
													intent.putExtra("TradeNo",
															TradeNo);
													intent.putExtra("Amount",
															Amount);
													context.startActivity(intent);
													
													
												} else {
													LogUtils.e("啥情况" + json
															.getString("Message"));
													Toast.makeText(
															context,
															"提交失败，"
																	+ json.getString("Message"),
															Toast.LENGTH_SHORT).show();
												}

											} else {

												Toast.makeText(context, "数据非法，请重试",
														Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											Toast.makeText(context, "系统异常，请重试",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
					// execute starts the request. The result comes back through process above.
					httpsService.execute();
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {

		private TextView OrderNo;
		private TextView OrderType;
		private TextView State;
		private TextView Amount;
		private TextView Discount;
		private TextView Coupon;
		private TextView DateTime;
		private Button btngotoPay;
	}
}
