/*
 * Drives the one-page card purchase end to end against the stub server, then the PayResult_Success
 * screen that follows it. The purchase test walks the form in the order the screen enforces. It
 * requests the phone's SMS code and picks province and city through the dialog panel. It sets the
 * card count and mode, enters a wrong code and then the right one, and ends with the cashier
 * result: first cancelled, then after the order is marked paid on the server. The second test
 * reuses the server's first order to check both result branches: one card grants gift oil, and two
 * cards ask for a delivery address.
 */
package com.obsalia.ylyk.buycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.stub.server.BuyingActions;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The older one-page card purchase (SMS code, BuyCard, Kuaiqian) and its result screen PayResult_Success. */
@RunWith(RobolectricTestRunner.class)
public class BuyCardActivityTest extends AppTest {

	/** Taps the entry of the province/city panel that PanelButtonSelector shows. */
	static void pickInPanel(String name) {
		// Idles the main looper first so the dialog opened by the preceding click is showing
		// before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		// Searches only inside the latest dialog's window and matches by contained text, so
		// several views can match and the first is clicked; if none match, get(0) throws.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// Idles again so the work the click posts runs before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buysCardsWithTheSmsCodeAndPaysByKuaiqian() {
		loadBaseData();
		final BuyCardActivity a = Robolectric.buildActivity(BuyCardActivity.class).setup().get();
		// Tapping buy before any province is chosen must be refused with the no-province toast,
		// which is read directly rather than waited for.
		a.findViewById(R.id.btnBuy).performClick();
		assertEquals("您还没有选择省市", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.txtBuyCardPhone)).setText("13800138000");
		a.findViewById(R.id.txtBuyCard_sendMessage).performClick();
		waitForToast("验证码已发送，请注意查收短信");

