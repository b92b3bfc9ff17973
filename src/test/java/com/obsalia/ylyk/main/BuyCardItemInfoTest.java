/*
 * Checks the product detail screen against the stub server. The screen shows the product and its
 * pictures and adds the product to the cart in the province it was opened with. It reports a
 * product with an empty monthly limit as an error, ends its picture loader threads when destroyed,
 * and sends users with no token or an expired one to login. start hands back the controller so a
 * test can drive the lifecycle, and open also waits for the pictures' adapter.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.Callable;

/** Product detail: Product/Details with its pictures, and "加入购物车" (ShoppingCart/Add). */
@RunWith(RobolectricTestRunner.class)
public class BuyCardItemInfoTest extends AppTest {

	/** The detail screen as the product list opens it. */
	static ActivityController<BuyCardItemInfoActivity> start(int id, String provinceId) {
		// The info extra is a JSON request naming Product/Details with the id and an empty
		// LimitOfMonth, and iid and provinceId travel beside it.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuyCardItemInfoActivity.class);
		i.putExtra("info", "{\"Controller\":\"Product\",\"Action\":\"Details\",\"Id\":\"" + id + "\",\"LimitOfMonth\":\"\"}");
		i.putExtra("iid", id);
		i.putExtra("provinceId", provinceId);
		return Robolectric.buildActivity(BuyCardItemInfoActivity.class, i).setup();
	}

	/** As start, once the product is shown. */
	public static BuyCardItemInfoActivity open(int id, String provinceId) {
		// The pager's adapter is set once the details reply is shown, so its presence marks the
		// product as loaded.
		final BuyCardItemInfoActivity a = start(id, provinceId).get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null;
			}
		});
		return a;
	}

	@Test
	public void showsTheProductAndAddsItToTheCartInTheChosenProvince() {
		login("13800138000", "123456");
		// Empties the cart under the server's lock so the added row lands at index 0.
		synchronized (server) {
			server.list("Cart").clear();
		}
		BuyCardItemInfoActivity a = open(1, "370000");
		assertEquals("山东92号汽油储油卡 3个月", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("92号汽油", ((TextView) a.findViewById(R.id.oilName)).getText().toString());
		assertEquals("90.00", ((TextView) a.findViewById(R.id.totalDiscount)).getText().toString());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		// There are three pictures, and the first page's image must get a drawable, which is
		// loaded asynchronously.
		assertEquals(3, pager.getAdapter().getCount());
		waitFor("the first picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
			}
		});

		clickText(a, "加入购物车");
		waitForToast("您的商品已加入购物车");
		JSONObject row = server.list("Cart").getJSONObject(0);
		// The cart row records the province the screen was opened with, 370000, and product id 1.
		assertEquals("370000", row.getString("Province"));
		assertEquals(1, row.getIntValue("ProductId"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog that follows opens ShoppingCartActivity once the looper is idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ShoppingCartActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aProductWithoutAMonthlyLimitIsReportedAndClosingEndsThePictureLoaders() {
		// The product at index 5, opened as id 6, gets an empty LimitOfMonth, and the finally
		// block puts 100 back.
		JSONObject product = server.list("Products").getJSONObject(5);
		product.put("LimitOfMonth", "");
		try {
			start(6, "440000");
			// String.valueOf turns a null toast text into "null", so startsWith cannot throw.
			waitFor("the error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("系统异常，请重试"));
		} finally {
			product.put("LimitOfMonth", "100");
		}

		// Remembers the threads alive before the screen starts, so only threads created after it
		// count.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<BuyCardItemInfoActivity> screen = start(1, "370000");
		waitFor("the pictures", () -> ((ViewPager) screen.get().findViewById(R.id.viewPager)).getAdapter() != null);
		screen.pause().stop().destroy();
		// Threads from the standard executors are named pool-N-thread-M, and the wait holds until
		// none created since the snapshot remain after destroy.
		waitFor("its loader threads end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
	}

	@Test
	public void aLoggedOutOrExpiredUserIsSentToLogin() {
		// With an empty token the add is refused at once with the not-logged-in toast and the
		// login screen.
		app.setToken("");
		BuyCardItemInfoActivity a = open(2, "");
		clickText(a, "加入购物车");
		assertEquals("您还没有登录，请先登录！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A token the server rejects gives the login-timeout toast, clears the stored token to
		// empty and starts another screen.
		app.setToken("EXPIRED");
		clickText(a, "加入购物车");
		waitForToast("登陆超时，请重新登录！");
		assertEquals("", app.getToken());
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}
}
