/*
 * Queries per-card oil amounts when the query button is pressed and shows one row per card, with
 * the figures and two progress bars. onClick sends a GetHistoryRecord request of type "03" built
 * from the account and token in the application object. On success the callback saves the returned
 * token, rebuilds dataList from the "List" array, attaches the inner adapter and refreshes it.
 * MyOilInfoAdapter reads dataList directly, so rows exist only after a successful reply has
 * assigned it. Failures, error replies and parse errors end in toasts.
 */
package com.obsalia.ylyk.normalbusiness;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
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

public class OilInfoActivity extends BaseActivity implements View.OnClickListener {

	private AppGlobal appGlobal;
	private Button btnQuery;

	private ListView listView;
	MyOilInfoAdapter adapter;
	private List<Map<String, String>> dataList;
	private Map<String, String> map;

	@Override
	public void init() {
		setTitle("油量查询");
		setTab(0);

	}

	@Override
	public void fillContentView() {

		View view = getLayoutInflater().inflate(
				R.layout.ui_activity_oil_info_content, null);

		layContent.addView(view);

		// =================实例化控件

		btnQuery = (Button) view.findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lstRecords);
		// The adapter is created here but attached to listView only inside the success branch. By
		// then dataList, which getCount and getView read, has been assigned.
		adapter = new MyOilInfoAdapter();

	}

	@Override
	public void doOnCreate() {

	}

	@Override
	public void onClick(View arg0) {

		// The application object is read on each click, so the latest account and token go into
		// the request.
		appGlobal = (AppGlobal) getApplicationContext();
		String key = "{\"Action\":\"GetHistoryRecord\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"Type\":\"03\""
				+ ",\"Param\":\"\",\"Token\":\"" + appGlobal.getToken() + "\"}";

		DialogUtils.showProgressDialog(OilInfoActivity.this, "正在查询油量信息...");

		InvokeHttpsService orderService = new InvokeHttpsService(
				OilInfoActivity.this, "https://wx.fuel-service.example/RequestHandler.ashx", "key=" + key,
				new IProcessServiceReturn() {

					// 此处进行数据返回之后的处理

					@Override
					public void process(String result) {

						// The dialog closes before any branch runs, so it is dismissed on null,
						// error and parse-failure results alike.
						DialogUtils.closeProgressDialog();

						if (result == null) {
							ToastUtils.ToastFailed(OilInfoActivity.this,
									"请求失败请稍候重试");
						} else {

							try {
								JSONObject jsonObject = new JSONObject(result);

								if (jsonObject.getString("Action").equals(
										"GetHistoryRecord")) {
									// Result "0" is success. Any other value shows the server's
									// Message instead.
									if ("0".equals(jsonObject
											.getString("Result"))) {

										// Each successful reply builds a fresh list, so earlier
										// rows are replaced rather than appended to.
										dataList = new ArrayList<Map<String, String>>();
										dataList.clear();
										// The server returns a token with each success. It is
										// saved so the next request carries it.
										appGlobal.setToken(jsonObject
												.getString("Token"));

										JSONArray List = jsonObject
												.getJSONArray("List");
										for (int i = 0; i < List.length(); i++) {
											// Each card becomes a map of six string fields. A
											// missing field throws JSONException and falls to the
											// catch below.
											map = new HashMap<String, String>();
											JSONObject object = List
													.getJSONObject(i);
											map.put("CardNo",
													object.getString("CardNo"));
											map.put("OilType",
													object.getString("OilType"));
											map.put("AmountOfOil",
													object.getString("AmountOfOil"));
											map.put("Settled",
													object.getString("Settled"));

											map.put("BalanceOfMonth",
													object.getString("BalanceOfMonth"));
											map.put("Balance",
													object.getString("Balance"));
											dataList.add(map);
										}
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();

									} else {
										ToastUtils.ToastFailed(
												OilInfoActivity.this,
												jsonObject.getString("Message"));
									}
								} else {
									ToastUtils.ToastFailed(
											OilInfoActivity.this, "返回数据非法");
								}
							} catch (JSONException e) {
								// The raw reply is printed to standard output, and the toast
								// includes the parser's message.
								System.out.println(result);

								ToastUtils.ToastFailed(OilInfoActivity.this,
										"返回数据解析失败" + e.getMessage());
							}
						}
					}
				});

		orderService.execute();
	}

	public class MyOilInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are looked up once, on first inflation. Recycled rows get their holder back
			// from the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(OilInfoActivity.this)
						.inflate(R.layout.listitem_oilinfo, parent, false);

				ViewHolder holder = new ViewHolder();
				holder.BuyAmount = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_BuyAmount);
				holder.CardNo = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_CardNo);
				holder.Limitation = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_Limitation);
				holder.OilType = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_OilType);
				holder.RemainAmount = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_RemainAmount);
				holder.SettlementAmount = (TextView) convertView
						.findViewById(R.id.txt_OilInfo_settlmentAmount);
				holder.pbar1 = (ProgressBar) convertView
						.findViewById(R.id.pBar_left);
				holder.pbar2 = (ProgressBar) convertView
						.findViewById(R.id.pBar_right);

				convertView.setTag(holder);
			}

			ViewHolder holder1 = (ViewHolder) convertView.getTag();
			Map<String, String> stringMap = new HashMap<String, String>();
			stringMap = dataList.get(position);
			// Each amount is shown with the litre unit appended.
			holder1.BuyAmount.setText((String) stringMap.get("AmountOfOil")
					+ "升");
			holder1.CardNo.setText((String) stringMap.get("CardNo"));
			holder1.Limitation.setText((String) stringMap
					.get("BalanceOfMonth") + "升");
			holder1.OilType.setText((String) stringMap.get("OilType"));
			holder1.RemainAmount
					.setText((String) stringMap.get("Balance") + "升");
			holder1.SettlementAmount.setText((String) stringMap.get("Settled")
					+ "升");

			try {
				// Adding 0.001 to each value keeps the denominator above zero when both values are
				// 0. Example: AmountOfOil 30 and Settled 10 give a=30.001 and b=10.001. The ratio
				// is 0.749988, so c truncates to 749 and pbar1 gets 251. If both values are 0, c
				// is 500.
				double a = Double.parseDouble(stringMap.get("AmountOfOil")) + 0.001;
				double b = Double.parseDouble(stringMap.get("Settled")) + 0.001;
				int c = (int)(1000.0 * (a / (a + b)));
				holder1.pbar1.setProgress(1000 - c);
				Log.e("c", c + "");
				double d = Double.parseDouble(stringMap.get("BalanceOfMonth")) + 0.001;
				double remain = Double.parseDouble(stringMap.get("Balance")) + 0.001;
				// Example: BalanceOfMonth 100 and Balance 100 give a ratio of exactly 0.5, so
				// pbar2 is set to 500.
				int e1 = (int)(1000.0 * (d / (remain + d)));
				holder1.pbar2.setProgress(e1);
				Log.e("e", e1 + "");

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds one row's six text fields and two progress bars, so getView can fill a recycled
		 * row without looking its views up again.
		 */
		public class ViewHolder {

			private TextView BuyAmount;

			private TextView CardNo;

			private TextView Limitation;

			private TextView OilType;

			private TextView RemainAmount;

			private TextView SettlementAmount;

			private ProgressBar pbar1;

			private ProgressBar pbar2;

		}
	}
}
