/*
 * Robolectric test of the order query that needs no login. It checks that a missing code is
 * refused, sends an SMS code to a phone number, checks that a wrong code is rejected, and then
 * queries with the real code and reads the order row.
 */
package com.obsalia.ylyk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obsalia.ylyk.buycard.NewBuyCardTest;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older order query without login: an SMS code to the phone, then GetOrder. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryActivityTest extends AppTest {

	@Test
	public void findsTheOrdersOfThePhoneWithItsSmsCode() {
		OrderQueryActivity a = Robolectric.buildActivity(OrderQueryActivity.class).setup().get();
		a.findViewById(R.id.btnQuery).performClick();
		// With no code typed, the refusal toast appears at once, without a server call, so it can
		// be read directly.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		type(a, R.id.txtBuyCardPhone, "13800138000");
		a.findViewById(R.id.txtBuyCard_sendMessage).performClick();
		waitForToast("验证码已发送，请注意查收短信");
		// Types whichever of two codes differs from the one the stub server sent, so the query
		// always fails with a wrong code.
		type(a, R.id.edtBuyCard_getCode, "000000".equals(server.smsCode("13800138000")) ? "111111" : "000000");
		a.findViewById(R.id.btnQuery).performClick();
		waitForToast("验证码错误");

		type(a, R.id.txtBuyCardOrderId, "20150305102001");
		type(a, R.id.edtMonth, "201503");
		type(a, R.id.edtBuyCard_getCode, server.smsCode("13800138000"));
		a.findViewById(R.id.btnQuery).performClick();
		ListView list = (ListView) a.findViewById(R.id.lstsettlement);
		// Two rows are expected: the first shows the order count and the second holds the order
		// itself.
		NewBuyCardTest.waitForShownRows(list, 2);
		assertEquals("1条订单消息", text(list.getChildAt(0), R.id.order_counts));
		View row = list.getChildAt(1);
		assertEquals("20150305102001", text(row, R.id.txt_order_id));
		// The amount and payment texts show two decimals plus their units, litres and yuan.
		assertEquals("300.00升", text(row, R.id.txt_order_Amount));
		assertEquals("2115.00元", text(row, R.id.txt_order_pay));
		assertEquals("山东省", text(row, R.id.txt_order_area));
	}
}
