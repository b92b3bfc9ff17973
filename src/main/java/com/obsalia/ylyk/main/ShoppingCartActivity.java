/*
 * init and fillContentView build the screen, then doOnCreate starts the cart and coupon requests.
 * The two answer independently and refill the shared datas and coupons lists in place. The
 * adapters and AppGlobal keep references to those lists; the rows' checked flags and the coupon
 * selection held there are what addOrder reads. Any reply with a Result other than "0" goes
 * through tokenOrMessage.
 */
package com.obsalia.ylyk.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.GouWuCheListAdapter;
import com.obsalia.ylyk.adapter.ShoppingCouponListAdapter;
import com.obsalia.ylyk.buycard.NewBuyCardActivity;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CouponBean;
import com.obsalia.ylyk.global.ShoppingCartBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping cart: the cart rows through GouWuCheListAdapter with their totals, the card type
 * (electronic "00" or physical "01"), a coupon, and "去结算", which turns the ticked rows into an
 * order (Buying/AddOrder) and opens ShoppingPayActivity with its TradeNo and Amount.
 */
public class ShoppingCartActivity extends BaseActivity {
	/**
	 * Every request of this screen goes here, as the form body key= followed by the JSON text.
	 */
	private static final String URL = "https://shop.example/requesthandler.ashx";

	private AppGlobal appGlobal;
	/**
	 * Cleared and refilled, never replaced, so the adapter and AppGlobal keep seeing the current
	 * rows.
	 */
	private List<ShoppingCartBean> datas = new ArrayList<ShoppingCartBean>();
	/**
	 * Refilled in place like datas, so couponAdapter's reference stays current.
	 */
	private List<CouponBean> coupons = new ArrayList<CouponBean>();
	private GouWuCheListAdapter adapter;
	private ShoppingCouponListAdapter couponAdapter;
	private ListView lvShopping;
	private ListView lvCoupon;
	private TextView txtTotal, txtTotalOil, txtDiscount, txtRealityPay;
	private LinearLayout linearLayoutId, llShoppingMain;
	private ScrollView slShoppingMain;

	@Override
	public void init() {
		setTitle("购物车");
		setTab(0);
	}

