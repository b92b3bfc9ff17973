/*
 * Robolectric tests of ShoppingCartActivity against the server's Cart, Coupons and Orders lists.
 * cartOf logs in and rewrites the cart and coupons under the server's lock, and openCart waits for
 * the rows to show. The tests tick rows to build totals, pick a coupon and card type, and check
 * the order that checkout creates. They also delete rows, including through a recycled row view,
 * until the empty-cart dialog appears, and check that an expired token leads to login.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.NewBuyCardActivity;
import com.obsalia.ylyk.buycard.NewBuyCardTest;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The cart: ShoppingCart/List with totals, delete, card type, coupon, and the order (Buying/AddOrder). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest extends AppTest {

	/** Logs in with the cart holding one row of each product given; coupons unused again. */
	private void cartOf(int... products) {
		login("13800138000", "123456");
		synchronized (server) {
			JSONArray cart = server.list("Cart");
			cart.clear();
			// Rows get ids 1, 2, 3 in order, one unit each and an empty province; cartOf(1, 2)
			// gives rows Id 1 and Id 2 for products 1 and 2.
			for (int i = 0; i < products.length; i++) {
				cart.add(JSONObject.parseObject("{\"Id\":" + (i + 1) + ",\"Account\":\"13800138000\",\"ProductId\":"
						+ products[i] + ",\"Province\":\"\",\"Number\":1}"));
			}
			// Resets every coupon to unused, since a finished checkout marks the one it used.
			for (Object c : server.list("Coupons")) {
				((JSONObject) c).put("Used", false);
			}
		}
	}

	private ShoppingCartActivity openCart(int rows) {
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// Waits for shown row views, which the tests below reach with getChildAt.
		NewBuyCardTest.waitForShownRows((ListView) a.findViewById(R.id.lvShoppingId), rows);
		return a;
	}

	@Test
	public void ticksRowsAndTurnsThemIntoAnOrderWithCardTypeAndCoupon() {
		cartOf(1, 2);
		final ShoppingCartActivity a = openCart(2);
		ListView list = (ListView) a.findViewById(R.id.lvShoppingId);
		// Row 0 holds product 1.
		assertEquals("山东92号汽油储油卡 3个月", text(list.getChildAt(0), R.id.Name));

		// Checking out with nothing ticked is refused with a toast.
		a.findViewById(R.id.checkMustId).performClick();
		assertEquals("请选择要购买的商品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		list.getChildAt(0).findViewById(R.id.checkBoxId1).performClick();
		assertEquals("2115.0", text(a.getWindow().getDecorView(), R.id.TotalMoneyId));
		// The payable amount is expected 10.0 below the total, and the oil total is 300.0L for the
		// one ticked row.
		assertEquals("2105.0", text(a.getWindow().getDecorView(), R.id.realityPay));
		assertEquals("300.0L", text(a.getWindow().getDecorView(), R.id.txtTotalOil));

		final ListView coupons = (ListView) a.findViewById(R.id.hListView_id);
		NewBuyCardTest.waitForRows(coupons, 2);
		// Picks the first coupon; the checkout below then marks it used.
		shadowOf(coupons).performItemClick(0);
		// The physical-card option stores "01" in the app.
		a.findViewById(R.id.physicalId).performClick();
		assertEquals("01", app.getIsPhysical());

		a.findViewById(R.id.checkMustId).performClick();
		// Checkout finishes the cart screen once the order is created.
		waitFor("the payment screen", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoppingPayActivity.class.getName(), pay.getComponent().getClassName());
		// The order amount, 2085.00, is 20.00 below the 2105.0 payable shown before the coupon was
		// picked.
		assertEquals("2085.00", pay.getStringExtra("Amount"));
		JSONObject order = null;
		for (Object o : server.list("Orders")) {
			// The order is found by the trade number passed to the pay screen.
			if (((JSONObject) o).getString("OrderNo").equals(pay.getStringExtra("TradeNo"))) {
				order = (JSONObject) o;
			}
		}
		assertEquals("01", order.getString("IsPhysical"));
		// Only the ordered row leaves the cart; the unticked one stays.
		assertEquals(1, server.list("Cart").size());
		assertTrue(server.list("Coupons").getJSONObject(0).getBooleanValue("Used"));
	}

	@Test
	public void untickingTheOnlyTickedRowLeavesNothingToPay() {
		cartOf(1, 2);
		ShoppingCartActivity a = openCart(2);
		View box = ((ListView) a.findViewById(R.id.lvShoppingId)).getChildAt(0).findViewById(R.id.checkBoxId1);
		box.performClick();
		// The second click unticks the row, bringing both totals back to zero.
		box.performClick();
		assertEquals("0.0", text(a.getWindow().getDecorView(), R.id.TotalMoneyId));
		assertEquals("0.0", text(a.getWindow().getDecorView(), R.id.realityPay));
	}

	@Test
	public void deletesTheTappedRowEvenInARecycledViewUntilTheCartIsEmpty() {
		cartOf(1, 2, 3);
		final ShoppingCartActivity a = openCart(3);
		final ListView list = (ListView) a.findViewById(R.id.lvShoppingId);
		// the list binds row 1 into the view that showed row 0, as it does when rows scroll
		View recycled = list.getAdapter().getView(1, list.getChildAt(0), list);
		recycled.findViewById(R.id.btndel).performClick();
		waitForToast("商品已经成功删除");
		NewBuyCardTest.waitForRows(list, 2);
		// getsIds lists the cart ids left, here 1 and 3 once the row with Id 2 is gone.
		assertEquals(Arrays.asList(1, 3), app.getsIds());

		// Child 1 is now the row with Id 3.
		list.getChildAt(1).findViewById(R.id.btndel).performClick();
		NewBuyCardTest.waitForRows(list, 1);
		assertEquals(Arrays.asList(1), app.getsIds());
		assertEquals("山东92号汽油储油卡 3个月", text(list.getChildAt(0), R.id.Name));

		list.getChildAt(0).findViewById(R.id.btndel).performClick();
		waitFor("the empty-cart dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		// With the last row gone, the cart's main layout is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.llShoppingMain).getVisibility());
		// Confirming the empty-cart dialog leads to the card-buying screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewBuyCardActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredTokenSendsTheUserToLogin() {
		cartOf(1);
		// The "EXPIRED" token makes the cart's first request answer with the login timeout.
		app.setToken("EXPIRED");
		ShoppingCartActivity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		waitForToast("登陆超时，请重新登录！");
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
