/*
 * Opens the business query menu after login, follows each menu entry to its list screen and runs
 * monthly queries there. `query` types the month text and clicks the query button. It returns the
 * screen's list view, whose adapter each reply refills, and the tests poll either the adapter
 * count or a summary text. `rowText` builds a row straight from the adapter, so it can read any
 * row without it being on screen.
 */
package com.obsalia.ylyk.normalbusiness;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.obsalia.ylyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The business queries by month: orders, settlements, rebates and stored oil. */
@RunWith(RobolectricTestRunner.class)
public class BusinessQueryTest extends BusinessTest {

	private BusinessQueryActivity menu() {
		login("13800138000", "123456");
		return open(BusinessQueryActivity.class);
	}

	/**
	 * Returns the same `ListView` object on every call, so a list captured from an earlier query
	 * reflects later refills.
	 */
	private static ListView query(Activity a, String month) {
		type(a, R.id.edtMonth, month);
		a.findViewById(R.id.btnQuery).performClick();
		return (ListView) a.findViewById(R.id.lstsettlement);
	}

	private static String rowText(ListView list, int row, int id) {
		// A null `convertView` makes the adapter build a fresh row, which is then read for one
		// `TextView`.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void ordersOfAMonth() {
		BusinessQueryActivity menu = menu();
		menu.findViewById(R.id.layOrders).performClick();
		OrderListActivity orders = follow(menu, OrderListActivity.class);
		ListView list = query(orders, "201503");
		// The summary text changes only once the reply arrives, so it is polled; this account has
		// two seeded orders in March.
		waitFor("orders", () -> "您一共有2笔订单".equals(text(orders, R.id.txtNum)));
		assertEquals(2, list.getAdapter().getCount());
		// an order number with letters is shown as the server sent it
		synchronized (server) {
			server.list("Orders").add(com.alibaba.fastjson.JSON.parseObject("{\"Id\": 3901, \"OrderNo\": \"WX20150210A01\","
					+ " \"Account\": \"13800138000\", \"OrderType\": \"购卡\", \"State\": \"01\", \"Amount\": 100,"
					+ " \"Coupon\": 0, \"DateTime\": \"2015-02-10 09:00:00\"}"));
		}
		query(orders, "201502");
		waitFor("February", () -> "您一共有1笔订单".equals(text(orders, R.id.txtNum)));
		// The order number is shown unchanged, letters included.
		assertEquals("WX20150210A01", rowText(list, 0, R.id.txt_OrderNo));
	}

	@Test
	public void settlementsOfTheMonthQueriedLast() {
		BusinessQueryActivity menu = menu();
		menu.findViewById(R.id.laySettle).performClick();
		NewReceiptListActivity settlements = follow(menu, NewReceiptListActivity.class);
		ListView list = query(settlements, "201503");
		// Row 1 of March is the refused settlement, which carries its remark.
		waitFor("March", () -> list.getAdapter().getCount() == 2);
		assertEquals("审核未通过", rowText(list, 1, R.id.txt_order_settlementState2));
		assertEquals("小票不清晰", rowText(list, 1, R.id.Remark2));
		query(settlements, "201504");
		// April holds a single settlement, so the same list drops from 2 rows to 1.
		waitFor("April only", () -> list.getAdapter().getCount() == 1);
		assertEquals("审核中", rowText(list, 0, R.id.txt_order_settlementState2));
	}

	@Test
	public void rebatesAndStoredOil() {
		BusinessQueryActivity menu = menu();
		menu.findViewById(R.id.layMoney).performClick();
		QuidcoListActivity rebates = follow(menu, QuidcoListActivity.class);
		ListView list = query(rebates, "201503");
		// The adapter holds 3 rows while the count text reports 2 messages; the same pattern holds
		// for stored oil below.
		waitFor("rebates", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("2条返款消息", text(rebates, R.id.order_counts));

		// The menu activity is still alive, so its next entry can be clicked after the first one
		// was followed.
		menu.findViewById(R.id.layRechargeHistory).performClick();
		RechargeListActivity stored = follow(menu, RechargeListActivity.class);
		ListView oil = query(stored, "201503");
		waitFor("stored oil", () -> oil.getAdapter() != null && oil.getAdapter().getCount() == 3);
		assertEquals("2条储油信息", text(stored, R.id.order_counts));
	}

	@Test
	public void monthsTheCodeRejects() {
		BusinessQueryActivity menu = menu();
		menu.findViewById(R.id.layOrders).performClick();
		OrderListActivity orders = follow(menu, OrderListActivity.class);
		// "20153" is too short and "201513" has month 13, so both give the invalid-date toast.
		// "201312" is a well-formed month but gets a different toast, so early months are refused
		// by a separate check.
		query(orders, "20153");
		waitForToast("请输入有效日期");
		query(orders, "201513");
		waitForToast("请输入有效日期");
		query(orders, "201312");
		waitForToast("您穿越拉！");
	}
}