		a.findViewById(R.id.btnProvince).performClick();
		pickInPanel("山东省");
		pickInPanel("济南市");
		// The totals arrive after the city is picked, so the test waits until the default choice
		// is priced at 735.00.
		waitFor("the totals", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.txtToPayMoney).equals("735.00");
			}
		});
		// The count starts at one: the first tap raises it to 2, the second is refused with the
		// package-limit toast, and the field stays at 2.
		a.findViewById(R.id.btnIncCardCount).performClick();
		a.findViewById(R.id.btnIncCardCount).performClick();
		assertEquals("0套餐最多购买2张！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(a, R.id.edtCardCount));

		((Spinner) a.findViewById(R.id.spnMode)).setSelection(1);
		// Selecting the second mode reprices the order from 735.00 to 705.00.
		waitFor("the package's totals", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.txtToPayMoney).equals("705.00");
			}
		});
		((EditText) a.findViewById(R.id.edtBuyCard_getCode)).setText("000000".equals(server.smsCode("13800138000")) ? "111111" : "000000");
		// The code typed just before is chosen to differ from the server's: 111111 when the server
		// sent 000000, otherwise 000000. This tap must therefore fail with the wrong-code toast.
		a.findViewById(R.id.btnBuy).performClick();
		waitForToast("验证码错误");
		((EditText) a.findViewById(R.id.edtBuyCard_getCode)).setText(server.smsCode("13800138000"));
		// With the server's real code the order is created and the cashier screen is started; the
		// started intent is fetched afresh on each check inside the wait.
		a.findViewById(R.id.btnBuy).performClick();
		final Intent[] cashier = new Intent[1];
		waitFor("the cashier page", new Callable<Boolean>() {
			public Boolean call() {
				cashier[0] = shadowOf(a).getNextStartedActivity();
				return cashier[0] != null;
			}
		});
		assertEquals(KuaiqianPayAct.class.getName(), cashier[0].getComponent().getClassName());
		// A cancelled cashier result only gives the not-yet-paid toast, and the order keeps state
		// 00 on the server.
		shadowOf(a).receiveResult(cashier[0], Activity.RESULT_CANCELED, null);
		assertEquals("订单尚未支付", ShadowToast.getTextOfLatestToast());

		// Finds the unpaid card-purchase order of 705.00, matching the amount formatted to two
		// decimals, the order type and state 00; if several match, the last one wins.
		String tradeNo = null;
		for (Object o : server.list("Orders")) {
			if ("705.00".equals(String.format("%.2f", ((JSONObject) o).getDoubleValue("Amount")))
					&& "购卡".equals(((JSONObject) o).getString("OrderType")) && "00".equals(((JSONObject) o).getString("State"))) {
				tradeNo = ((JSONObject) o).getString("OrderNo");
			}
		}
		// Marks that order paid on the server, so the next RESULT_OK from the cashier is confirmed
		// and leads to the success screen.
		BuyingActions.setPaid(server, tradeNo);
		shadowOf(a).receiveResult(cashier[0], Activity.RESULT_OK, null);
		waitForToast("订单已成功支付");
		// The success screen gets the same order number and a card count of 1.
		Intent success = shadowOf(a).getNextStartedActivity();
		assertEquals(PayResult_Success.class.getName(), success.getComponent().getClassName());
		assertEquals(tradeNo, success.getStringExtra("TradeNo"));
		assertEquals("1", success.getStringExtra("CardMount"));
	}

	/** Picks the province once the form shows its first district, then waits for the district's postcode. */
	private static void postcodeAfterPicking(final PayResult_Success form, String province, final String postcode) {
		// Waits for the first load, meaning districts filled and a postcode shown, before picking.
		// The postcode checked afterwards then comes from the new province, not from the screen's
		// first load.
		waitFor("the districts", new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) form.findViewById(R.id.btn_payAddress_count)).getCount() > 0
						&& text(form, R.id.pay_details_code).length() > 0;
			}
		});
		NewBuyCardTest.select((Spinner) form.findViewById(R.id.btn_payAddress_province), province);
		waitFor("the postcode " + postcode, new Callable<Boolean>() {
			public Boolean call() {
				return text(form, R.id.pay_details_code).equals(postcode);
			}
		});
	}

	/**
	 * Builds the result screen with a fixed Amount of 100 and the given card count, and returns it
	 * after setup.
	 */
	private PayResult_Success resultFor(String tradeNo, String cards) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayResult_Success.class);
		i.putExtra("TradeNo", tradeNo);
		i.putExtra("Amount", "100");
		i.putExtra("CardMount", cards);
		return Robolectric.buildActivity(PayResult_Success.class, i).setup().get();
	}

	@Test
	public void theResultGivesOneLitreOrTakesTheDeliveryAddress() {
		JSONObject paid = server.list("Orders").getJSONObject(0);
		// Clears the order's gift oil and delivery under the server's lock, so the assertions
		// below see only what these screens write.
		synchronized (server) {
			paid.remove("GiftOil");
			paid.remove("Delivery");
		}
		PayResult_Success one = resultFor(paid.getString("OrderNo"), "1");
		// With one card the address section is hidden, and submitting grants one litre, recorded
		// on the order as GiftOil 1.00.
		assertEquals(View.GONE, one.findViewById(R.id.liner_pay_container2).getVisibility());
		one.findViewById(R.id.pay_btn_submit).performClick();
		waitForToast("恭喜您额外获得一升油量");
		assertEquals("1.00", paid.getString("GiftOil"));

		PayResult_Success two = resultFor(paid.getString("OrderNo"), "2");
		assertTrue(text(two, R.id.txtPayBuyCardCounts).startsWith("您已经购买2张"));
		final PayResult_Success form = two;
		// Two province changes in turn, each checked by its postcode, show that district and
		// postcode follow every pick, not only the first.
		postcodeAfterPicking(form, "广东省", "510140");
		postcodeAfterPicking(form, "北京市", "100010");
		((EditText) two.findViewById(R.id.pay_details_name)).setText("韩梅梅");
		((EditText) two.findViewById(R.id.pay_edtPhoneNum)).setText("13500135000");
		// Name and phone alone are refused with the detailed-address toast; the address must be
		// filled too.
		two.findViewById(R.id.pay_btn_submit).performClick();
		waitForToast("请填写详细地址");
		((EditText) two.findViewById(R.id.pay_details_address)).setText("中山路8号");
		two.findViewById(R.id.pay_btn_submit).performClick();
		waitForToast("您将在2日内收到油联易卡");
		// The delivery written to the order takes the last province picked, so its City is 北京市.
		assertEquals("北京市", paid.getJSONObject("Delivery").getString("City"));
	}
}
