/*
 * Binds a caller-owned list of AddressBean records to list rows and lets each row delete its
 * address over HTTPS. getView reuses row views through a ViewHolder, gives the row whose index
 * equals cntt a different background, and wires that row's delete button. A delete posts a
 * RemoveAddress request. When the Result is "0" the adapter calls inits, which requests the
 * Address list again, refills the shared datas list in place and redraws. The progress dialog
 * opened when a delete starts is closed in the callback of that reload.
 */
package com.obsalia.ylyk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AddressBean;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListAdapter extends BaseAdapter {
	public Handler handler;
	public boolean isOk;
	private Context context;
	private List<AddressBean> datas;
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted until setCntt
	 * is called.
	 */
	int cntt=-1;
	private Executor et = Executors.newFixedThreadPool(3);
	private int id;
	private AppGlobal appGlobal;
	TextView AddressNameId;

	private Activity activity;

	public int getCntt() {
		return cntt;
	}

	public void setCntt(int cntt) {
		this.cntt = cntt;
	}

	/**
	 * The list is kept by reference, so inits clearing and refilling it also changes the list the
	 * caller passed in.
	 */
	public AddressListAdapter(Context context, List<AddressBean> datas, Activity activity) {
		this.context = context;
		this.datas = datas;
		this.activity = activity;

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
		// The adapter's item id is the address's own id, not its position.
		return datas.get(position).getId();
	}

	//用来存储列表中 item 中 的控件实例。
	class ViewHolder{
		TextView AddressName;
		TextView AddressPhone;
		TextView AddressAddress;
		TextView AddressId;
	}

	Button btndel;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder;
		// A new row is inflated and its four TextViews are looked up once, then stored as the
		// view's tag; a recycled row takes the holder back from the tag and skips findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_info, null);
			vHolder = new ViewHolder();
			AddressNameId = (TextView) convertView.findViewById(R.id.AddressNameId);

			vHolder.AddressName = (TextView) convertView.findViewById(R.id.AddressNameId);
			vHolder.AddressPhone = (TextView) convertView.findViewById(R.id.AddressPhoneId);
			vHolder.AddressAddress = (TextView) convertView.findViewById(R.id.AddressAddressId);
			vHolder.AddressId = (TextView) convertView.findViewById(R.id.AddressId);
			
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();

		}
		// The button is looked up on every bind rather than held in the ViewHolder, so the btndel
		// field ends up holding the button of the last row bound.
		btndel = (Button) convertView.findViewById(R.id.btndel2);
		// Both branches set a background because a recycled view may still carry the highlight of
		// another position; with cntt 2, row 2 gets the highlight colour and every other row gets
		// the plain one.
		if(cntt==position){
			Log.i("info","mmm适配器中==cntt=="+cntt+" - "+position);
			convertView.setBackgroundResource(R.color.beijing);
		}else {
			convertView.setBackgroundResource(R.color.baise);
		}

		Log.i("info", "适配器中==datas==" + datas);
		
		vHolder.AddressName.setText(datas.get(position).getName());
		// String.valueOf turns each value into text, and a null object shows as "null" instead of
		// throwing.
		vHolder.AddressPhone.setText(String.valueOf(datas.get(position).getPhone()));
		vHolder.AddressAddress.setText(String.valueOf(datas.get(position).getAddress()));
		vHolder.AddressId.setText(String.valueOf(datas.get(position).getId()));
		Log.i("info", "adapter中==listItemId==" + datas.get(position).getId());
		id = datas.get(position).getId();
		Log.i("info", "adapter中==id==" + id);

		// A new listener is set on every bind, replacing whatever a recycled button had, so a
		// click acts on the position of the row currently shown.
		btndel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("info", "adapter中==id========================="+datas.get(position).getId());

				DialogUtils.showProgressDialog(context, "正在删除，请稍候...");
				Log.i("info", "--------------------------------------马上开始删除啦！!!");
				appGlobal = (AppGlobal) context.getApplicationContext();
				// The request body is JSON built by string concatenation and sent as the form
				// field key, with the address id read from datas at click time.
				final String paramter = "{" + "\"Controller\":" + "\"Account\"," + "\"Action\":" + "\"RemoveAddress\"," + "\"Account\":" + "\"" + appGlobal.getAccountId() + "\"," + "\"CustomerId\":" + "\"" + appGlobal.getCustomerId() + "\"," + "\"AddressId\":" + "\"" + datas.get(position).getId() + "\"," + "\"Token\":" + "\"" + appGlobal.getToken() + "\"" + "}";
				Log.i("info", "(还未下载)" + "https://app.fuelservice.example/requesthandler.ashx");
				InvokeHttpsService httpsService = new InvokeHttpsService(context.getApplicationContext(),
						"https://app.fuelservice.example/requesthandler.ashx", "key=" +paramter, new IProcessServiceReturn() {
					@Override
					public void process(String result) {
						if (result == null) {
							Toast.makeText(context, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								Log.i("info", "查询" + "https://app.fuelservice.example/requesthandler.ashx");
								JSONObject json = new JSONObject(result);
								// Success needs the echoed Action to match and Result to be the
								// string "0"; any other Result shows a generic message and then
								// the server's Message field.
								if (json.getString("Action").equals("RemoveAddress")) {

									if ("0".equals(json.getString("Result"))) {
										Toast.makeText(context, "您的地址已删除", Toast.LENGTH_SHORT).show();
										//删除后刷新本列表
										inits();
										notifyDataSetChanged();
									} else {
										Toast.makeText(context, "没有查到列表信息", Toast.LENGTH_SHORT).show();
										Toast.makeText(context, TPublic.getJsonText(json,"Message"), Toast.LENGTH_SHORT).show();

									}
								} else {
									Toast.makeText(context, "返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								System.out.println(result);
								Toast.makeText(context, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				httpsService.execute();

			}
		});

		return convertView;
	}

	/**
	 * Fetches the address list for the logged-in account. This request identifies the account by
	 * login name, while the delete request uses the account id.
	 */
	private void inits() {
		Log.i("info", "--------------------------------------马上开始请求数据啦！!!");
		appGlobal = (AppGlobal) context.getApplicationContext();
		final String paramter = "{" + "\"Controller\":" + "\"Account\"," + "\"Action\":" + "\"Address\"," + "\"Account\":" + "\"" + appGlobal.getLoginName() + "\"," + "\"CustomerId\":" + "\"" + appGlobal.getCustomerId() + "\"," + "\"Token\":" + "\"" + appGlobal.getToken() + "\"" + "}";
		Log.i("info", "(还未下载)" + "https://app.fuelservice.example/requesthandler.ashx");
		InvokeHttpsService httpsService = new InvokeHttpsService(context,
				"https://app.fuelservice.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {
			@Override
			public void process(String result) {
				DialogUtils.closeProgressDialog();
				if (result == null) {
					Toast.makeText(context, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
				} else {
					try {
						Log.i("info", "查询" + "https://app.fuelservice.example/requesthandler.ashx");
						JSONObject json = new JSONObject(result);
						if (json.getString("Action").equals("Address")) {

							if ("0".equals(json.getString("Result"))) {

								JSONArray Data = json.getJSONArray("Data");
								Log.i("info","array==List=="+Data);
								// fastjson maps each element of Data onto an AddressBean; datas is
								// cleared and refilled rather than reassigned, so the caller's
								// list object stays the one shown.
								List<AddressBean> List = JSON.parseArray(Data.toString(), AddressBean.class);
								Log.i("info","解析后==List=="+List);
								datas.clear();
								datas.addAll(List);
								Log.i("info","解析后==datas=="+datas);
								notifyDataSetChanged();
							} else if (json.getString("Message").equals("无效的Token")) {
								Toast.makeText(context, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "没有查到列表信息", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (json.getString("Message").equals("无效的Token")) {
								Toast.makeText(context, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "返回数据非法", Toast.LENGTH_LONG).show();

							}
						}
					} catch (JSONException e) {
						System.out.println(result);
						Toast.makeText(context, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		httpsService.execute();
	}
}
