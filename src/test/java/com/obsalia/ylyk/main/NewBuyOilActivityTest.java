package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.buycard.NewBuyCardTest;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The older product list (its fixed search) and coupon screen, started as Android would start them. */
@RunWith(RobolectricTestRunner.class)
public class NewBuyOilActivityTest extends AppTest {

	@Test
	public void searchesAndHandsTheChosenProvinceToTheDetail() {
		login("13800138000", "123456");
		final NewBuyOilActivity a = Robolectric.buildActivity(NewBuyOilActivity.class).setup().get();
		waitFor("the provinces", new Callable<Boolean>() {
			public Boolean call() {
				Spinner province = (Spinner) a.findViewById(R.id.spnProvince2);
				return province.getAdapter() != null && province.getSelectedItemPosition() == 0;
			}
		});
		assertFalse(a.findViewById(R.id.gotoNextId).isShown());
		clickText(a, "查询");
		ListView list = (ListView) a.findViewById(R.id.lvDataId1);
		NewBuyCardTest.waitForRows(list, 1);
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(110000, detail.getIntExtra("provinceId", 0));

		synchronized (server) {
			server.list("Cart").clear();
		}
		final BuyCardItemInfoActivity info = Robolectric.buildActivity(BuyCardItemInfoActivity.class, detail).setup().get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.name)).length() > 0;
			}
		});
		assertEquals("北京95号汽油储油卡 3个月", ((TextView) info.findViewById(R.id.name)).getText().toString());
		clickText(info, "加入购物车");
		waitForToast("您的商品已加入购物车");
		assertEquals("110000", server.list("Cart").getJSONObject(0).getString("Province"));
	}

	@Test
	public void theCouponScreenStarts() {
		MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals("优惠券", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
	}
}