	@Override
	public void fillContentView() {
		View layout = getLayoutInflater().inflate(R.layout.ui_activity_shoppingcart, null);
		layContent.addView(layout);
		appGlobal = (AppGlobal) getApplicationContext();

		llShoppingMain = (LinearLayout) layout.findViewById(R.id.llShoppingMain);
		slShoppingMain = (ScrollView) layout.findViewById(R.id.slShoppingMain);
		linearLayoutId = (LinearLayout) layout.findViewById(R.id.linearLayoutId);
		lvShopping = (ListView) layout.findViewById(R.id.lvShoppingId);
		txtTotal = (TextView) layout.findViewById(R.id.TotalMoneyId);
		txtTotalOil = (TextView) layout.findViewById(R.id.txtTotalOil);
		txtDiscount = (TextView) layout.findViewById(R.id.ElectronicDiscountMoneyId);
		txtRealityPay = (TextView) layout.findViewById(R.id.realityPay);

		// Gets datas itself, plus the total views and the containers.
		adapter = new GouWuCheListAdapter(this, datas, txtTotal, txtTotalOil, txtDiscount,
				txtRealityPay, lvShopping, this, linearLayoutId, llShoppingMain, slShoppingMain);
		lvShopping.setAdapter(adapter);

		lvCoupon = (ListView) layout.findViewById(R.id.hListView_id);
		couponAdapter = new ShoppingCouponListAdapter(this, coupons);
		lvCoupon.setAdapter(couponAdapter);
		lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected coupon clears it: with coupon 2 chosen, tapping row 2 gives
				// -1, and tapping row 0 gives 0.
				couponAdapter.setCnt(couponAdapter.getCnt() == position ? -1 : position);
				couponAdapter.notifyDataSetChanged();
			}
		});

		// Electronic ("00") is set each time the view is built; it changes only when the radio
		// selection changes.
		appGlobal.setIsPhysical("00");
		RadioGroup cardType = (RadioGroup) layout.findViewById(R.id.cardTypeId);
		cardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The physical button gives "01"; any other checked id gives "00".
				appGlobal.setIsPhysical(checkedId == R.id.physicalId ? "01" : "00");
			}
		});

		Button btnToPay = (Button) layout.findViewById(R.id.checkMustId);
		btnToPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOrder();
			}
		});
	}

	@Override
	public void doOnCreate() {
		// Both requests run at once; only the cart request shows a progress dialog.
		loadCart();
		loadCoupons();
	}

	private void loadCart() {
		DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
		// The cart is requested by login name, while addOrder sends the account id instead.
		String paramter = "{\"Controller\":\"ShoppingCart\",\"Action\":\"List\",\"Account\":\""
				+ appGlobal.getLoginName() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId()
				+ "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
		new InvokeHttpsService(this, URL, "key=" + paramter, new IProcessServiceReturn() {
			@Override
			public void process(String s) {
				DialogUtils.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(s);
					// On failure the rows already shown stay as they were.
					if (!"0".equals(json.getString("Result"))) {
						tokenOrMessage(json);
						return;
					}
					JSONObject data = json.getJSONObject("Data");
					JSONArray rows = data.getJSONArray("ShoppingData");
					datas.clear();
					datas.addAll(JSON.parseArray(rows.toString(), ShoppingCartBean.class));
					// Shared with AppGlobal as the same list object.
					appGlobal.setDat(datas);
					// An empty cart hides the main layout, shows the empty-trolley background and
					// a toast.
					if (datas.isEmpty()) {
						llShoppingMain.setVisibility(View.GONE);
						slShoppingMain.setBackgroundResource(R.drawable.shopping_trolley2);
						ToastUtils.ToastFailed(ShoppingCartActivity.this, "您的购物车空空的，先去购物吧");
					} else {
						llShoppingMain.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					// every row shows (the list sits in a ScrollView); after a delete the adapter takes one row off
					NewBuyCardActivity.setHight(lvShopping, ShoppingCartActivity.this);
				} catch (JSONException e) {
					ToastUtils.ToastFailed(ShoppingCartActivity.this, "返回数据解析失败");
				}
			}
		}).execute();
	}

	private void loadCoupons() {
		String paramter = "{\"Controller\":\"Account\",\"Action\":\"Coupon\",\"Account\":\""
				+ appGlobal.getLoginName() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId()
				+ "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
		new InvokeHttpsService(this, URL, "key=" + paramter, new IProcessServiceReturn() {
			@Override
			public void process(String s) {
				try {
					JSONObject json = new JSONObject(s);
					// A failed coupon reply is ignored, and the list keeps its old coupons.
					if ("0".equals(json.getString("Result"))) {
						coupons.clear();
						coupons.addAll(JSON.parseArray(json.getJSONArray("Data").toString(),
								CouponBean.class));
						couponAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	/** Sends the ticked rows as an order and opens the payment screen with its number. */
	private void addOrder() {
		// The ticked rows' ids are joined by commas in list order: rows 12 and 15 ticked give
		// "12,15".
		StringBuilder ids = new StringBuilder();
		for (ShoppingCartBean bean : datas) {
			if (bean.isChecked()) {
				ids.append(ids.length() == 0 ? "" : ",").append(bean.getId());
			}
		}
		// With no ticked row, no request is sent.
		if (ids.length() == 0) {
			ToastUtils.ToastFailed(this, "请选择要购买的商品");
			return;
		}
		int coupon = couponAdapter.getCnt();
		// -1 means no coupon and is sent as an empty CouponId; the bounds check also covers a
		// selection left over after the coupon list got shorter.
		String couponId = coupon >= 0 && coupon < coupons.size()
				? String.valueOf(coupons.get(coupon).getId()) : "";
		DialogUtils.showProgressDialog(this, "正在生成订单，请稍候...");
		String paramter = "{\"Controller\":\"Buying\",\"Action\":\"AddOrder\",\"Account\":\""
				+ appGlobal.getAccountId() + "\",\"CustomerId\":\"" + appGlobal.getCustomerId()
				+ "\",\"Ids\":\"" + ids + "\",\"CouponId\":\"" + couponId
				+ "\",\"IsPhysical\":\"" + appGlobal.getIsPhysical()
				+ "\",\"Token\":\"" + appGlobal.getToken() + "\"}";
		new InvokeHttpsService(this, URL, "key=" + paramter, new IProcessServiceReturn() {
			@Override
			public void process(String s) {
				DialogUtils.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(s);
					if (!"0".equals(json.getString("Result"))) {
						tokenOrMessage(json);
						return;
					}
					JSONObject data = json.getJSONObject("Data");
					Intent intent = new Intent(ShoppingCartActivity.this, ShoppingPayActivity.class);
					// TradeNo and Amount are passed on as strings, exactly as the reply gave them.
					intent.putExtra("TradeNo", data.getString("TradeNo"));
					intent.putExtra("Amount", data.getString("Amount"));
					startActivity(intent);
					// The cart closes once the payment screen is opened.
					finish();
				} catch (JSONException e) {
					ToastUtils.ToastFailed(ShoppingCartActivity.this, "返回数据解析失败");
				}
			}
		}).execute();
	}

	/**
	 * A Message of "无效的Token" means the session ended: the token is cleared and the login screen
	 * is opened in place of this one. Any other message is shown as is.
	 */
	private void tokenOrMessage(JSONObject json) {
		String message = TPublic.getJsonText(json, "Message");
		if ("无效的Token".equals(message)) {
			appGlobal.setToken("");
			ToastUtils.ToastFailed(this, "登陆超时，请重新登录！");
			startActivity(new Intent(this, NewLoginActivity.class));
			finish();
		} else {
			ToastUtils.ToastFailed(this, message);
		}
	}
}
