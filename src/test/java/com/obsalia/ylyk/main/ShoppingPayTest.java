/*
 * Drives the order payment screen under Robolectric against the shared server state. `unpaidOrder`
 * clones a seed order into that state under a fresh number, `payScreen` opens
 * `ShoppingPayActivity` on it, and `nextStarted` polls for whatever screen it launches next. The
 * Kuaiqian test passes the cashier page's return and feeds the same result back twice, so the
 * order is reported unpaid until `BuyingActions.setPaid` marks it. The UnionPay test injects
 * plugin replies through `onActivityResult` with request code 10. The last test swaps the token
 * after login and expects the server's rejection to reach the failure screen.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.stub.server.BuyingActions;
import com.obsalia.stub.server.State;
import com.obsalia.ylyk.BuyOilSuccessActivity;
import com.obsalia.ylyk.BuyOilSuccessActivity2;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.KuaiqianPayAct;
import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Paying an order (Buying/Pay) by Kuaiqian (its cashier page, then Buying/GetOrderStatus) or
 * UnionPay, and the result screens. Payment is billing: an order is paid only when the test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingPayTest extends AppTest {
	/**
	 * Counter shared by every test in the run, so each cloned order gets a distinct Id and number.
	 * For example, the first call gives Id 9001 and a number ending in 101, and the second gives
	 * 9002 and 102.
	 */
	private static int orders;

	/** A new unpaid order of 100 litres of 0号柴油 (690.00) for the logged-in account; its trade number. */
	public static String unpaidOrder(State st, String isPhysical) {
		// Holds the state's lock over both the scan and the append, so other code that
		// synchronizes on the same state cannot change the list while it is iterated.
		synchronized (st) {
			for (Object o : st.list("Orders")) {
				if (((JSONObject) o).getString("OrderNo").equals("20150318153012")) {
					// Cloning leaves the seed entry with its own number, while the copy inherits
					// its account, oil and amount.
					JSONObject order = (JSONObject) ((JSONObject) o).clone();
					// The pre-increment bumps the counter before use, so the Id and the number
					// suffix below come from the same count.
					order.put("Id", 9000 + ++orders);
					order.put("OrderNo", "20990101000" + (100 + orders));
					order.put("IsPhysical", isPhysical);
					order.put("DateTime", "2099-01-01 00:00:00");
					st.list("Orders").add(order);
					return order.getString("OrderNo");
				}
			}
		}
		// Reached only when the Orders list holds no entry with the seed number.
		throw new AssertionError("no seed order");
	}

	/**
	 * Sets the card type and 100 litres on the app before `setup()`, so the activity sees values
	 * that match the cloned order from its first lifecycle call.
	 */
	private ShoppingPayActivity payScreen(String tradeNo, String isPhysical) {
		app.setIsPhysical(isPhysical);
		app.setTotalOil(100);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShoppingPayActivity.class);
		i.putExtra("TradeNo", tradeNo);
		// 690.00 is the seed order's amount, and the screen shows it as the sum to pay.
		i.putExtra("Amount", "690.00");
		return Robolectric.buildActivity(ShoppingPayActivity.class, i).setup().get();
	}

	/**
	 * `getNextStartedActivity` removes the intent it returns, so a second call waits for a newer
	 * start rather than returning the same one again.
	 */
	private static Intent nextStarted(final Activity a) {
		// The one-element array lets the anonymous `Callable` hand the intent back, because
		// captured locals must be effectively final.
		final Intent[] next = new Intent[1];
		waitFor("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void kuaiqianStaysUnpaidUntilPaidThenTheElectronicCardResultShowsTheOil() {
		login("13800138000", "123456");
		loadBaseData();
		String tradeNo = unpaidOrder(server, "00");
		ShoppingPayActivity pay = payScreen(tradeNo, "00");
		assertEquals(tradeNo, text(pay, R.id.dingdanbianhao_id));
		assertEquals("690.00", text(pay, R.id.txtToPayMoney1));

		// No payment option is clicked, so the screen's default choice leads to the cashier page.
		pay.findViewById(R.id.btnBuy1).performClick();
		Intent cashier = nextStarted(pay);
		assertTrue(cashier.getStringExtra("url").startsWith("https://wx.fuelshop.example/Bill99/Pay.aspx?tn="));
		KuaiqianPayAct page = Robolectric.buildActivity(KuaiqianPayAct.class, cashier).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Simulates the page navigating to the return URL; the page's `WebViewClient` handles it
		// by setting `RESULT_OK` and finishing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wx.fuelshop.example/Bill99/Return.aspx");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());

		// The order is still unpaid on the server at this point, so the status check answers with
		// the unpaid toast and starts no next screen.
		shadowOf(pay).receiveResult(cashier, Activity.RESULT_OK, null);
		waitForToast("订单尚未支付");

		// Marks the order paid only now, so the identical `RESULT_OK` below leads to the
		// electronic-card ("00") success screen.
		BuyingActions.setPaid(server, tradeNo);
		shadowOf(pay).receiveResult(cashier, Activity.RESULT_OK, null);
		Intent result = nextStarted(pay);
		assertEquals(BuyOilSuccessActivity.class.getName(), result.getComponent().getClassName());
		// This is the card number of the logged-in account's card, passed on in the intent.
		assertEquals("9030370100000000017", result.getStringExtra("CardNo"));

		final BuyOilSuccessActivity done = Robolectric.buildActivity(BuyOilSuccessActivity.class, result).setup().get();
		assertEquals(tradeNo, text(done, R.id.pay_getOilOrderId));
		assertEquals("恭喜您获得了100.0升油", text(done, R.id.txtOil));
		// The purchase text is filled later than the other fields, so it is polled instead of read
		// at once.
		waitFor("the card balance", new Callable<Boolean>() {
			public Boolean call() {
				return text(done, R.id.txtPayBuyOil).length() > 0;
			}
		});
		assertEquals("您本次购买了100.0升0号柴油汽油", text(done, R.id.txtPayBuyOil));
		clickText(done, "完成");
		// Finishing the result screen leads back to `MainActivity`.
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unionPayCancelFailAndThePhysicalCardResultBindsAnAddress() {
		login("13800138000", "123456");
		loadBaseData();
		String tradeNo = unpaidOrder(server, "01");
		ShoppingPayActivity pay = payScreen(tradeNo, "01");
		// Picking the UnionPay radio button routes the buy click to the plugin; here that start
		// ends with the cancel toast, and the plugin's replies are then injected by hand.
		pay.findViewById(R.id.rbYinlian1).performClick();
		pay.findViewById(R.id.btnBuy1).performClick();
		waitForToast("用户取消了支付");

		Intent fail = new Intent().putExtra("pay_result", "fail");
		// Request code 10 with `pay_result` "fail" is the plugin's failure reply, and the screen
		// answers by opening `PayResult_Failed` for this trade number.
		shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, fail);
		Intent failed = nextStarted(pay);
		PayResult_Failed failedScreen = Robolectric.buildActivity(PayResult_Failed.class, failed).setup().get();
		assertEquals(tradeNo, text(failedScreen, R.id.txt_buyOil_order));

		// the plugin reports success (as only a real payment would), and the server has it paid
		pay = payScreen(tradeNo, "01");
		// Clears toasts from the first attempt, so they are gone before the second cancel toast is
		// awaited.
		ShadowToast.reset();
		pay.findViewById(R.id.rbYinlian1).performClick();
		pay.findViewById(R.id.btnBuy1).performClick();
		waitForToast("用户取消了支付");
		BuyingActions.setPaid(server, tradeNo);
		shadowOf(pay).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		Intent result = nextStarted(pay);
		// `IsPhysical` "01" leads to `BuyOilSuccessActivity2`, the physical-card screen, instead
		// of `BuyOilSuccessActivity`.
		assertEquals(BuyOilSuccessActivity2.class.getName(), result.getComponent().getClassName());

		BuyOilSuccessActivity2 done = Robolectric.buildActivity(BuyOilSuccessActivity2.class, result).setup().get();
		final ListView addresses = (ListView) done.findViewById(R.id.lvaddressId);
		// The addresses arrive from a reply after setup, so the list count is polled.
		waitFor("the addresses", new Callable<Boolean>() {
			public Boolean call() {
				return addresses.getCount() > 0;
			}
		});
		clickText(done, "提交");
		// Submitting with no address selected is refused by toast.
		assertEquals("请选择一个收货地址", ShadowToast.getTextOfLatestToast());
		clickText(done, "新增地址");
		// "新增地址" opens `AddGoodsInfoActivity` for a result, so a new address can come back to this
		// screen.
		assertEquals(AddGoodsInfoActivity.class.getName(),
				shadowOf(done).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Selects row 0 and submits; the loop below expects that row's adapter item id to be
		// stored as the order's `AddressId`.
		shadowOf(addresses).performItemClick(0);
		clickText(done, "提交");
		waitForToast("提交成功！请您耐心等待！");
		for (Object o : server.list("Orders")) {
			if (((JSONObject) o).getString("OrderNo").equals(tradeNo)) {
				assertEquals(String.valueOf(addresses.getAdapter().getItemId(0)), ((JSONObject) o).getString("AddressId"));
			}
		}
	}

	@Test
	public void anExpiredTokenShowsTheServersMessageAndTheFailureScreen() {
		login("13800138000", "123456");
		ShoppingPayActivity pay = payScreen(unpaidOrder(server, "00"), "00");
		// Replacing the token after login makes the pay call fail; the server's message is shown
		// as a toast before the failure screen opens.
		app.setToken("EXPIRED");
		pay.findViewById(R.id.btnBuy1).performClick();
		waitForToast("无效的Token");
		assertEquals(PayResult_Failed.class.getName(), nextStarted(pay).getComponent().getClassName());
	}
}
