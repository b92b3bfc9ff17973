/*
 * Robolectric tests of NewBuyOilActivity and MyCouponActivity. The search test waits for the
 * province spinner to load from the server, picks a province and a period, and queries. It then
 * opens the first result's detail from the intent the list click starts and adds it to the cart,
 * checking that the province id travels from the search through the detail into the server's cart.
 * The coupon test only checks that the screen starts with its title.
 */
package com.obsalia.ylyk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.util.Map;
import java.util.concurrent.Callable;

/** The older product list (its search by the picked filters) and coupon screen, started as Android would start them. */
@RunWith(RobolectricTestRunner.class)
public class NewBuyOilActivityTest extends AppTest {

	@Test
	public void searchesThePickedProvinceAndHandsItToTheDetail() {
		login("13800138000", "123456");
		final NewBuyOilActivity a = Robolectric.buildActivity(NewBuyOilActivity.class).setup().get();
		final Spinner province = (Spinner) a.findViewById(R.id.spnProvince2);
		waitFor("the provinces", new Callable<Boolean>() {
			public Boolean call() {
				// The provinces have arrived once the adapter is set and the first entry is
				// selected.
				return province.getAdapter() != null && province.getSelectedItemPosition() == 0;
			}
		});
		// The next-step button stays hidden before any query.
		assertFalse(a.findViewById(R.id.gotoNextId).isShown());
		for (int i = 0; i < province.getCount(); i++) {
			// Spinner items are maps; the entry whose Name matches is selected, and the last one
			// wins if several match.
			if ("广东省".equals(((Map<?, ?>) province.getItemAtPosition(i)).get("Name"))) {
				province.setSelection(i);
			}
		}
		// Delivers the selection callbacks before the query reads the spinners.
		shadowOf(Looper.getMainLooper()).idle();
		clickText(a, "查询");
		final ListView list = (ListView) a.findViewById(R.id.lvDataId1);
		NewBuyCardTest.waitForRows(list, 1);
		assertEquals("广东92号汽油储油卡 1个月", text(list.getAdapter().getView(0, null, list), R.id.BuyCardListItemNameId));
		// the last period, "12个月以上哦！", is period 0
		Spinner month = (Spinner) a.findViewById(R.id.spnMonth);
		month.setSelection(month.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		clickText(a, "查询");
		// Polls on both count and name because the list still shows the earlier result until the
		// new answer replaces it.
		waitFor("the card of over 12 months", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1 && "广东92号汽油储油卡 长期".equals(text(list.getAdapter().getView(0, null, list), R.id.BuyCardListItemNameId));
			}
		});
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		// The detail screen receives the picked province's numeric id.
		assertEquals(440000, detail.getIntExtra("provinceId", 0));

		synchronized (server) {
			// Empties the cart so the added product becomes its first row.
			server.list("Cart").clear();
		}
		final BuyCardItemInfoActivity info = Robolectric.buildActivity(BuyCardItemInfoActivity.class, detail).setup().get();
		waitFor("the product", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.name)).length() > 0;
			}
		});
		clickText(info, "加入购物车");
		waitForToast("您的商品已加入购物车");
		// The cart row stores the id that reached the detail screen, as a string.
		assertEquals("440000", server.list("Cart").getJSONObject(0).getString("Province"));
	}

	@Test
	public void theCouponScreenStarts() {
		MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals("优惠券", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
	}
}
