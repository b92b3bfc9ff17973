/*
 * Robolectric tests of the address book and coupon screens against the test server's data. Each
 * test logs in through AppTest's login and rewrites the server's Addresses or Coupons list while
 * holding the server's lock. It then builds the activity and waits for list rows or toasts,
 * because the screens load asynchronously. The add flow fixes the order across screens: the book
 * starts the form for a result, the form saves and finishes, and only the result handed back to
 * the book makes it reload.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.NewBuyCardTest;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The address book: Account/Address, adding one (with the province/city/district lists), deleting one; coupons. */
@RunWith(RobolectricTestRunner.class)
public class GoodsAddressTest extends AppTest {

	/**
	 * Leaves the server with exactly one address for the logged-in account, so the book's first
	 * load shows one row whatever earlier tests added.
	 */
	private void loginWithOneAddress() {
		login("13800138000", "123456");
		synchronized (server) {
			server.list("Addresses").clear();
			server.list("Addresses").add(JSONObject.parseObject("{\"Id\":1,\"Account\":\"13800138000\",\"Name\":\"张伟\","
					+ "\"Phone\":\"13800138000\",\"Province\":\"山东省\",\"City\":\"济南市\",\"Country\":\"历下区\","
					+ "\"Address\":\"泉城路100号\",\"PostCode\":\"250011\"}"));
		}
	}

	@Test
	public void listsAddsAndDeletesAddresses() {
		loginWithOneAddress();
		GoodsAddressActivity book = Robolectric.buildActivity(GoodsAddressActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.lvaddressId);
		NewBuyCardTest.waitForShownRows(list, 1);
		// The row's address text is province, city, district and street joined with no separator.
		assertEquals("山东省济南市历下区泉城路100号", text(list.getChildAt(0), R.id.AddressAddressId));

		clickText(book, "新增地址");
		// The form is started for a result; this intent is kept so the same request can be
		// answered back to the book later.
		Intent add = shadowOf(book).getNextStartedActivityForResult().intent;
		final AddGoodsInfoActivity form = Robolectric.buildActivity(AddGoodsInfoActivity.class, add).setup().get();
		NewBuyCardTest.select((Spinner) form.findViewById(R.id.Province), "广东省");
		NewBuyCardTest.select((Spinner) form.findViewById(R.id.City), "深圳市");
		NewBuyCardTest.select((Spinner) form.findViewById(R.id.Country), "南山区");
		((EditText) form.findViewById(R.id.Name)).setText("李雷");
		((EditText) form.findViewById(R.id.Phone)).setText("13700137000");
		((EditText) form.findViewById(R.id.PostCode)).setText("518051");
		// Saving with every field filled except the street address is rejected with a toast, and
		// the form stays open.
		clickText(form, "保存");
		waitForToast("请填写详细地址");

		((EditText) form.findViewById(R.id.Address)).setText("科技园路1号");
		clickText(form, "保存");
		waitForToast("提交成功");
		assertTrue(form.isFinishing());

		// Hands RESULT_OK back for the add request, which makes the book fetch its list again; the
		// new address is expected as the second row.
		shadowOf(book).receiveResult(add, Activity.RESULT_OK, null);
		NewBuyCardTest.waitForShownRows(list, 2);
		assertEquals("广东省深圳市南山区科技园路1号", text(list.getChildAt(1), R.id.AddressAddressId));

		// Deletes the first, older row, so the one left must be the address added above.
		list.getChildAt(0).findViewById(R.id.btndel2).performClick();
		waitForToast("您的地址已删除");
		NewBuyCardTest.waitForShownRows(list, 1);
		assertEquals("李雷", text(list.getChildAt(0), R.id.AddressNameId));
	}

	@Test
	public void anExpiredTokenSendsTheUserToLogin() {
		loginWithOneAddress();
		// The token "EXPIRED" makes the first request answer with the login timeout; the app then
		// clears its token and opens the login screen.
		app.setToken("EXPIRED");
		GoodsAddressActivity book = Robolectric.buildActivity(GoodsAddressActivity.class).setup().get();
		waitForToast("登陆超时，请重新登录！");
		assertEquals("", app.getToken());
		assertEquals(NewLoginActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void couponsListTheUnusedOnes() {
		login("13800138000", "123456");
		synchronized (server) {
			// Marks the first coupon used and the second unused, so the screen, which lists only
			// unused coupons, shows one row.
			server.list("Coupons").getJSONObject(0).put("Used", true);
			server.list("Coupons").getJSONObject(1).put("Used", false);
		}
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.lvaddressId);
		NewBuyCardTest.waitForShownRows(list, 1);
		// Binds row 0 fresh through the adapter instead of reading an on-screen child.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("50", text(row, R.id.AmountId));
		assertEquals("购卡满5000元可用", text(row, R.id.RemarkId));

		app.setToken("EXPIRED");
		Robolectric.buildActivity(CouponActivity.class).setup();
		waitForToast("登陆超时，请重新登录！");
		assertEquals("", app.getToken());
	}
}
