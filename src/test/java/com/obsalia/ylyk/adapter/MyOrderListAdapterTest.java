/*
 * Robolectric tests of the rows in the logged-in order list. One test queries March 2015 and
 * checks the paid and unpaid rows, that the paid row refuses a second payment, and that its detail
 * screen lists the item; it then queries May 2024 and checks that paying the unpaid order opens
 * the payment screen with the server's order number. The other test expires the token and checks
 * the error toast.
 */
package com.obsalia.ylyk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.NewBuyCardTest;
import com.obsalia.ylyk.main.MyOrderInfoActivity;
import com.obsalia.ylyk.main.ShoppingPayActivity;
import com.obsalia.ylyk.normalbusiness.OrderListActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Order rows of the order list: the detail (Business/OrderDetails) and paying an unpaid order (Buying/WxPay). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class MyOrderListAdapterTest extends AppTest {

	@Test
	public void rowsOpenTheDetailAndPayTheUnpaidOrder() {
		login("13800138000", "123456");
		final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		((EditText) orders.findViewById(R.id.edtMonth)).setText("201503");
		clickText(orders, "查询");
		ListView list = (ListView) orders.findViewById(R.id.lstsettlement);
		// The h1280dp qualifier gives a tall screen, so both rows are laid out and getChildAt can
		// reach them.
		NewBuyCardTest.waitForShownRows(list, 2);
		View paid = list.getChildAt(0);
		View unpaid = list.getChildAt(1);
		assertEquals("20150305102001", text(paid, R.id.txt_OrderNo));
		assertEquals("已支付", text(paid, R.id.txt_State));
		assertEquals("0元", text(unpaid, R.id.txt_Discount));

		// Tapping pay on a paid order only shows a toast and starts no screen, so the toast can be
		// read at once.
		paid.findViewById(R.id.btngotoPay).performClick();
		assertEquals("不能重复支付", ShadowToast.getTextOfLatestToast());

		paid.findViewById(R.id.btnDetail).performClick();
		Intent detail = shadowOf(orders).getNextStartedActivity();
		MyOrderInfoActivity info = Robolectric.buildActivity(MyOrderInfoActivity.class, detail).setup().get();
		ListView items = (ListView) info.findViewById(R.id.lvItem);
		NewBuyCardTest.waitForRows(items, 1);
		// The adapter is asked for the row view directly instead of through layout.
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("山东92号汽油储油卡 3个月", text(item, R.id.Nameo));
		assertEquals("3个月", text(item, R.id.Periodo));
		assertEquals("300.00L", text(item, R.id.AmountOfOilo));

		// 去支付 on an unpaid order of May 2024 opens the payment screen on the server's order number
		((EditText) orders.findViewById(R.id.edtMonth)).setText("202405");
		clickText(orders, "查询");
		// Polls until the list has reloaded with May's order, since the old rows stay until the
		// reply arrives.
		waitFor("May's orders", () -> list.getChildAt(0) != null
				&& "202405011000001".equals(text(list.getChildAt(0), R.id.txt_OrderNo)));
		unpaid = list.getChildAt(0);
		assertEquals("去支付", ((Button) unpaid.findViewById(R.id.btngotoPay)).getText().toString());
		unpaid.findViewById(R.id.btngotoPay).performClick();
		// A one-element array lets the anonymous Callable store the started intent for use after
		// the wait.
		final Intent[] pay = new Intent[1];
		waitFor("the payment screen", new Callable<Boolean>() {
			public Boolean call() {
				pay[0] = shadowOf(orders).getNextStartedActivity();
				return pay[0] != null;
			}
		});
		assertEquals(ShoppingPayActivity.class.getName(), pay[0].getComponent().getClassName());
		assertEquals("300.00", pay[0].getStringExtra("Amount"));
		// The pay tap also stores whether the card is physical and the total oil on the app, which
		// the payment screen reads.
		assertEquals("00", app.getIsPhysical());
		assertEquals(40.82, app.getTotalOil(), 0.001);
		ShoppingPayActivity payScreen = Robolectric.buildActivity(ShoppingPayActivity.class, pay[0]).setup().get();
		assertEquals("202405011000001", text(payScreen, R.id.dingdanbianhao_id));
	}

	@Test
	public void anExpiredTokenShowsWhyThePaymentFailed() {
		login("13800138000", "123456");
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		((EditText) orders.findViewById(R.id.edtMonth)).setText("201503");
		clickText(orders, "查询");
		ListView list = (ListView) orders.findViewById(R.id.lstsettlement);
		NewBuyCardTest.waitForShownRows(list, 2);
		// The expired token is set only after the list has loaded, so only the payment request
		// uses it.
		app.setToken("EXPIRED");
		list.getChildAt(1).findViewById(R.id.btngotoPay).performClick();
		waitForToast("提交失败，无效的Token");
	}
}
