/*
 * Checks the product list screens against the stub server: filters drawn from base data narrow the
 * list, a row opens the product detail, and a second screen pages the results. The static helpers
 * waitForRows, waitForShownRows and select are public, and the card purchase test reuses select.
 */
package com.obsalia.ylyk.buycard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.main.BuyCardItemInfoActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Browsing products: the base data fills the filters, Product/GetList lists, filters and pages. */
@RunWith(RobolectricTestRunner.class)
public class NewBuyCardTest extends AppTest {

	/**
	 * Waits on the adapter's count, which can be right before the ListView has laid out any row; a
	 * null adapter counts as not ready yet.
	 */
	public static void waitForRows(final ListView list, final int rows) {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Waits until the list shows (has laid out) that many rows. */
	public static void waitForShownRows(final ListView list, final int rows) {
		// Also requires the child count to match, which holds only after layout has produced a
		// view for each row.
		waitForRows(list, rows);
		waitFor(rows + " rows shown", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == rows;
			}
		});
	}

	/** Picks the spinner entry that shows the text, as a user does (its listener runs). */
	public static void select(final Spinner spinner, String text) {
		// Waits for more than one entry, so a spinner holding a single entry counts as not yet
		// filled.
		waitFor("spinner entries", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getCount() > 1;
			}
		});
		for (int i = 0; i < spinner.getCount(); i++) {
			// Entries are compared by their string form, so any item type whose toString matches
			// works, and the first match wins.
			if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
				// Idles the looper so the selection listener has run before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reaching here means no entry matched, which fails the calling test.
		throw new AssertionError("no " + text + " in the spinner");
	}

	@Test
	public void filtersFromBaseDataSearchAndOpenTheDetail() {
		NewBuyCardActivity a = Robolectric.buildActivity(NewBuyCardActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lvDataId1);
		// Unfiltered, the seeded products fill six rows.
		waitForRows(list, 6);
		Spinner month = (Spinner) a.findViewById(R.id.spnMonth);
		// The over-twelve-months filter combined with this province matches nothing, giving the
		// empty toast and the no-data message.
		select(month, "12个月以上");
		select((Spinner) a.findViewById(R.id.spnProvince2), "山东省");
		clickText(a, "查询");
		waitForToast("没有查询到列表信息");
		assertEquals("没有查询到数据！", text(a.getWindow().getDecorView(), R.id.txtOver));

		select(month, "全部");
		select((Spinner) a.findViewById(R.id.spnoil), "0号柴油");
		clickText(a, "查询");
		// Resetting the month and choosing the diesel matches exactly one product, priced at
		// 3930.00, and the footer reports loading complete.
		waitForRows(list, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山东0号柴油储油卡 6个月", text(row, R.id.BuyCardListItemNameId));
		assertEquals("3930.00", text(row, R.id.CardListItemAmountId));
		assertEquals("数据加载完毕！", text(a.getWindow().getDecorView(), R.id.txtOver));

		// The detail intent carries the row's province code 370000 and its product id 2.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(BuyCardItemInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("370000", detail.getStringExtra("provinceId"));
		assertEquals(2, detail.getIntExtra("iid", 0));
	}

	@Test
	public void pagesTenRowsAtATime() {
		// Keeps a clone to restore from. The finally block clears and refills this same array
		// object rather than replacing it, so the server keeps reading the array it already holds.
		JSONArray products = server.list("Products");
		JSONArray saved = (JSONArray) products.clone();
		try {
			synchronized (server) {
				// Eight copies of the first product, with ids 100 to 107, bring six rows to
				// fourteen: a first page of 10 and a second of 4.
				for (int i = 0; i < 8; i++) {
					JSONObject p = (JSONObject) products.getJSONObject(0).clone();
					p.put("Id", 100 + i);
					products.add(p);
				}
			}
			NewBuyCardActivity2 a = Robolectric.buildActivity(NewBuyCardActivity2.class).setup().get();
			ListView list = (ListView) a.findViewById(R.id.lvDataId1);
			waitForRows(list, 10);
			// On the first page gotoLastId only shows the first-page toast, and on the last page
			// gotoNextId shows the last-page toast; both toasts are read directly.
			a.findViewById(R.id.gotoLastId).performClick();
			assertEquals("已经是第一页了哦！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			a.findViewById(R.id.gotoNextId).performClick();
			waitForRows(list, 4);
			a.findViewById(R.id.gotoNextId).performClick();
			assertEquals("已经到最后一页了哦！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			a.findViewById(R.id.gotoLastId).performClick();
			waitForRows(list, 10);
		} finally {
			synchronized (server) {
				products.clear();
				products.addAll(saved);
			}
		}
	}
}
