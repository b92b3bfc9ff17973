/*
 * Robolectric test that opens an unpaid order from its trade number and date, waits for its card,
 * amount and oil type, then taps pay. It then feeds back a failed payment result and checks that
 * the failure screen opens with the same trade number.
 */
package com.obsalia.ylyk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** An unpaid order from the message list: PayOrder shows it, "确认支付" starts UnionPay. */
@RunWith(RobolectricTestRunner.class)
public class UnuseActivityTest extends AppTest {

	@Test
	public void showsTheOrderAndPaysByUnionPay() {
		login("13800138000", "123456");
		loadBaseData();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UnuseActivity.class);
		i.putExtra("tradeNo", "202405011000001");
		i.putExtra("date", "2024-05-01 10:00:00");
		final UnuseActivity a = Robolectric.buildActivity(UnuseActivity.class, i).setup().get();
		// The order details arrive from the server asynchronously, so the test polls until the
		// card text is filled in.
		waitFor("the order", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.txt_card).length() > 0;
			}
		});
		assertEquals("9030370100000000017", text(a, R.id.txt_card));
		assertEquals("300.00", text(a, R.id.txt_order_pay));
		assertEquals("92号汽油", text(a, R.id.txt_type));

		a.findViewById(R.id.confirm_pay).performClick();
		// Under Robolectric the UnionPay payment does not go through, and the screen reports it as
		// cancelled by the user.
		waitForToast("用户取消了支付");

		// Request code 10 and a pay_result of "fail" are handed back as the payment's result,
		// which the screen answers by starting PayResult_Failed.
		shadowOf(a).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		Intent failed = shadowOf(a).getNextStartedActivity();
		assertEquals(PayResult_Failed.class.getName(), failed.getComponent().getClassName());
		assertEquals("202405011000001", failed.getStringExtra("TradeNo"));
	}

}
