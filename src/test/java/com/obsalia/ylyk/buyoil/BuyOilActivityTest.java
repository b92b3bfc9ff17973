/*
 * Covers the card top-up screen. It must price the default order at 735.00, fetching base data
 * itself when none is cached, and then pay through the cashier page or the rbYinlian option. A
 * reported payment success counts only once the server holds the order as paid.
 */
package com.obsalia.ylyk.buyoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obsalia.stub.server.BuyingActions;
import com.obsalia.ylyk.BuyOilSuccessActivity;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The older oil top-up of a card (BuyOil), paid by Kuaiqian or UnionPay, in the layout it shares with the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class BuyOilActivityTest extends AppTest {

	/**
	 * Logs in and loads base data before building the screen, the state the screen normally starts
	 * in.
	 */
	private BuyOilActivity open() {
		login("13800138000", "123456");
		loadBaseData();
		return priced();
	}

	private BuyOilActivity priced() {
		// A total of 735.00 shows the screen has its prices, whether base data was loaded first or
		// fetched by the screen.
		final BuyOilActivity a = Robolectric.buildActivity(BuyOilActivity.class).setup().get();
		waitFor("the totals", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.txtToPayMoney)).getText().toString().equals("735.00");
			}
		});
		return a;
	}

	private static Intent nextStarted(final Activity a) {
		// The one-element array lets the callable hand the started intent back out of the wait.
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
	public void withNoBaseDataYetTheScreenFetchesItAndPricesTheCard() {
		login("13800138000", "123456");
		// Clearing the cached base data before the screen starts makes the screen fetch it itself;
		// priced still reaching 735.00 proves the fetch.
		app.setBaseJson(null);
		priced();
	}

	@Test
	public void topsUpTheCardByKuaiqian() {
		BuyOilActivity a = open();
		// For this logged-in user the card spinner is shown and btnBuy1 is hidden.
		assertTrue(a.findViewById(R.id.spnCards).isShown());
		assertFalse(a.findViewById(R.id.btnBuy1).isShown());
		a.findViewById(R.id.btnBuy).performClick();
		Intent cashier = nextStarted(a);
		assertTrue(cashier.getStringExtra("url").startsWith("https://api.fuel-service.example/Bill99/Pay.aspx?tn="));
		// RESULT_OK while the server still holds the order unpaid gives the not-paid toast, so the
		// result code alone is not enough.
		shadowOf(a).receiveResult(cashier, Activity.RESULT_OK, null);
		waitForToast("订单尚未支付");

		// Takes the newest order to be the last one in the server's list.
		String tradeNo = server.list("Orders").getJSONObject(server.list("Orders").size() - 1).getString("OrderNo");
		BuyingActions.setPaid(server, tradeNo);
		shadowOf(a).receiveResult(cashier, Activity.RESULT_OK, null);
		Intent done = nextStarted(a);
		assertEquals(BuyOilSuccessActivity.class.getName(), done.getComponent().getClassName());
		// The success screen gets the user's card number and an oil amount of 100.
		assertEquals("9030370100000000017", done.getStringExtra("CardNo"));
		assertEquals("100", done.getStringExtra("oilAmount"));
	}

	@Test
	public void aFailedUnionPayPaymentShowsTheOrderNumber() {
		BuyOilActivity a = open();
		// Here the rbYinlian payment ends at once with the user-cancelled toast, after the order
		// has been created.
		a.findViewById(R.id.rbYinlian).performClick();
		a.findViewById(R.id.btnBuy).performClick();
		waitForToast("用户取消了支付");
		String tradeNo = server.list("Orders").getJSONObject(server.list("Orders").size() - 1).getString("OrderNo");
		// Passes onActivityResult request code 10 with a pay_result of fail, which must open
		// PayResult_Failed carrying the order number.
		shadowOf(a).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		Intent failed = shadowOf(a).getNextStartedActivity();
		assertEquals(PayResult_Failed.class.getName(), failed.getComponent().getClassName());
		assertEquals(tradeNo, failed.getStringExtra("TradeNo"));
	}
}
