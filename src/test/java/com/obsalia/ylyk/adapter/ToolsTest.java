/*
 * Robolectric tests of the tools menu, the nearby-station map, and the newer and older oil price
 * screens. The map tests control Wi-Fi state, the location permission and GPS fixes through
 * shadows, and the price tests change the stub server's price list while they run. rowCount and
 * rowText poll and read list rows, which Robolectric does not lay out on its own.
 */
package com.obsalia.ylyk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.WebViewFullScreenActivity;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The tools menu, the oil prices (newer and older screen) and the nearby stations. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppTest {

	@Test
	public void homeOpensTheMenuWhichOpensViolationsAndPrices() {
		// Marking the app as not on its first run skips the intro, so MainActivity opens Home
		// directly.
		app.setFirstRun(false);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Activities started while Home was set up are cleared, so the next started activity is
		// the one opened by the tools tap.
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.btnTools).performClick();
		Intent menu = shadowOf(home).getNextStartedActivity();
		assertEquals(ToolActivity.class.getName(), menu.getComponent().getClassName());
		Activity tools = Robolectric.buildActivity(ToolActivity.class, menu).setup().get();
		assertEquals("贴心工具", ((TextView) tools.findViewById(R.id.txtTitle)).getText().toString());
		tools.findViewById(R.id.layViolationInfo).performClick();
		assertEquals(ViolationActivity.class.getName(),
				shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
		tools.findViewById(R.id.layOilPrice).performClick();
		assertEquals(NewOilPriceActivity.class.getName(),
				shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nearbyStationsOffWifiAfterConfirmAndAFix() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity tools = Robolectric.buildActivity(ToolActivity.class, new Intent()).setup().get();
		tools.findViewById(R.id.layStationMap).performClick();
		// Off Wi-Fi, tapping the station map first shows a dialog that warns about mobile data.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(R.id.message)).getText().toString().contains("WIFI"));
		warning.findViewById(R.id.negativeButton).performClick();
		// Declining closes the dialog and opens nothing.
		assertTrue(!warning.isShowing() && shadowOf(tools).getNextStartedActivity() == null);

		tools.findViewById(R.id.layStationMap).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// After confirming, the map waits for a location fix, which the shadow LocationManager
		// delivers here.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(117.12);
		fix.setLatitude(36.65);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// peek leaves the intent in place so the get on the next line can still take it.
		waitFor("the map", () -> shadowOf(tools).peekNextStartedActivity() != null);
		Intent map = shadowOf(tools).getNextStartedActivity();
		String url = map.getStringExtra("url");
		// The map URL carries longitude first, then latitude, followed by the gas-station keyword.
		assertTrue(url, url.startsWith("http://m.amap.com/around/?locations=117.12,36.65&keywords=加油站"));
		Activity page = Robolectric.buildActivity(WebViewFullScreenActivity.class, map).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void onWifiTheMapOpensAtOnceFromTheLastFix() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With an active Wi-Fi network the warning dialog is skipped.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLongitude(113.26);
		last.setLatitude(23.13);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		Activity tools = Robolectric.buildActivity(ToolActivity.class, new Intent()).setup().get();
		tools.findViewById(R.id.layStationMap).performClick();
		// The last known GPS location is used at once, so the map intent can be read right after
		// the tap without waiting.
		assertTrue(shadowOf(tools).getNextStartedActivity().getStringExtra("url").contains("locations=113.26,23.13&"));
	}

	@Test
	public void pricesOfTheChosenProvince() {
		loadBaseData();
		Activity prices = Robolectric.buildActivity(NewOilPriceActivity.class, new Intent()).setup().get();
		ListView list = (ListView) prices.findViewById(R.id.listViewPrice);
		// Beijing, the first province, is shown first with three price rows.
		waitFor("Beijing's prices", rowCount(list, 3));
		assertEquals("7.42元/升", rowText(list, 0, R.id.query_oilPrice));
		((Spinner) prices.findViewById(R.id.spinner_QueryPrice)).setSelection(1);
		waitFor("Shandong's prices", () -> "7.35元/升".equals(rowText(list, 0, R.id.query_oilPrice)));
		assertEquals("0号柴油", rowText(list, 2, R.id.query_oilType));
	}

	@Test
	public void aProvinceWithoutPricesSaysSo() {
		loadBaseData();
		List<Object> removed = new ArrayList<Object>();
		// The stub server reads its lists from its own thread, so they are changed while holding
		// its lock.
		synchronized (server) {
			for (Object o : server.list("OilPrices")) {
				if ("110000".equals(((JSONObject) o).getString("ProvinceId"))) {
					removed.add(o);
				}
			}
			server.list("OilPrices").removeAll(removed);
		}
		// The finally block returns Beijing's removed prices to the server, so later tests see the
		// full seed.
		try {
			Robolectric.buildActivity(NewOilPriceActivity.class, new Intent()).setup();
			waitForToast("没有查询到列表信息");
		} finally {
			synchronized (server) {
				server.list("OilPrices").addAll(removed);
			}
		}
	}

	@Test
	public void olderPriceScreenShowsNamesAfterQuery() {
		loadBaseData();
		Activity prices = Robolectric.buildActivity(OilPriceActivity.class, new Intent()).setup().get();
		ListView list = (ListView) prices.findViewById(R.id.listViewPrice);
		// The older screen first fills its adapter and only shows rows after the query button is
		// pressed.
		waitFor("a reply", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(prices.findViewById(R.id.btnQuery).isShown() && !prices.findViewById(R.id.btnQuery1).isShown());
		prices.findViewById(R.id.btnQuery).performClick();
		waitFor("rows", rowCount(list, 3));
		assertEquals("95号汽油", rowText(list, 1, R.id.query_oilType));
		assertEquals("7.90", rowText(list, 1, R.id.query_oilPrice));
	}

	/** Lays the list out (as a frame would) and tells whether it shows n rows. */
	static Callable<Boolean> rowCount(ListView list, int n) {
		// Robolectric draws no frames, so the list is measured and laid out on each poll before
		// its children are counted.
		return () -> {
			list.measure(0, 0);
			// A height of 2000 pixels leaves room for every row, so the child count equals the
			// number of rows shown.
			list.layout(0, 0, 480, 2000);
			return list.getChildCount() == n;
		};
	}

	/**
	 * Reads the text of one view inside a laid-out row; it fails if that row has not been laid
	 * out.
	 */
	static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
