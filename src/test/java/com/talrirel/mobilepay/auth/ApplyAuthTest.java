/*
 * Checks ApplyAuth, the module's entry screen: how it validates the caller's order, which screen
 * it opens next, and what it sends to the gateway. Each test builds an order with PayTest.order
 * and starts ApplyAuth, either through apply or through a controller it can pause. It then follows
 * the next started intent. What the gateway received is read back from the shared server through
 * PayGateway, or counted from the captured log.
 */
package com.talrirel.mobilepay.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obsalia.stub.server.PayGateway;
import com.talrirel.mobilepay.PayTest;
import com.talrirel.mobilepay.main.InputPhoneNum;
import com.talrirel.mobilepay.main.PayFail;
import com.talrirel.mobilepay.main.PayOvertime;
import com.talrirel.mobilepay.ui.LayoutInputNumber;
import com.talrirel.mobilepay.ui.LayoutPayFail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApplyAuthTest extends PayTest {

	@Test
	public void missingOrTooLongFieldOpensPayFailWithItsMessage() {
		// Without mer_id the order fails the entry check before any request, so apply lands on
		// PayFail, whose info text names the merchant-number field.
		HashMap<String, String> order = order("T-ENTRY-1", "");
		order.remove("mer_id");
		Activity fail = apply(order);
		assertEquals(PayFail.class, fail.getClass());
		LayoutPayFail shown = layout(fail);
		assertEquals("商户编号字符出错", shown.getInfo().getText().toString());
		// PayFail's back button must start the screen named in the order's notify_classname.
		returnsToMerchant(fail, shown.getBack());

		order = order("T-ENTRY-1", "");
		// Seven repeats of the five-character name make 35 characters, too long for the field, so
		// the goods-name error shows instead.
		order.put("goods_name", "加油卡充值加油卡充值加油卡充值加油卡充值加油卡充值加油卡充值加油卡充值");
		assertEquals("商品名称字符出错", ((LayoutPayFail) layout(apply(order))).getInfo().getText().toString());
	}

	@Test
	public void requestCarriesTheDeviceLocationAndOpensThePhoneScreen() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.6512);
		here.setLongitude(117.1201);
		here.setTime(System.currentTimeMillis());
		// ApplyAuth reads this last known GPS fix, and the gateway's stored order must carry it in
		// Position as "latitude,longitude".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity phone = apply(order("T-ENTRY-2", "ICBC"));
		assertEquals(InputPhoneNum.class, phone.getClass());
		LayoutInputNumber shown = layout(phone);
		assertEquals("加油卡充值", shown.getGoodsname().getText().toString());
		// The amount gains a 元 suffix, and mer_datetime 20260315093000 is shown as 2026.03.15
		// 09:30. Neither the merchant name nor the bank name is in the order, so both come from
		// outside it.
		assertEquals("500.00元", shown.getAmount().getText().toString());
		assertEquals("2026.03.15 09:30", shown.getMerdatetime().getText().toString());
		assertEquals("加油卡网上商城", shown.getMername().getText().toString());
		assertEquals("工商银行", shown.getBankname().getText().toString());
		assertEquals("36.6512,117.1201", PayGateway.merchantOrder(server, "T-ENTRY-2").getString("Position"));
	}

	@Test
	public void withoutNetworkOnlyTheOvertimeScreenOpensAndNoRequestIsSent() throws InterruptedException {
		// With no active network, ApplyAuth must open PayOvertime without contacting the gateway.
		networkLost();
		Activity entry = Robolectric.buildActivity(ApplyAuth.class, authInfo(order("T-ENTRY-4", "ICBC"))).setup().get();
		assertEquals(PayOvertime.class.getName(), started(entry).getComponent().getClassName());
		// Five more seconds with nothing started shows that no retry opens another screen. The
		// gateway holding no order for this id shows that no request got through.
		nothingStarted(entry, 5);
		assertNull(PayGateway.merchantOrder(server, "T-ENTRY-4"));
	}

	@Test
	public void pauseDuringTheWaitSendsNoSecondRequest() throws InterruptedException {
		// Capture starts before setup so that the request sent while the screen is created is
		// counted too.
		ByteArrayOutputStream log = gatewayLog();
		ActivityController<ApplyAuth> entry = Robolectric.buildActivity(ApplyAuth.class, authInfo(order("T-ENTRY-5", "ICBC"))).setup();
		// The screen is paused and resumed while waiting; if resuming sent the request again, the
		// log would hold two mobile_pay_request lines.
		entry.pause().resume();
		assertEquals(InputPhoneNum.class.getName(), started(entry.get()).getComponent().getClassName());
		nothingStarted(entry.get(), 2);
		assertEquals(1, requests(log, "mobile_pay_request"));
	}

	@Test
	public void olderClientVersionIsRefused() {
		HashMap<String, String> order = order("T-ENTRY-3", "ICBC");
		// Version 1.0 is below what ApplyAuth accepts, so PayFail shows the update-required
		// message.
		order.put("version", "1.0");
		assertEquals("客户端版本过低，无法继续支付，请更新后再进行支付！",
				((LayoutPayFail) layout(apply(order))).getInfo().getText().toString());
	}
}
