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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Product detail: Product/Details with its pictures, and "加入购物车" (ShoppingCart/Add). */
@RunWith(RobolectricTestRunner.class)
public class BuyCardItemInfoTest extends AppTest {

	/** The detail screen as the product list opens it. */
	public static BuyCardItemInfoActivity open(int id, String provinceId) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BuyCardItemInfoActivity.class);
		i.putExtra("info", "{\"Controller\":\"Product\",\"Action\":\"Details\",\"Id\":\"" + id + "\",\"LimitOfMonth\":\"\"}");
		i.putExtra("iid", id);
		i.putExtra("provinceId", provinceId);
		final BuyCardItemInfoActivity a = Robolectric.buildActivity(BuyCardItemInfoActivity.class, i).setup().get();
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
		synchronized (server) {
			server.list("Cart").clear();
		}
		BuyCardItemInfoActivity a = open(1, "370000");
		assertEquals("山东92号汽油储油卡 3个月", ((TextView) a.findViewById(R.id.name)).getText().toString());
		assertEquals("92号汽油", ((TextView) a.findViewById(R.id.oilName)).getText().toString());
		assertEquals("90.00", ((TextView) a.findViewById(R.id.totalDiscount)).getText().toString());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		waitFor("the first picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) pager.getChildAt(0)).getDrawable() != null;
			}
		});

		clickText(a, "加入购物车");
		waitForToast("您的商品已加入购物车");
		JSONObject row = server.list("Cart").getJSONObject(0);
		assertEquals("370000", row.getString("Province"));
		assertEquals(1, row.getIntValue("ProductId"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ShoppingCartActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLoggedOutOrExpiredUserIsSentToLogin() {
		app.setToken("");
		BuyCardItemInfoActivity a = open(2, "");
		clickText(a, "加入购物车");
		assertEquals("您还没有登录，请先登录！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(NewLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		app.setToken("EXPIRED");
		clickText(a, "加入购物车");
		waitForToast("登陆超时，请重新登录！");
		assertEquals("", app.getToken());
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}
}
